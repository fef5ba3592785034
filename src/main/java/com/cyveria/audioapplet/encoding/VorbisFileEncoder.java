/*
 * Encodes 16-bit mono PCM into a stereo 44100 Hz Ogg Vorbis file at the temporary path. begin sets
 * up the analysis state, the block, the Ogg stream and the output file, then writes the header
 * pages. encodePcm turns each buffer into blocks, packets and pages, which go straight to the
 * file. close signals the end of the stream and writes whatever is left. The calls must come in
 * that order, because encodePcm and close use the state and the stream that begin creates.
 */
package com.cyveria.audioapplet.encoding;

import com.cyveria.recorder.RecorderSettings;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Random;

import org.xiph.libogg.ogg_packet;
import org.xiph.libogg.ogg_page;
import org.xiph.libogg.ogg_stream_state;
import org.xiph.libvorbis.vorbis_block;
import org.xiph.libvorbis.vorbis_comment;
import org.xiph.libvorbis.vorbis_dsp_state;
import org.xiph.libvorbis.vorbis_info;
import org.xiph.libvorbis.vorbisenc;

public class VorbisFileEncoder {
  private vorbisenc encoder;
  private ogg_packet packet;
  private vorbis_info info;
  private vorbis_comment comment;
  private vorbis_dsp_state dspState;
  private vorbis_block block;
  private ogg_stream_state streamState;
  private ogg_page page;
  private FileOutputStream output;
  public static int BLOCK_SIZE = 4096;
  private byte[] buffer = new byte[4 * BLOCK_SIZE + 44];
  private int sampleCount = 0;
  private int packetCount = 0;
  private float quality = 1;
  
  /**
   * The constructor only stores the quality and creates the info and encoder objects; no file is
   * opened until begin.
   */
  public VorbisFileEncoder(float quality) {
    output = null;
    
    this.quality = quality;
    
    System.out.println("before info " + System.currentTimeMillis());
    info = new vorbis_info();
    System.out.println("after info " + System.currentTimeMillis());
    encoder = new vorbisenc();
  }
  
  public void begin(){
    System.out.println("quality to set " + quality);
    // Channel count and rate are fixed at 2 and 44100 whatever the input is. If this call fails,
    // the method returns before any stream state or file is created.
    if (!encoder.vorbis_encode_init_vbr(info, 2, 44100, quality)) {
      System.out.println("Failed to Initialize vorbisenc");
      return;
    }
    comment = new vorbis_comment();
    comment.vorbis_comment_add_tag("ENCODER", "Java Vorbis Encoder");
    dspState = new vorbis_dsp_state();
    if (!dspState.vorbis_analysis_init(info)) {
      System.out.println("Failed to Initialize vorbis_dsp_state");
      return;
    }
    block = new vorbis_block(dspState);
    
    Random r = new Random();
    // The Ogg serial number is picked at random from 0 to 255.
    streamState = new ogg_stream_state(r.nextInt(256));
    
    System.out.print("Writing header.");
    ogg_packet headerPacket1 = new ogg_packet();
    ogg_packet headerPacket2 = new ogg_packet();
    ogg_packet headerPacket3 = new ogg_packet();
    dspState.vorbis_analysis_headerout(comment, headerPacket1, headerPacket2, headerPacket3);
    
    // All three header packets are queued, then flushed onto pages of their own ahead of any
    // audio page: the first page holds the first packet alone.
    streamState.ogg_stream_packetin(headerPacket1);
    streamState.ogg_stream_packetin(headerPacket2);
    streamState.ogg_stream_packetin(headerPacket3);
    
    page = new ogg_page();
    packet = new ogg_packet();
    File tempFile = new File(RecorderSettings.tempPath);
    
    try {
      // Opening the stream creates the file, or truncates it if it already exists.
      output = new FileOutputStream(tempFile);
      
      while (streamState.ogg_stream_flush(page)) {
        // write the header page
        output.write(page.header, 0, page.header_len);
        output.write(page.body, 0, page.body_len);
      }
    } catch (IOException ioex) {
      ioex.printStackTrace();
    }
  }
  
  public void encodePcm(byte[] data){
    // Room is requested for data.length samples per channel, which is twice the data.length / 2
    // samples actually filled.
    float[][] buffer = dspState.vorbis_analysis_buffer(data.length);
    // 16-bit little-endian mono samples, copied to both channels
    int i = 0;
    for (i = 0; i < data.length / 2; i++) {
      // The high byte keeps its sign and the low byte is masked to 0..255. Bytes 0x00, 0x80 give
      // -32768 and so -1.0, while bytes 0xFF, 0x7F give 32767, just under 1.0.
      buffer[0][dspState.pcm_current + i] = ((data[i * 2 + 1] << 8) | (0x00ff & data[i * 2])) / 32768.f;
      buffer[1][dspState.pcm_current + i] = ((data[i * 2 + 1] << 8) | (0x00ff & data[i * 2])) / 32768.f;
    }
    // i ends as the count of samples written per channel. A count of zero, which comes from an
    // empty array, tells the analysis that the input has ended.
    dspState.vorbis_analysis_wrote(i);
    
    while (block.vorbis_analysis_blockout(dspState)) {
      block.vorbis_analysis(null);

      block.vorbis_bitrate_addblock();
      
      while (dspState.vorbis_bitrate_flushpacket(packet)) {
        streamState.ogg_stream_packetin(packet);
        // A page comes out only once enough packets have been queued to fill one. Until then the
        // packets stay in the stream state and the inner loop exits.
        if (!streamState.ogg_stream_pageout(page)) {
          break;
        }
        
        // add the ogg page to the outputstream
        try {
          output.write(page.header, 0, page.header_len);
          output.write(page.body, 0, page.body_len);
        } catch (IOException e) {
          e.printStackTrace();
        }
      }
    }
  }
  
  public void close(){
    System.out.println("Closing streams");
    try {
      // No samples mark the end of the stream: the last blocks are encoded, and the pages still
      // held in the stream state are written.
      encodePcm(new byte[0]);
      while (streamState.ogg_stream_flush(page)) {
        output.write(page.header, 0, page.header_len);
        output.write(page.body, 0, page.body_len);
      }
      output.flush();
      output.close();
      output = null;
    } catch (IOException e) {
      e.printStackTrace();
    }
  }
}
