/*
 * Turns the applet's string parameters into the static fields of RecorderSettings and then derives
 * the file type from the chosen format. configure() has to run before a codec reads these fields,
 * because until then the numeric ones hold 0.
 */
package com.cyveria.recorder;

import com.cyveria.nativemodule.NativeAudioModule;

import java.applet.Applet;

/**
 * Reads the recording settings from the applet parameters. A missing or unreadable parameter
 * gets its default: audioFormat 1, samplingFrequency 44100, bitrate 40000, timeLimit 600.
 */
public class AppletConfigurator {
	private Applet applet;

	public AppletConfigurator(Applet applet) {
		this.applet = applet;
	}

	public void configure() {
		RecorderSettings.audioFormat = intParameter("audioFormat", 1);
		RecorderSettings.samplingFrequency = intParameter("samplingFrequency", 44100);
		RecorderSettings.bitrate = intParameter("bitrate", 40000);
		RecorderSettings.timeLimit = intParameter("timeLimit", 600);

		// The file type follows the format: 9 (Ogg Speex) gives 4, 10 (Ogg Vorbis) gives 3, the
		// MP3 format code gives the MP3 file type, and every other code, such as 101 for 8-bit
		// WAV, falls to the WAV file type.
		switch (RecorderSettings.audioFormat) {
		case 9:
			RecorderSettings.audioFileType = 4;
			break;
		case 10:
			RecorderSettings.audioFileType = 3;
			break;
		case NativeAudioModule.WAVE_FORMAT_MPEGLAYER3:
			RecorderSettings.audioFileType = NativeAudioModule.FILE_TYPE_MP3;
			break;
		default:
			RecorderSettings.audioFileType = NativeAudioModule.FILE_TYPE_WAV;
		}
		System.out.println("Settings: audioFormat " + RecorderSettings.audioFormat + ", samplingFrequency "
				+ RecorderSettings.samplingFrequency + ", bitrate " + RecorderSettings.bitrate + ", timeLimit "
				+ RecorderSettings.timeLimit);
	}

	private int intParameter(String name, int defaultValue) {
		String value = applet.getParameter(name);
		if (value == null) {
			return defaultValue;
		}
		try {
			// Surrounding spaces are trimmed, so " 8000 " parses to 8000, while "8k" or an empty
			// value is logged and the default is returned.
			return Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			System.out.println("Parameter " + name + " is not a number: " + value);
			return defaultValue;
		}
	}
}
