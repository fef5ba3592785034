/*
 * Runnable that passes one input-level reading to a single listener; NativeAudioModule.InputLevel
 * queues one per registered listener on its thread pool.
 */
package com.cyveria.nativemodule;

class InputLevelNotifier implements Runnable {
    final NativeAudioModule module;
    private final NativeAudioListener listener;
    private final double level;

    // constructor
    InputLevelNotifier(NativeAudioModule module, NativeAudioListener listener, double level) {
        this.module = module;
        this.listener = listener;
        this.level = level;
    }

    public void run() {
        listener.inputLevel(this.level);
    }
}
