package com.cyveria.util;

import com.cyveria.loader.FileHashes;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * Shows folders and the files of the applet's audio format in the file dialog.
 */
public class AudioFileFilter extends FileFilter {

	public boolean accept(File f) {
		return f.isDirectory() || FileHashes.isSupportedFile(f.getName());
	}

	public String getDescription() {
		return "Audio files (*" + FileHashes.getAudioExtension() + ")";
	}
}
