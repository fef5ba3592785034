package com.cyveria.nativemodule;

/**
 * Carries one level reading to one listener, so each listener runs in its own pool task.
 */
class InputLevelNotifier implements Runnable {
    final NativeAudioModule module;
    private final NativeAudioListener listener;
    private final double level;

    // constructor
    InputLevelNotifier(NativeAudioModule azModule, NativeAudioListener audListener, double pos) {
        module = azModule;
        listener = audListener;
        this.level = pos;
    }

    public void run() {
        listener.inputLevel(this.level);
    }
}
