/*
 * Compresses 16-bit PCM chunks into Speex packets inside an Ogg stream at the temporary path,
 * which is the file the playback task plays. The constructor picks the mode and builds the
 * encoder. openFile must create the writer before any call to encodeChunk, and closeFile ends the
 * stream. Write errors are printed and not rethrown.
 */
package com.cyveria.audioapplet.encoding;

import com.cyveria.recorder.RecorderSettings;

import java.io.File;
import java.io.IOException;

import org.xiph.speex.AudioFileWriter;
import org.xiph.speex.OggSpeexWriter;
import org.xiph.speex.SpeexEncoder;

/**
 * Encodes raw PCM chunks with Speex and writes them as an Ogg/Speex stream
 * to the temporary file.
 */
public class SpeexFileEncoder
{
  public static final String ENCODER_TAG = "Java Speex Command Line Encoder v0.9.7 ($Revision: 1.5 $)";
	private AudioFileWriter fileWriter;
	private int mode;
	private int sampleRate;
	private int channels;
	private boolean vbr;
	private int quality = 10;
	private int framesPerPacket = 2;
	private SpeexEncoder encoder;

	/**
	 * @param sampleRate sample rate in Hz, selects the Speex mode
	 * @param quality encoding quality
	 * @param channels number of channels
	 * @param vbr passed to the Ogg writer
	 */
	public SpeexFileEncoder(int sampleRate, int quality, int channels, boolean vbr) {
    // selectMode also stores the mode in the field. createEncoder reads mode, quality, sampleRate
    // and channels, so it has to run after all of them are assigned.
    mode = selectMode(sampleRate);
    System.out.println("Mode " + mode);
    
    this.sampleRate = sampleRate;
    this.channels = channels;
    this.vbr = vbr;
    this.quality = quality;
    
    encoder = createEncoder();
  }
	
	public int selectMode(int sampleRate){
	  // Only 8000 Hz gives mode 0. 16000 and every other rate, such as 44100, give mode 1.
	  switch (sampleRate){
	    case 8000: mode = 0; break;
	    case 16000: mode = 1; break;
	    default: mode = 1; break;
	  }
	  return mode;
	}
  
  public void openFile(){
    try {
      File tempFile = new File(RecorderSettings.tempPath);
      
      fileWriter = new OggSpeexWriter(mode, sampleRate, channels, framesPerPacket, vbr);
      fileWriter.open(tempFile);
      fileWriter.writeHeader("Encoded with: " + ENCODER_TAG);
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  public void encodeChunk(byte[] data){
    // Bytes in one frame, at two bytes per sample for each channel. The chunk holds
    // framesPerPacket frames back to back, read at offsets 0 and chunkSize.
    int chunkSize = 2 * channels * encoder.getFrameSize();
    
    try {
      // encode the chunk of audio
      for (int j = 0; j < framesPerPacket; j++){
        encoder.processData(data, j * chunkSize, chunkSize);
      }
      
      // The encoded bytes overwrite the start of the input array, and that array is then handed to
      // the writer. A result of zero bytes writes no packet.
      int encodedSize = encoder.getProcessedData(data, 0);
      
      if (encodedSize > 0){
        fileWriter.writePacket(data, 0, encodedSize);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
  
  private SpeexEncoder createEncoder() {
    SpeexEncoder encoder = new SpeexEncoder();
  	encoder.init(mode, quality, sampleRate, channels);
  	// After the requested bitrate is set, the bitrate the encoder actually reports is stored back
  	// in the settings.
  	encoder.getEncoder().setBitRate(RecorderSettings.bitrate);
		System.out.println("quality " + encoder.getEncoder().getVbrQuality());
		System.out.println("bitrate " + encoder.getEncoder().getBitRate());
		RecorderSettings.bitrate = encoder.getEncoder().getBitRate();
		
		encoder.getEncoder().setVad(false);
		encoder.getEncoder().setVbr(false);
		encoder.getEncoder().setDtx(false);
		
		return encoder;
	}
  
  public void closeFile() {
    try {
      fileWriter.close();
      fileWriter = null;
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
  
  public int getPacketSize(){
    return 2 * channels * encoder.getFrameSize() * framesPerPacket;
  }
  
  public int getChunkSize(){
    // This gives 640 bytes in mode 0 and 1280 bytes in mode 1.
    return (int)(640.0 * Math.pow(2.0, mode));
  }
	
}
