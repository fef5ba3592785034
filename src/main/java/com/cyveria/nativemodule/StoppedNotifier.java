/*
 * Runnable that passes one stop code to a single listener; NativeAudioModule.Stopped queues one
 * per registered listener on its thread pool.
 */
package com.cyveria.nativemodule;

class StoppedNotifier implements Runnable {
    final NativeAudioModule module;
    private final NativeAudioListener listener;
    private final int code;

    // constructor
    StoppedNotifier(NativeAudioModule module, NativeAudioListener listener, int code) {
        this.module = module;
        this.listener = listener;
        this.code = code;
    }

    public void run() {
        listener.stopped(this.code);
    }
}
