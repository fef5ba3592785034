package com.cyveria.audioapplet.audio;

import com.cyveria.recorder.RecorderSettings;

import java.io.File;

class VorbisPlaybackTask implements Runnable {
	final AudioLineController owner;

	VorbisPlaybackTask(AudioLineController a) {
		owner = a;
	}

	/**
	 * Plays RecorderSettings.tempPath through vorbisStream on this task's own thread.
	 */
	public void run() {
		File f = new File(RecorderSettings.tempPath);
		owner.vorbisStream.play(f);
	}
}
