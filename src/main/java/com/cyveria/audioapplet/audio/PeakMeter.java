package com.cyveria.audioapplet.audio;

import javax.sound.sampled.AudioFormat;

/**
 * Calculates the peak level of an audio signal. The input to the calculation is a byte array. If
 * the audio format represents 16-bit data, two consecutive bytes are combined into a single sample
 * value. The result is returned as a float in the range 0.0 to 1.0.<p>
 * <p/>
 * Note that this class supports signed and unsigned data for 8 and 16 bit widths. It works well
 * with simple PCM data (such as that captured from Java Sound's <code>AudioInputStream</code>), but
 * does not understand the complexities of other formats. For example, this class would not
 * correctly display a meter for A-law encoded samples.
 */
public class PeakMeter {
    static final float MAX_SIGNED_8BIT = 127;
    static final float MAX_UNSIGNED_8BIT = 255;
    static final float MAX_SIGNED_16BIT = 32767;
    static final float MAX_UNSIGNED_16BIT = 65535;

    private AudioFormat format;

    /**
     * The format is read on every call, so it must describe the bytes later passed in.
     */
    public PeakMeter(AudioFormat format) {
        this.format = format;
    }

    /**
     * Returns the peak input level as a percentage (float in the range of 0.0 to 1.0) of full
     * amplitude.
     *
     * @param buffer     the sample bytes
     * @param offset     index of the first byte to examine
     * @param extraBytes number of bytes at the end of the buffer to skip
     * @return the peak level
     */
    public float getPeakLevel(byte[] buffer, int offset, int extraBytes) {
        // Only bytes from offset up to buffer.length - extraBytes are read. An empty range leaves
        // peak at 0 and returns 0.0.
        float level;
        int peak = 0;
        boolean is16Bit = format.getSampleSizeInBits() == 16;
        boolean isSigned = format.getEncoding() == AudioFormat.Encoding.PCM_SIGNED;
        boolean isBigEndian = format.isBigEndian();

        // Any sample size other than 16 is read as 8-bit.
        if (is16Bit) { // 16 Bit
            // Each step reads i and i + 1, so the range must hold an even number of bytes or the
            // read runs past it.
            for (int i = offset; i < buffer.length - extraBytes; i += 2) {
                int sample = 0;
                byte high = isBigEndian ? buffer[i] : buffer[i + 1];
                byte low = isBigEndian ? buffer[i + 1] : buffer[i];

                if (isSigned) { // signed
                    // The cast sign-extends the high byte and the mask keeps the low byte
                    // unsigned, e.g. 0xFF and 0x38 give -200.
                    sample = (short) (
                            (short) high << 8 | (low & 0xFF));
                } else { // unsigned
                    sample = (high & 0xFF) << 8 | (low & 0xFF);
                }

                // peak starts at 0, so for signed data only positive samples raise it.
                peak = Math.max(peak, sample);
            }
        } else { // 8 Bit
            for (int i = offset; i < buffer.length - extraBytes; i++) {
                short sample = 0;
                if (isSigned) { // signed
                    sample = buffer[i];

                } else { // unsigned
                    // unsigned PCM is centred on 128: measure from there, as a signed sample
                    sample = (short) ((buffer[i] & 0xFF) - 128);
                }
                peak = Math.max(peak, sample);
            }
        }

        // Example: a signed 16-bit peak of 16384 gives 16384 / 32767, about 0.5.
        if (isSigned) { // signed
            if (is16Bit) {
                level = peak / MAX_SIGNED_16BIT;
            } else {
                level = peak / MAX_SIGNED_8BIT;
            }
        } else { // unsigned
            if (is16Bit) {
                level = peak / MAX_UNSIGNED_16BIT;
            } else {
                level = peak / MAX_SIGNED_8BIT;
            }
        }

        return level;
    }
}
