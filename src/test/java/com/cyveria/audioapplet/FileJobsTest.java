/*
 * Drives the applet's save, open, upload and web-play paths end to end against temporary folders
 * and a local HTTP server. Each test checks the statuses that the page receives through JS
 * setStatus and compares the resulting files byte for byte.
 */
package com.cyveria.audioapplet;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.cyveria.recorder.RecorderSettings;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

import standin.WebServer;

public class FileJobsTest extends PageTest {
	static File folder;
	static File served;
	static HttpServer server;
	static URL site;

	@BeforeClass
	public static void serve() throws Exception {
		folder = Files.createTempDirectory("files").toFile();
		served = Files.createTempDirectory("site").toFile();
		// Port 0 lets the system pick a free port; the actual port is read back from the server's
		// address to build site.
		server = WebServer.start(0, served);
		site = new URL("http://127.0.0.1:" + server.getAddress().getPort() + "/");
		// tone.wav is the 3-second file that webPlayDownloadsThenPlays fetches by its bare name.
		writeWav(new File(served, "tone.wav"), 3);
	}

	@AfterClass
	public static void stopServing() {
		server.stop(0);
	}

	/** a WAV of seconds of silence, 8000 Hz 16-bit mono */
	static void writeWav(File file, int seconds) throws Exception {
		AudioFormat format = new AudioFormat(8000, 16, 1, true, false);
		// 16-bit mono at 8000 Hz takes 2 × 8000 = 16000 bytes per second, so 3 seconds gives 48000
		// zero bytes and 24000 frames.
		AudioInputStream silence = new AudioInputStream(new ByteArrayInputStream(new byte[16000 * seconds]), format,
				8000 * seconds);
		AudioSystem.write(silence, AudioFileFormat.Type.WAVE, file);
	}

	static byte[] bytes(File file) throws Exception {
		return Files.readAllBytes(file.toPath());
	}

	/** getFileChooserPath() as the page calls it, with file chosen in its dialog */
	String[] chooserPath(File file) throws Exception {
		// The call runs on its own thread because it waits on the dialog that choose answers here;
		// the one-element array carries its result out of the lambda.
		String[][] path = new String[1][];
		Thread chooser = new Thread(() -> path[0] = applet.getFileChooserPath());
		chooser.start();
		choose(file);
		chooser.join();
		return path[0];
	}

	@Test
	public void saveCopiesTheRecordingAndRefusesBadNames() throws Exception {
		start("audioFormat=1", "samplingFrequency=8000");
		record(1.5);
		// only into the folder that the user chose
		applet.jsSave(folder.getPath(), "clip.wav");
		waitFor("JS setStatus(15, ", 1);
		assertFalse(new File(folder, "clip.wav").exists());
		chooserPath(new File(folder, "named"));
		applet.jsSave(folder.getPath(), "clip.wav");
		waitFor("JS setStatus(9, ", 1);
		// The saved copy must equal the recording's temporary file byte for byte.
		assertArrayEquals(bytes(new File(RecorderSettings.tempPath)), bytes(new File(folder, "clip.wav")));

		mark();
		// A name holding # and an .ogg name in a WAV session each must get their own status.
		applet.jsSave(folder.getPath(), "cl#ip.wav");
		applet.jsSave(folder.getPath(), "clip.ogg");
		waitFor("JS setStatus(14, ", 1);
		waitFor("JS setStatus(12, ", 1);

		// both empty: the dialog names the file, the format gives the extension
		Thread save = new Thread(() -> applet.jsSave("", ""));
		save.start();
		choose(new File(folder, "chosen"));
		save.join();
		assertArrayEquals(bytes(new File(RecorderSettings.tempPath)), bytes(new File(folder, "chosen.wav")));
	}

	@Test
	public void theChooserGivesNameWithExtensionAndFolder() throws Exception {
		start("audioFormat=10");
		// With audioFormat=10 the chooser adds .ogg to the bare name and returns the folder as the
		// second element.
		assertArrayEquals(new String[] { "named.ogg", folder.getPath() }, chooserPath(new File(folder, "named")));
	}

	@Test
	public void openLoadsTheChosenFileAndPlaysItsLength() throws Exception {
		start("audioFormat=1", "samplingFrequency=16000");
		File wav = new File(folder, "three.wav");
		writeWav(wav, 3);
		Thread open = new Thread(() -> applet.jsOpen("", ""));
		open.start();
		choose(wav);
		open.join();
		waitFor("JS setStatus(8, ", 2);
		// The session is set to 16000 Hz while the file is 8000 Hz, and the 3-second file must
		// still give more than 2.5 by playToEnd's measure.
		assertTrue(playToEnd(3) > 2.5);

		mark();
		open = new Thread(() -> applet.jsOpen("", ""));
		open.start();
		// Choosing an .ogg file that does not exist in a WAV session must end in status 12.
		choose(new File(folder, "three.ogg"));
		open.join();
		waitFor("JS setStatus(12, ", 2);
	}

	@Test
	public void uploadSendsTheRecordingWithTheFields() throws Exception {
		start(site, "audioFormat=9", "samplingFrequency=8000", "uploadURL=upload");
		record(1.5);
		// The field set here must later appear as user=7 in the captured output.
		applet.Setparameter("user", "7");
		applet.jsUpload("clip");
		waitFor("JS setStatus(4, ", 2);
		waitFor("JS setStatus(11, ", 5);
		assertTrue(output().contains("user=7"));
		// The server stores the upload as clip.spx, the given name plus the Speex extension of
		// audioFormat 9.
		assertArrayEquals(bytes(new File(RecorderSettings.tempPath)), bytes(new File(served, "clip.spx")));

		mark();
		// An empty name, a name holding @, and a deleted recording each lead to a different
		// status.
		applet.jsUpload("");
		waitFor("JS setStatus(16, ", 2);
		applet.jsUpload("cl@ip");
		waitFor("JS setStatus(14, ", 2);
		new File(RecorderSettings.tempPath).delete();
		applet.jsUpload("clip");
		waitFor("JS setStatus(17, ", 2);
	}

	@Test
	public void aFailedUploadIsReported() throws Exception {
		// Nothing is expected to listen on port 1, so the POST fails.
		start(site, "audioFormat=1", "samplingFrequency=8000", "uploadURL=http://127.0.0.1:1/upload");
		record(1);
		applet.jsUpload("clip");
		waitFor("JS setStatus(18, ", 5);
		// VoiceUploader clears the uploading flag only after reporting the status, so the short
		// sleep gives it time to do so.
		Thread.sleep(200);
		assertFalse(applet.isUploading());
	}

	@Test
	public void webPlayDownloadsThenPlays() throws Exception {
		start(site, "audioFormat=1", "samplingFrequency=8000");
		applet.jsWebPlay("tone");
		waitFor("JS setStatus(0, ", 5);
		// The download must replace the recording's temporary file with the served bytes before
		// playing.
		assertArrayEquals(bytes(new File(served, "tone.wav")), bytes(new File(RecorderSettings.tempPath)));
		assertTrue(waitFor("JS setStatus(2, ", 6) > 2.5);

		mark();
		// A missing file and an MP3 name in a WAV session each get their own error status.
		applet.jsWebPlay("missing");
		waitFor("JS setStatus(18, ", 2);
		applet.jsWebPlay("tone.mp3");
		waitFor("JS setStatus(12, ", 2);
	}
}
