/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry): children stacked
 * along one axis at their preferred length, stretched across it.
 */
package com.sun.lwuit.layouts;

public class BoxLayout extends Layout {
	public static final int X_AXIS = 1;
	public static final int Y_AXIS = 2;

	private final int axis;

	public BoxLayout(int axis) {
		this.axis = axis;
	}

	public int getAxis() {
		return axis;
	}
}
