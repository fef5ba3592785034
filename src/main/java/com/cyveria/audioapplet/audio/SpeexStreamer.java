package com.cyveria.audioapplet.audio;

import com.cyveria.audioapplet.AudioApplet;
import com.cyveria.audioapplet.encoding.SpeexFilePlayer;
import com.cyveria.audioapplet.encoding.SpeexFileEncoder;
import com.cyveria.recorder.RecorderSettings;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Records audio from a TargetDataLine through the Speex encoder and plays
 * decoded audio back through a SourceDataLine.
 */
public class SpeexStreamer implements AudioCapture {
	public static int timeoutMillis = 20;
	public static int maxFileSize = 40000;
	public static int defaultSampleRate = 44100;
	private Thread workerThread;
	private SourceDataLine playbackLine;
	private AudioFormat monoFormat;
	private AudioFormat stereoFormat;
	TargetDataLine captureLine;
	SpeexFileEncoder speexEncoder;
	boolean recording = false;
	private boolean playing = false;
	private boolean stopping = false;

	boolean paused = false;
	SpeexFilePlayer filePlayer;
	AudioApplet applet;
	PeakMeter levelMeter;
	private double position = 0.0;
	private double duration = 1.0;

	/***************************************************************************
	 * Creates the streamer; the sampling frequency is forced to 8000 or 16000.
	 * 
	 * @param type
	 *            unused
	 * @param a
	 *            owning applet
	 **************************************************************************/
	public SpeexStreamer(int type, AudioApplet a) {
		// Forces the shared RecorderSettings.samplingFrequency to 8000 or 16000, and every later
		// reader sees the new value. Any rate other than 8000 becomes 16000.
		applet = a;
		RecorderSettings.samplingFrequency = (RecorderSettings.samplingFrequency != 8000) ? 16000
				: 8000;
		System.out.println("Setting and checking frequency "
				+ RecorderSettings.samplingFrequency);
		monoFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
				RecorderSettings.samplingFrequency, 16, 1, 2,
				RecorderSettings.samplingFrequency, false);
		stereoFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
				44100.0f, 16, 2, 4, 44100.0f, false);

		// A failure to get the capture line is only printed. captureLine then stays null until
		// open() asks for it again, and construction continues.
		try {
			openCaptureLine(0);
		} catch (Exception e) {
			e.printStackTrace();
		}
		speexEncoder = new SpeexFileEncoder(RecorderSettings.samplingFrequency,
				10, 1, false);
		filePlayer = new SpeexFilePlayer(this);
	}

	/***************************************************************************
	 * Gets the TargetDataLine for the mono format and creates its level meter.
	 * 
	 * @param type
	 *            unused
	 **************************************************************************/
	private void openCaptureLine(int type) throws LineUnavailableException {
		captureLine = (TargetDataLine) AudioSystem.getLine(new DataLine.Info(
				TargetDataLine.class, this.monoFormat));
		levelMeter = new PeakMeter(captureLine.getFormat());
	}

	 /**
	  * Gain is volume/100: 50 gives about -6.02 dB. A volume of 0 or less is clamped to 0.0001
	  * (-80 dB) because the log of 0 is undefined.
	  */
	 public void openPlaybackLine(int volume) throws LineUnavailableException {
		 System.out.println("OS "+RecorderSettings.platform);
		 AudioFormat af = RecorderSettings.platform == 3 ? stereoFormat
					: monoFormat;
		playbackLine = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(
				SourceDataLine.class, af, AudioSystem.NOT_SPECIFIED));
		// 6 * 1280 = 7680 bytes: 1920 stereo frames, about 44 ms at 44100 Hz, or 3840 mono frames,
		// 240 ms at 16000 Hz.
		playbackLine.open(af, 6 * 1280);

		playbackLine.start();
		FloatControl volControl = (FloatControl) playbackLine
				.getControl(FloatControl.Type.MASTER_GAIN);
		double gainValue = volume / 100.0;
		gainValue = gainValue <= 0.0 ? 0.0001 : gainValue;
		float dB = (float) (Math.log(gainValue) / Math.log(10.0) * 20.0);
		volControl.setValue(dB);

	}

	/**
	 * Toggles paused and returns the new state; only pausing zeroes the level indicator, and
	 * resuming a recording discards what the line captured while paused.
	 */
	public boolean togglePause() {
		if (!paused) {
			paused = true;
			applet.getLevelIndicator().setLevel(0.0d);
		} else {
			if (recording) {
				captureLine.flush();
			}
			paused = false;
		}
		return paused;
	}

	/***************************************************************************
	 * Writes bytes to the playback line, if it is open.
	 * 
	 * @param buffer
	 *            bytes to play
	 * @param size
	 *            number of bytes to play
	 **************************************************************************/
	public void playBytes(byte[] buffer, int size) {
		// Writes nothing once close() has nulled the line. SourceDataLine.write blocks until all
		// bytes are queued, which paces the caller.
		if (playbackLine != null) {
			playbackLine.write(buffer, 0, size);
		}
	}

	@Override
	public void start() {
		// playing is set before the thread starts so that reset() and close() treat playback as in
		// progress.
		playing = true;
		position = 0.0;
		workerThread = new Thread(new SpeexPlaybackTask(this));
		workerThread.start();
	}

	/***************************************************************************
	 * Opens the TargetDataLine for capture
	 **************************************************************************/
	public void open() throws LineUnavailableException {
		System.out.println("Applet : Record on Speex");
		if (captureLine == null) {
			openCaptureLine(0);
		}
		// recording is set before the line opens, so it stays true if opening throws.
		recording = true;
		speexEncoder.openFile();
		captureLine.open(monoFormat);
		captureLine.start();
		workerThread = new Thread(new SpeexRecordTask(this));
		workerThread.start();

	}

	/***************************************************************************
	 * Stops recording or playback and releases the line in use
	 **************************************************************************/
	public void close() {
		try {
			System.out.println("Applet : Stop in codec");
			if (recording) {
				// Capture keeps running for 400 ms before recording is cleared.
				Thread.sleep(400);
				recording = false;
				System.out.println("152 before closing streams ");
				// The line is not nulled because open() reuses the one fetched in the constructor.
				captureLine.stop();
				captureLine.close();
				workerThread = null;
				if (paused) {
					paused = false;
				}
			} else if (playing) {
				playing = false;
				playbackLine.flush();
				playbackLine.stop();
				playbackLine.close();
				playbackLine = null;
				workerThread = null;
				if (paused) {
					paused = false;
				}
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isPaused() {
		return paused;
	}

	public void setPaused(boolean p) {
		paused = p;
	}

	/**
	 * Returns position, which start() resets to 0.
	 */
	public double getPosition() {
		return position;
	}

	public void setPosition(double d) {
		position = d;
	}

	public double getDuration() {
		return duration;
	}

	public void setDuration(double d) {
		duration = d;
	}

	public boolean isPlaying() {
		return playing;
	}

	public void setPlaying(boolean playing) {
		this.playing = playing;
	}

	public void reset() {
		if (playing || recording)
			applet.stopPerforming();
	}
}
