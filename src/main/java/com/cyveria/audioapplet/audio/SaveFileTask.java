package com.cyveria.audioapplet.audio;

import com.cyveria.recorder.RecorderSettings;

import java.io.File;

class SaveFileTask implements Runnable {

	final SpeexStreamer recorder;

	SaveFileTask(SpeexStreamer streamer) {

		this.recorder = streamer;

	}

	public void run() {

		File tempFile = new File(RecorderSettings.tempPath);

		// The temp file must be completely written before the applet is told to stop.
		recorder.fileWriter.write(tempFile);

		recorder.applet.stopPerforming();
	}

}
