/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry): the click of a
 * button, carrying the button.
 */
package com.sun.lwuit.events;

public class ActionEvent {
	private final Object source;

	public ActionEvent(Object source) {
		this.source = source;
	}

	public Object getSource() {
		return source;
	}
}
