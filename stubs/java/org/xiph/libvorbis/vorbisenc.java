package org.xiph.libvorbis;

/**
 * Stand-in for Xiph's vorbis-java (no registry serves it): the encoder setup of the libvorbis
 * port com.github.axet:jvorbis.
 */
public class vorbisenc {

	/** @return true when the quality mode could be set up */
	public boolean vorbis_encode_init_vbr(vorbis_info vi, int channels, int rate, float quality) {
		return vi.info.vorbis_encode_init_vbr(channels, rate, quality) == 0;
	}
}
