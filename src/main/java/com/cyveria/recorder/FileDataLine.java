package com.cyveria.recorder;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;

/**
 * The recorded track in a file, which the codecs write at the same path.
 */
public class FileDataLine extends DataLineBase {
	private File file;

	/**
	 * @param channels channel count of the track
	 * @param path the file
	 */
	public FileDataLine(int channels, String path) {
		file = new File(path);
	}

	/**
	 * Empties the file: a codec that opens it for random access would otherwise keep an old tail.
	 */
	public void reset() {
		try {
			RandomAccessFile raf = new RandomAccessFile(file, "rw");
			raf.setLength(0);
			raf.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		position = 0;
	}

	public void close() {
		position = file.length();
	}

	public long getBytesWritten() {
		return position;
	}

	public long countAvailable() {
		return file.length();
	}

	public InputStream openStream() throws IOException {
		return new FileInputStream(file);
	}
}
