package standin;

import com.cyveria.audioapplet.AudioApplet;

import java.applet.Applet;
import java.applet.AppletContext;
import java.applet.AppletStub;
import java.applet.AudioClip;
import java.awt.Image;
import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

import javax.swing.JFrame;

/**
 * Stand-in for the browser and the page holding the applet: gives the applet its parameters, code
 * base and document base, shows it in a window, calls init() and start(), then makes the calls of
 * the page's JavaScript, one command a line from standard input:
 * record, stop, pause, play, upload NAME, open, save [DIR FILE], webplay NAME, param KEY VALUE,
 * chooser, quit. End of input or quit calls stop() and destroy().
 *
 * Arguments: the code base URL (file: too; a folder, ending with /; the current folder when left
 * out), then name=value parameters; width and height size the applet.
 */
public class AppletPage implements AppletStub, AppletContext {
	private final URL base;
	private final Map<String, String> parameters = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	private AudioApplet applet;
	private JFrame frame;

	public AppletPage(URL base, Map<String, String> parameters) {
		this.base = base;
		this.parameters.putAll(parameters);
	}

	/** shows the applet in a window and starts it */
	public AudioApplet open() {
		applet = new AudioApplet();
		applet.setStub(this);
		frame = new JFrame("Audio applet");
		frame.add(applet);
		applet.setSize(Integer.parseInt(getParameter("width", "374")), Integer.parseInt(getParameter("height", "40")));
		applet.setPreferredSize(applet.getSize());
		frame.pack();
		frame.setVisible(true);
		applet.init();
		applet.start();
		return applet;
	}

	/** stops the applet and closes the window */
	public void close() {
		applet.stop();
		applet.destroy();
		frame.dispose();
	}

	/** runs one line of the page's script */
	public void command(String line) {
		String[] words = line.trim().split("\\s+");
		String arg = words.length > 1 ? words[1] : "";
		switch (words[0]) {
		case "record":
			applet.jsRecord();
			break;
		case "stop":
			applet.jsStop();
			break;
		case "pause":
			applet.jsPause();
			break;
		case "play":
			applet.jsPlayback();
			break;
		case "upload":
			applet.jsUpload(arg);
			break;
		case "open":
			applet.jsOpen("", "");
			break;
		case "save":
			applet.jsSave(arg, words.length > 2 ? words[2] : "");
			break;
		case "webplay":
			applet.jsWebPlay(arg);
			break;
		case "param":
			applet.Setparameter(arg, words.length > 2 ? words[2] : "");
			break;
		case "chooser":
			System.out.println("Chooser " + Arrays.toString(applet.getFileChooserPath()));
			break;
		case "":
			break;
		default:
			System.out.println("Unknown command " + words[0]);
		}
	}

	private String getParameter(String name, String defaultValue) {
		String value = parameters.get(name);
		return value != null ? value : defaultValue;
	}

	public static void main(String[] args) throws Exception {
		URL base = new File(".").getCanonicalFile().toURI().toURL();
		Map<String, String> parameters = new TreeMap<String, String>();
		for (String arg : args) {
			int eq = arg.indexOf('=');
			if (eq > 0) {
				parameters.put(arg.substring(0, eq), arg.substring(eq + 1));
			} else {
				base = new URL(arg.endsWith("/") ? arg : arg + "/");
			}
		}
		AppletPage page = new AppletPage(base, parameters);
		page.open();
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null && !line.trim().equals("quit")) {
			page.command(line);
		}
		page.close();
		System.exit(0);
	}

	// AppletStub
	public boolean isActive() {
		return true;
	}

	public URL getDocumentBase() {
		return base;
	}

	public URL getCodeBase() {
		return base;
	}

	public String getParameter(String name) {
		return parameters.get(name);
	}

	public AppletContext getAppletContext() {
		return this;
	}

	public void appletResize(int width, int height) {
		applet.setSize(width, height);
	}

	// AppletContext
	public AudioClip getAudioClip(URL url) {
		return Applet.newAudioClip(url);
	}

	public Image getImage(URL url) {
		return java.awt.Toolkit.getDefaultToolkit().getImage(url);
	}

	public Applet getApplet(String name) {
		return null;
	}

	public Enumeration<Applet> getApplets() {
		return Collections.enumeration(Collections.<Applet>singletonList(applet));
	}

	public void showDocument(URL url) {
		System.out.println("Show document " + url);
	}

	public void showDocument(URL url, String target) {
		System.out.println("Show document " + url + " in " + target);
	}

	public void showStatus(String status) {
		System.out.println("Status bar: " + status);
	}

	public void setStream(String key, InputStream stream) {
	}

	public InputStream getStream(String key) {
		return null;
	}

	public Iterator<String> getStreamKeys() {
		return Collections.<String>emptyList().iterator();
	}
}
