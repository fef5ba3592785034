/*
 * Starts the applet with various parameters and reads the static RecorderSettings and the level
 * indicator's painted colours to see what each parameter set. It also checks that an unreadable
 * parameter leaves the defaults and that a properties file replaces Messages texts. The last test
 * checks that closing the page ends the applet's two worker threads.
 */
package com.cyveria.audioapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyveria.loader.Messages;
import com.cyveria.recorder.RecorderSettings;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

public class StartTest extends PageTest {

	@Test
	public void startTakesTheSettingsFromTheParametersAndReportsReady() throws Exception {
		start("audioFormat=9", "samplingFrequency=8000", "bitrate=15000", "timeLimit=30", "backgroundColor=#102030",
				"indicatorLevel1=a0B0c0");
		assertTrue(output().contains("JS setStatus(7, " + Messages.statusReady + ")"));
		assertEquals(9, RecorderSettings.audioFormat);
		assertEquals(4, RecorderSettings.audioFileType);
		assertEquals(8000, RecorderSettings.samplingFrequency);
		assertEquals(30, RecorderSettings.timeLimit);
		// the encoder takes the nearest bitrate it has
		assertTrue(RecorderSettings.bitrate <= 15000 && RecorderSettings.bitrate > 10000);

		assertEquals(applet.getContentPane().getSize(), applet.getLevelIndicator().getSize());
		applet.getLevelIndicator().setLevel(0.1);
		// Level 0.1 is about 3277 of 32767, in the lowest band, so the left edge takes
		// indicatorLevel1, given in mixed case without a leading #.
		assertEquals(0xa0b0c0, indicatorColor(1));
		assertEquals(0x102030, indicatorColor(applet.getLevelIndicator().getWidth() - 2));
	}

	@Test
	public void missingParametersKeepTheirDefaults() throws Exception {
		// 85x is no number, so audioFormat keeps its default just as the unset parameters do.
		start("audioFormat=85x");
		assertEquals(1, RecorderSettings.audioFormat);
		assertEquals(1, RecorderSettings.audioFileType);
		assertEquals(44100, RecorderSettings.samplingFrequency);
		assertEquals(600, RecorderSettings.timeLimit);
	}

	@Test
	public void theLevelColourFollowsTheLimits() throws Exception {
		start();
		int[] expected = { 0x4664f0, 0x28c814, 0xf03250 };
		// 27000 is the last level painted in the middle colour; one more switches to the top
		// colour.
		double[] levels = { 5000 / 32767.0, 27000 / 32767.0, 27001 / 32767.0 };
		for (int i = 0; i < 3; i++) {
			applet.getLevelIndicator().setLevel(levels[i]);
			assertEquals(expected[i], indicatorColor(1));
		}
	}

	@Test
	public void aLocalizationFileReplacesTheTexts() throws Exception {
		File texts = File.createTempFile("texts", ".properties");
		Files.write(texts.toPath(), "statusReady=Pr\u00eat\nnoSuchText=x\n".getBytes("UTF-8"));
		String ready = Messages.statusReady;
		try {
			start("LocalizationFile=" + texts.toURI());
			assertTrue(output().contains("JS setStatus(7, Pr\u00eat)"));
		} finally {
			// Messages texts are static, so the original is put back for the tests that follow.
			Messages.statusReady = ready;
		}
	}

	@Test
	public void destroyEndsTheThreads() throws Exception {
		start();
		page.close();
		// Cleared so that the @After close does not close the page a second time.
		page = null;
		Thread.sleep(300);
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			assertFalse(thread.getName(), thread.getName().equals("JS calls") || thread.getName().equals("Audio commands"));
		}
	}
}
