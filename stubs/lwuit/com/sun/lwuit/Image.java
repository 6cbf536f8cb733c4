/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry): a picture, on
 * MIDP's own images.
 */
package com.sun.lwuit;

import java.io.IOException;

public class Image {
	final javax.microedition.lcdui.Image image;
	/** the last copy drawn at another size, kept because backgrounds are drawn scaled */
	private Image lastScaled;

	private Image(javax.microedition.lcdui.Image image) {
		this.image = image;
	}

	/** A picture from the application's jar. */
	public static Image createImage(String path) throws IOException {
		return new Image(javax.microedition.lcdui.Image.createImage(path));
	}

	/** A PNG or JPEG picture; bad data throws IllegalArgumentException. */
	public static Image createImage(byte[] data, int offset, int length) {
		return new Image(javax.microedition.lcdui.Image.createImage(data, offset, length));
	}

	public int getWidth() {
		return image.getWidth();
	}

	public int getHeight() {
		return image.getHeight();
	}

	public Image scaled(int width, int height) {
		if (width == getWidth() && height == getHeight())
			return this;
		Image last = lastScaled;
		if (last != null && last.getWidth() == width && last.getHeight() == height)
			return last;
		int[] source = pixels();
		int[] target = new int[width * height];
		for (int y = 0; y < height; y++) {
			int row = (y * getHeight() / height) * getWidth();
			for (int x = 0; x < width; x++) {
				target[y * width + x] = source[row + x * getWidth() / width];
			}
		}
		lastScaled = new Image(javax.microedition.lcdui.Image.createRGBImage(target, width, height, true));
		return lastScaled;
	}

	/** A copy whose visible pixels take the given alpha; (byte)255 is opaque. */
	public Image modifyAlpha(byte alpha) {
		int[] rgb = pixels();
		int a = (alpha & 0xff) << 24;
		for (int i = 0; i < rgb.length; i++) {
			if ((rgb[i] & 0xff000000) != 0)
				rgb[i] = (rgb[i] & 0xffffff) | a;
		}
		return new Image(javax.microedition.lcdui.Image.createRGBImage(rgb, getWidth(), getHeight(), true));
	}

	private int[] pixels() {
		int[] rgb = new int[getWidth() * getHeight()];
		image.getRGB(rgb, 0, getWidth(), 0, 0, getWidth(), getHeight());
		return rgb;
	}
}
