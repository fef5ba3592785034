package com.cyveria.loader;

import com.cyveria.audioapplet.AudioApplet;
import com.cyveria.recorder.DataLineBase;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.Map;

/**
 * Sends the recording to the applet parameter uploadURL (relative to the code base) as an HTTP
 * POST of multipart/form-data, with formFields and the file part named as the applet's voice file
 * name, on a thread of its own. Reports UPLOADED or ERROR_DURING_LOADING.
 */
public class VoiceUploader implements Runnable {
	/** form fields sent with the file, set by the page through Setparameter */
	public static Hashtable<String, String> formFields = new Hashtable<String, String>();

	private AudioApplet applet;
	private DataLineBase voiceFile;

	public VoiceUploader(AudioApplet applet, DataLineBase voiceFile) {
		this.applet = applet;
		this.voiceFile = voiceFile;
		new Thread(this, "Upload").start();
	}

	public void run() {
		boolean uploaded = false;
		try {
			URL url = new URL(applet.getCodeBase(), applet.getParameter("uploadURL"));
			System.out.println("Uploading to " + url);
			String boundary = "----------" + Long.toHexString(System.currentTimeMillis());
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoOutput(true);
			connection.setUseCaches(false);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
			OutputStream out = connection.getOutputStream();
			for (Map.Entry<String, String> field : formFields.entrySet()) {
				write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field.getKey()
						+ "\"\r\n\r\n" + field.getValue() + "\r\n");
			}
			write(out, "--" + boundary + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
					+ applet.getVoiceFileName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
			InputStream in = voiceFile.openStream();
			in.transferTo(out);
			in.close();
			write(out, "\r\n--" + boundary + "--\r\n");
			out.close();
			int code = connection.getResponseCode();
			System.out.println("Upload answered " + code);
			uploaded = code == HttpURLConnection.HTTP_OK;
		} catch (Exception e) {
			System.out.println("Upload failed: " + e);
		}
		if (uploaded) {
			applet.setStatus(AudioApplet.UPLOADED, Messages.statusUploaded);
		} else {
			applet.setStatus(AudioApplet.ERROR_DURING_LOADING, Messages.errorDuringLoading);
		}
		applet.setUploading(false);
	}

	private static void write(OutputStream out, String text) throws java.io.IOException {
		out.write(text.getBytes("UTF-8"));
	}
}
