/*
 * Provides a recorder and player controlled from a web page. The page calls the js* methods, and
 * each one checks isCommandAllowed against the state flags. It then either queues its command code
 * or, for open, save and web play, runs the work at once. init picks the backend from
 * RecorderSettings.audioFormat: a Java streamer held in audioCodec, or for MP3 the native module
 * held in audioModule, and later methods route by which one is set. Recordings and loaded files
 * share the temp file at RecorderSettings.tempPath, and results reach the page through setStatus
 * and setTime.
 */
package com.cyveria.audioapplet;

import com.cyveria.loader.WebFileDownloader;
import com.cyveria.loader.LocalizationLoader;
import com.cyveria.loader.FileHashes;
import com.cyveria.loader.NativeLibraryLoader;
import com.cyveria.loader.Messages;
import com.cyveria.loader.VoiceUploader;
import com.cyveria.audioapplet.audio.AudioCapture;
import com.cyveria.audioapplet.audio.WavStreamer;
import com.cyveria.audioapplet.audio.SpeexStreamer;
import com.cyveria.audioapplet.audio.AudioLineController;
import com.cyveria.recorder.DataLineBase;
import com.cyveria.recorder.FileDataLine;
import com.cyveria.recorder.AppletConfigurator;
import com.cyveria.recorder.RecorderSettings;
import com.cyveria.recorder.LevelIndicator;
import com.cyveria.js.JsCallQueue;
import com.cyveria.util.AudioCommandQueue;
import com.cyveria.nativemodule.NativeAudioListener;
import com.cyveria.nativemodule.NativeAudioModule;

import java.awt.BorderLayout;

import javax.swing.JOptionPane;

/**
 * Implementation of appler's functionality and connector class for JS.
 * 
 */
public class AudioApplet extends javax.swing.JApplet implements
		NativeAudioListener {

    /**
     * Codes 0 to 6 and 50 are commands checked by isCommandAllowed and queued on the command
     * executor; 7 to 11 are statuses and 12 to 19 error statuses, all sent to the page as the
     * first argument of setStatus. PLAY, RECORD, STOP, PAUSE and UPLOAD also serve as status codes
     * when the matching action starts, and WEBPLAY is also passed to the streamer constructors in
     * init.
     */
    public final static int PLAY = 0,
			RECORD = 1,
			STOP = 2,
			PAUSE = 3,
			UPLOAD = 4,
			OPEN = 5,
			SAVE = 6,
                        WEBPLAY = 50,
			
			// statuses
			READY = 7,
			LOADED = 8,
			SAVED = 9,
                DOWNLOADING_NATIVE_LIB = 10,
                UPLOADED = 11,

//Error messages constants
                WRONG_FILE_TYPE = 12,
                CANNOT_OPEN_FILE = 13,
                WRONG_FILE_NAME = 14,
                CANNOT_SAVE_FILE = 15,
                MESS_SET_FILE_NAME = 16,
                MESS_RECORD_BEFORE_SAVE = 17,
                ERROR_DURING_LOADING=18,
                NATIVE_LIB_ERROR=19;

        /**
         * Printed during init, so the console shows which build is running.
         */
        public final static String version = "1.0.21";

    /**
     * Carries status and time reports to the page; created in init before the configurator runs
     * and stopped in destroy.
     */
    private JsCallQueue jsConnector;
    /**
     * Set only in MP3 mode; when it is non-null, stop and pause go to the native library instead
     * of audioCodec.
     */
    NativeAudioModule audioModule;
    /**
     * Java-side streamer for the WAV, Speex and format-10 modes; it stays null in MP3 mode, and
     * playback falls back to audioModule whenever it is null.
     */
    private AudioCapture audioCodec;
    /**
     * Receives the command codes that pass isCommandAllowed from the js* methods; open, save and
     * web play bypass it and run on the caller's thread.
     */
    private AudioCommandQueue commandExecutor;
    /**
     * A non-zero write position here is what record treats as an existing take that the user must
     * confirm before it is overwritten.
     */
    private DataLineBase voiceFile;	//This is file which stores audio from microphone for saving on local machine and uploading it on the server


    private LevelIndicator levelIndicator;	//For the input level displaying
    private PlaybackTimer timeChecker;		//periodically checks elapsed time and audio properties and accordingly fires UI updates etc.

    // states
    private boolean isInitialized = false;
    /**
     * Package-visible like the other flags without private, so classes in this package can read
     * and write them directly as well as through the setters.
     */
    boolean isPlaying = false;
    private boolean isStopped = false;
    boolean isPaused = false;
    boolean isUploading = false;
    boolean isRecording = false;
    boolean pauseReleased = false;
    /**
     * Becomes true when a recording is stopped or a file is opened; until then PLAY, UPLOAD and
     * SAVE are refused.
     */
    private boolean isRecorded = false;
    /**
     * True while open or save waits for a file copy; while it is set, isCommandAllowed refuses
     * every command.
     */
    private boolean isCopyingFile = false;
    private int pauseReleasedCount = 0;
    /**
     * Millisecond timestamps from System.currentTimeMillis, set when recording, playback or a
     * pause starts; pausedTime is reset to zero by both playback and record.
     */
    long startRecordingTime = 0, startPlayingTime = 0, startPausedTime = 0, pausedTime = 0;

    /**
     * Name the page passed to jsUpload; uploadFile may append the audio extension to it.
     */
    private String voiceFileName;
    private String chosenDirectory;	// the folder that the user last chose in a save dialog: the only one a page may save into
    /**
     * Static, so one duration is shared by every applet instance in the same JVM; it is set after
     * a file is opened or downloaded.
     */
    public static double recordedTrackDuration = 0;

    public static final boolean DEBUG = false;
    /**
     * apllet resources initializing
     */
    @Override
    public void init() {
        System.out.println("Audio applet starts initialization");
        System.out.println("Applet version "+version);

        // The platform code and the Mac 10.6 destroyOnStop flag go into the shared settings first;
        // with destroyOnStop set, stop() tears the applet down.
        if (System.getProperty("os.name").contains("Win"))	{
            RecorderSettings.platform = 4;
        }	else if (System.getProperty("os.name").contains("Mac"))	{

            RecorderSettings.platform = 3;
            if (System.getProperty("os.version").startsWith("10.6"))	{
                RecorderSettings.destroyOnStop = true;
            }
        }	else {
            RecorderSettings.platform = 5;
        }
        // The temp path is the user folder from FileHashes, the platform separator and the temp
        // file name, and that one file is the working copy for recording, playback, open and save.
        RecorderSettings.baseFolder = FileHashes.getUserDir();
        RecorderSettings.tempPath = RecorderSettings.baseFolder + System.getProperty("file.separator") + RecorderSettings.tempFileName;



        // The indicator is built before anything else, so later level and start calls find it in
        // place.
        addLevelIndicator();

        jsConnector = new JsCallQueue(this);
        // Runs before the format switch below, so any setting it applies to RecorderSettings is
        // already visible there.
        new AppletConfigurator(this).configure();
        // Format codes select the backend: PCM, A-law, mu-law or 101 give a WavStreamer, 9 a
        // SpeexStreamer, 10 an AudioLineController and MP3 the native module. Any other value
        // leaves both audioCodec and audioModule null, and a failed streamer constructor is only
        // printed, which also leaves audioCodec null.
        if (RecorderSettings.audioFormat == NativeAudioModule.WAVE_FORMAT_PCM || RecorderSettings.audioFormat == NativeAudioModule.WAVE_FORMAT_ALAW 
			|| RecorderSettings.audioFormat == NativeAudioModule.WAVE_FORMAT_MULAW || RecorderSettings.audioFormat == 101) {
			try	{
				audioCodec = new WavStreamer(WEBPLAY, this);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}	else if(RecorderSettings.audioFormat == 9)	{
			try	{
				audioCodec = new SpeexStreamer(WEBPLAY, this);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}	else if(RecorderSettings.audioFormat == 10){
                System.out.println("Ogg Vorbis mode");
                audioCodec = new AudioLineController(WEBPLAY, this);
		}	else if(RecorderSettings.audioFormat == NativeAudioModule.WAVE_FORMAT_MPEGLAYER3)	{
			System.out.println("Native code initialization");
			// For MP3 the native library is verified and loaded, then the module is created, given
			// this applet as its listener and initialized; a link failure is printed and
			// audioModule stays set.
			NativeLibraryLoader nativeLibLoader = new NativeLibraryLoader(this);
			nativeLibLoader.verifyAndLoad();
			audioModule = new NativeAudioModule();
			audioModule.addNativeAudioListener(this);
			try	{
				audioModule.initNativeLibrary();
			} catch(UnsatisfiedLinkError e){
				e.printStackTrace();
			}
		}

    // The optional LocalizationFile parameter names the file for the localization loader; when it
    // is absent nothing is loaded.
    if (getParameter("LocalizationFile") != null) {
        LocalizationLoader loader = new LocalizationLoader();
        loader.load(getParameter("LocalizationFile"));
    }

    isInitialized = true;
    //Initializing auxiliary classes
    commandExecutor = new AudioCommandQueue(this);
    // The timer runs on its own thread from here until destroy stops it.
    timeChecker = new PlaybackTimer(this, this);
    new Thread(timeChecker).start();

    // The voice file wraps the same temp path that playback, open and save use.
    voiceFile = new FileDataLine(1, RecorderSettings.tempPath);



    System.out.println("Audio applet finished initialization");
    setStatus(READY, Messages.statusReady);
    setTime("");
  }

  /**
   * Runs each time the browser starts the applet: it resets the page status, clears the time and
   * drops the level display to zero.
   */
  @Override
  public void start() {
    System.out.println("Audio applet started and it is ready to work with");
    setStatus(READY, Messages.statusReady);
    setTime("");
    levelIndicator.setLevel(0);
  }

  /**
   * Tears the applet down only when destroyOnStop was set in init, that is on Mac OS 10.6; on
   * other systems a stop leaves everything running.
   */
  @Override
  public void stop() {
    System.out.println("Audio applet stopped");
		
    if (RecorderSettings.destroyOnStop) {
      destroy();
    }
  }

  /**
   * Shuts down the timer, command queue and JS queue first, then the audio backend, then the voice
   * file. A native link error is printed, and any other exception silently ends the cleanup at the
   * step where it was thrown.
   */
  @Override
  public void destroy() {

    try	{
				
      timeChecker.stop();
      commandExecutor.stop();
      jsConnector.stop();

      if (audioCodec != null)	{
        audioCodec.reset();
        audioCodec = null;
      }

      if (audioModule != null) {
        // The native module is told to stop only while it is playing or recording; its library is
        // released in either case.
        if (isPlaying || isRecording) {
          audioModule.stopPerforming();
        }
        System.out.println("Releasing library");
        audioModule.releaseLibrary();
      }

      voiceFile.close();

    } catch (UnsatisfiedLinkError e) {
      e.printStackTrace();
    } catch(Exception e){}

    System.out.println("Audio applet destroyed");

  }

    /**
     * This methods are called from JS. They add corresponding command to JS call
     * queue
     */

  public void jsPlayback() {
    // Each js* method runs or queues its command only when isCommandAllowed permits it in the
    // current state; otherwise it only logs, so the page gets no status for a refused call.
    if (isCommandAllowed(PLAY)) {
      commandExecutor.addCommand(PLAY);
    }   else  {
      System.out.println("PLAY is not allowed now");
    }
  }

  @SuppressWarnings("unused")
public void sort(int[] value){}

  public void jsRecord() {
    if (isCommandAllowed(RECORD)) {
      commandExecutor.addCommand(RECORD);
    }  else {
      System.out.println("RECORD is not allowed now");
    }
  }

  public void jsStop() {
    System.out.println("isInitialized "+isInitialized+" isRecording "+isRecording);
    if (isCommandAllowed(STOP))  {
      commandExecutor.addCommand(STOP);
    }   else   {
      System.out.println("STOP is not allowed now");
    }
  }

  public void jsPause() {
    if (isCommandAllowed(PAUSE))	{
      commandExecutor.addCommand(PAUSE);
    }	else   {
      System.out.println("PAUSE is not allowed now");
    }
  }

  public void jsUpload(String voiceFileName) {
    if (isCommandAllowed(UPLOAD))  {
      // The name is stored only when the upload is allowed, and uploadFile reads it from this
      // field.
      this.voiceFileName = voiceFileName;
      commandExecutor.addCommand(UPLOAD);
    }  else {
      System.out.println("UPLOAD is not allowed now");
    }
  }

  public void jsOpen(String directory, String filename) {
    if (isCommandAllowed(OPEN))  {
      // Runs open directly on the calling thread instead of through the command queue.
      open(directory, filename);
    }   else  {
      System.out.println("OPEN is not allowed now");
    }
  }

  public void jsSave(String directory, String filename) {
    if (isCommandAllowed(SAVE)) {
      // Also runs directly; passing two empty strings makes save ask the user for a location.
      save(directory, filename);
    }  else   {
      System.out.println("SAVE is not allowed now");
    }
  }
  /**
   * Code that works with opened AudioFile properties
   *
   * @param directory String
   * @param filename String
   */
  public void open(String directory, String filename) {

      System.out.println("Open file from local machine");


      FileChooserAction fca = new FileChooserAction(this, true);

      java.security.AccessController.doPrivileged(fca);


      if(fca.isApproved())	{


          String fileName = fca.getFileName();
          String d = fca.getDirectory();
          // The chosen file's type is checked before anything is stopped or copied, so a wrong
          // type leaves the current take untouched.
          String path = d + System.getProperty("file.separator") + fileName;
          System.out.println(path);
          if (!FileHashes.isSupportedFile(path)) {
              setStatus(WRONG_FILE_TYPE, Messages.errorWrongFileType);
              return;

          }
          // Any running playback or recording is stopped before the copy overwrites the temp file.
          if (isRecording || isPlaying) {
              stopPerforming();
          }
          String dstDirectory = RecorderSettings.tempPath;
          // Copies the chosen file over RecorderSettings.tempPath; FileCopyAction deletes an
          // existing target first.
          FileCopyAction fcopa = new FileCopyAction(path, dstDirectory);
          java.security.AccessController.doPrivileged(fcopa);
          this.isCopyingFile = true;

          // Waits in 100 ms steps until the copy reports finished; the action's finally block sets
          // that flag whether or not the copy succeeded.
          while (!fcopa.isFinished()) {
              try {
                  Thread.sleep(100);
              } catch (InterruptedException ex) {
                  ex.printStackTrace();

              }

          }
          this.isCopyingFile = false;
          if (!fcopa.isCopied()) {
              setStatus(CANNOT_OPEN_FILE, Messages.errorCannotOpenFile);
          } else {
              // On success the duration is read from the copied temp file and the take counts as
              // recorded, which lets PLAY, SAVE and UPLOAD pass isCommandAllowed.
              setRecordedTrackDuration(FileHashes.trackDuration(RecorderSettings.tempPath));
              setStatus(LOADED, Messages.statusLoaded);
              setTime("");
              setRecorded(true);
          }
      }else
          return;



  }

  public void save(String directory, String filename) {

          System.out.println("Save file on local machine");
          String filesave="";
          String saveDirectory="";

          // Two empty arguments make the user pick the location, and the folder picked becomes
          // chosenDirectory. Any other arguments are used as given and must name the folder from
          // an earlier dialog to pass the check below.
          if (directory.equals("")&&filename.equals("")) {
              System.out.println("Try to construct filechooser");
              FileChooserAction fca = new FileChooserAction(null, false);
              java.security.AccessController.doPrivileged(fca);

              if (fca.isApproved()) {
                  filesave = fca.getFileName();
                  saveDirectory = fca.getDirectory();
                  chosenDirectory = saveDirectory;
                  // A name without a dot gets an extension from audioFileType; for example take1
                  // with type 4 becomes take1.spx, and an unknown type leaves the name unchanged.
                  if (filesave.indexOf('.') == -1) {
                      if (RecorderSettings.audioFileType == 4) {
                          filesave += ".spx";
                      } else if (RecorderSettings.audioFileType == NativeAudioModule.FILE_TYPE_WAV) {
                          filesave += ".wav";
                      } else if (RecorderSettings.audioFileType == NativeAudioModule.FILE_TYPE_MP3) {
                          filesave += ".mp3";
                      } else if (RecorderSettings.audioFileType == 3) {
                          filesave += ".ogg";
                      }
                  }
              }
          } else {
              filesave = filename;
              saveDirectory = directory;

          }

          // A cancelled dialog leaves both values empty, so save returns without sending any
          // status.
          if (filesave.equals("") || saveDirectory.equals("")) {
              return;
          }
          // the copy runs with the applet's rights: only into a folder that the user chose
          if (!saveDirectory.equals(chosenDirectory)) {
              setStatus(CANNOT_SAVE_FILE, Messages.errorCannotSaveFile);
              return;
          }
          System.out.println("No empty params");
          //Checking file name for containing special chars
          if (FileHashes.indexOfSpecialChar(filesave) != -1) {
              setStatus(WRONG_FILE_NAME, Messages.errorWrongFileName);
              return;
          }



          String path = saveDirectory + System.getProperty("file.separator") + filesave;
          System.out.println(path);


          // The type is judged on the full path after any extension was added.
          if (!FileHashes.isSupportedFile(path)) {
              setStatus(WRONG_FILE_TYPE, Messages.errorWrongFileType);
              return;
          }

          // The temp file is copied to the chosen path, replacing any file already there.
          String srcDirectory = RecorderSettings.tempPath;
          FileCopyAction fcopa = new FileCopyAction(srcDirectory, path);
          java.security.AccessController.doPrivileged(fcopa);
          this.isCopyingFile = true;

          while (!fcopa.isFinished()) {
              try {
                  Thread.sleep(100);
              } catch (InterruptedException ex) {
                  ex.printStackTrace();
              }

          }
          this.isCopyingFile = false;
          System.out.println("Is end " + fcopa.isFinished());
          System.out.println("Copied");

          // Success is judged only by isCopied, because finished is set on failure too.
          if (!fcopa.isCopied()) {
              setStatus(CANNOT_SAVE_FILE, Messages.errorCannotSaveFile);
          } else {
              setStatus(SAVED, Messages.statusSaved);
          }
  }

  /**
   * Shows a save dialog and returns the file name and folder, adding an extension as save does. It
   * also records the folder in chosenDirectory, so passing both values to jsSave clears the folder
   * check. If the dialog is not approved, both entries are null.
   */
  public String[] getFileChooserPath(){
      String[] fileProperties = new String[2];
      FileChooserAction fca = new FileChooserAction(this, false);
      java.security.AccessController.doPrivileged(fca);



      if (fca.isApproved()) {

          fileProperties[0] = fca.getFileName();
          fileProperties[1] = fca.getDirectory();
          chosenDirectory = fileProperties[1];
          if (fileProperties[0].indexOf('.')==-1)
          {
              if( RecorderSettings.audioFileType==4)
                  fileProperties[0]+=".spx";
              else if(RecorderSettings.audioFileType==NativeAudioModule.FILE_TYPE_WAV)
                  fileProperties[0]+=".wav";
              else if(RecorderSettings.audioFileType==NativeAudioModule.FILE_TYPE_MP3)
                  fileProperties[0]+=".mp3";
              else if(RecorderSettings.audioFileType==3)
                  fileProperties[0]+=".ogg";

          }

          return fileProperties;
      }
      else return fileProperties;
  }

  public void playback() {

    // Timing restarts from now with no paused time, and the timer is asked to refresh the duration
    // before the PLAY status is sent.
    pausedTime = 0;
    System.out.println("Applet : Playback");
    startPlayingTime = System.currentTimeMillis();
    timeChecker.requestDurationRefresh();
    setStatus(PLAY, Messages.statusPlaying);

    try	{
      System.out.println("Playback: audioFileType = "+RecorderSettings.audioFileType + "TMPFile path = "+RecorderSettings.tempPath);
      // The Java streamer is used when it exists; otherwise the native module plays the temp file,
      // whose path is passed as bytes in the platform default charset.
      if (audioCodec != null) {
        audioCodec.start();
      }   else {
        audioModule.initializePlaying(RecorderSettings.audioFileType, RecorderSettings.tempPath.getBytes());
      }

      // The flags switch to playing only after the start call returns without throwing.
      isPlaying = true;
      isRecording = false;
      isStopped = false;
      isPaused = false;
    }	catch (UnsatisfiedLinkError e)	{
      e.printStackTrace();
    }catch(Exception e)	{
      e.printStackTrace();
    }
  }

  public void record() {
    int confirm;

    //if there is a recorded track and it is about to be deleted
    if (voiceFile.position != 0) {
      // A non-zero write position means the file holds a take, so the user must answer Yes; any
      // other answer, including closing the dialog, cancels the recording.
      confirm = JOptionPane.showConfirmDialog(this,
              "You are about to overrecord your voice, are you sure?", "Warning", JOptionPane.YES_NO_OPTION);

      if (confirm != JOptionPane.YES_OPTION) {
        return;
      }
    }

    // The voice file is reset, and the flags and start time are set before the backend opens, so
    // they already read as recording while it starts.
    voiceFile.reset();
    pausedTime = 0;
    try	{
      System.out.println("Record: audioFormat = " + RecorderSettings.audioFormat +
              ", samplingFrequency = " + RecorderSettings.samplingFrequency + "bitrate "+RecorderSettings.bitrate);
      isPaused = false;
      isStopped = false;
      isPlaying = false;
      startRecordingTime = System.currentTimeMillis();
      isRecording = true;
      // The Java streamer records unless the format is MP3; in that case the native module writes
      // straight to the temp path with the configured format, sampling frequency and bitrate.
      if (audioCodec != null && RecorderSettings.audioFormat != NativeAudioModule.WAVE_FORMAT_MPEGLAYER3)	{
				
        try {
          audioCodec.open();
        }   catch (Exception e)	{
          e.printStackTrace();
        }

      }else{
        boolean result = audioModule.startRecord(RecorderSettings.tempPath.getBytes(),
                RecorderSettings.audioFormat, RecorderSettings.samplingFrequency, RecorderSettings.bitrate);
        // A false result from the native call stops everything and reports the native error
        // instead of RECORD.
        if (!result) {
					stopPerforming();
			setStatus(NATIVE_LIB_ERROR, Messages.errorNativeLib);
			return;
                }

      }

    }catch (UnsatisfiedLinkError e) {

      // A missing native method leaves the applet not recording and reports the error; RECORD is
      // sent only when no early return happened.
      e.printStackTrace();
      isRecording = false;
      setStatus(NATIVE_LIB_ERROR, Messages.errorNativeLib);
      return;
    }
    setStatus(RECORD, Messages.statusRecording);
  }

  public void stopPerforming() {
    System.out.println("Applet : Stop");
    try	{

      // The native module takes precedence when it exists; otherwise the streamer is closed, and
      // when neither is set the NullPointerException is ignored so the stop still completes.
      if (audioModule != null) {
        System.out.println("audioModule stopperforming invoked");
        audioModule.stopPerforming();

      } else {
        System.out.println("audioCodec stopperforming invoked");
        try	{
          audioCodec.close();
        }	catch (NullPointerException e)	{
        }
      }
      
      // Stopping a recording marks the take as recorded and zeroes the timer's recorded seconds;
      // stopping playback clears pauseReleased and zeroes the elapsed seconds.
      if (isRecording)	{
        isRecorded = true;
        timeChecker.setRecordedSeconds(0);
      } else if (isPlaying) {
        pauseReleased = false;
        timeChecker.setElapsedSeconds(0);
      }
      // Whatever was running, every activity flag ends false and isStopped ends true, and the
      // voice file is closed; STOP is reported even after a caught error.
      isPaused = false;
      isRecording = false;
      isPlaying = false;
      isStopped = true;

      levelIndicator.setLevel(0);
      voiceFile.close();

    }	catch (UnsatisfiedLinkError e)	{
      e.printStackTrace();
    }	catch(Exception e) {
      e.printStackTrace();
    }
    setStatus(STOP, Messages.statusStop);
  }


  public void pausePerforming() {
    // A one-element array lets the native call hand back the new pause state; it starts as true,
    // so if the native call leaves it unchanged the applet treats the result as paused.
    boolean[] pause = {true};
    System.out.println("Applet : Pause");

    levelIndicator.setLevel(0);
    try {

      if (audioModule != null) {
        audioModule.pausePerforming(pause);
      }	else {
        pause[0] = audioCodec.togglePause();
      }

      System.out.println("pause " + pause[0]);
      // True means now paused, with the start kept in startPausedTime. False means resumed:
      // pauseReleased is set and the status returns to PLAY when playing, otherwise to RECORD.
      if (pause[0])	{
        isPaused = true;
        isStopped = false;
        startPausedTime=System.currentTimeMillis();
        setStatus(PAUSE, Messages.statusPause);
      } else {
        isPaused = false;
        isStopped = false;
        pauseReleased = true;
        System.out.println("Should perform status...");
        if(isPlaying){
          setStatus(PLAY, Messages.statusPlaying);
        }else{
          setStatus(RECORD, Messages.statusRecording);
        }
      }
    }	catch (UnsatisfiedLinkError e)	{
      e.printStackTrace();
    }

  }

  public void uploadFile() {
    // The upload is refused when the voice file has nothing available to send.
    System.out.println("the size of file = "+voiceFile.getBytesWritten());
    //if voice file is empty (nothing recorded yet)
    if (voiceFile.countAvailable() == 0) {
      setStatus(MESS_RECORD_BEFORE_SAVE, Messages.errorRecordBeforeUpload);
      return;
    }
    
    // An empty name and names with special characters, as judged by FileHashes, are both rejected
    // before the uploading flag is set.
    if (voiceFileName.equals("")) {
      setStatus(MESS_SET_FILE_NAME, Messages.errorSpecifyFileName);
      return;
    }

    //Checking file name for containing special chars
    if (FileHashes.indexOfSpecialChar(voiceFileName) != -1)   {
      setStatus(WRONG_FILE_NAME, Messages.errorWrongFileName);
      return;
    }


    // Setting isUploading makes isCommandAllowed refuse every other command.
    setUploading( true);
    
    String baseName = null;

		try 	{
			// A name without a dot makes lastIndexOf return -1, so substring throws and the catch
			// appends the audio extension; voice gets the extension added, while voice.wav is kept
			// as it is.
			baseName = voiceFileName.substring(0, voiceFileName.lastIndexOf('.'));
			System.out.println(baseName);

		} catch (Exception e) {
			System.out.println("NULL");
			voiceFileName +=FileHashes.getAudioExtension();
		}
		
		
		setUploading(true);
		System.out.println("voiceFile  = "+voiceFileName);
		// The uploader receives this applet and the voice file, and UPLOAD is reported after it is
		// created.
		VoiceUploader voiceUploader = new VoiceUploader(this, voiceFile);
		System.out.println("Applet : Upload");
		setStatus(UPLOAD, Messages.statusUploading);
	}

        public void webPlay(String filename)
  {
      try
      {
          System.out.println("inside jsWebPlay");
          // The voice file is closed first, even when the name is then rejected.
          voiceFile.close();
          // A name with a dot must have a supported type, an empty name is rejected, and a name
          // without a dot gets the audio extension, so greeting becomes greeting plus that
          // extension.
          if(filename.indexOf('.')!=-1){
              
              if (!FileHashes.isSupportedFile(filename))
              {
                  setStatus(WRONG_FILE_TYPE, Messages.errorWrongFileType);
                  return;

              }
          }
          if(filename.length()==0) {
              setStatus(WRONG_FILE_NAME, Messages.errorWrongFileName);
              return;
          }
          
          if(filename.indexOf('.')==-1){
              filename+=FileHashes.getAudioExtension();
          }
          WebFileDownloader downloader = new WebFileDownloader(this,filename);
          // The download runs before any current playback or recording is stopped, and that stop
          // happens whether or not the download worked.
          boolean result = downloader.download();
          if(isPlaying || isRecording){
              stopPerforming();
          }
          // On success the duration is read from the temp file and playback starts at once,
          // without the PLAY check in isCommandAllowed.
          if (result) {
              setRecordedTrackDuration(FileHashes.trackDuration(RecorderSettings.tempPath));
              playback();
          }else  {
              setStatus(ERROR_DURING_LOADING,Messages.errorDuringLoading);
          }
      } catch (Exception e)  {
          e.printStackTrace();
      }
      

  }

	/**
	 * Runs the download and playback on the calling thread rather than through the command queue.
	 */
	public void jsWebPlay(String filename)	{
		if(isCommandAllowed(WEBPLAY)){
            webPlay(filename);
		}else{
			System.out.println("WEBPLAY is not allowed now");
		}
	}

  /**
   * This method and setTime forward to the JS call queue rather than calling the page directly.
   */
  public void setStatus(int statusCode, String statusMessage) {
        jsConnector.reportStatus(statusCode, statusMessage);
    }

  public void setTime(String timeInfo) {
        jsConnector.reportTime(timeInfo);
    }
    /**
     * Determines if specified command is allowed based on current applet status
     * @param command
     * @return true if command is allowed, false otherwise
     */

  private boolean isCommandAllowed(int command) {
    // Every command needs init to be done and no copy or upload in progress. PLAY, SAVE and UPLOAD
    // also need a recorded or loaded take and nothing playing or recording; RECORD, OPEN and
    // WEBPLAY need nothing playing or recording; STOP and PAUSE need playback, recording or a
    // pause. A failing case breaks to the final return false, and so does any unknown code.
    switch (command)	{
      case PLAY:
                if (isInitialized && !isRecording && !isPlaying && isRecorded && !isCopyingFile && !isUploading)	{
          System.out.println("Messages.Play");
                    return true;
        }	else	{
          break;
        }
      case RECORD:
                if (isInitialized && !isPlaying && !isRecording && !isCopyingFile && !isUploading)	{
          System.out.println("Messages.RECORD");
                    return true;
        }	else	  {
          break;
        }
      case STOP:
                if (isInitialized && (isPlaying||isRecording||isPaused) && !isCopyingFile && !isUploading)	{
          System.out.println("Messages.STOP");
                    return true;
        }	else	  {
          break;
        }
      case PAUSE:
                if (isInitialized && (isPlaying||isRecording||isPaused) && !isCopyingFile && !isUploading)	{
          System.out.println("Messages.PAUSE");
                    return true;
        }	else	{ 
          break;
        }
      case UPLOAD:
                if (isInitialized && !isRecording && isRecorded && !isCopyingFile && !isPlaying && !isUploading)  {
          System.out.println("Messages.UPLOAD");
                    return true;
        }	else  {
          break;
        }
      case OPEN:
                if (isInitialized && !isRecording && !isPlaying && !isUploading && !isCopyingFile)  {
          System.out.println("Messages.OPEN");
                    return true;
        }	else  {
          break;
        }
      case SAVE:
                if (isInitialized && isRecorded && !isRecording && !isPlaying && !isCopyingFile && !isUploading)  {
          System.out.println("Messages.SAVE");
                    return true;
        }	else  {
          break;
        }
      case WEBPLAY:
                if (isInitialized && !isRecording && !isPlaying && !isUploading && !isCopyingFile && !isUploading)  {
                    System.out.println("Messages.WEBPLAY");
                    return true;
                } else  {
                    break;
                }
            default:
        break;
    }
        return false;

    }

    /**
     * level showing in the form of progress bar
     */
  private void addLevelIndicator() {
        // level limits, orientation and size of the indicator
    java.util.Hashtable limits = new java.util.Hashtable();
        // Every entry is a string, the numeric limits and sizes as well as the orientation flag.
        limits.put("lowLevel", "5000");
        limits.put("highLevel", "27000");
        limits.put("horizontal", "true");
        limits.put("indicatorWidth", "374");
        limits.put("indicatorHeight", "18");

        // background color; then the 3 foreground colors for the three levels
        int[] colors = new int[4];
    // Each colour comes from its applet parameter when that is present, otherwise from the fixed
    // hex default, and both are parsed by FileHashes.parseHex.
    String colorparam = getParameter("backgroundColor");
        colors[0] = (colorparam != null) ? FileHashes.parseHex(colorparam) : FileHashes.parseHex("c0c0c0");
        colorparam = getParameter("indicatorLevel1");
        colors[1] = (colorparam != null) ? FileHashes.parseHex(colorparam) : FileHashes.parseHex("4664f0");
        colorparam = getParameter("indicatorLevel2");
        colors[2] = (colorparam != null) ? FileHashes.parseHex(colorparam) : FileHashes.parseHex("28c814");
        colorparam = getParameter("indicatorLevel3");
        colors[3] = (colorparam != null) ? FileHashes.parseHex(colorparam) : FileHashes.parseHex("f03250");
        levelIndicator = new LevelIndicator(limits, colors);

        // the indicator fills the whole applet area
        setLayout(new BorderLayout());
        add(levelIndicator, BorderLayout.CENTER);
        // validate lays out the container before updateSize runs, so the indicator sees the area
        // BorderLayout gave it.
        validate();
        levelIndicator.updateSize();
    }

  /**
   * Listener callback that shows the given level on the indicator.
   */
  public void inputLevel(double level)	{
        levelIndicator.setLevel(level);
    }

  /**
   * Listener callback: whatever the stop cause, it runs the same full stop as the Stop command,
   * including the STOP status.
   */
  public void stopped(int stopCause)	{
    stopPerforming();
    }

  public String getVoiceFileName() {
        return voiceFileName;
    }

  public void setUploading(boolean isUploading) {
    this.isUploading = isUploading;
    }

  PlaybackTimer getTimeChecker() {
    return timeChecker;
    }

  public void setTimeChecker(PlaybackTimer timeChecker) {
    this.timeChecker = timeChecker;
    }

  /**
   * The setters change the flags without any status report or backend call.
   */
  public void setPlaying(boolean isPlaying) {
    this.isPlaying = isPlaying;
    }

  public void setStopped(boolean isStopped) {
    this.isStopped = isStopped;
    }

  public void setPaused(boolean isPaused) {
    this.isPaused = isPaused;
    }

  public void setRecording(boolean isRecording) {
    this.isRecording = isRecording;
    }

  public boolean isInitialized() {
        return isInitialized;
    }

  public void setInitialized(boolean isInitialized) {
    this.isInitialized = isInitialized;
    }

  public boolean isPlaying() {
        return isPlaying;
    }

  public boolean isStopped() {
        return isStopped;
    }

  public boolean isPaused() {
        return isPaused;
    }

  public boolean isUploading() {
        return isUploading;
    }

  public boolean isRecording() {
        return isRecording;
    }

  public LevelIndicator getLevelIndicator() {
        return levelIndicator;
    }

  public void setLevelIndicator(LevelIndicator levelIndicator) {
    this.levelIndicator = levelIndicator;
    }

  public boolean isPauseReleased() {
        return pauseReleased;
    }

  public void setPauseReleased(boolean value) {
    this.pauseReleased = value;
    }

  public boolean isRecorded() {
        return isRecorded;
  }

  public void setRecorded(boolean recorded) {
    this.isRecorded = recorded;
  }

  /**
   * Instance getter for the static duration, so every instance reports the last value set by any
   * of them.
   */
  public double getRecordedTrackDuration() {
    return recordedTrackDuration;
  }

  public static void setRecordedTrackDuration(double trackDuration) {
    AudioApplet.recordedTrackDuration = trackDuration;
  }
  
  /**
   * Adds the pair to VoiceUploader.formFields, a map reached through the class rather than through
   * an uploader instance.
   */
  public void Setparameter(String key,String value) {
    VoiceUploader.formFields.put(key, value);
  }

  /**
   * Millisecond time of the latest pause, set by pausePerforming.
   */
  public long getStartPausedTime() {
    return startPausedTime;
  }

  public void setStartPausedTime(long startPausedTime) {
    this.startPausedTime = startPausedTime;
  }
}
