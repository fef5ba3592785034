/*
 * Loads a UTF-8 properties file from a URL and, through reflection, writes each value into the
 * public static String field of Messages whose name equals its key.
 */
package com.cyveria.loader;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Properties;

/**
 * Replaces the texts of Messages from a properties file: each key names a field of Messages.
 */
public class LocalizationLoader {

	public void load(String url) {
		Properties texts = new Properties();
		try {
			InputStream in = new URL(url).openStream();
			// Reading through a UTF-8 reader keeps translated characters intact, which
			// Properties.load(InputStream) would read as ISO-8859-1.
			texts.load(new InputStreamReader(in, "UTF-8"));
			in.close();
		} catch (Exception e) {
			System.out.println("Cannot read localization file " + url + ": " + e);
			// If the file cannot be read, every message keeps its current text.
			return;
		}
		for (Enumeration keys = texts.propertyNames(); keys.hasMoreElements();) {
			String key = (String) keys.nextElement();
			try {
				// A null target works because the fields are static; a key with no matching public
				// field is only logged, so the other keys still load.
				Messages.class.getField(key).set(null, texts.getProperty(key));
			} catch (Exception e) {
				System.out.println("Unknown message " + key);
			}
		}
	}
}
