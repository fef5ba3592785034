/*
 * Drives one mono 44.1 kHz capture line and one stereo 44.1 kHz playback line, and passes the
 * streaming work to background threads. open() starts a VorbisRecordTask and start() starts a
 * VorbisPlaybackTask. close() stops whichever of the two modes is marked active. The recording,
 * playing and paused flags record the current mode, and close(), reset() and togglePause() branch
 * on them. writePlayback has no effect until openPlaybackLine has created the playback line.
 */
package com.cyveria.audioapplet.audio;

import com.cyveria.audioapplet.AudioApplet;
import com.cyveria.audioapplet.encoding.VorbisFileEncoder;
import com.cyveria.audioapplet.encoding.VorbisStream;
import com.cyveria.recorder.RecorderSettings;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.DataLine;
import javax.sound.sampled.FloatControl;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.SourceDataLine;
import javax.sound.sampled.TargetDataLine;

public class AudioLineController implements AudioCapture
{
   boolean recording;
   private boolean playing;
   private boolean monitoring;
   boolean paused;

   public static int bufferLength = 20;
   public static int sampleRate = 44100;
   public static int sampleRateLimit = 40000;
   
   private Thread worker;

   private SourceDataLine playbackLine;
   private AudioFormat captureFormat;
   private AudioFormat playbackFormat;
   TargetDataLine captureLine;
   VorbisFileEncoder encoder; 
   VorbisStream vorbisStream;
   AudioApplet applet;
   PeakMeter levelMeter;
   private double position;
   private double duration;
   private float quality = 1;
   public AudioLineController(int codec, AudioApplet applet)  {
      this.recording = false;
      this.playing = false;
      this.monitoring = false;
      this.paused = false;
      this.position = 0.0;
      this.duration = 1.0;
      this.applet = applet;
      // Any other configured rate is overwritten in the shared settings, so later readers of
      // RecorderSettings.samplingFrequency, such as Resampler.resampleToRate, see 44100.
      if(RecorderSettings.samplingFrequency != 44100){
        System.out.println("value of frequency is not support. Only 44100 supported.");
        RecorderSettings.samplingFrequency = 44100;
      }
      // Mono 16-bit signed little-endian, so each frame is 2 bytes; the playback format below has
      // 4-byte frames.
      this.captureFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100.0F, 16, 1, 2, 44100.0F, false);

      // playfback format is always stereo
      this.playbackFormat = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100.0F, 16, 2, 4, 44100.0F, false);

      try {
         // On failure the exception is only printed, and captureLine and levelMeter stay null
         // until open() asks for them again.
         initCapture(0);
      }catch(Exception e) {
            e.printStackTrace();
      }
      encoder = new VorbisFileEncoder(quality);
      vorbisStream = new VorbisStream(this, this.applet);
   }

   /**
    * Only looks up the line and builds the meter from the line's own format; open() does the
    * opening and starting. A failure in getLine propagates to the caller.
    */
   private void initCapture(int codec) throws LineUnavailableException  {
      DataLine.Info info = new DataLine.Info(TargetDataLine.class, this.captureFormat);
      this.captureLine = (TargetDataLine)AudioSystem.getLine(info);
      this.levelMeter = new PeakMeter(this.captureLine.getFormat());
   }

   /**
    * Replaces playbackLine with a newly opened and started line whose buffer is 16384 bytes, that
    * is 4096 stereo frames, then sets its master gain.
    */
   public void openPlaybackLine(int volumeLevel) throws LineUnavailableException {
      DataLine.Info info = new DataLine.Info(SourceDataLine.class, playbackFormat, -1);

      this.playbackLine = (SourceDataLine)AudioSystem.getLine(info);
      this.playbackLine.open(this.playbackFormat, 16384);
      this.playbackLine.start();

      FloatControl control = (FloatControl)this.playbackLine.getControl(FloatControl.Type.MASTER_GAIN);

      // The percentage becomes decibels as 20·log10(volumeLevel/100): 100 gives 0 dB and 50 about
      // -6.02 dB. Zero or less is raised to 0.0001, giving -80 dB instead of the log of zero.
      double db = volumeLevel / 100.0;
      if (db <= 0.0) {
          db = 0.0001;
      }
      db = Math.log(db) / Math.log(10.0) * 20.0;
      control.setValue((float)db);
   }

   /**
    * Each call flips paused and returns the new value. The level is reset to 0 on pausing; on
    * resuming a recording, what the line captured meanwhile is discarded.
    */
   public boolean togglePause() {
      if(!this.paused) {
        this.paused = true;
        this.applet.getLevelIndicator().setLevel(0.0D);
      }else{
        if(this.recording) {
          this.captureLine.flush();
        }
        this.paused = false;
      }
      return this.paused;
   }

   public void writePlayback(byte[] audioData, int length) {
      // Nothing plays until openPlaybackLine has opened the line. The length must be a whole number
      // of 4-byte frames.
      if(this.playbackLine != null) {
         this.playbackLine.write(audioData, 0, length);
      }
   }

   /**
    * Only marks playback active and launches the task; the output line comes from
    * openPlaybackLine, not from here.
    */
   public void start() {
      this.playing = true;
      this.position = 0.0;
      this.worker = new Thread(new VorbisPlaybackTask(this));
      this.worker.start();
   }

   /**
    * Builds the capture line again if the constructor's attempt failed. The flag is set, the
    * encoder begun and the line opened and started before the worker thread is launched.
    */
   public void open() throws LineUnavailableException {
      System.out.println("Applet : Record on Vorbis");
      if (captureLine == null) {
         initCapture(0);
      }
      this.recording = true;
      encoder.begin();
      captureLine.open(this.captureFormat);
      captureLine.start();
      this.worker = new Thread(new VorbisRecordTask(this));
      this.worker.start();
   }

   public void close(){
      try{
       System.out.println("Applet : Stop");
       if(this.recording){
            // The pause runs while recording is still true; only then is the flag cleared and the
            // line stopped and closed. The worker is dropped, not joined.
            Thread.sleep(400);
         this.recording = false;
         System.out.println("152 before closing streams ");
            captureLine.stop();
         captureLine.close();
         this.worker = null;
         if(this.paused){
             this.paused = false;
         }
       }
       else if(this.playing){
         this.playing = false;
           playbackLine.stop();
         playbackLine.close();
         playbackLine = null;
         System.out.println("Line stopped and closed!!!");
         this.worker = null;
         if(this.paused){
             this.paused = false;
         }
       }
      }catch(Exception e){
        e.printStackTrace();
      }
   }

   public boolean isPaused() {
      return paused;
   }

   public void setPaused(boolean paused) {
      this.paused = paused;
   }

   public double getPosition() {
      return this.position;
   }

   public void setPosition(double position) {
      this.position = position;
   }

   public double getDuration() {
      return this.duration;
   }

   public void setDuration(double duration) {
      this.duration = duration;
   }

   public boolean isPlaying() {
      return playing;
   }

   public void setPlaying(boolean playing) {
      this.playing = playing;
   }

   /**
    * Does nothing unless a recording or playback is active; otherwise the applet is asked to stop.
    */
   public void reset() {
      if(this.playing || this.recording) {
         this.applet.stopPerforming();
      }
   }
}
