/*
 * Callbacks the module runs on pool threads for a stop cause code or an input level.
 */
package com.cyveria.nativemodule;

public interface NativeAudioListener {
    public abstract void stopped(int cause);
    public abstract void inputLevel(double level);
}
