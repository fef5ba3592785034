package com.cyveria.audioapplet.audio;

import javax.sound.sampled.LineUnavailableException;

public interface AudioCapture {
	/**
	 * Throws LineUnavailableException when the audio line cannot be obtained.
	 */
	public void open() throws LineUnavailableException;

	public void close();

	public boolean isRecording();

	public void start();

	public double getLevel();

	public double getPeakLevel();

	public void reset();
}
