/*
 * Encodes one signed 16-bit PCM sample into an 8-bit u-law code. The magnitude is clipped and
 * biased, then looked up in segmentTable to find its segment. The four bits just below the leading
 * one become the mantissa. Sign, segment and mantissa are packed into a byte whose bits are all
 * inverted. The table is filled once per instance in the constructor and is only read after that.
 */
package com.cyveria.audioapplet.audio;

class MuLawEncoder extends SampleCodec {
    /**
     * Largest magnitude kept: 32635 + BIAS (132) = 32767, so the biased value still fits in a
     * short.
     */
    static final int CLIP_LEVEL = 32635;

    static final int BIAS = 0x84; /* = 132: 4 * 33 */

    /**
     * Holds, for each index, the position of its highest set bit: indices 2–3 give 1, 4–7 give 2,
     * and so on up to 128–255, which give 7. Indices 0 and 1 keep the default 0.
     */
    int[] segmentTable = new int[256]; /* ((sample>>7) & 0xFF) -> ulaw segment */

    MuLawEncoder() {
        segmentTable[2] = segmentTable[3] = 1;
        segmentTable[4] = segmentTable[5] = segmentTable[6] = segmentTable[7] = 2;
        segmentTable[8] = segmentTable[9] = segmentTable[10] = segmentTable[11] = segmentTable[12] = segmentTable[13] = segmentTable[14] = segmentTable[15] = 3;
        segmentTable[16] = segmentTable[17] = segmentTable[18] = segmentTable[19] = segmentTable[20] = segmentTable[21] = segmentTable[22] = segmentTable[23] = segmentTable[24] = segmentTable[25] = segmentTable[26] = segmentTable[27] = segmentTable[28] = segmentTable[29] = segmentTable[30] = segmentTable[31] = 4;
        segmentTable[32] = segmentTable[33] = segmentTable[34] = segmentTable[35] = segmentTable[36] = segmentTable[37] = segmentTable[38] = segmentTable[39] = segmentTable[40] = segmentTable[41] = segmentTable[42] = segmentTable[43] = segmentTable[44] = segmentTable[45] = segmentTable[46] = segmentTable[47] = segmentTable[48] = segmentTable[49] = segmentTable[50] = segmentTable[51] = segmentTable[52] = segmentTable[53] = segmentTable[54] = segmentTable[55] = segmentTable[56] = segmentTable[57] = segmentTable[58] = segmentTable[59] = segmentTable[60] = segmentTable[61] = segmentTable[62] = segmentTable[63] = 5;
        segmentTable[64] = segmentTable[65] = segmentTable[66] = segmentTable[67] = segmentTable[68] = segmentTable[69] = segmentTable[70] = segmentTable[71] = segmentTable[72] = segmentTable[73] = segmentTable[74] = segmentTable[75] = segmentTable[76] = segmentTable[77] = segmentTable[78] = segmentTable[79] = segmentTable[80] = segmentTable[81] = segmentTable[82] = segmentTable[83] = segmentTable[84] = segmentTable[85] = segmentTable[86] = segmentTable[87] = segmentTable[88] = segmentTable[89] = segmentTable[90] = segmentTable[91] = segmentTable[92] = segmentTable[93] = segmentTable[94] = segmentTable[95] = segmentTable[96] = segmentTable[97] = segmentTable[98] = segmentTable[99] = segmentTable[100] = segmentTable[101] = segmentTable[102] = segmentTable[103] = segmentTable[104] = segmentTable[105] = segmentTable[106] = segmentTable[107] = segmentTable[108] = segmentTable[109] = segmentTable[110] = segmentTable[111] = segmentTable[112] = segmentTable[113] = segmentTable[114] = segmentTable[115] = segmentTable[116] = segmentTable[117] = segmentTable[118] = segmentTable[119] = segmentTable[120] = segmentTable[121] = segmentTable[122] = segmentTable[123] = segmentTable[124] = segmentTable[125] = segmentTable[126] = segmentTable[127] = 6;
        segmentTable[128] = segmentTable[129] = segmentTable[130] = segmentTable[131] = segmentTable[132] = segmentTable[133] = segmentTable[134] = segmentTable[135] = segmentTable[136] = segmentTable[137] = segmentTable[138] = segmentTable[139] = segmentTable[140] = segmentTable[141] = segmentTable[142] = segmentTable[143] = segmentTable[144] = segmentTable[145] = segmentTable[146] = segmentTable[147] = segmentTable[148] = segmentTable[149] = segmentTable[150] = segmentTable[151] = segmentTable[152] = segmentTable[153] = segmentTable[154] = segmentTable[155] = segmentTable[156] = segmentTable[157] = segmentTable[158] = segmentTable[159] = segmentTable[160] = segmentTable[161] = segmentTable[162] = segmentTable[163] = segmentTable[164] = segmentTable[165] = segmentTable[166] = segmentTable[167] = segmentTable[168] = segmentTable[169] = segmentTable[170] = segmentTable[171] = segmentTable[172] = segmentTable[173] = segmentTable[174] = segmentTable[175] = segmentTable[176] = segmentTable[177] = segmentTable[178] = segmentTable[179] = segmentTable[180] = segmentTable[181] = segmentTable[182] = segmentTable[183] = segmentTable[184] = segmentTable[185] = segmentTable[186] = segmentTable[187] = segmentTable[188] = segmentTable[189] = segmentTable[190] = segmentTable[191] = segmentTable[192] = segmentTable[193] = segmentTable[194] = segmentTable[195] = segmentTable[196] = segmentTable[197] = segmentTable[198] = segmentTable[199] = segmentTable[200] = segmentTable[201] = segmentTable[202] = segmentTable[203] = segmentTable[204] = segmentTable[205] = segmentTable[206] = segmentTable[207] = segmentTable[208] = segmentTable[209] = segmentTable[210] = segmentTable[211] = segmentTable[212] = segmentTable[213] = segmentTable[214] = segmentTable[215] = segmentTable[216] = segmentTable[217] = segmentTable[218] = segmentTable[219] = segmentTable[220] = segmentTable[221] = segmentTable[222] = segmentTable[223] = segmentTable[224] = segmentTable[225] = segmentTable[226] = segmentTable[227] = segmentTable[228] = segmentTable[229] = segmentTable[230] = segmentTable[231] = segmentTable[232] = segmentTable[233] = segmentTable[234] = segmentTable[235] = segmentTable[236] = segmentTable[237] = segmentTable[238] = segmentTable[239] = segmentTable[240] = segmentTable[241] = segmentTable[242] = segmentTable[243] = segmentTable[244] = segmentTable[245] = segmentTable[246] = segmentTable[247] = segmentTable[248] = segmentTable[249] = segmentTable[250] = segmentTable[251] = segmentTable[252] = segmentTable[253] = segmentTable[254] = segmentTable[255] = 7;
    }

    /**
     * For pcm = 1000: sign is 0 and the biased value is 1132. Then 1132 >> 7 = 8 gives segment 3,
     * the mantissa is (1132 >> 6) & 0xF = 1, uval = 48 | 1 = 49, and the result is ~49 & 0xFF =
     * 206 (0xCE).
     */
    @Override
    protected int encodeSample(short pcm) {
        short seg;
        int uval;
        int sign, i;

        /* u-law inverts all bits */		/* Get the sample into sign-magnitude. */
        sign = (pcm >> 8) & 0x80;        /* set aside the sign */
        // The arithmetic shift above carries bit 15 down to bit 7, so sign is 0x80 exactly for
        // negative samples and 0 otherwise.
        if (sign != 0)
            pcm = (short) -pcm;    /* get magnitude */
        if (pcm > CLIP_LEVEL || pcm < 0) /* -32768 stays negative after negation */
            pcm = CLIP_LEVEL;

        /* Convert from 16 bit linear to ulaw. */
        pcm += (BIAS);
        // After biasing, pcm lies between 132 and 32767, so this index runs from 1 to 255 and
        // always stays inside the 256-entry table.
        seg = (short) ((pcm >> 7) & 0xFF);
        i = segmentTable[seg];
        // The segment goes in bits 4–6. Shifting by i + 3 brings the four bits below the leading
        // bit (bit i + 7, which holds even for segment 0 since the biased value is at least 128)
        // into bits 0–3.
        uval = (i << 4) | ((pcm >> (i + 3)) & 0xF);
        // Adds the sign as bit 7 and inverts the whole byte. For pcm = −1000, the same uval 49
        // with sign 0x80 gives ~0xB1 & 0xFF = 0x4E (78).
        return (~(sign | uval)) & 0xFF;
    }

}
