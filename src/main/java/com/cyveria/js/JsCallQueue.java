package com.cyveria.js;

import com.cyveria.util.QueueThread;

import java.applet.Applet;

import netscape.javascript.JSObject;

/**
 * Calls the page's JavaScript functions setStatus(code, message) and setTime(text) on a thread
 * of its own, in the order they were reported, so that no audio thread waits for the page.
 */
public class JsCallQueue extends QueueThread<Object[]> {
	private final Applet applet;
	private JSObject window;

	public JsCallQueue(Applet applet) {
		this.applet = applet;
		start("JS calls");
	}

	public void reportStatus(int code, String message) {
		add(new Object[] { "setStatus", new Object[] { Integer.valueOf(code), message } });
	}

	public void reportTime(String text) {
		add(new Object[] { "setTime", new Object[] { text } });
	}

	protected void perform(Object[] call) {
		if (window == null) {
			window = JSObject.getWindow(applet);
		}
		window.call((String) call[0], (Object[]) call[1]);
	}
}
