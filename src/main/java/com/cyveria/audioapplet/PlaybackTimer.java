/*
 * Polls the owning applet every 10 ms and turns its playback or recording state into an
 * "mm:ss/mm:ss" label passed to setTime. Elapsed time is wall-clock millis minus the owner's start
 * time and its accumulated pause time. For MP3, the audio module reports the current and total
 * times instead. Recording writes its length into the static AudioApplet.recordedTrackDuration,
 * which non-MP3 playback compares against to decide when to stop. The loop ends when stop() clears
 * running or the thread is interrupted.
 */
package com.cyveria.audioapplet;

import com.cyveria.recorder.RecorderSettings;
import com.cyveria.nativemodule.NativeAudioModule;

class PlaybackTimer implements Runnable {
    final AudioApplet owner;
    /**
     * Volatile so that a stop() made on another thread is seen by the loop.
     */
    volatile boolean running;
    /**
     * One-element arrays handed to the audio module's getters; only index 0 is read afterwards.
     */
    double[] currentTimes;
    double[] durationTimes;
    AudioApplet applet;
    boolean durationRefreshPending;
    private double recordedSeconds;
    private double elapsedSeconds;

    public PlaybackTimer(AudioApplet owner, AudioApplet applet) {
        this.owner = owner;
        this.running = true;
        this.currentTimes = new double[1];
        this.durationTimes = new double[1];
        this.durationRefreshPending = false;
        this.applet = applet;
    }

    public void run() {
        try {
            recordedSeconds = 0.0;
            elapsedSeconds = 0.0;

            while (running) {
                if (owner.isPlaying) {
                    if (RecorderSettings.audioFormat != NativeAudioModule.WAVE_FORMAT_MPEGLAYER3) {
                        if (elapsedSeconds < AudioApplet.recordedTrackDuration) {
                            if (owner.pauseReleased) {
                                // Adds the pause that just ended to the total once, then clears
                                // the flag so later ticks do not count it again.
                                owner.pausedTime += System.currentTimeMillis() - owner.startPausedTime;
                                System.out.println("Paused time " + owner.pausedTime);
                                owner.pauseReleased = false;
                            }

                            if (owner.isPaused) {
                                // While paused, the time stays frozen at the moment the pause
                                // began. The long division by 1000 truncates before the cast, so
                                // 2999 ms gives 2.0 seconds.
                                elapsedSeconds = (double) ((owner.startPausedTime - owner.startPlayingTime - owner.pausedTime) / 1000);
                            } else {
                                elapsedSeconds = (double) ((System.currentTimeMillis() - owner.startPlayingTime - owner.pausedTime) / 1000);
                            }

                            updateTimeDisplay(elapsedSeconds, AudioApplet.recordedTrackDuration);
                        } else {
                            updateTimeDisplay(elapsedSeconds, AudioApplet.recordedTrackDuration);

                            owner.stopPerforming();
                        }
                    } else { // mp3 file
                        owner.audioModule.getCurrentTime(currentTimes);
                        owner.audioModule.getDurationTime(durationTimes);

                        updateTimeDisplay(currentTimes[0], durationTimes[0]);
                    }
                } else if (owner.isRecording) {
                    if (recordedSeconds < RecorderSettings.timeLimit) {

                        if (owner.pauseReleased) {
                            owner.pausedTime += System.currentTimeMillis() - owner.startPausedTime;
                            System.out.println("Paused time " + owner.pausedTime);
                            owner.pauseReleased = false;
                        }

                        if (owner.isPaused) {
                            recordedSeconds = (double) ((owner.startPausedTime - owner.startRecordingTime - owner.pausedTime) / 1000);
                        } else {
                            recordedSeconds = (double) ((System.currentTimeMillis() - owner.startRecordingTime - owner.pausedTime) / 1000);
                        }

                        updateTimeDisplay(recordedSeconds, RecorderSettings.timeLimit);
                        // Stores the running length on each tick so that a later playback knows
                        // where the recording ends.
                        AudioApplet.setRecordedTrackDuration(recordedSeconds);
                    } else {
                        // At the limit, recording stops and the length is set to the limit itself
                        // rather than to the last truncated count.
                        owner.stopPerforming();

                        AudioApplet.setRecordedTrackDuration(RecorderSettings.timeLimit);
                    }
                }

                // A refresh asked for through requestDurationRefresh is handled on the next tick.
                // The flag is cleared even when there is no audio module.
                if (durationRefreshPending) {
                    if (owner.audioModule != null) {
                        owner.audioModule.getDurationTime(durationTimes);
                    }
                    durationRefreshPending = false;
                }


                Thread.sleep(10);
            }
        } catch (InterruptedException e) {
        }
    }

    public void stop() {
        // Also clears the shared track length. The loop exits after its current tick and sleep.
        AudioApplet.recordedTrackDuration = 0.0;
        this.running = false;
    }


    public void requestDurationRefresh() {
        durationRefreshPending = true;
    }

    private void updateTimeDisplay(double currentTime, double totalDuration) {

        // Rounds to whole seconds, then splits the value and zero-pads each part: 125.6 rounds to
        // 126, giving 2 and 6 and "02:06". Minutes are not capped, so 6000 seconds shows as
        // "100:00".
        int minutes = (int) Math.round(currentTime) / 60;
        int seconds = (int) (Math.round(currentTime) % 60);
        int minutesTotal = (int) Math.round(totalDuration) / 60;
        int secondsTotal = (int) (Math.round(totalDuration) % 60);

        String timeAsString = (minutes < 10 ? "0" : "") + minutes + ":" + ((seconds < 10) ? "0" : "") + seconds + "/" +
                ((minutesTotal < 10) ? "0" : "") + minutesTotal + ":" + ((secondsTotal < 10) ? "0" : "") + secondsTotal;

        // While uploading, nothing is displayed, but time keeping goes on.
        if (!owner.isUploading) {
            applet.setTime(timeAsString);
        }
    }

    public double getRecordedSeconds() {
        return recordedSeconds;
    }

    public void setRecordedSeconds(double recordedSeconds) {
        this.recordedSeconds = recordedSeconds;
    }

    public double getElapsedSeconds() {
        return elapsedSeconds;
    }

    public void setElapsedSeconds(double elapsedSeconds) {
        this.elapsedSeconds = elapsedSeconds;
    }
}
