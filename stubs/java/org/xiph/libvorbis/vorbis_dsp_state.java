package org.xiph.libvorbis;

import com.github.axet.libvorbis.Jvorbis_dsp_state;
import com.github.axet.libvorbis.Jvorbis_pcm;

import org.xiph.libogg.ogg_packet;

/**
 * Stand-in for Xiph's vorbis-java (no registry serves it): the encoder's state, handed to the
 * libvorbis port com.github.axet:jvorbis.
 */
public class vorbis_dsp_state {
	final Jvorbis_dsp_state dsp = new Jvorbis_dsp_state();

	/** index in the arrays of vorbis_analysis_buffer where the caller writes its samples */
	public int pcm_current;

	/** @return true when the encoder was set up (the port, like libvorbis, answers true on failure) */
	public boolean vorbis_analysis_init(vorbis_info vi) {
		return !dsp.vorbis_analysis_init(vi.info);
	}

	public int vorbis_analysis_headerout(vorbis_comment vc, ogg_packet op, ogg_packet op_comm, ogg_packet op_code) {
		return dsp.vorbis_analysis_headerout(vc.comment, op.packet, op_comm.packet, op_code.packet);
	}

	/**
	 * @return one array a channel with room for vals samples from pcm_current on
	 */
	public float[][] vorbis_analysis_buffer(int vals) {
		Jvorbis_pcm pcm = dsp.vorbis_analysis_buffer(vals);
		pcm_current = pcm.pcmret;
		return pcm.pcm;
	}

	public int vorbis_analysis_wrote(int vals) {
		return dsp.vorbis_analysis_wrote(vals);
	}

	/** @return true when a packet was taken */
	public boolean vorbis_bitrate_flushpacket(ogg_packet op) {
		return dsp.vorbis_bitrate_flushpacket(op.packet);
	}
}
