package org.xiph.libogg;

import com.github.axet.libogg.Jogg_stream_state;

/**
 * Stand-in for Xiph's vorbis-java (no registry serves it): an Ogg stream, handed to the libogg
 * port com.github.axet:jogg.
 */
public class ogg_stream_state {
	private final Jogg_stream_state stream = new Jogg_stream_state();

	public ogg_stream_state(int serialno) {
		stream.ogg_stream_init(serialno);
	}

	public int ogg_stream_packetin(ogg_packet op) {
		return stream.ogg_stream_packetin(op.packet);
	}

	/** @return true when a page was made of all queued packets */
	public boolean ogg_stream_flush(ogg_page og) {
		return take(og, stream.ogg_stream_flush(og.page));
	}

	/** @return true when a full page was ready */
	public boolean ogg_stream_pageout(ogg_page og) {
		return take(og, stream.ogg_stream_pageout(og.page));
	}

	private static boolean take(ogg_page og, int result) {
		if (result == 0) {
			return false;
		}
		og.copy();
		return true;
	}
}
