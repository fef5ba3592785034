package com.cyveria.audioapplet.audio;

import javax.sound.sampled.LineUnavailableException;

public interface AudioCapture {
	/**
	 * Throws LineUnavailableException when the audio line cannot be obtained.
	 */
	public void open() throws LineUnavailableException;

	public void close();

	/**
	 * Pauses, or resumes when paused; returns true when it has paused.
	 */
	public boolean togglePause();

	public void start();

	public double getPosition();

	public double getDuration();

	public void reset();
}
