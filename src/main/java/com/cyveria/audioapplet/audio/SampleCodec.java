package com.cyveria.audioapplet.audio;

/**
 * Codec that encodes a single 16-bit sample.
 */
abstract class SampleCodec {
	/**
	 * Encode the sample using this codec
	 * 
	 * @param sample
	 *            the sample to encode
	 * @return encoded sample
	 */
	protected abstract int encodeSample(short sample);
}
