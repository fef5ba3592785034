package com.cyveria.audioapplet.audio;

/**
 * Encodes one 16-bit linear sample into an 8-bit A-law byte (ITU-T G.711).
 */
class ALawEncoder extends SampleCodec {
    /**
     * Upper bound of each of the 8 segments of the 13-bit magnitude.
     */
    static final int[] SEGMENT_END = { 0x1F, 0x3F, 0x7F, 0xFF, 0x1FF, 0x3FF, 0x7FF, 0xFFF };

    @Override
    protected int encodeSample(short pcm) {
        int mask;
        int seg;
        int aval;

        int value = pcm >> 3; /* A-law works on 13 bits */
        if (value >= 0) {
            mask = 0xD5; /* sign bit set, even bits inverted */
        } else {
            mask = 0x55; /* sign bit clear, even bits inverted */
            value = -value - 1;
        }

        for (seg = 0; seg < 8 && value > SEGMENT_END[seg]; seg++) {
        }
        if (seg >= 8) /* out of range: the largest code */
            return (0x7F ^ mask) & 0xFF;

        // The segment goes to bits 4-6 and the 4 bits below the leading one to bits 0-3; the
        // first two segments have the same step.
        aval = seg << 4;
        aval |= (value >> (seg < 2 ? 1 : seg)) & 0xF;
        return (aval ^ mask) & 0xFF;
    }
}
