package com.cyveria.util;

import com.cyveria.audioapplet.AudioApplet;

/**
 * Runs the commands the page gives (PLAY, RECORD, STOP, PAUSE, UPLOAD) one after another on a
 * thread of its own, so the page's JavaScript call returns at once.
 */
public class AudioCommandQueue extends QueueThread<Integer> {
	private final AudioApplet applet;

	public AudioCommandQueue(AudioApplet applet) {
		this.applet = applet;
		start("Audio commands");
	}

	public void addCommand(int command) {
		add(Integer.valueOf(command));
	}

	protected void perform(Integer command) {
		switch (command.intValue()) {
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
	}
}
