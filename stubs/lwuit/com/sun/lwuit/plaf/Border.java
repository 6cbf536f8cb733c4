/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry): a line, a rounded
 * frame, or a border made of one line border per side.
 */
package com.sun.lwuit.plaf;

import javax.microedition.lcdui.Graphics;

public class Border {
	private int thickness = 1;
	private int color;
	private int arcWidth;
	private int arcHeight;
	private boolean round;
	/** top, bottom, left, right; null for a plain border */
	private Border[] sides;

	public static Border createLineBorder(int thickness, int rgb) {
		Border border = new Border();
		border.thickness = thickness;
		border.color = rgb;
		return border;
	}

	public static Border createRoundBorder(int arcWidth, int arcHeight, int rgb) {
		Border border = new Border();
		border.round = true;
		border.arcWidth = arcWidth;
		border.arcHeight = arcHeight;
		border.color = rgb;
		return border;
	}

	public static Border createCompoundBorder(Border top, Border bottom, Border left, Border right) {
		Border border = new Border();
		border.sides = new Border[] { top, bottom, left, right };
		return border;
	}

	/** Draws the border inside the rectangle. */
	public void paint(Graphics g, int x, int y, int width, int height) {
		if (sides != null) {
			if (sides[0] != null)
				sides[0].fill(g, x, y, width, sides[0].thickness);
			if (sides[1] != null)
				sides[1].fill(g, x, y + height - sides[1].thickness, width, sides[1].thickness);
			if (sides[2] != null)
				sides[2].fill(g, x, y, sides[2].thickness, height);
			if (sides[3] != null)
				sides[3].fill(g, x + width - sides[3].thickness, y, sides[3].thickness, height);
			return;
		}
		g.setColor(color);
		if (round) {
			g.drawRoundRect(x, y, width - 1, height - 1, arcWidth, arcHeight);
			return;
		}
		for (int i = 0; i < thickness; i++) {
			g.drawRect(x + i, y + i, width - 1 - 2 * i, height - 1 - 2 * i);
		}
	}

	private void fill(Graphics g, int x, int y, int width, int height) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}
}
