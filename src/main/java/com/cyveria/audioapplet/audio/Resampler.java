/*
 * Converts mono PCM frames, taken at the rate given by RecorderSettings.samplingFrequency, into
 * 16-bit little-endian stereo bytes at about 44 kHz. resampleToRate picks a chain for each rate.
 * Bytes are read as shorts, and 8-bit input with audioFormat 101 is re-centred and widened first.
 * The samples then pass through one or two zero-stuffing filters, are written back as bytes and
 * are copied to both channels. Each filter keeps its own history arrays in the instance, so
 * consecutive calls continue one signal and one instance should serve one stream. Several chains
 * expect the fixed frame sizes given by the static constants.
 */
package com.cyveria.audioapplet.audio;

import com.cyveria.recorder.RecorderSettings;

/**
 * Converts pcm audio to 44100hz, 32 bit stereo audio
 * from lower sample rates.
 *
 */
public class Resampler {
   /**
    * Samples upsampleFir writes per call; its zero-stuffed buffer is four times this, 7040.
    */
   public static int frameSize = 1760;
   /**
    * Samples upsampleFir reads, since index 7039/11 is 639; it is also the length of the 8000 Hz
    * intermediate buffer.
    */
   public static int inputFrameSize = 640;
   /**
    * Must equal the length of firCoefficients, because the tap loop and delayLine are both sized
    * by it.
    */
   public static int filterTaps = 66;
   /**
    * Samples iirDecimate8 writes; its 3168-sample buffer is both 396·8 and blockSize·11.
    */
   public static int outputFrameSize = 396;
   /**
    * Samples iirDecimate8 reads per call.
    */
   public static int blockSize = 288;

   /* filter state for the FIR upsampler and the three IIR filters */
   private float[] delayLine = new float[filterTaps];
   /**
    * Index 0 holds the newest value and index k the value k steps back; the 13 entries match the
    * 13 coefficients of each filter. A belongs to iirDecimate8, B to iirUpsample4 and C to
    * iirUpsample2.
    */
   private double[] inputHistoryA = new double[13];
   private double[] outputHistoryA = new double[13];
   private double[] inputHistoryB = new double[13];
   private double[] outputHistoryB = new double[13];
   private double[] inputHistoryC = new double[13];
   private double[] outputHistoryC = new double[13];

   /**
    * 66 taps that read the same forwards and backwards, applied to delayLine with the newest
    * sample first.
    */
   float firCoefficients[] = {
      0.0003195313f,
      0.00030748523f,
      0.00028301487f,
      0.00023184309f,
      0.00013361899f,
      -3.613221e-05f,
      -0.00030264346f,
      -0.00068731385f,
      -0.0012022819f,
      -0.0018447324f,
      -0.0025916323f,
      -0.0033956454f,
      -0.0041829483f,
      -0.004853547f,
      -0.005284493f,
      -0.005336125f,
      -0.004861139f,
      -0.003715981f,
      -0.0017737243f,
      0.001062611f,
      0.0048475266f,
      0.0095825475f,
      0.015208925f,
      0.021604491f,
      0.028585307f,
      0.03591233f,
      0.043302894f,
      0.050446324f,
      0.05702262f,
      0.06272285f,
      0.06726956f,
      0.070435755f,
      0.07206054f,
      0.07206054f,
      0.070435755f,
      0.06726956f,
      0.06272285f,
      0.05702262f,
      0.050446324f,
      0.043302894f,
      0.03591233f,
      0.028585307f,
      0.021604491f,
      0.015208925f,
      0.0095825475f,
      0.0048475266f,
      0.001062611f,
      -0.0017737243f,
      -0.003715981f,
      -0.004861139f,
      -0.005336125f,
      -0.005284493f,
      -0.004853547f,
      -0.0041829483f,
      -0.0033956454f,
      -0.0025916323f,
      -0.0018447324f,
      -0.0012022819f,
      -0.00068731385f,
      -0.00030264346f,
      -3.613221e-05f,
      0.00013361899f,
      0.00023184309f,
      0.00028301487f,
      0.00030748523f,
      0.0003195313f
   };
    
    public Resampler() {
    }
    
    /**
     * Changes the rate by 11/4. Each input sample is followed by ten zeros, the result is
     * filtered, and every fourth output is kept, so 640 samples give 1760 and 16000 Hz becomes
     * 44000 Hz. input needs at least 640 entries and output at least 1760.
     */
    public void upsampleFir(short[]input, short[]output) {
        short[] expandedBuffer = new short[frameSize*4];
        for (int i = 0; i < frameSize*4; i++) {
            if (i % 11 == 0) {
                expandedBuffer[i] = input[i/11];
            } else {
                expandedBuffer[i] = 0;
            }
        }
        
        for (int i = 0; i < frameSize*4; i++) {
            delayLine[0] = expandedBuffer[i];
         
            // Only the outputs that are kept are computed, but the shift below runs for every
            // stuffed sample so the delay line stays in step.
            if (i % 4 == 0) {
               float sum = 0;
               for (int j = 0; j < filterTaps; j++) {
                  sum += delayLine[j] * firCoefficients[j];
               }
               // Scaled by 8, then clamped to ±32767 so the cast to short cannot wrap.
               sum *= 8;

               if (sum > 32767) {
                  sum = 32767;
               }

               if (sum < -32767) {
                  sum = -32767;
               }
               output[i/4] = (short) sum;
            }
            
            // Shifting after the sum lets the next stuffed sample land in delayLine[0], with the
            // older ones one step further back.
            for (int j = filterTaps-1; j > 0; j--) {
               delayLine[j] = delayLine[j-1];
            }
         }
    }
    
    /**
     * Doubles the rate by placing a zero after each input sample and running the pairs through a
     * 12th-order IIR low-pass. output must hold input.length·2 entries; for example, 320 samples
     * give 640.
     */
    public void iirUpsample2(short[] input, short[] output) {
        short[] expandedBuffer = new short[input.length*2];
        double[] forwardCoefficients = {   0.020527214271,   0.107460605790,   0.329453754080,   0.716354201940,   1.203546135200,   1.622956602800,
                1.789767428200,   1.622956602800,   1.203546135200,   0.716354201940,   0.329453754080,   0.107460605790,      0.020527214271};

        double[] feedbackCoefficients = {    1.000000000000,    0.408400845200,    2.261236412100,    1.178034158500,    2.058388427000,    1.124912111400,
                0.962665111180,    0.460551412440,    0.229306537730,    0.079652598510,    0.022570828221,    0.004224006745,      0.000422007312130};

        for (int i = 0; i < input.length; i++) {
            expandedBuffer[i*2] = input[i];
            expandedBuffer[i*2+1] = 0;
        }

        for (int i = 0; i < input.length*2; i++) {
            inputHistoryC[0] = expandedBuffer[i];
            // Doubling the input makes up for the zero placed after each sample, which would
            // otherwise halve the level.
            inputHistoryC[0] *= 2;
         
             // calculate FIR part
             double temp = 0;
             for (int j = 0; j < forwardCoefficients.length; j++) {
                 temp += inputHistoryC[j] * forwardCoefficients[j];
             }
             
             // calculate IIR part
             for (int k = 1; k < feedbackCoefficients.length; k++) {
                 // Feedback starts at k=1 because feedbackCoefficients[0] is 1, so no division is
                 // needed; outputHistoryC[k] holds the output from k steps back.
                 temp -= outputHistoryC[k] * feedbackCoefficients[k];
             }

            // The unclamped value is stored, so the clamp below does not feed back into the
            // recursion.
            outputHistoryC[0] = temp;
            if(temp > (32765))
                temp = (32765);
            if(temp < -(32765))
                temp = -(32765);
            
            output[i] = (short) temp;

             // shift the sample buffers
             for (int l = feedbackCoefficients.length-1; l > 0; l--) {
                 inputHistoryC[l] = inputHistoryC[l-1];
            }
            for (int m = forwardCoefficients.length-1; m > 0 ; m--){
                outputHistoryC[m] = outputHistoryC[m-1];
            } 
        }
        
     }
    
    /**
     * Turns 288 input samples into 396, since 3168 stuffed samples divided by 8 give 396, so 32000
     * Hz becomes 44000 Hz. input needs 288 entries and output 396. The filter state lives in
     * inputHistoryA and outputHistoryA.
     */
    public void iirDecimate8(short[] input, short[] output) {
        //upsampling by 11, filtering and downsampling by 8
        short[] decimatedBuffer = new short[outputFrameSize*8];
        
        double[] forwardCoefficients = { 9.6903838982e-4, -8.65128020920e-3, 3.64341252080e-2, -9.65344725510e-2, 1.81434019880e-1, -2.58469000980e-1, 2.89635294250e-1, -2.58469000980e-1, 1.81434019880e-1, -9.65344725510e-2, 3.64341252080e-2, -8.65128020920e-3, 9.6903838982e-4};
        double[] feedbackCoefficients = { 1.0, -9.93645371240, 45.409282529, -126.17973574, 237.39920413, -318.55214533, 312.55233867, -225.90776497, 119.36489232, -44.959805824, 11.457747491, -1.7736786979, 0.12611928966};
        
        for(int i = 0; i < blockSize*11; i++) {
            if(i % 11 == 0)
                decimatedBuffer[i] = input[i/11];
            else
                decimatedBuffer[i] = 0;
        }
        // Unlike in the upsamplers, the input is not pre-scaled; a gain of 15 is applied only to
        // the outputs that are kept.
        for (int i = 0; i < blockSize*11; i++) {
            inputHistoryA[0] = decimatedBuffer[i];

            // calculate FIR part
            double temp = 0;
            for (int j = 0; j < forwardCoefficients.length; j++) {
                 temp += inputHistoryA[j] * forwardCoefficients[j];
             }
             
            // calculate IIR part
            for (int k = 1; k < feedbackCoefficients.length; k++) {
                temp -= outputHistoryA[k] * feedbackCoefficients[k];
            }

            // Every stuffed sample advances the history, including those whose output is
            // discarded.
            outputHistoryA[0] = temp;
         
            if(i % 8 == 0) {
                // Scaled before the clamp, so the cast to short cannot wrap.
                temp *= 15;
                if(temp > (32765))
                    temp = (32765);
                if(temp < -(32765))
                    temp = -(32765);
                output[i/8] = (short) temp;
            }

             // shift the sample buffers
             for (int l = feedbackCoefficients.length-1; l > 0; l--) {
                 inputHistoryA[l] = inputHistoryA[l-1];
            }
            for (int m = feedbackCoefficients.length-1; m > 0 ; m--){
                outputHistoryA[m] = outputHistoryA[m-1];
            } 
        }
    }
    
    // upsampling by 4 with a 12th order IIR low-pass filter
    public void iirUpsample4(short[] input, short[] output) {
        // output must hold input.length·4 entries, and 11025 Hz becomes 44100 Hz. The state lives
        // in inputHistoryB and outputHistoryB.
        short[] expandedBuffer = new short[input.length*4];
        double[] forwardCoefficients = {0.0032225665082,  -0.0079573048857,   0.016382416154,  -0.017960543318,   0.019547052193,
          -0.012912263951,   0.014402196496,  -0.012912263951,   0.019547052193,  -0.017960543318,    0.016382416154,
           -0.0079573048857,  0.0032225665082};

        double[] feedbackCoefficients = {1.0,  -5.8344376775,    16.638831058,   -30.060425906,    37.995631098,
           -35.182233691,    24.374204791,   -12.688765721,    4.9149700506,    -1.3784419843,     0.26539088873,
           -0.031417257461,  0.0017403925873};

        for (int i = 0; i < input.length; i++) {
            expandedBuffer[i*4] = input[i];
            expandedBuffer[i*4+1] = 0;
            expandedBuffer[i*4+2] = 0;
            expandedBuffer[i*4+3] = 0;
        }

        for (int i = 0; i < input.length*4; i++) {
            inputHistoryB[0] = expandedBuffer[i];
            // Multiplying by 4 offsets the three zeros that follow each sample.
            inputHistoryB[0] *= 4;
            
            // calculate FIR part
            double temp = 0;
            for (int j = 0; j < forwardCoefficients.length; j++) {
                temp += inputHistoryB[j] * forwardCoefficients[j];
            }

             // calculate IIR part
             for (int k = 1; k < feedbackCoefficients.length; k++) {
                    temp -= outputHistoryB[k] * feedbackCoefficients[k];
             }

            outputHistoryB[0] = temp;
            if(temp > (32765))
                temp = (32765);
            if(temp < -(32765))
                temp = -(32765);
         
            output[i] = (short) temp;
            
             // shift the sample buffers
             for (int l = feedbackCoefficients.length-1; l > 0; l--) {
                 inputHistoryB[l] = inputHistoryB[l-1];
            }
            for (int m = forwardCoefficients.length-1; m > 0 ; m--){
                outputHistoryB[m] = outputHistoryB[m-1];
            } 
        }
    }

    /**
     * Reads little-endian pairs with the low byte first: the bytes 0x34, 0x12 give 0x1234. An odd
     * trailing byte is ignored, and empty input gives an empty array.
     */
    public short[] bytesToShorts(byte[] input) {
        short[] output = new short[input.length/2];
        for(int i = 0; i < input.length-1; i+=2) {
            int ch1 = input[i];
            int ch2 = input[i+1];

            // Masking removes the sign extension from widening the byte to an int, so 0xFF, 0x7F
            // gives 0x7FFF and not a negative value.
            ch1 = ch1 & 0x000000ff;
            ch2 = ch2 & 0x000000ff;
            
            //high byte
            ch2 <<= 8; 
            
            output[i/2] = (short)((ch1 | ch2));
        }
        return output;
    }
    
    /**
     * The inverse of bytesToShorts, low byte first, so 0x1234 becomes 0x34, 0x12.
     */
    public byte[] shortsToBytes(short[] input) {
       byte[] output = new byte[input.length*2];
       
       for (int i=0; i < input.length; i++) {
            output[i*2+1] = (byte)((input[i] & 0xff00) >> 8);//High bits
            output[i*2] = (byte)(input[i] & 0x00ff);//Low bits
        }
        
        return output;
    }
    
    /**
     * Each unsigned 8-bit sample, less 128, becomes the high byte of a 16-bit sample with a zero
     * low byte: 128 gives 0 and 255 gives 32512.
     */
    public short[] zeroPadBytesToShorts(byte[] inputByte) {
        byte[] expandedByte = new byte[inputByte.length*2];

        for(int i = 0; i < inputByte.length; i++) {
            expandedByte[i*2] = 0;
            expandedByte[i*2+1] = (byte) (inputByte[i] ^ 0x80);
        }
        
        
        return bytesToShorts(expandedByte);
    }
    
    /**
     * Copies each 2-byte sample into both halves of a 4-byte frame, left then right, matching the
     * controller's stereo playback format. An odd last byte is not copied, and its two output
     * bytes stay zero.
     */
    public byte[] monoToStereo(byte[] mono) {
        byte[] stereo = new byte[mono.length*2];
        
        //2 bytes == 1 short
        for(int i=0; i < mono.length/2; i++) {
            stereo[4*i] = mono[2*i];
            stereo[4*i+1] = mono[2*i+1];
            stereo[4*i+2] = mono[2*i];
            stereo[4*i+3] = mono[2*i+1];
        }
        return stereo;
    }
    
    /**
     * Repeats every single byte, so the output is twice as long and each byte appears in two
     * adjacent slots.
     */
    public byte[] duplicateBytes(byte[] mono) {
        byte[] dual = new byte[mono.length*2];
        
        for (int i=0; i < mono.length; i++) {
            dual[i*2] = mono[i];
            dual[i*2+1] = mono[i];
        }
        return dual;
    }
    
    /**
     * The output rate depends on RecorderSettings.samplingFrequency. With audioFormat 101 the input is
     * read one byte per sample; otherwise it is read as 16-bit samples.
     */
    public byte[] resampleToRate(byte[] input) {
        byte[] output = null;
        short[] upsampledShorts = null;
        short[] firShorts = null;
        short[] iirShorts = null;
        
        // Rates that are not listed fall to the default and get the input array itself back, not a
        // copy.
        switch(RecorderSettings.samplingFrequency){
        // Here iirUpsample2 makes 640 samples from 320, which is 640 input bytes, or 320 with
        // format 101. upsampleFir then makes 1760, so 8000·2·11/4 = 44000 Hz and the output is
        // 7040 bytes. Fewer input samples leave zeros in iirShorts, and more do not fit.
        case 8000:
            iirShorts = new short[inputFrameSize];
            firShorts = new short[frameSize];
            if(RecorderSettings.audioFormat == 101)
                iirUpsample2(zeroPadBytesToShorts(input), iirShorts);
            else
                iirUpsample2(bytesToShorts(input), iirShorts);
            upsampleFir(iirShorts, firShorts);
            output = monoToStereo(shortsToBytes(firShorts));
            break;
        // Input bytes / 2 samples * 4 = input.length * 2 output samples; 101 has a byte a sample.
        case 11025:
            upsampledShorts = new short[RecorderSettings.audioFormat == 101 ? input.length*4 : input.length*2];
            if(RecorderSettings.audioFormat == 101)
                iirUpsample4(zeroPadBytesToShorts(input), upsampledShorts);
            else 
                iirUpsample4(bytesToShorts(input), upsampledShorts);
                
            output = monoToStereo(shortsToBytes(upsampledShorts));
            break;
        // upsampleFir reads 640 samples, which is 1280 bytes, or 640 with format 101, and returns
        // 1760, so 16000·11/4 = 44000 Hz.
        case 16000:
            firShorts = new short[frameSize];
            if(RecorderSettings.audioFormat == 101)
                upsampleFir(zeroPadBytesToShorts(input), firShorts);
            else
                upsampleFir(bytesToShorts(input), firShorts);
            output = monoToStereo(shortsToBytes(firShorts));
            break;
        // Input bytes / 2 samples * 2 = input.length output samples; 101 has a byte a sample.
        case 22050:
            upsampledShorts = new short[RecorderSettings.audioFormat == 101 ? input.length*2 : input.length];
            if(RecorderSettings.audioFormat == 101)
                iirUpsample2(zeroPadBytesToShorts(input), upsampledShorts);
            else 
                iirUpsample2(bytesToShorts(input), upsampledShorts);
            output = monoToStereo(shortsToBytes(upsampledShorts));
            break;
        // iirDecimate8 reads 288 samples, which is 576 bytes, or 288 with format 101, and returns
        // 396, giving 1584 stereo bytes.
        case 32000:
            iirShorts = new short[outputFrameSize];
            if(RecorderSettings.audioFormat == 101)
                iirDecimate8(zeroPadBytesToShorts(input), iirShorts);
            else 
                iirDecimate8(bytesToShorts(input), iirShorts);
            output = monoToStereo(shortsToBytes(iirShorts));
            break;
        // No rate change is needed at 44100: 8-bit input is only widened, and 16-bit input goes
        // straight to monoToStereo.
        case 44100:
            if(RecorderSettings.audioFormat == 101)
                output = monoToStereo(shortsToBytes(zeroPadBytesToShorts(input)));
            else
                output = monoToStereo(input);
            break;
        default:
            output = input;
        }
        
        return output;
    }
}
