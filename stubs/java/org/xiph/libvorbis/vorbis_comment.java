package org.xiph.libvorbis;

import com.github.axet.libvorbis.Jvorbis_comment;

/**
 * Stand-in for Xiph's vorbis-java (no registry serves it): the comment header, held by the
 * libvorbis port com.github.axet:jvorbis.
 */
public class vorbis_comment {
	final Jvorbis_comment comment = new Jvorbis_comment();

	public vorbis_comment() {
		comment.vorbis_comment_init();
	}

	public void vorbis_comment_add_tag(String tag, String contents) {
		comment.vorbis_comment_add_tag(tag, contents);
	}
}
