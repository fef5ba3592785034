/*
 * Drives the applet in format 85 through its native module, whose archive the loader keeps in the
 * user directory and fetches from the codebase. Each test starts a page through PageTest and reads
 * the JS status lines. The checks cover four cases: a broken archive is reported and records
 * nothing, the archive is fetched again only when the codebase's hash text stops matching the
 * local file, record, pause, stop and play run through the module, and its input level paints the
 * indicator. All tests share one loaded library, so the broken-archive test sorts first, before
 * any good archive has loaded.
 */
package com.cyveria.audioapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyveria.loader.FileHashes;
import com.cyveria.loader.NativeLibraryLoader;
import com.cyveria.recorder.RecorderSettings;

import java.io.File;
import java.nio.file.Files;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** by name: a library loaded once in this JVM loads again from its path without being read */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class NativeModeTest extends PageTest {
	/**
	 * The loader's local copy of the archive; deleting it forces the next start to download.
	 */
	static final File ARCHIVE = new File(NativeLibraryLoader.computeUserDir(), "jaudioMac.tar");

	@Test
	public void aLibraryThatDoesNotLoadIsReportedAndRecordsNothing() throws Exception {
		File broken = Files.createTempDirectory("codebase").toFile();
		Files.write(new File(broken, "jaudioMac.tar").toPath(), "not a library".getBytes());
		start(broken.toURI().toURL(), "audioFormat=85");
		assertTrue(output().contains("JS setStatus(19, "));
		mark();
		applet.jsRecord();
		waitFor("JS setStatus(19, ", 2);
		assertFalse(output().contains("JS setStatus(1, ") || applet.isRecording());
	}

	@Test
	public void theLibraryIsDownloadedOnlyWhenTheRemoteHashDiffers() throws Exception {
		// Status 10 shows only on starts that fetch the archive: the first start here must fetch,
		// the second must not.
		ARCHIVE.delete();
		start("audioFormat=85");
		assertTrue(output().contains("JS setStatus(10, "));
		String hash = new String(Files.readAllBytes(new File(CODEBASE, "jaudioMac.hash.txt").toPath()), "US-ASCII");
		assertEquals(hash, FileHashes.fileHash(ARCHIVE));
		// start replaces page without closing the earlier one, so each page is closed before the
		// next start.
		close();

		start("audioFormat=85");
		assertFalse(output().contains("JS setStatus(10, "));
		close();

		File changed = Files.createTempDirectory("codebase").toFile();
		Files.copy(new File(CODEBASE, "jaudioMac.tar").toPath(), new File(changed, "jaudioMac.tar").toPath());
		// Replacing every occurrence of the first character makes the served hash differ while the
		// tar stays the same, so the fetched file still hashes to the old value.
		Files.write(new File(changed, "jaudioMac.hash.txt").toPath(), hash.replace(hash.charAt(0), 'x').getBytes());
		start(changed.toURI().toURL(), "audioFormat=85");
		assertTrue(output().contains("JS setStatus(10, "));
		assertEquals(hash, FileHashes.fileHash(ARCHIVE));
	}

	@Test
	public void recordPauseStopAndPlayRunThroughTheModule() throws Exception {
		start("audioFormat=85", "bitrate=32000");
		applet.jsRecord();
		waitFor("JS setStatus(1, ", 5);
		Thread.sleep(1000);
		assertPauseHoldsTime();
		Thread.sleep(1000);
		mark();
		applet.jsStop();
		waitFor("JS setStatus(2, ", 5);
		// the stand-in writes 4000 bytes a recorded second, pauses left out
		long size = new File(RecorderSettings.tempPath).length();
		assertTrue(size + " bytes", size > 7000 && size < 10000);

		double seconds = playToEnd(3);
		assertTrue(seconds + " s", seconds > 1.5);
		assertEquals("00:02/00:02", lastTime());
	}

	@Test
	public void theModulesInputLevelMovesTheIndicator() throws Exception {
		start("audioFormat=85");
		applet.audioModule.InputLevel(0.9);
		Thread.sleep(300);
		assertEquals(0xf03250, indicatorColor(1));
		assertEquals(0xc0c0c0, indicatorColor(applet.getLevelIndicator().getWidth() - 2));
	}
}
