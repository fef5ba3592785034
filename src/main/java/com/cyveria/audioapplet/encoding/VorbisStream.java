package com.cyveria.audioapplet.encoding;

import com.cyveria.audioapplet.AudioApplet;
import com.cyveria.audioapplet.audio.AudioLineController;

import java.io.File;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

/**
 * Plays the Ogg Vorbis file that VorbisFileEncoder wrote, decoded through javax.sound (VorbisSPI),
 * on the controller's playback line.
 */
public class VorbisStream {
	private AudioLineController controller;
	private AudioApplet applet;

	public VorbisStream(AudioLineController controller, AudioApplet applet) {
		this.controller = controller;
		this.applet = applet;
	}

	/**
	 * Plays the file to its end, then stops the applet; returns early once the controller no
	 * longer plays, and waits while it is paused.
	 */
	public void play(File file) {
		try {
			AudioFormat pcmFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100.0F, 16, 2, 4, 44100.0F, false);
			AudioInputStream pcm = AudioSystem.getAudioInputStream(pcmFormat, AudioSystem.getAudioInputStream(file));
			controller.openPlaybackLine(100);
			byte[] buffer = new byte[4096];
			int read;
			// read() may give 0 before the end: only -1 ends the stream
			while (controller.isPlaying() && (read = pcm.read(buffer, 0, buffer.length)) != -1) {
				while (controller.isPaused() && controller.isPlaying()) {
					Thread.sleep(100);
				}
				controller.writePlayback(buffer, read);
			}
			pcm.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (controller.isPlaying()) {
			applet.stopPerforming();
		}
	}
}
