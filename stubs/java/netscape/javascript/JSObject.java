package netscape.javascript;

import java.applet.Applet;

/**
 * Stand-in for LiveConnect's JSObject: the JavaScript window of the page that holds the applet.
 * The page's functions print one line a call, e.g. "JS setStatus(7, Ready)".
 */
public class JSObject {
	private static final JSObject window = new JSObject();

	public static JSObject getWindow(Applet applet) {
		return window;
	}

	public Object call(String methodName, Object[] args) {
		StringBuilder line = new StringBuilder("JS ").append(methodName).append('(');
		for (int i = 0; i < args.length; i++) {
			line.append(i > 0 ? ", " : "").append(args[i]);
		}
		line.append(')');
		System.out.println(line);
		return null;
	}
}
