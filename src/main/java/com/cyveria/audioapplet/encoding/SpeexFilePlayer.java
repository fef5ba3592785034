package com.cyveria.audioapplet.encoding;

import com.cyveria.audioapplet.audio.Resampler;
import com.cyveria.audioapplet.audio.SpeexStreamer;
import com.cyveria.recorder.RecorderSettings;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;

import org.xiph.speex.SpeexDecoder;

/**
 * Plays the Ogg Speex file that SpeexFileEncoder wrote: reads its pages, decodes the packets and
 * writes the samples to the streamer's playback line.
 */
public class SpeexFilePlayer {
	/** frames in one packet, as SpeexFileEncoder writes them */
	private static final int FRAMES_PER_PACKET = 2;
	/** the Speex header and the comment come before the audio packets */
	private static final int HEADER_PACKETS = 2;

	private SpeexStreamer streamer;

	public SpeexFilePlayer(SpeexStreamer streamer) {
		this.streamer = streamer;
	}

	/**
	 * Plays the file to its end, or until the streamer stops playing; waits while it is paused.
	 */
	public void play(File file) {
		try {
			SpeexDecoder decoder = new SpeexDecoder();
			decoder.init(RecorderSettings.samplingFrequency == 8000 ? 0 : 1, RecorderSettings.samplingFrequency, 1, false);
			streamer.openPlaybackLine(100);
			Resampler resampler = new Resampler();
			DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(file)));
			byte[] pageHeader = new byte[27];
			ByteArrayOutputStream packet = new ByteArrayOutputStream();
			int packets = 0;
			try {
				while (streamer.isPlaying()) {
					in.readFully(pageHeader);
					byte[] lacing = new byte[pageHeader[26] & 0xFF];
					in.readFully(lacing);
					for (int i = 0; i < lacing.length && streamer.isPlaying(); i++) {
						byte[] segment = new byte[lacing[i] & 0xFF];
						in.readFully(segment);
						packet.write(segment);
						// a segment shorter than 255 bytes ends the packet
						if (segment.length < 255) {
							if (packets++ >= HEADER_PACKETS) {
								playPacket(decoder, packet.toByteArray(), resampler);
							}
							packet.reset();
						}
					}
				}
			} catch (EOFException end) {
			}
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playPacket(SpeexDecoder decoder, byte[] packet, Resampler resampler) throws Exception {
		decoder.processData(packet, 0, packet.length);
		for (int frame = 1; frame < FRAMES_PER_PACKET; frame++) {
			decoder.processData(false);
		}
		byte[] pcm = new byte[decoder.getProcessedDataByteSize()];
		decoder.getProcessedData(pcm, 0);
		while (streamer.isPaused() && streamer.isPlaying()) {
			Thread.sleep(100);
		}
		if (RecorderSettings.platform == 3) {
			// Mac plays 44100 Hz stereo
			pcm = resampler.resampleToRate(pcm);
		}
		streamer.playBytes(pcm, pcm.length);
	}
}
