/*
 * Records with Speex at 8000 and 16000 Hz and with Vorbis at 44100 Hz, then checks the Ogg file
 * the applet leaves. packets rebuilds the packets from the pages, speexSeconds decodes them with
 * JSpeex and vorbisSeconds decodes through the sound system, so each recording's length is
 * measured from its samples. recordDecodeAndPlay also checks the granule of the second page and
 * the end-of-stream flag of the last page, then plays with a pause.
 */
package com.cyveria.audioapplet;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.cyveria.audioapplet.audio.WavStreamer;
import com.cyveria.recorder.RecorderSettings;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;

import org.junit.Test;
import org.xiph.speex.SpeexDecoder;

public class OggTest extends PageTest {

	/** the packets of an Ogg file, in order */
	static List<byte[]> packets(File file) throws Exception {
		List<byte[]> packets = new ArrayList<byte[]>();
		ByteArrayOutputStream packet = new ByteArrayOutputStream();
		DataInputStream in = new DataInputStream(new FileInputStream(file));
		byte[] header = new byte[27];
		// A page header is 27 bytes, its last byte the count of lacing values; a lacing value of
		// 255 continues the packet into the next segment, even across pages, and a smaller one
		// ends it. The loop ends when fewer than 27 bytes are read.
		while (in.read(header) == 27) {
			byte[] lacing = new byte[header[26] & 0xFF];
			in.readFully(lacing);
			for (byte length : lacing) {
				byte[] segment = new byte[length & 0xFF];
				in.readFully(segment);
				packet.write(segment);
				if (segment.length < 255) {
					packets.add(packet.toByteArray());
					packet.reset();
				}
			}
		}
		in.close();
		return packets;
	}

	static double speexSeconds(File file, int rate) throws Exception {
		List<byte[]> packets = packets(file);
		assertEquals("Speex   ", new String(packets.get(0), 0, 8, "ISO-8859-1"));
		SpeexDecoder decoder = new SpeexDecoder();
		// Mode 0 decodes narrowband at 8000 Hz and mode 1 wideband; packets 0 and 1 are the header
		// and the comment, so decoding starts at 2.
		decoder.init(rate == 8000 ? 0 : 1, rate, 1, false);
		long samples = 0;
		for (byte[] packet : packets.subList(2, packets.size())) {
			decoder.processData(packet, 0, packet.length);
			decoder.processData(false);
			samples += decoder.getProcessedData(new byte[4096], 0) / 2;
		}
		return (double) samples / rate;
	}

	static double vorbisSeconds(File file) throws Exception {
		AudioFormat pcm = new AudioFormat(AudioFormat.Encoding.PCM_SIGNED, 44100, 16, 2, 4, 44100, false);
		AudioInputStream in = AudioSystem.getAudioInputStream(pcm, AudioSystem.getAudioInputStream(file));
		long bytes = 0;
		int read;
		while ((read = in.read(new byte[4096])) != -1) {
			bytes += read;
		}
		in.close();
		// Four bytes a frame of 16-bit stereo: 529200 bytes give 3.0 s.
		return bytes / 4 / 44100.0;
	}

	/** records 3 s with a pause, checks the decoded length, then plays with a pause to the end */
	void recordDecodeAndPlay(int format, int rate) throws Exception {
		start("audioFormat=" + format, "samplingFrequency=" + rate);
		record(3, true);
		File file = new File(RecorderSettings.tempPath);
		double seconds = format == 9 ? speexSeconds(file, rate) : vorbisSeconds(file);
		assertTrue(format + "/" + rate + ": " + seconds + " s", seconds > 2.2 && seconds < 3.8);
		byte[] data = Files.readAllBytes(file.toPath());
		// the header packets end their pages: the second page, after the first header, has granule 0
		int second = new String(data, "ISO-8859-1").indexOf("OggS", 4);
		assertEquals("granule of the second page", 0, WavStreamer.bytesToInt(data, second + 6));
		// Byte 5 of a page header holds its flags; bit 4 marks the end of the stream.
		assertEquals("the last page ends the stream", 4, data[new String(data, "ISO-8859-1").lastIndexOf("OggS") + 5] & 4);

		double left = playWithPause(3);
		assertTrue(left + " s", left > 1);
	}

	@Test
	public void speexAt8000() throws Exception {
		recordDecodeAndPlay(9, 8000);
	}

	@Test
	public void speexAt16000() throws Exception {
		recordDecodeAndPlay(9, 16000);
	}

	@Test
	public void vorbis() throws Exception {
		recordDecodeAndPlay(10, 44100);
	}
}
