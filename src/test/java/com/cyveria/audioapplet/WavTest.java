/*
 * Records a tone into WAV files in four formats and checks the RIFF header against the file's
 * length and the time recorded. It also checks playback, pausing, the time limit and refused
 * commands through the JS status lines. assertWav reads the header fields at fixed offsets and
 * derives the seconds from the data size and the byte rate. The tests use PageTest's start, record
 * and play helpers, which feed the microphone and wait for status lines.
 */
package com.cyveria.audioapplet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyveria.audioapplet.audio.WavStreamer;
import com.cyveria.recorder.RecorderSettings;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.sound.sampled.AudioSystem;
import javax.swing.JOptionPane;

import org.junit.Test;

public class WavTest extends PageTest {

	/** asserts a WAV header of the format whose sizes match the file, and returns its seconds */
	static double assertWav(int format, int rate) throws Exception {
		byte[] wav = Files.readAllBytes(Paths.get(RecorderSettings.tempPath));
		// For formats 6 and 7 the fmt chunk ends at 38 and a 12-byte fact chunk follows, putting
		// the data chunk at 50 and the header end at 58.
		int header = format == 6 || format == 7 ? 58 : 44;
		assertEquals("RIFF", new String(wav, 0, 4, "ISO-8859-1"));
		assertEquals(wav.length - 8, WavStreamer.bytesToInt(wav, 4));
		// Format 101 is written with tag 1, and every format but 1 has 8 bits a sample.
		assertEquals(format == 101 ? 1 : format, WavStreamer.bytesToShort(wav, 20));
		assertEquals(rate, WavStreamer.bytesToInt(wav, 24));
		assertEquals(format == 1 ? 16 : 8, WavStreamer.bytesToShort(wav, 34));
		assertEquals("data", new String(wav, header - 8, 4, "ISO-8859-1"));
		assertEquals(wav.length - header, WavStreamer.bytesToInt(wav, header - 4));
		if (header == 58) {
			assertEquals("fact", new String(wav, 38, 4, "ISO-8859-1"));
			assertEquals(wav.length - header, WavStreamer.bytesToInt(wav, 46));
		}
		// Data bytes over the byte rate at offset 28: 176400 bytes at 88200 bytes a second give
		// 2.0 s.
		return (double) (wav.length - header) / WavStreamer.bytesToInt(wav, 28);
	}

	@Test
	public void recordThenStopLeavesAWavInEachFormat() throws Exception {
		int[][] formats = { { 1, 44100 }, { 101, 8000 }, { 6, 11025 }, { 7, 22050 } };
		for (int[] format : formats) {
			start("audioFormat=" + format[0], "samplingFrequency=" + format[1]);
			record(2);
			double seconds = assertWav(format[0], format[1]);
			assertTrue(format[0] + ": " + seconds + " s", seconds > 1.5 && seconds < 2.8);
			if (format[0] == 101) {
				byte[] samples = AudioSystem.getAudioInputStream(new File(RecorderSettings.tempPath)).readAllBytes();
				// A half-scale sine strays on average about 0.5 × 128 × 2/π ≈ 41 from 128, while
				// signed bytes read as unsigned would stray at least 64.
				long deviation = 0;
				for (byte sample : samples) {
					deviation += Math.abs((sample & 0xFF) - 128);
				}
				assertTrue("unsigned samples centred on 128", deviation / samples.length < 64);
				double peak = playAndListen(2);
				assertTrue("the tone heard at half scale and -6 dB: " + peak, peak > 0.1 && peak < 0.4);
			}
			// start does not close the earlier page, so each format's page is closed before the
			// next.
			close();
		}
	}

	@Test
	public void playPausesAndEndsInStopByItself() throws Exception {
		start("audioFormat=7", "samplingFrequency=16000");
		record(2.5);
		double left = playWithPause(2);
		assertTrue(left + " s", left > 0.8);
		assertEquals("00:02/00:02", lastTime());
	}

	@Test
	public void recordingAgainAsksFirst() throws Exception {
		start("audioFormat=1", "samplingFrequency=8000");
		record(1);
		byte[] kept = Files.readAllBytes(Paths.get(RecorderSettings.tempPath));
		mark();
		applet.jsRecord();
		// With a recording kept, record asks first; NO leaves the file byte for byte.
		answer(JOptionPane.NO_OPTION);
		// closing the dialog is no too
		applet.jsRecord();
		closeDialog();
		Thread.sleep(500);
		assertFalse(output().contains("JS setStatus(1, "));
		assertArrayEquals(kept, Files.readAllBytes(Paths.get(RecorderSettings.tempPath)));

		applet.jsRecord();
		answer(JOptionPane.YES_OPTION);
		waitFor("JS setStatus(1, ", 5);
	}

	@Test
	public void pauseIsLeftOutAndStopWhilePausedKeepsTheFile() throws Exception {
		start("audioFormat=1", "samplingFrequency=16000");
		Process tone = feedMicrophone();
		try {
			applet.jsRecord();
			waitFor("JS setStatus(1, ", 5);
			Thread.sleep(1200);
			assertPauseHoldsTime();
			Thread.sleep(1000);
			applet.jsPause();
			waitFor("JS setStatus(3, ", 5);
			applet.jsStop();
			waitFor("JS setStatus(2, ", 5);
			Thread.sleep(500);
		} finally {
			tone.destroy();
		}
		double seconds = assertWav(1, 16000);
		// Characters 3 and 4 of the shown time are its seconds: 2 from 00:02 lets the file run 1.4
		// to 3.0 s.
		int shown = Integer.parseInt(lastTime().substring(3, 5));
		assertTrue(seconds + " s in the file, " + shown + " s shown", seconds > shown - 0.6 && seconds < shown + 1);
	}

	@Test
	public void theTimeLimitEndsTheRecording() throws Exception {
		start("audioFormat=1", "samplingFrequency=8000", "timeLimit=2");
		applet.jsRecord();
		waitFor("JS setStatus(1, ", 5);
		// waitFor counts from the recording status, so it measures how long the limit of 2 s let
		// the recording run.
		double seconds = waitFor("JS setStatus(2, ", 5);
		assertTrue(seconds + " s", seconds > 1.8);
		assertEquals(2.0, applet.getRecordedTrackDuration(), 0);
	}

	@Test
	public void refusedCommandsChangeNothing() throws Exception {
		start("audioFormat=1", "samplingFrequency=8000");
		applet.jsPlayback();
		applet.jsStop();
		applet.jsPause();
		applet.jsUpload("clip");
		applet.jsSave("/tmp", "clip.wav");
		Thread.sleep(500);
		assertFalse(output(), output().contains("JS setStatus(0,") || output().contains("JS setStatus(2,")
				|| output().contains("JS setStatus(3,") || output().contains("JS setStatus(4,")
				|| output().contains("JS setStatus(9,"));
		assertFalse(applet.isPlaying() || applet.isRecorded());
	}
}
