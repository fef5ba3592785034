package com.cyveria.audioapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.Map;
import java.util.TreeMap;

import javax.sound.sampled.AudioFileFormat;
import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.swing.JComponent;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.After;

import standin.AppletPage;

/**
 * Starts AudioApplet as the page does (standin.AppletPage is the host) and reads what the page's
 * JavaScript receives from the output.
 */
public abstract class PageTest {
	static final File CODEBASE = new File(System.getProperty("codebase", "target/codebase"));
	private static final ByteArrayOutputStream output = new ByteArrayOutputStream();
	static {
		final PrintStream console = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				write(new byte[] { (byte) b }, 0, 1);
			}

			public void write(byte[] b, int off, int len) {
				console.write(b, off, len);
				synchronized (output) {
					output.write(b, off, len);
				}
			}
		}, true));
	}

	AppletPage page;
	AudioApplet applet;
	private int mark;

	AudioApplet start(URL base, String... parameters) throws Exception {
		Map<String, String> map = new TreeMap<String, String>();
		for (String parameter : parameters) {
			map.put(parameter.substring(0, parameter.indexOf('=')), parameter.substring(parameter.indexOf('=') + 1));
		}
		mark();
		AppletPage opened = new AppletPage(base, map);
		applet = opened.open();
		page = opened;
		waitFor("JS setStatus(7, ", 10);
		return applet;
	}

	AudioApplet start(String... parameters) throws Exception {
		return start(CODEBASE.toURI().toURL(), parameters);
	}

	@After
	public void close() {
		if (page != null) {
			page.close();
			page = null;
		}
	}

	/** output from here on is what output() and waitFor look at */
	void mark() {
		synchronized (output) {
			mark = output.size();
		}
	}

	String output() {
		synchronized (output) {
			return output.toString().substring(mark);
		}
	}

	/** waits until the output since the mark holds text; returns the seconds it took */
	double waitFor(String text, double seconds) throws InterruptedException {
		long start = System.currentTimeMillis();
		while (!output().contains(text)) {
			if (System.currentTimeMillis() - start > seconds * 1000) {
				fail("no \"" + text + "\" within " + seconds + " s in:\n" + output().replaceAll("JS setTime.*\n", ""));
			}
			Thread.sleep(20);
		}
		return (System.currentTimeMillis() - start) / 1000.0;
	}

	/** the text of the last setTime call */
	String lastTime() {
		String out = output();
		int at = out.lastIndexOf("JS setTime(");
		return out.substring(at + 11, out.indexOf(')', at));
	}

	/** plays a 440 Hz tone at half of full scale into the sound stand-in's microphone */
	static Process feedMicrophone() throws Exception {
		File tone = new File(System.getProperty("java.io.tmpdir"), "tone.wav");
		if (!tone.exists()) {
			byte[] samples = new byte[2 * 44100 * 15];
			for (int i = 0; i < samples.length / 2; i++) {
				short sample = (short) (16384 * Math.sin(2 * Math.PI * 440 * i / 44100));
				samples[2 * i] = (byte) sample;
				samples[2 * i + 1] = (byte) (sample >> 8);
			}
			AudioFormat format = new AudioFormat(44100, 16, 1, true, false);
			AudioSystem.write(new AudioInputStream(new ByteArrayInputStream(samples), format, samples.length / 2),
					AudioFileFormat.Type.WAVE, tone);
		}
		return new ProcessBuilder("paplay", "-d", "mic", tone.getPath()).start();
	}

	/** records the tone for about the given seconds, with its level shown, then stops */
	void record(double seconds) throws Exception {
		record(seconds, false);
	}

	/** records the tone as record(seconds) does, pausing halfway when asked */
	void record(double seconds, boolean pause) throws Exception {
		Process tone = feedMicrophone();
		try {
			mark();
			applet.jsRecord();
			waitFor("JS setStatus(1, ", 5);
			Thread.sleep((long) (seconds * 500));
			if (pause) {
				assertPauseHoldsTime();
			}
			Thread.sleep((long) (seconds * 500));
			assertEquals("the level colour", 0x28c814, indicatorColor(1));
			applet.jsStop();
			waitFor("JS setStatus(2, ", 5);
			Thread.sleep(500);
		} finally {
			tone.destroy();
		}
	}

	/** plays and waits until playback stops by itself; returns the seconds it took */
	double playToEnd(double seconds) throws InterruptedException {
		mark();
		applet.jsPlayback();
		waitFor("JS setStatus(0, ", 5);
		return waitFor("JS setStatus(2, ", seconds + 3);
	}

	/** plays to the end while listening to the speaker; returns the peak heard, 1 being full scale */
	double playAndListen(double seconds) throws Exception {
		File heard = new File(System.getProperty("java.io.tmpdir"), "heard.raw");
		Process listen = new ProcessBuilder("parec", "-d", "speaker.monitor", "--format=s16le", "--channels=1")
				.redirectOutput(heard).start();
		try {
			playToEnd(seconds);
		} finally {
			listen.destroy();
			listen.waitFor();
		}
		byte[] samples = Files.readAllBytes(heard.toPath());
		int peak = 0;
		for (int i = 0; i + 1 < samples.length; i += 2) {
			peak = Math.max(peak, Math.abs((short) (samples[i] & 0xFF | samples[i + 1] << 8)));
		}
		return peak / 32768.0;
	}

	/** plays, pauses after 0.7 s, resumes and waits for the end; returns the seconds after resuming */
	double playWithPause(double seconds) throws Exception {
		mark();
		applet.jsPlayback();
		waitFor("JS setStatus(0, ", 5);
		Thread.sleep(700);
		assertPauseHoldsTime();
		return waitFor("JS setStatus(2, ", seconds + 2);
	}

	/** asserts that the time shown stays while paused, then resumes */
	void assertPauseHoldsTime() throws InterruptedException {
		String resumed = "JS setStatus(" + (applet.isPlaying() ? 0 : 1) + ", ";
		applet.jsPause();
		waitFor("JS setStatus(3, ", 5);
		Thread.sleep(300);
		String held = lastTime();
		Thread.sleep(1500);
		assertTrue(held + " went on to " + lastTime(), held.equals(lastTime()));
		mark();
		applet.jsPause();
		waitFor(resumed, 5);
	}

	/** the RGB colour of the level indicator at x, as it paints itself */
	int indicatorColor(int x) {
		JComponent indicator = applet.getLevelIndicator();
		BufferedImage image = new BufferedImage(indicator.getWidth(), indicator.getHeight(), BufferedImage.TYPE_INT_RGB);
		indicator.paint(image.getGraphics());
		return image.getRGB(x, indicator.getHeight() / 2) & 0xFFFFFF;
	}

	/** waits for the file dialog, chooses file in it and approves */
	static void choose(final File file) throws Exception {
		final JFileChooser chooser = dialog(JFileChooser.class);
		SwingUtilities.invokeAndWait(() -> {
			chooser.setSelectedFile(file);
			chooser.approveSelection();
		});
	}

	/**
	 * waits for the confirm dialog and answers it on the event thread, after the dialog's own
	 * shown event, which resets the value
	 */
	static void answer(int option) throws Exception {
		final JOptionPane pane = dialog(JOptionPane.class);
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> pane.setValue(Integer.valueOf(option)));
	}

	/** waits for the confirm dialog and closes its window, as its close button does */
	static void closeDialog() throws Exception {
		final Window window = SwingUtilities.getWindowAncestor(dialog(JOptionPane.class));
		Thread.sleep(300);
		SwingUtilities.invokeAndWait(() -> window.dispatchEvent(new WindowEvent(window, WindowEvent.WINDOW_CLOSING)));
	}

	/** waits for a shown window holding a component of the type, and returns the component */
	static <T extends Component> T dialog(Class<T> type) throws Exception {
		for (int i = 0; i < 200; i++) {
			for (Window window : Window.getWindows()) {
				T found = window.isShowing() ? find(window, type) : null;
				if (found != null) {
					return found;
				}
			}
			Thread.sleep(50);
		}
		fail("no dialog with " + type.getSimpleName());
		return null;
	}

	private static <T extends Component> T find(Container container, Class<T> type) {
		for (Component component : container.getComponents()) {
			T found = type.isInstance(component) ? type.cast(component)
					: component instanceof Container ? find((Container) component, type) : null;
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}
