package com.cyveria.audioapplet.audio;

import com.cyveria.recorder.RecorderSettings;

import java.util.Arrays;

class PlaybackTask implements Runnable {
	final WavStreamer owner;

	PlaybackTask(WavStreamer a) {
		owner = a;
	}

	public void run() {
		System.out.println("Applet : PlayBack");
		try {
			// readHeader must come first: it sets wavFormat for openPlaybackLine and leaves the
			// file pointer at the first sample.
			owner.readHeader(RecorderSettings.tempPath);

			owner.openPlaybackLine();
			owner.resampler = new Resampler();
			int dataSize = 0;
			System.out.println("Playback line"
					+ owner.playbackLine.getFormat().toString() + " bufferLength " + owner.bufferLength);
			owner.playing = true;
			
			while (owner.playing ) {
				// Rechecks paused at least every 100 ms; pausing through togglePause calls
				// notifyAll on lock.
				while (owner.paused) {
					synchronized (owner.lock) {
						owner.lock.wait(100);
					}
				}

				byte[] buffer = new byte[owner.bufferLength];
				byte[] decodedBuffer = null;
				byte[] data = null;
				int read = owner.file.read(buffer, 0, buffer.length);
				if (read != -1) {
					// The last block of the file may be shorter than the buffer.
					buffer = Arrays.copyOf(buffer, read);
					dataSize += read;
					if (owner.decoder != null) {
						// Each 8-bit A-law or u-law byte decodes to a 16-bit sample, doubling the
						// size.
						decodedBuffer = new byte[buffer.length * 2];
						owner.decoder.decode(buffer, decodedBuffer, 0,
								decodedBuffer.length);
					} else {
						decodedBuffer = buffer;
					}
					
					if (RecorderSettings.platform == 3) {
						// Resampling to the required frequency
						data = owner.resampler.resampleToRate(decodedBuffer);
					} else {
						data = decodedBuffer;
					}

					owner.playbackLine.write(data, 0, data.length);
					owner.setPosition(dataSize/(owner.blockAlign*owner.sampleRate));
				} else {
					// At end of file, playback is stopped through the applet and position is set
					// to -1.
					owner.applet.stopPerforming();
					owner.setPosition(-1.0);
					owner.resampler = null;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
