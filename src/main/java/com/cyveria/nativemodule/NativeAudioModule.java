/*
 * Java wrapper over a native audio library for playback, recording, pause, stop and position or
 * duration queries. Each public wrapper calls its native counterpart and turns a return of 0 into
 * true and any other value into false. initNativeLibrary must run first, because it creates the
 * cached thread pool that Stopped and InputLevel use. Those two methods deliver each event to
 * every registered listener as a separate task. releaseLibrary frees the native side and then
 * shuts the pool down.
 */
package com.cyveria.nativemodule;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NativeAudioModule {
    public static final int WAVE_FORMAT_PCM	= 1;
    public static final int WAVE_FORMAT_ALAW = 6;
    public static final int WAVE_FORMAT_MULAW = 7;
    public static final int WAVE_FORMAT_MPEGLAYER3 = 85;
    
    public static final int FILE_TYPE_WAV = 1;
    public static final int FILE_TYPE_MP3 = 2;
    
    public static String tmpFilePath;
    public static String tmpFileName = "mp3buffer.tmp";
    public static int timeLimit = 20;
    public static int bitrate = 40000;
    public static int samplingFrequency = 30000;
    public static int audioFormat = 1;
    public static int audioFileType = FILE_TYPE_WAV;


    /**
     * Raw HashSet of listeners; every access locks on the set itself, and adding the same listener
     * twice keeps a single entry.
     */
    private Set nativeAudioListeners = new HashSet();
    /**
     * Null until initNativeLibrary runs, so Stopped, InputLevel and releaseLibrary need that call
     * first.
     */
    private ExecutorService threadPool;

    //Native Methods
    private native int getVersion();
    private native int initLibrary();
    private native int play(int fileType, byte[] buffer);
    private native int record(byte[] filePath, int audioFormat, int samplingFrequency, int bitrate);
    private native int pause(boolean[] isPaused);
    private native int stop();
    private native int getCurrentPosition(double[] position);
    private native int getDuration(double[] timeValue);
    private native void freeLibrary();

    public int getLibraryVersion(){
        return  this.getVersion();
    }

    public boolean initNativeLibrary(){
        // The pool is created before the native init call, so it exists even when that call fails
        // and false is returned.
        threadPool = Executors.newCachedThreadPool();
        int retVal = this.initLibrary();
        if (retVal == 0){
            return true;
        }
        else{
            return false;
        }
    }

    public int jGetLibraryVersion(){
        return this.getVersion();
    }

    public boolean initializePlaying(int fileType, byte[] filePathArray){
        int retVal = this.play(fileType,filePathArray);
        if (retVal == 0)
            return true;
        else
            return false;
    }

    public boolean startRecord(byte[] filePathArray, int audioFormat, int samplingFrequency,  int bitrate){
        int retVal = this.record(filePathArray, audioFormat, samplingFrequency, bitrate);
        if (retVal == 0)
            return true;
        else
            return false;
    }

    public boolean pausePerforming(boolean[] isPaused){
        int retVal = this.pause(isPaused);
        if (retVal == 0 )
            return true;
        else
            return false;
    }

    public boolean stopPerforming(){
        int retVal = this.stop();
        if (retVal == 0)
            return true;
        else
            return false;
    }

    public boolean getCurrentTime(double[] position){
        int retVal = this.getCurrentPosition(position);
        if (retVal == 0)
            return true;
        else
            return false;
    }

    public boolean getDurationTime(double[] timeValue){
        int retVal = this.getDuration(timeValue);
        if (retVal == 0)
            return true;
        else
            return false;
    }

    public void releaseLibrary(){
        this.freeLibrary();
        // shutdownNow runs after the native free; it interrupts running notifier tasks and drops
        // queued ones, so pending events may never reach listeners.
        this.threadPool.shutdownNow();
    }

    //THREAD HANDLERS
    public void Stopped(int cause){
        // The lock covers only submission: each listener gets its own StoppedNotifier on the pool,
        // so callbacks run asynchronously, in no fixed order, after this method returns.
        synchronized (nativeAudioListeners) {
            for (Iterator i = nativeAudioListeners.iterator(); i.hasNext(); ) {
                StoppedNotifier notifier = new StoppedNotifier(this, (NativeAudioListener) i.next(), cause);
                this.threadPool.execute(notifier);
            }
        }
    }

    public void InputLevel(double level){
        synchronized (nativeAudioListeners) {
            for (Iterator i = nativeAudioListeners.iterator(); i.hasNext(); ) {
                // Same fan-out as Stopped: one task per listener, each carrying the same level
                // value.
                InputLevelNotifier notifier = new InputLevelNotifier(this, (NativeAudioListener) i.next(), level);
                this.threadPool.execute(notifier);
            }
        }
    }

    //Adds listener
    public void addNativeAudioListener(NativeAudioListener listener){
        // Null listeners are ignored and never stored.
        if (listener != null){
            synchronized (nativeAudioListeners){
                nativeAudioListeners.add(listener);
            }
        }
    }
    //Removes listener
    public void removeNativeAudioListener(NativeAudioListener listener){
        if (listener != null){
            synchronized (nativeAudioListeners){
                nativeAudioListeners.remove(listener);
            }
        }
    }

}
