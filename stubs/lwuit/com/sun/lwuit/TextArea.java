/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry), written from this
 * app's calls: text wrapped over lines, edited through the phone's own editor when tapped, with a
 * hint shown while it is empty.
 */
package com.sun.lwuit;

import com.sun.lwuit.plaf.Style;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Holds the text, input constraint, size limit and hint for a tap that opens Display's editor when
 * editable; reports a preferred size of one line, ten widest characters wide; paints the hint
 * while the text is empty, and otherwise draws the text, as stars under PASSWORD, broken at
 * newlines and where it overflows the width, after the last space unless space wrapping is off.
 */
public class TextArea extends Component {
	public static final int ANY = javax.microedition.lcdui.TextField.ANY;
	public static final int EMAILADDR = javax.microedition.lcdui.TextField.EMAILADDR;
	public static final int NUMERIC = javax.microedition.lcdui.TextField.NUMERIC;
	public static final int PHONENUMBER = javax.microedition.lcdui.TextField.PHONENUMBER;
	public static final int PASSWORD = javax.microedition.lcdui.TextField.PASSWORD;

	private static char widestChar = 'W';
	private static final int COLUMNS = 10;

	private String text = "";
	private int constraint = ANY;
	private int maxSize = 124;
	private boolean editable = true;
	private boolean wrapBySpace = true;
	private Label hintLabel;

	String uiid() {
		return "TextArea";
	}

	/** The character the default width is measured by. */
	public static void setWidestChar(char ch) {
		widestChar = ch;
	}

	/** Never null: "" when empty. */
	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text == null ? "" : text;
	}

	public void setConstraint(int constraint) {
		this.constraint = constraint;
	}

	int getConstraint() {
		return constraint;
	}

	public void setEditable(boolean editable) {
		this.editable = editable;
	}

	public void setMaxSize(int maxSize) {
		this.maxSize = maxSize;
	}

	int getMaxSize() {
		return maxSize;
	}

	public void setHint(String hint) {
		getHintLabel().setText(hint);
	}

	public Label getHintLabel() {
		if (hintLabel == null)
			hintLabel = new Label();
		return hintLabel;
	}

	/** false wraps between any two characters, as Chinese text needs. */
	public void setWrapBySpace(boolean wrapBySpace) {
		this.wrapBySpace = wrapBySpace;
	}

	/** A click edits the text in the phone's editor. */
	protected void onClick() {
		if (editable)
			Display.getInstance().edit(this);
	}

	int[] calcPreferredSize() {
		Style s = getStyle();
		return new int[] { COLUMNS * s.getFont().charWidth(widestChar) + s.getPadding(LEFT) + s.getPadding(RIGHT),
				s.getFont().getHeight() + s.getPadding(TOP) + s.getPadding(BOTTOM) };
	}

	void paintContent(Graphics g, Style s) {
		int left = s.getPadding(LEFT);
		int top = s.getPadding(TOP);
		if (text.length() == 0) {
			if (hintLabel != null && hintLabel.getText().length() > 0) {
				Style hs = hintLabel.getStyle();
				int hx = left + hs.getMargin(LEFT);
				hintLabel.width = width - hx - s.getPadding(RIGHT);
				hintLabel.height = height - top - s.getPadding(BOTTOM);
				g.translate(hx, top);
				hintLabel.paint(g);
				g.translate(-hx, -top);
			}
			return;
		}
		Font font = s.getFont();
		String shown = text;
		if ((constraint & PASSWORD) != 0) {
			StringBuffer stars = new StringBuffer();
			for (int i = 0; i < text.length(); i++)
				stars.append('*');
			shown = stars.toString();
		}
		Vector lines = wrap(shown, font, width - left - s.getPadding(RIGHT));
		g.setFont(font.font);
		g.setColor(s.getFgColor());
		for (int i = 0; i < lines.size(); i++) {
			g.drawString((String) lines.elementAt(i), left, top + i * font.getHeight(), Graphics.TOP | Graphics.LEFT);
		}
	}

	private Vector wrap(String shown, Font font, int lineWidth) {
		Vector lines = new Vector();
		int start = 0;
		int lastSpace = -1;
		for (int i = 0; i < shown.length(); i++) {
			char ch = shown.charAt(i);
			if (ch == '\n') {
				lines.addElement(shown.substring(start, i));
				start = i + 1;
				lastSpace = -1;
				continue;
			}
			if (ch == ' ')
				lastSpace = i;
			if (i > start && font.stringWidth(shown.substring(start, i + 1)) > lineWidth) {
				int end = (wrapBySpace && lastSpace > start) ? lastSpace + 1 : i;
				lines.addElement(shown.substring(start, end).trim());
				start = end;
				lastSpace = -1;
			}
		}
		lines.addElement(shown.substring(start));
		return lines;
	}
}
