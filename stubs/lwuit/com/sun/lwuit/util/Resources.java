/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry), written from this
 * app's calls: the app's resource bundle. Its file is plain UTF-8 text, one entry a line:
 *
 *   image <name> <path of a picture in the jar>
 *   font <name> <face: system|monospace|proportional> <style: plain|bold|italic> <size: small|medium|large>
 *   theme <name> <type>.<property>=<value>
 *
 * Theme values: colours in hex, transparency 0-255, margin and padding as "top,bottom,left,right",
 * a font by the name of a font entry. Lines starting with # are comments.
 */
package com.sun.lwuit.util;

import com.sun.lwuit.Font;
import com.sun.lwuit.Image;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;
import java.util.Vector;

public class Resources {
	private final Hashtable images = new Hashtable();
	private final Hashtable fonts = new Hashtable();
	private final Hashtable themes = new Hashtable();
	private final Vector themeNames = new Vector();

	/**
	 * Parses a line-based UTF-8 text file, unlike LWUIT, whose Resources.open reads the binary
	 * format that its resource editor writes.
	 */
	public static Resources open(String path) throws IOException {
		InputStream in = Resources.class.getResourceAsStream(path);
		if (in == null)
			throw new IOException("no resource " + path);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			int b;
			while ((b = in.read()) != -1)
				out.write(b);
		} finally {
			in.close();
		}
		Resources resources = new Resources();
		String text = new String(out.toByteArray(), "UTF-8");
		int start = 0;
		while (start < text.length()) {
			int end = text.indexOf('\n', start);
			if (end < 0)
				end = text.length();
			resources.read(text.substring(start, end).trim());
			start = end + 1;
		}
		return resources;
	}

	private void read(String line) throws IOException {
		if (line.length() == 0 || line.startsWith("#"))
			return;
		String[] words = split(line, ' ', 3);
		if (words[0].equals("image")) {
			images.put(words[1], Image.createImage(words[2]));
		} else if (words[0].equals("font")) {
			String[] spec = split(words[2], ' ', 3);
			int face = spec[0].equals("monospace") ? javax.microedition.lcdui.Font.FACE_MONOSPACE
					: spec[0].equals("proportional") ? javax.microedition.lcdui.Font.FACE_PROPORTIONAL
					: javax.microedition.lcdui.Font.FACE_SYSTEM;
			int style = spec[1].equals("bold") ? javax.microedition.lcdui.Font.STYLE_BOLD
					: spec[1].equals("italic") ? javax.microedition.lcdui.Font.STYLE_ITALIC
					: javax.microedition.lcdui.Font.STYLE_PLAIN;
			int size = spec[2].equals("small") ? javax.microedition.lcdui.Font.SIZE_SMALL
					: spec[2].equals("large") ? javax.microedition.lcdui.Font.SIZE_LARGE
					: javax.microedition.lcdui.Font.SIZE_MEDIUM;
			// Only system fonts are built here, while an LWUIT resource file can also hold bitmap
			// fonts.
			fonts.put(words[1], Font.createSystemFont(face, style, size));
		} else if (words[0].equals("theme")) {
			Hashtable theme = (Hashtable) themes.get(words[1]);
			if (theme == null) {
				theme = new Hashtable();
				themes.put(words[1], theme);
				themeNames.addElement(words[1]);
			}
			int eq = words[2].indexOf('=');
			String key = words[2].substring(0, eq).trim();
			String value = words[2].substring(eq + 1).trim();
			String property = key.substring(key.indexOf('.') + 1);
			if (property.equals("font")) {
				theme.put(key, fonts.get(value));
			} else if (property.equals("margin") || property.equals("padding")) {
				String[] sides = split(value, ',', 4);
				int[] px = new int[4];
				for (int i = 0; i < 4; i++)
					px[i] = Integer.parseInt(sides[i].trim());
				theme.put(key, px);
			} else if (property.equals("transparency")) {
				theme.put(key, new Integer(Integer.parseInt(value)));
			} else {
				theme.put(key, new Integer(Integer.parseInt(value, 16)));
			}
		}
	}

	/** At most count words; the last one keeps the rest of the text. */
	private static String[] split(String text, char separator, int count) {
		String[] words = new String[count];
		int start = 0;
		for (int i = 0; i < count - 1; i++) {
			int end = text.indexOf(separator, start);
			if (end < 0)
				end = text.length();
			words[i] = text.substring(start, end);
			start = Math.min(text.length(), end + 1);
			while (start < text.length() && text.charAt(start) == ' ')
				start++;
		}
		words[count - 1] = text.substring(start);
		return words;
	}

	public Image getImage(String name) {
		return (Image) images.get(name);
	}

	public Font getFont(String name) {
		return (Font) fonts.get(name);
	}

	public Hashtable getTheme(String name) {
		return (Hashtable) themes.get(name);
	}

	public String[] getThemeResourceNames() {
		String[] names = new String[themeNames.size()];
		themeNames.copyInto(names);
		return names;
	}
}
