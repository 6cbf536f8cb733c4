/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry): told when a button
 * is clicked.
 */
package com.sun.lwuit.events;

public interface ActionListener {
	void actionPerformed(ActionEvent evt);
}
