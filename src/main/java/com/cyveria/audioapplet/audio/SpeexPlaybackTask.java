package com.cyveria.audioapplet.audio;

import com.cyveria.recorder.RecorderSettings;

import java.io.File;

class SpeexPlaybackTask implements Runnable {

	final SpeexStreamer recorder;

	SpeexPlaybackTask(SpeexStreamer streamer) {

		this.recorder = streamer;

	}

	public void run() {

		File tempFile = new File(RecorderSettings.tempPath);

		// The file is played to its end before the applet is told to stop.
		recorder.filePlayer.play(tempFile);

		recorder.applet.stopPerforming();
	}

}
