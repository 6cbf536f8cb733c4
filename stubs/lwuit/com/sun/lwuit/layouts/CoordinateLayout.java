/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry): each child at its
 * own x and y with its preferred size. The positions are given in a width x height design space
 * and scaled to the container's real size where the two differ.
 */
package com.sun.lwuit.layouts;

public class CoordinateLayout extends Layout {
	private final int width;
	private final int height;

	public CoordinateLayout(int width, int height) {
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
