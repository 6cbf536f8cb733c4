/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry): a font of the
 * phone, measured and drawn through MIDP's own.
 */
package com.sun.lwuit;

public class Font {
	public static final int FACE_SYSTEM = javax.microedition.lcdui.Font.FACE_SYSTEM;
	public static final int STYLE_BOLD = javax.microedition.lcdui.Font.STYLE_BOLD;
	public static final int SIZE_SMALL = javax.microedition.lcdui.Font.SIZE_SMALL;
	public static final int SIZE_MEDIUM = javax.microedition.lcdui.Font.SIZE_MEDIUM;

	final javax.microedition.lcdui.Font font;

	private Font(javax.microedition.lcdui.Font font) {
		this.font = font;
	}

	public static Font createSystemFont(int face, int style, int size) {
		return new Font(javax.microedition.lcdui.Font.getFont(face, style, size));
	}

	public int getHeight() {
		return font.getHeight();
	}

	public int stringWidth(String str) {
		return font.stringWidth(str);
	}

	int charWidth(char ch) {
		return font.charWidth(ch);
	}
}
