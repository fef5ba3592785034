package com.cyveria.nativemodule;

/**
 * Carries one stop cause to one listener. An exception thrown there ends only this task.
 */
class StoppedNotifier implements Runnable {
    final NativeAudioModule module;
    private final NativeAudioListener listener;
    private final int code;

    // constructor
    StoppedNotifier(NativeAudioModule azModule, NativeAudioListener audListener, int code) {
        module = azModule;
        listener = audListener;
        this.code = code;
    }

    public void run() {
        listener.stopped(this.code);
    }
}
