package com.cyveria.audioapplet.audio;

import com.cyveria.recorder.RecorderSettings;

import java.io.File;

class FileSaveTask implements Runnable {
	final AudioLineController owner;

	FileSaveTask(AudioLineController a) {
		owner = a;
	}

	/**
	 * Saves vorbisStream to RecorderSettings.tempPath on this task's own thread.
	 */
	public void run() {
		File f = new File(RecorderSettings.tempPath);
		owner.vorbisStream.save(f);
	}
}
