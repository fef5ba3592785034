package org.xiph.libvorbis;

import com.github.axet.libvorbis.Jvorbis_info;

/**
 * Stand-in for Xiph's vorbis-java (no registry serves it): the stream's setup, held by the
 * libvorbis 1.3.6 port com.github.axet:jvorbis.
 */
public class vorbis_info {
	final Jvorbis_info info = new Jvorbis_info();

	public vorbis_info() {
		info.vorbis_info_init();
	}
}
