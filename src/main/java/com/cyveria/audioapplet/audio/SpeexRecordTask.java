package com.cyveria.audioapplet.audio;

class SpeexRecordTask implements Runnable {

	final SpeexStreamer recorder;

	SpeexRecordTask(SpeexStreamer recorder) {
		this.recorder = recorder;

	}

	public void run() {

		while (recorder.recording) {

			// While paused, recording is not rechecked, and the meter is held at zero and polled
			// every 150 ms.
			while (recorder.paused) {

				recorder.applet.getLevelIndicator().setLevel(0.0);
				try {
					Thread.sleep(150);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}

			// One chunk as expected by the encoder
			byte[] data = new byte[recorder.speexEncoder.getChunkSize()];

			// Read the next chunk of data from the TargetDataLine.
			recorder.captureLine.read(data, 0, data.length);

			// update the level display, then encode the chunk
			recorder.applet.getLevelIndicator().setLevel(recorder.levelMeter.getPeakLevel(data, 0, 0));
			recorder.speexEncoder.encodeChunk(data);

		}

		// The file is closed only once the recording loop ends, after the last chunk.
		recorder.speexEncoder.closeFile();

		recorder.applet.getLevelIndicator().setLevel(0.0);

	}
}
