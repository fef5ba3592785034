/*
 * Records a WAV file on a worker thread: after the header is written, each captured block updates
 * the level indicator, is A-law or u-law compressed when an encoder is set, and is appended to the
 * file until recording turns false. The header's sizes are then filled in from the byte count.
 */
package com.cyveria.audioapplet.audio;

import java.util.Arrays;

class RecordTask implements Runnable {
	final WavStreamer owner;

	RecordTask(WavStreamer a) {
		owner = a;
	}

	public void run() {
		try {
			System.out.println("Applet : Record");
			owner.writeHeader();
			int dataSize = 0;
			while (owner.recording) {
				while (owner.paused) {
					owner.applet.getLevelIndicator().setLevel(0.0d);
					try {
						Thread.sleep(300);
					} catch (InterruptedException e2) {
						e2.printStackTrace();
					}
				}
				byte[] buffer = new byte[owner.recordBufferLength];
				int read = owner.captureLine.read(buffer, 0, owner.recordBufferLength);
				owner.applet.getLevelIndicator().setLevel(owner.levelMeter.getPeakLevel(buffer, 0, 0));
				byte[] encodedBytes = null;

				if (read > 0) {
					int bufferLength = read;
					// Compression writes one byte per two input bytes, so 640 bytes read become
					// 320 bytes written.
					encodedBytes = new byte[owner.recordBufferLength / 2];
					if (owner.encoder != null) {
						bufferLength = owner.encoder.compress(Arrays.copyOf(buffer, read),
								encodedBytes, 0, read);
						owner.file.write(encodedBytes, 0, bufferLength);
					} else {
						owner.file.write(buffer, 0, bufferLength);
					}
					dataSize += bufferLength;
					
				}
			}
			// This runs only after close() sets recording to false.
			owner.updateHeader(dataSize);
			System.out.println("File should be written");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
