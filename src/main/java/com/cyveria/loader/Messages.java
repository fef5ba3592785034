/*
 * Holds the default English texts as mutable public static fields, so a localization file loaded
 * at run time changes what every later status report shows.
 */
package com.cyveria.loader;

/**
 * Texts reported to the page with the status codes. LocalizationLoader replaces them by field
 * name.
 */
public class Messages {
	/**
	 * The field names are the keys a localization file must use; renaming a field silently drops
	 * its translation, since unknown keys are only logged.
	 */
	public static String statusReady = "Ready";
	public static String statusRecording = "Recording";
	public static String statusPlaying = "Playing";
	public static String statusPause = "Paused";
	public static String statusStop = "Stopped";
	public static String statusLoaded = "File loaded";
	public static String statusSaved = "File saved";
	public static String statusUploading = "Uploading";
	public static String statusUploaded = "File uploaded";
	public static String statusDownloadingNativeLib = "Downloading the audio library";

	/**
	 * Error texts, reported with error codes, as VoiceUploader does with errorDuringLoading and
	 * ERROR_DURING_LOADING.
	 */
	public static String errorWrongFileType = "Wrong file type";
	public static String errorCannotOpenFile = "Cannot open the file";
	public static String errorWrongFileName = "The file name has special characters";
	public static String errorCannotSaveFile = "Cannot save the file";
	public static String errorSpecifyFileName = "Specify a file name";
	public static String errorRecordBeforeUpload = "Record before uploading";
	public static String errorDuringLoading = "Error during loading";
	public static String errorNativeLib = "Audio library error";
}
