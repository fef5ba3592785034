package com.cyveria.recorder;

/**
 * Settings shared by the applet, its codecs and the loaders. init() sets platform, baseFolder
 * and tempPath, then AppletConfigurator the rest from the applet parameters.
 */
public class RecorderSettings {
	/** 4 on Windows, 3 on Mac, 5 on other systems */
	public static int platform = 5;
	/** true where the browser does not call destroy() itself (Mac OS X 10.6) */
	public static boolean destroyOnStop = false;

	/** folder of the temporary files, ending with the file separator */
	public static String baseFolder = "";
	public static String tempFileName = "voicebuffer.tmp";
	/** the recording's file: baseFolder, separator, tempFileName */
	public static String tempPath = tempFileName;

	/** 1 WAV 16-bit, 101 WAV 8-bit, 6 WAV A-law, 7 WAV u-law, 9 Ogg Speex, 10 Ogg Vorbis, 85 MP3 */
	public static int audioFormat;
	public static int samplingFrequency;
	/** bits per second for Speex and MP3 */
	public static int bitrate;
	/** longest recording in seconds */
	public static int timeLimit;
	/** 1 wav, 2 mp3, 3 ogg, 4 spx */
	public static int audioFileType;
}
