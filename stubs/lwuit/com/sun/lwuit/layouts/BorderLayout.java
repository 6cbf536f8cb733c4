/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry): WEST and EAST at
 * their preferred width, CENTER taking the rest, each as high as the container.
 */
package com.sun.lwuit.layouts;

public class BorderLayout extends Layout {
	public static final String CENTER = "Center";
	public static final String WEST = "West";
	public static final String EAST = "East";
}
