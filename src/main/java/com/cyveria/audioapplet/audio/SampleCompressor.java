package com.cyveria.audioapplet.audio;

import java.io.IOException;

/**
 * Compresses 16-bit little-endian PCM samples to 8-bit A-law or u-law
 * samples.
 */
public class SampleCompressor {
	/**
	 * The codecs are static, so all compressors of the same law share one instance.
	 */
	private static SampleCodec alawCodec = new ALawEncoder();
	private static SampleCodec ulawCodec = new MuLawEncoder();
	private SampleCodec codec = null;

	/**
	 * Constructor
	 * 
	 * @param aLaw
	 *            true for A-law, false for u-law
	 */
	public SampleCompressor(boolean aLaw) {
		codec = aLaw ? alawCodec : ulawCodec;
	}

	/**
	 * Simple read is not supported.
	 */
	public int read() throws IOException {
		throw new IOException(getClass().getName() + ".read() :\n\t"
				+ "Do not support simple read().");
	}

	/**
	 * Compresses every sample of the input into the output buffer.
	 * 
	 * @param input
	 *            16-bit little-endian samples
	 * @param b
	 *            output buffer
	 * @param offset
	 *            offset in the output buffer
	 * @param length
	 *            length of the input
	 * @return number of compressed samples, or -1 for empty input
	 */
	public int compress(byte[] input, byte[] b, int offset, int length) {
		byte[] byteBuf = new byte[length << 1];
		byte[] src = input;
		// Works on input.length, not on length. Input must have an even length, since an odd one
		// reads past its end and throws. b needs input.length / 2 bytes after offset.
		int srcLenDone = input.length;
		if (srcLenDone == 0)
			return -1;

		int srcEnd = srcLenDone;
		for (int i = 0; i < srcEnd;) {
			int lsb = src[i++] & 0x00FF; // no sign ext
			// The high byte keeps its sign: 0x00, 0x80 gives -32768.
			int msb = src[i++]; // sign
			int j = ((msb << 8) | lsb);
			b[offset++] = (byte) codec.encodeSample((short) j);
		}
		// 640 input bytes give 320.
		return srcLenDone >> 1;
	}
}
