/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry): a width and a
 * height.
 */
package com.sun.lwuit.geom;

public class Dimension {
	private final int width;
	private final int height;

	public Dimension(int width, int height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return width;
	}

	public int getHeight() {
		return height;
	}
}
