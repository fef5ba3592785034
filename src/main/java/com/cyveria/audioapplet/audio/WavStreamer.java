package com.cyveria.audioapplet.audio;

import com.cyveria.audioapplet.AudioApplet;
import com.cyveria.nativemodule.NativeAudioModule;
import com.cyveria.recorder.RecorderSettings;

import java.io.IOException;
import java.io.RandomAccessFile;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

/**
 * Records audio from a TargetDataLine into a WAV file and plays such a file
 * back through a SourceDataLine.
 */
public class WavStreamer implements AudioCapture {
	public static int timeoutMillis = 20;
	public static int maxFileSize = 40000;
	public static int defaultBufferSize = 720;
	private Thread playerThread;
	private AudioFormat recordFormat;
	private AudioFormat wavFormat;
	private AudioFormat stereoFormat;
	TargetDataLine captureLine;
	AudioApplet applet;
	PeakMeter levelMeter;
	boolean recording = false;
	boolean playing = false;
	private boolean recordingStarted = false;
	boolean paused = false;

	private boolean stopRequested = false;
	int bufferLength = 640;
	int recordBufferLength = 640;
	private double duration = 0.0;
	private double position = -1.0;
	
	SourceDataLine playbackLine;
	RandomAccessFile file;
	private int fmtChunkSize = 16;
	private int bitsPerSample = 16;
	byte formatTag = NativeAudioModule.WAVE_FORMAT_PCM;
	private boolean nonPcm = false;
	SampleCompressor encoder = null;
	WordTableDecoder decoder = null;
	int blockAlign;
	int sampleRate;
	Resampler resampler;
	
	private int dataSize = 0;
	
	public Object lock = new Object();
	
	

	/**
	 * Builds the formats from RecorderSettings.audioFormat and samplingFrequency, then gets a
	 * capture line. It throws if no line matches recordFormat.
	 */
	public WavStreamer(int type, AudioApplet a)
			throws LineUnavailableException {
		applet = a;
		resampler = new Resampler();
		setFormats(RecorderSettings.audioFormat,
				RecorderSettings.samplingFrequency);
		initCapture(0);

	}

	/**
	 * Maps the setting codes to formats. For codes 6 and 7, capture stays 16-bit and
	 * encoder/decoder convert to and from 8-bit A-law or u-law, so the file holds bitsPerSample 8.
	 * Any other code keeps 16-bit PCM with a null encoding.
	 */
	private void setFormats(int enc, int freq) {
		float sampleRate = 44100.0f;
		AudioFormat.Encoding encoding = null;
		this.bitsPerSample = 16;
		int frameSize = 2;
		int captureBits = 16;
		switch (enc) {
		case NativeAudioModule.WAVE_FORMAT_PCM:
			encoding = AudioFormat.Encoding.PCM_SIGNED;
			this.bitsPerSample = 16;
			frameSize = 2;
			captureBits = 16;
			fmtChunkSize = 16;
			formatTag = NativeAudioModule.WAVE_FORMAT_PCM;
			break;
		case 101:
			encoding = AudioFormat.Encoding.PCM_UNSIGNED;
			this.bitsPerSample = 8;
			frameSize = 1;
			captureBits = this.bitsPerSample;
			fmtChunkSize = 16;
			formatTag = NativeAudioModule.WAVE_FORMAT_PCM;
			break;
		case NativeAudioModule.WAVE_FORMAT_ALAW:
			encoding = AudioFormat.Encoding.ALAW;
			frameSize = 2;
			this.bitsPerSample = 8;
			captureBits = 16;
			fmtChunkSize = 18;
			formatTag = NativeAudioModule.WAVE_FORMAT_ALAW;
			nonPcm = true;
			encoder = new SampleCompressor(true);
			decoder = new WordTableDecoder(true);
			break;
		case NativeAudioModule.WAVE_FORMAT_MULAW:
			encoding = AudioFormat.Encoding.ULAW;
			frameSize = 2;
			this.bitsPerSample = 8;
			captureBits = 16;
			fmtChunkSize = 18;
			formatTag = NativeAudioModule.WAVE_FORMAT_MULAW;
			nonPcm = true;
			encoder = new SampleCompressor(false);
			decoder = new WordTableDecoder(false);
			break;
		default:
			break;
		}

		// bufferLength is the number of file bytes PlaybackTask reads per step. It is halved for
		// 8-bit files because A-law and u-law bytes double in size on decoding. At 8000, 16000 and
		// 32000 Hz it changes only on Mac (platform 3); otherwise the previous value, 640 at
		// first, stays.
		switch (freq) {
		case 8000:
			sampleRate = 8000.0f;
			if (RecorderSettings.platform == 3) {
				bufferLength = (this.bitsPerSample == 16) ? 640 : 320;
			}
			break;
		case 11025:
			sampleRate = 11025.0f;
			bufferLength = (this.bitsPerSample == 16) ? 640 : 320;
			break;
		case 16000:
			sampleRate = 16000.0f;
			if (RecorderSettings.platform == 3) {
				bufferLength = (this.bitsPerSample == 16) ? 1280 : 640;
			}
			break;
		case 22050:
			sampleRate = 22050.0f;
			bufferLength = (this.bitsPerSample == 16) ? 640 : 320;
			break;
		case 32000:
			sampleRate = 32000.0f;
			if (RecorderSettings.platform == 3) {
				bufferLength = (this.bitsPerSample == 16) ? 576 : 288;
			}
			break;
		case 44100:
		default:
			sampleRate = 44100.0f;
		}
		// Capture is always mono. The frame is 2 bytes, except for code 101, where 8-bit samples
		// take 1 and are unsigned, as a WAV file holds them.
		recordFormat = new AudioFormat(captureBits == 8 ? AudioFormat.Encoding.PCM_UNSIGNED
				: AudioFormat.Encoding.PCM_SIGNED,
				sampleRate, captureBits, 1, frameSize, sampleRate, false);

		// readHeader replaces this before playback opens its line.
		wavFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
				sampleRate, this.bitsPerSample, 2, 4, sampleRate, false);
		// Used for playback on Mac (platform 3), where PlaybackTask resamples to 44100 Hz
		// stereo.
		stereoFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED,
				44100.0f, 16, 2, 4, 44100.0f, false);

		System.out.println("Format set: enc " + encoding + " freq = "
				+ sampleRate);
	}

	/**
	 * Gets the TargetDataLine for the record format and creates its level meter.
	 * 
	 * @param type
	 *            unused
	 */
	private void initCapture(int type) throws LineUnavailableException {
		captureLine = (TargetDataLine) AudioSystem.getLine(new DataLine.Info(
				TargetDataLine.class, this.recordFormat));
		levelMeter = new PeakMeter(captureLine.getFormat());
	}

	/***************************************************************************
	 * Opens the SourceDataLine for playback
	 **************************************************************************/
	final void openPlaybackLine() {
		try {
			AudioFormat af = (RecorderSettings.platform == 3) ? stereoFormat
					: wavFormat;
			playbackLine = (SourceDataLine) AudioSystem.getLine(new DataLine.Info(
					SourceDataLine.class, af , AudioSystem.NOT_SPECIFIED));
			// 1280 bytes hold 320 frames of 4 bytes.
			playbackLine.open(af, 1280);
			playbackLine.start();
			FloatControl volControl = (FloatControl) playbackLine
					.getControl(FloatControl.Type.MASTER_GAIN);
			// A gain of 0.5 gives 20*log10(0.5), about -6.02 dB. A gain of 0 or less is clamped to
			// 0.0001 (-80 dB) because the log of 0 is undefined.
			double gainValue = 0.5;
			gainValue = gainValue <= 0.0 ? 0.0001 : gainValue;
			float dB = (float) (Math.log(gainValue) / Math.log(10.0) * 20.0);
			volControl.setValue(dB);
		} catch (LineUnavailableException ex) {
			ex.printStackTrace();
		}
	}
	
	@Override
	public void start() {
		playerThread = new Thread(new PlaybackTask(this));
		playerThread.start();
	}

	/**
	 * Reads the fields written by writeHeader. It leaves the file pointer on the first sample
	 * byte, 44 for format tag 1 and 58 otherwise, where PlaybackTask starts reading.
	 */
	public void readHeader(String fileName) {
		try {
			file = new RandomAccessFile(RecorderSettings.tempPath, "rw");
			System.out.println("Reading Header");
			file.seek(20);
			byte[] shortBytes = new byte[2];
			file.read(shortBytes, 0, shortBytes.length);
			short tag = bytesToShort(shortBytes, 0);
			file.seek(24);

			byte[] intBytes = new byte[4];
			file.read(intBytes, 0, intBytes.length);
			sampleRate = bytesToInt(intBytes, 0);
			byte[] bytesPersec = new byte[4];
			file.read(bytesPersec, 0, bytesPersec.length);
			int bps = bytesToInt(bytesPersec, 0);
			// Integer division: 16000 bytes per second at 8000 Hz gives a blockAlign of 2.
			blockAlign = Math.round(bps / sampleRate);
			System.out.println("bytesperSample " + blockAlign);
			// A-law and u-law store 1 byte per sample but decode to 2, so playback uses 16-bit
			// mono. This follows the current setting, not the tag read from the file.
			int bytesPerSample = (RecorderSettings.audioFormat == NativeAudioModule.WAVE_FORMAT_ALAW
					|| RecorderSettings.audioFormat == NativeAudioModule.WAVE_FORMAT_MULAW) ? blockAlign * 2
					: blockAlign;
			// 8-bit WAV samples are unsigned.
			wavFormat = new AudioFormat(bytesPerSample == 1 ? AudioFormat.Encoding.PCM_UNSIGNED
					: AudioFormat.Encoding.PCM_SIGNED, sampleRate, bytesPerSample * 8, 1, bytesPerSample,
					bytesPerSample * sampleRate, false);
			// The data size sits at 40 in the 44-byte PCM header and at 54 in the longer non-PCM
			// header.
			if (tag == NativeAudioModule.WAVE_FORMAT_PCM) {
				file.seek(40);
			} else {
				file.seek(54);
			}
			byte[] sizeBytes = new byte[4];
			file.read(sizeBytes, 0, sizeBytes.length);
			dataSize = bytesToInt(sizeBytes, 0);
			System.out.println("size " + dataSize);

			// Whole seconds: 32000 data bytes at blockAlign 2 and 8000 Hz give 2.0.
			double seconds = Math.round(dataSize / (blockAlign * sampleRate));
			System.out.println();
			System.out.println("seconds " + seconds);
			setDuration(seconds);
			if (tag == NativeAudioModule.WAVE_FORMAT_PCM) {
				file.seek(44);
			} else {
				file.seek(58);
			}
		} catch (Exception e) {
			// A missing, short or broken header ends playback before a line opens.
			try {
				if (file != null) file.close();
			} catch (IOException closing) {
			}
			throw new IllegalStateException("Cannot read the WAV header of " + fileName, e);
		}
	}

	/***************************************************************************
	 * Opens the TargetDataLine for capture
	 **************************************************************************/
	public void open() throws LineUnavailableException {
		// A new capture line is fetched on each open because close() releases the previous one.
		// RecordTask may still read the closed one once after a pause: that read gives 0 bytes.
		initCapture(0);
		captureLine.open(recordFormat);
		captureLine.start();
		// Set before RecordTask runs, so that a close() coming first ends it.
		recording = true;
		playerThread = new Thread(new RecordTask(this));
		playerThread.start();

	}

	/***************************************************************************
	 * Stops recording or playback and releases the line in use
	 **************************************************************************/
	public void close() {
		try {
			System.out.println("Applet : Stop");
			if (recording) {
				System.out.println("219 before closing streams ");
				// Clearing recording ends RecordTask's loop; it then patches the header sizes and
				// closes the file.
				recording = false;
				paused = false;
				captureLine.flush();
				captureLine.stop();
				captureLine.close();
				playerThread = null;

			} else if (playing) {
				playing = false;
				playbackLine.flush();
				playbackLine.stop();
				playbackLine.close();
				playbackLine = null;
				// Closes the file that readHeader opened for playback.
				file.close();
				file = null;
				playerThread = null;
				if (paused) {
					paused = false;
				}
			}

		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Toggles paused and returns the new state. Pausing wakes threads waiting on lock and zeroes
	 * the level indicator; resuming a recording discards what the line captured while paused.
	 */
	public boolean togglePause() {
		if (!paused) {
			paused = true;
			synchronized (lock) {
				lock.notifyAll();
			}
			System.out.println("isPaused set true "
					+ System.currentTimeMillis());
			applet.getLevelIndicator().setLevel(0.0d);
		} else {
			if (recording) {
				captureLine.flush();
			}
			paused = false;
		}
		return paused;
	}

	/**
	 * Returns position, which PlaybackTask sets on each buffer and sets to -1 at end of file.
	 */
	public double getPosition() {
		return position;
	}
	
	/**
	 * Returns duration, which readHeader sets to the file length in seconds.
	 */
	public double getDuration() {
		return duration;
	}

	public void setDuration(double d) {
		duration = d;
	}
	
	public void setPosition(double d) {
		position = d;
	}


	/**
	 * Does nothing when neither playing nor recording.
	 */
	public void reset() {
		if (playing || recording)
			applet.stopPerforming();
	}
	
	/**
	 * Writes the header and leaves the file open with its pointer just past it, so sample data
	 * follows directly. The RIFF and data sizes written here are overwritten by updateHeader after
	 * recording.
	 */
	public void writeHeader() {
		try {
			file = new RandomAccessFile(RecorderSettings.tempPath, "rw");
			System.out.println("Writing Header");
			// header Chunk
			file.write('R');
			file.write('I');
			file.write('F');
			file.write('F');
			// ChunkSize
			file.write(172);
			file.write(88);
			file.write(1);
			file.write(0);
			file.write('W');
			file.write('A');
			file.write('V');
			file.write('E');
			// fmt chunk ID
			file.write('f');
			file.write('m');
			file.write('t');
			file.write(' ');

			// fmt Chunk
			byte[] fmtSize = intToBytes(fmtChunkSize);
			file.write(fmtSize); // Sub-chunk size, 16 for PCM
			// formatTag is written as a 16-bit little-endian value: its byte, then 0. The channel
			// count of 1 below is written the same way.
			file.write(this.formatTag); // AudioFormat,
			file.write(0);
			file.write(1); // Number of channels
			file.write(0);

			byte[] sr = intToBytes(RecorderSettings.samplingFrequency);
			file.write(sr); // Sample Rate

			// bitsPerSample 8 at 8000 Hz gives 8000 bytes per second; 16 at 16000 Hz gives 32000.
			int bPs = (this.bitsPerSample / 8)
					* RecorderSettings.samplingFrequency;
			System.out.println("bytes per second " + bPs);
			byte[] bps = intToBytes(bPs); // Bytes per second
			file.write(bps);
			short blkSz = (short) (this.bitsPerSample / 8);
			System.out.println("Block Size " + blkSz);
			byte[] blkSzBytes = shortToBytes(blkSz);
			file.write(blkSzBytes); // Block Align
			byte[] bpsBytes = shortToBytes((short) this.bitsPerSample);
			file.write(bpsBytes); // Bits Per Sample

			// Adds 14 bytes, moving the data start from 44 to 58. updateHeader later writes the
			// sample count at 46 and the data size at 54.
			if (nonPcm) {
				file.write(0);
				file.write(0); // Size of extra chunk, if any
				file.write('f');
				file.write('a');

				file.write('c');
				file.write('t');
				byte[] extraChSz = intToBytes(4);
				file.write(extraChSz);
				file.write(172);
				file.write(88);
				file.write(1);
				file.write(0);
			}

			// data chunk
			file.write('d');
			file.write('a');
			file.write('t');
			file.write('a');

			// Data chunk size, set finally in updateHeader
			file.write(136);
			file.write(88);
			file.write(1);
			file.write(0);

		} catch (Exception ex) {
			System.out.println(ex);
		}
	}

	/**
	 * Patches the RIFF size at offset 4 as file length minus 8: 36 + dataSize for the 44-byte
	 * header, 50 + dataSize for the 58-byte one. It then writes the data size and closes the file.
	 */
	public void updateHeader(int dataSize) {
		try {
			file.seek(4);
			if (nonPcm) {
				byte[] totalDataSize = intToBytes(50 + dataSize);

				System.out.println("Pointer non PCM" + file.getFilePointer());
				file.write(totalDataSize);
				file.seek(46);
				// With 8-bit samples, 320 data bytes give a count of 320.
				int ch1SizeData = dataSize / (this.bitsPerSample / 8);
				System.out.println("ch1SizeData " + ch1SizeData);
				byte[] ch1Size = intToBytes(ch1SizeData);
				System.out.println("Pointer non PCM" + file.getFilePointer());
				file.write(ch1Size);
				file.seek(54);
				byte[] dataBlockSize = intToBytes(dataSize);
				System.out.println("Pointer non PCM" + file.getFilePointer());
				file.write(dataBlockSize);
			} else {
				byte[] totalDataSize = intToBytes(36 + dataSize);
				System.out.println("Pointer " + file.getFilePointer());
				file.write(totalDataSize);

				file.seek(40);
				byte[] dataBlockSize = intToBytes(dataSize);
				System.out.println("Pointer " + file.getFilePointer());

				file.write(dataBlockSize);
			}
			file.close();
			file = null;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Transfers Integer to bytes.
	 * 
	 * @param value
	 *            Int value
	 * @return byte array
	 */
	public static byte[] intToBytes(int value) {
		// Little-endian: 44100 (0xAC44) becomes 0x44, 0xAC, 0, 0.
		byte[] bytes = new byte[4];
		bytes[3] = (byte) ((value & 0xFF000000) >> 24);
		bytes[2] = (byte) ((value & 0x00FF0000) >> 16);
		bytes[1] = (byte) ((value & 0x0000FF00) >> 8);
		bytes[0] = (byte) (value & 0x000000FF);
		return bytes;

	}
	/**
	 * Transfers short to bytes.
	 * 
	 * @param value
	 *            short value
	 * @return byte array
	 */
	public static byte[] shortToBytes(short value) {
		// Little-endian, low byte first.
		byte[] b = new byte[2];
		b[1] = (byte) ((value & 0xFF00) >> 8);
		b[0] = (byte) (value & 0x00FF);
		return b;
	}

	/**
	 * Transfers byte[] to int value.
	 * 
	 * @param bytes
	 *            byte array
	 * @param offset
	 *            starting offset
	 * @return int value
	 */
	public static int bytesToInt(byte[] bytes, int offset) {
		// Fewer than 4 bytes after offset yields 0, which looks the same as a stored 0.
		if (offset > bytes.length - 4)
			return 0;
		byte b0, b1, b2, b3;
		b0 = bytes[offset + 0];
		b1 = bytes[offset + 1];
		b2 = bytes[offset + 2];
		b3 = bytes[offset + 3];
		// Masking stops sign extension, so byte 0xFF adds 255 rather than -1.
		int i0 = (b0 & 0xFF);
		int i1 = (b1 & 0xFF);
		int i2 = (b2 & 0xFF);
		int i3 = (b3 & 0xFF);
		return (((i3 << 8 | i2) << 8 | i1) << 8 | i0);
	}

	/**
	 * Transfers byte[] to short value.
	 * 
	 * @param bytes
	 *            byte array
	 * @param offset
	 *            starting offset
	 * @return short value
	 */
	public static short bytesToShort(byte[] bytes, int offset) {
		if (offset > bytes.length - 2)
			return 0;
		byte b0, b1;
		b0 = bytes[offset];
		b1 = bytes[offset + 1];

		int i0 = (b0 & 0xFF);
		int i1 = (b1 & 0xFF);

		// Bytes 0x00, 0x80 give -32768.
		return (short) (i1 << 8 | i0);

	}

	/**
	 * Reads little-endian pairs; an odd trailing byte is ignored.
	 */
	public static short[] bytesToShorts(byte[] bytes) {
		short[] buffer = new short[bytes.length / 2];

		for (int i = 0; i < bytes.length - 1; i += 2) {
			byte b0, b1;
			b0 = bytes[i];
			b1 = bytes[i + 1];
			int i0 = (b0 & 0xFF);
			int i1 = (b1 & 0xFF);
			buffer[i / 2] = (short) (i1 << 8 | i0);
		}
		return buffer;

	}

}
