package org.xiph.libogg;

import com.github.axet.libogg.Jogg_packet;

/**
 * Stand-in for Xiph's vorbis-java (no registry serves it): an Ogg packet, held by the libogg
 * port com.github.axet:jogg.
 */
public class ogg_packet {
	public final Jogg_packet packet = new Jogg_packet();
}
