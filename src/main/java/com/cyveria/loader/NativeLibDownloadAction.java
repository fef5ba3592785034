package com.cyveria.loader;

import java.security.PrivilegedAction;

/**
 * Copies the native library archive from the code base to the local folder; returns Boolean true
 * when done.
 */
class NativeLibDownloadAction implements PrivilegedAction {
	private NativeLibraryLoader loader;

	public NativeLibDownloadAction(NativeLibraryLoader loader) {
		this.loader = loader;
	}

	public Object run() {
		return Boolean.valueOf(WebFileDownloader.copy(null, loader.remoteArchiveUrl, loader.archivePath));
	}
}
