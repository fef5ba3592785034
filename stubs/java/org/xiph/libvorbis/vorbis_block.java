package org.xiph.libvorbis;

import com.github.axet.libogg.Jogg_packet;
import com.github.axet.libvorbis.Jvorbis_block;

import org.xiph.libogg.ogg_packet;

/**
 * Stand-in for Xiph's vorbis-java (no registry serves it): one block of the encoder, handed to the
 * libvorbis port com.github.axet:jvorbis.
 */
public class vorbis_block {
	private final Jvorbis_block block = new Jvorbis_block();

	public vorbis_block(vorbis_dsp_state v) {
		v.dsp.vorbis_block_init(block);
	}

	/** @return true when a block was ready for analysis */
	public boolean vorbis_analysis_blockout(vorbis_dsp_state v) {
		return v.dsp.vorbis_analysis_blockout(block);
	}

	/** @param op null where the packets are taken by vorbis_bitrate_flushpacket */
	public int vorbis_analysis(ogg_packet op) {
		return block.vorbis_analysis(op == null ? (Jogg_packet) null : op.packet);
	}

	public int vorbis_bitrate_addblock() {
		return block.vorbis_bitrate_addblock();
	}
}
