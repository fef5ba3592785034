package com.cyveria.loader;

import java.io.File;
import java.security.PrivilegedExceptionAction;

/**
 * Creates a folder with its parents; returns Boolean true when it was made.
 */
class MakeDirAction implements PrivilegedExceptionAction {
	private File dir;

	public MakeDirAction(File dir) {
		this.dir = dir;
	}

	public Object run() {
		return Boolean.valueOf(dir.mkdirs());
	}
}
