/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry): the look and feel
 * settings. The app draws no soft buttons of its own, so the setting is only kept.
 */
package com.sun.lwuit.plaf;

public class LookAndFeel {
	private boolean reverseSoftButtons;

	public void setReverseSoftButtons(boolean reverse) {
		reverseSoftButtons = reverse;
	}
}
