package org.xiph.libogg;

import com.github.axet.libogg.Jogg_page;

import java.util.Arrays;

/**
 * Stand-in for Xiph's vorbis-java (no registry serves it): an Ogg page whose header and body are
 * copied out of the libogg port's page.
 */
public class ogg_page {
	public byte[] header;
	public int header_len;
	public byte[] body;
	public int body_len;

	final Jogg_page page = new Jogg_page();

	void copy() {
		header = Arrays.copyOfRange(page.header_base, page.header, page.header + page.header_len);
		header_len = page.header_len;
		body = Arrays.copyOfRange(page.body_base, page.body, page.body + page.body_len);
		body_len = page.body_len;
	}
}
