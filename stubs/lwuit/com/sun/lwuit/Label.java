/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry), written from this
 * app's calls: text and an icon, placed by the style's alignment, text cut with "…" when it does
 * not fit.
 */
package com.sun.lwuit;

import com.sun.lwuit.plaf.Style;

import javax.microedition.lcdui.Graphics;

public class Label extends Component {
	private String text = "";
	private Image icon;
	private int gap = 2;
	private int textPosition = RIGHT;
	private boolean endsWith3Points = true;

	public Label() {
	}

	public Label(String text) {
		this.text = text == null ? "" : text;
	}

	public Label(Image icon) {
		this.icon = icon;
	}

	String uiid() {
		return "Label";
	}

	public String getText() {
		return text;
	}

	/** The new text shows at once, also when set from another thread. */
	public void setText(String text) {
		this.text = text == null ? "" : text;
		repaint();
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public int getGap() {
		return gap;
	}

	public void setGap(int gap) {
		this.gap = gap;
	}

	/** Where the text stands beside the icon: LEFT or RIGHT of it. */
	public void setTextPosition(int textPosition) {
		this.textPosition = textPosition;
	}

	/** Labels do not scroll their text. */
	public void setTickerEnabled(boolean tickerEnabled) {
	}

	public void setEndsWith3Points(boolean endsWith3Points) {
		this.endsWith3Points = endsWith3Points;
	}

	/** the icon drawn now */
	Image paintIcon() {
		return icon;
	}

	int[] calcPreferredSize() {
		Style s = getStyle();
		int w = s.getFont().stringWidth(text);
		int h = text.length() > 0 ? s.getFont().getHeight() : 0;
		if (icon != null) {
			w += icon.getWidth() + (text.length() > 0 ? gap : 0);
			h = Math.max(h, icon.getHeight());
		}
		return new int[] { w + s.getPadding(LEFT) + s.getPadding(RIGHT), h + s.getPadding(TOP) + s.getPadding(BOTTOM) };
	}

	void paintContent(Graphics g, Style s) {
		Font font = s.getFont();
		Image image = paintIcon();
		int left = s.getPadding(LEFT);
		int top = s.getPadding(TOP);
		int w = width - left - s.getPadding(RIGHT);
		int h = height - top - s.getPadding(BOTTOM);
		int iconW = image == null ? 0 : image.getWidth();
		int gapW = (image != null && text.length() > 0) ? gap : 0;
		String shown = text;
		if (endsWith3Points && font.stringWidth(text) > w - iconW - gapW)
			shown = cut(text, font, w - iconW - gapW);
		int textW = font.stringWidth(shown);
		int total = iconW + gapW + textW;
		int x = left;
		if (s.getAlignment() == CENTER)
			x += (w - total) / 2;
		else if (s.getAlignment() == RIGHT)
			x += w - total;
		int textX = textPosition == LEFT ? x : x + iconW + gapW;
		int iconX = textPosition == LEFT ? x + textW + gapW : x;
		if (image != null)
			g.drawImage(image.image, iconX, top + (h - image.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		if (shown.length() > 0) {
			g.setFont(font.font);
			g.setColor(s.getFgColor());
			g.drawString(shown, textX, top + (h - font.getHeight()) / 2, Graphics.TOP | Graphics.LEFT);
		}
	}

	/** The longest start of the text that fits the width with "…" after it. */
	static String cut(String text, Font font, int width) {
		// One ellipsis character here; LWUIT ends cut text with three full stops.
		String points = "\u2026";
		int end = text.length();
		while (end > 0 && font.stringWidth(text.substring(0, end) + points) > width) {
			end--;
		}
		return text.substring(0, end) + points;
	}
}
