package com.cyveria.loader;

import com.cyveria.recorder.RecorderSettings;

import java.applet.Applet;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

/**
 * Fetches a file of the server, named relative to the code base, into the recording's file.
 */
public class WebFileDownloader {
	private Applet applet;
	private String name;

	public WebFileDownloader(Applet applet, String name) {
		this.applet = applet;
		this.name = name;
	}

	/**
	 * @return true when the file was saved
	 */
	public boolean download() {
		return copy(applet.getCodeBase(), name, RecorderSettings.tempPath);
	}

	/**
	 * Copies the URL spec, relative to base (may be null), to the file at path.
	 */
	static boolean copy(URL base, String spec, String path) {
		try {
			URL url = new URL(base, spec);
			System.out.println("Downloading " + url + " to " + path);
			InputStream in = url.openStream();
			Files.copy(in, Paths.get(path), StandardCopyOption.REPLACE_EXISTING);
			in.close();
			return true;
		} catch (Exception e) {
			System.out.println("Cannot download " + spec + ": " + e);
			return false;
		}
	}
}
