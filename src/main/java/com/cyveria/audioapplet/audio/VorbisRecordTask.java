package com.cyveria.audioapplet.audio;

import com.cyveria.audioapplet.encoding.VorbisFileEncoder;

class VorbisRecordTask implements Runnable {
	final AudioLineController owner;

	VorbisRecordTask(AudioLineController a) {
		owner = a;
	}

	public void run() {
		while (owner.recording) {
			// While paused, nothing is read; the indicator stays at zero and paused is
			// checked again every 150 ms.
			while (owner.paused) {
				owner.applet.getLevelIndicator().setLevel(0.0d);
				try {
					Thread.sleep(150);
				} catch (InterruptedException e2) {
					e2.printStackTrace();
				}
			}
			byte[] buffer = new byte[VorbisFileEncoder.BLOCK_SIZE];
			owner.captureLine.read(buffer, 0, buffer.length);
			owner.applet.getLevelIndicator()
					.setLevel(owner.levelMeter.getPeakLevel(buffer, 0, 0));
			owner.encoder.encodePcm(buffer);
		}
		// Reached only after recording clears, so the encoder file closes after the last chunk is
		// encoded.
		owner.encoder.close();
		owner.applet.getLevelIndicator().setLevel(0.0d);
	}

}
