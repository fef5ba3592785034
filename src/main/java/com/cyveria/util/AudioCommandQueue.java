package com.cyveria.util;

import com.cyveria.audioapplet.AudioApplet;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Runs the commands the page gives (PLAY, RECORD, STOP, PAUSE, UPLOAD) one after another on a
 * thread of its own, so the page's JavaScript call returns at once.
 */
public class AudioCommandQueue implements Runnable {
	private final BlockingQueue<Integer> commands = new LinkedBlockingQueue<Integer>();
	private final AudioApplet applet;
	private final Thread thread;
	private volatile boolean running = true;

	public AudioCommandQueue(AudioApplet applet) {
		this.applet = applet;
		thread = new Thread(this, "Audio commands");
		thread.start();
	}

	public void addCommand(int command) {
		commands.add(Integer.valueOf(command));
	}

	public void run() {
		while (running) {
			int command;
			try {
				command = commands.take().intValue();
			} catch (InterruptedException e) {
				break;
			}
			try {
				switch (command) {
				case AudioApplet.PLAY:
					applet.playback();
					break;
				case AudioApplet.RECORD:
					applet.record();
					break;
				case AudioApplet.STOP:
					applet.stopPerforming();
					break;
				case AudioApplet.PAUSE:
					applet.pausePerforming();
					break;
				case AudioApplet.UPLOAD:
					applet.uploadFile();
					break;
				default:
					System.out.println("Unknown command " + command);
				}
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/** ends the thread; commands not yet run are dropped */
	public void stop() {
		running = false;
		thread.interrupt();
	}
}
