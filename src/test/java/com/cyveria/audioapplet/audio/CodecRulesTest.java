package com.cyveria.audioapplet.audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.sound.sampled.AudioFormat;

import com.cyveria.recorder.RecorderSettings;

import org.junit.Test;

public class CodecRulesTest {

	/** 16-bit samples through the WAV codec's compressor and back, as recording and playback do */
	static void assertRoundTrip(boolean aLaw) {
		short[] samples = { 0, 1, -1, 100, -100, 1000, -1000, 5000, -20000, 32767, -32768 };
		byte[] input = new byte[samples.length * 2];
		for (int i = 0; i < samples.length; i++) {
			byte[] pcm = WavStreamer.shortToBytes(samples[i]);
			input[2 * i] = pcm[0];
			input[2 * i + 1] = pcm[1];
		}
		byte[] coded = new byte[samples.length];
		assertEquals(samples.length, new SampleCompressor(aLaw).compress(input, coded, 0, input.length));
		byte[] decoded = new byte[input.length];
		new WordTableDecoder(aLaw).decode(coded, decoded, 0, decoded.length);
		short[] back = WavStreamer.bytesToShorts(decoded);
		for (int i = 0; i < samples.length; i++) {
			// G.711 keeps 4 bits below the leading one: the error stays within 1/16 of the value
			int error = Math.abs(back[i] - samples[i]);
			assertTrue((aLaw ? "A-law " : "u-law ") + samples[i] + " came back as " + back[i],
					error <= Math.max(33, Math.abs(samples[i]) / 16));
			assertTrue(samples[i] + " changed sign", (long) back[i] * samples[i] >= 0);
		}
	}

	@Test
	public void aLawAndMuLawKeepTheSamples() {
		assertRoundTrip(true);
		assertRoundTrip(false);
	}

	@Test
	public void theResamplerGivesTheTone44100StereoAtEveryRate() {
		int[] rates = { 8000, 11025, 16000, 22050, 32000, 44100 };
		// input samples a block (as PlaybackTask reads them on Mac) and output frames for them
		int[][] frames = { { 320, 1760 }, { 320, 1280 }, { 640, 1760 }, { 320, 640 }, { 288, 396 }, { 320, 320 } };
		int format = RecorderSettings.audioFormat;
		int rate = RecorderSettings.samplingFrequency;
		try {
			for (int i = 0; i < rates.length; i++) {
				RecorderSettings.samplingFrequency = rates[i];
				for (int bytes = 1; bytes <= 2; bytes++) {
					RecorderSettings.audioFormat = bytes == 1 ? 101 : 1;
					String label = rates[i] + " Hz, " + bytes + " bytes a sample";
					// a 441 Hz tone at 0.9 of full scale, unsigned 8-bit or signed 16-bit
					byte[] input = new byte[frames[i][0] * bytes];
					for (int n = 0; n < frames[i][0]; n++) {
						double tone = 0.9 * Math.sin(2 * Math.PI * 441 * n / rates[i]);
						byte[] pcm = WavStreamer.shortToBytes((short) (32767 * tone));
						System.arraycopy(bytes == 1 ? new byte[] { (byte) (128 + 127 * tone) } : pcm, 0, input, n * bytes, bytes);
					}
					byte[] output = new Resampler().resampleToRate(input);
					assertEquals(label, frames[i][1] * 4, output.length);
					short[] samples = WavStreamer.bytesToShorts(output);
					int peak = 0;
					for (int f = 1; f < samples.length / 2; f++) {
						assertEquals(label + ", both channels", samples[2 * f], samples[2 * f + 1]);
						// the tone moves less than 2100 a sample at 44100 Hz: a jump is a wrapped sample
						assertTrue(label + ", a jump", Math.abs(samples[2 * f] - samples[2 * f - 2]) < 8000);
						peak = Math.max(peak, Math.abs(samples[2 * f]));
					}
					assertTrue(label + ", peak " + peak, peak > 16000);
				}
			}
		} finally {
			RecorderSettings.audioFormat = format;
			RecorderSettings.samplingFrequency = rate;
		}
	}

	@Test
	public void theLevelOfUnsigned8BitSamplesIsMeasuredFromTheMiddle() {
		PeakMeter meter = new PeakMeter(new AudioFormat(AudioFormat.Encoding.PCM_UNSIGNED, 8000, 8, 1, 1, 8000, false));
		byte[] silence = { (byte) 128, (byte) 128, (byte) 128, (byte) 128 };
		assertEquals(0.0, meter.getPeakLevel(silence, 0, 0), 0.01);
		byte[] swing = { (byte) 128, (byte) 192, (byte) 128, (byte) 64 };
		assertEquals(0.5, meter.getPeakLevel(swing, 0, 0), 0.02);
	}
}
