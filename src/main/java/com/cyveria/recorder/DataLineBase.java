package com.cyveria.recorder;

import java.io.IOException;
import java.io.InputStream;

/**
 * The store of the recorded track, which save and upload read.
 */
public abstract class DataLineBase {
	/** bytes of the held track, 0 when none is held */
	public long position = 0;

	/** drops the held track */
	public abstract void reset();

	/** takes what was written as the held track */
	public abstract void close();

	public abstract long getBytesWritten();

	/** bytes that can be read now */
	public abstract long countAvailable();

	public abstract InputStream openStream() throws IOException;
}
