package com.cyveria.recorder;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.util.Hashtable;

import javax.swing.JComponent;

/**
 * Shows the input level as a bar. limits holds lowLevel and highLevel (16-bit sample units),
 * horizontal, indicatorWidth and indicatorHeight; colors holds the background, then the bar's
 * colour below lowLevel, up to highLevel and above it.
 */
public class LevelIndicator extends JComponent {
	private static final double FULL_SCALE = 32767;

	private int lowLevel;
	private int highLevel;
	private boolean horizontal;
	private int indicatorWidth;
	private int indicatorHeight;
	private Color[] colors = new Color[4];
	private volatile double level = 0;

	public LevelIndicator(Hashtable limits, int[] colors) {
		lowLevel = Integer.parseInt((String) limits.get("lowLevel"));
		highLevel = Integer.parseInt((String) limits.get("highLevel"));
		horizontal = Boolean.valueOf((String) limits.get("horizontal")).booleanValue();
		indicatorWidth = Integer.parseInt((String) limits.get("indicatorWidth"));
		indicatorHeight = Integer.parseInt((String) limits.get("indicatorHeight"));
		for (int i = 0; i < 4; i++) {
			this.colors[i] = new Color(colors[i]);
		}
		setOpaque(true);
		updateSize();
	}

	/**
	 * @param level peak level from 0.0 to 1.0, as PeakMeter gives it
	 */
	public void setLevel(double level) {
		this.level = level;
		repaint();
	}

	/**
	 * Asks for the configured size; in the applet's BorderLayout the indicator fills the whole area.
	 */
	public void updateSize() {
		setPreferredSize(new Dimension(indicatorWidth, indicatorHeight));
		revalidate();
		repaint();
	}

	protected void paintComponent(Graphics g) {
		int width = getWidth();
		int height = getHeight();
		g.setColor(colors[0]);
		g.fillRect(0, 0, width, height);

		double sample = level * FULL_SCALE;
		g.setColor(sample > highLevel ? colors[3] : (sample > lowLevel ? colors[2] : colors[1]));
		if (horizontal) {
			g.fillRect(0, 0, (int) Math.round(level * width), height);
		} else {
			int barHeight = (int) Math.round(level * height);
			g.fillRect(0, height - barHeight, width, barHeight);
		}
	}
}
