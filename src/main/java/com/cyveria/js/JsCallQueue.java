package com.cyveria.js;

import java.applet.Applet;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

import netscape.javascript.JSObject;

/**
 * Calls the page's JavaScript functions setStatus(code, message) and setTime(text) on a thread
 * of its own, in the order they were reported, so that no audio thread waits for the page.
 */
public class JsCallQueue implements Runnable {
	private final BlockingQueue<Object[]> calls = new LinkedBlockingQueue<Object[]>();
	private final Applet applet;
	private final Thread thread;
	private volatile boolean running = true;

	public JsCallQueue(Applet applet) {
		this.applet = applet;
		thread = new Thread(this, "JS calls");
		thread.start();
	}

	public void reportStatus(int code, String message) {
		calls.add(new Object[] { "setStatus", new Object[] { Integer.valueOf(code), message } });
	}

	public void reportTime(String text) {
		calls.add(new Object[] { "setTime", new Object[] { text } });
	}

	public void run() {
		JSObject window = null;
		while (running) {
			Object[] call;
			try {
				call = calls.take();
			} catch (InterruptedException e) {
				break;
			}
			try {
				if (window == null) {
					window = JSObject.getWindow(applet);
				}
				window.call((String) call[0], (Object[]) call[1]);
			} catch (Exception e) {
				System.out.println("JavaScript call " + call[0] + " failed: " + e);
			}
		}
	}

	/** ends the thread; calls not yet made are dropped */
	public void stop() {
		running = false;
		thread.interrupt();
	}
}
