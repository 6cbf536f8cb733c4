/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry): how a component in
 * one state is drawn: colours, background, border, font, alignment, margins and padding. Sides are
 * indexed as Component.TOP, LEFT, BOTTOM and RIGHT.
 */
package com.sun.lwuit.plaf;

import com.sun.lwuit.Font;
import com.sun.lwuit.Image;

public class Style {
	private int fgColor;
	private int bgColor = 0xffffff;
	private int bgTransparency;
	private Image bgImage;
	private Border border;
	private Font font;
	private int alignment = 1;
	private final int[] margin = new int[4];
	private final int[] padding = new int[4];

	public void setBgImage(Image bgImage) {
		this.bgImage = bgImage;
	}

	public Image getBgImage() {
		return bgImage;
	}

	public void setBgColor(int bgColor) {
		this.bgColor = bgColor;
	}

	public int getBgColor() {
		return bgColor;
	}

	public void setFgColor(int fgColor) {
		this.fgColor = fgColor;
	}

	public int getFgColor() {
		return fgColor;
	}

	/** 0 is fully transparent, 255 opaque; it applies to the background colour. */
	public void setBgTransparency(int bgTransparency) {
		// Masked to 8 bits in this stub, so 256 becomes 0; LWUIT throws IllegalArgumentException
		// outside 0 to 255.
		this.bgTransparency = bgTransparency & 0xff;
	}

	public int getBgTransparency() {
		return bgTransparency;
	}

	public void setBorder(Border border) {
		this.border = border;
	}

	public Border getBorder() {
		return border;
	}

	public void setFont(Font font) {
		this.font = font;
	}

	public Font getFont() {
		return font;
	}

	public void setAlignment(int alignment) {
		this.alignment = alignment;
	}

	public int getAlignment() {
		return alignment;
	}

	public void setMargin(int side, int px) {
		margin[side] = px;
	}

	public void setMargin(int top, int bottom, int left, int right) {
		set(margin, top, bottom, left, right);
	}

	public int getMargin(int side) {
		return margin[side];
	}

	public void setPadding(int side, int px) {
		padding[side] = px;
	}

	public void setPadding(int top, int bottom, int left, int right) {
		set(padding, top, bottom, left, right);
	}

	public int getPadding(int side) {
		return padding[side];
	}

	private static void set(int[] sides, int top, int bottom, int left, int right) {
		sides[0] = top;
		sides[1] = left;
		sides[2] = bottom;
		sides[3] = right;
	}
}
