/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry): told when a
 * component gains or loses the focus.
 */
package com.sun.lwuit.events;

import com.sun.lwuit.Component;

public interface FocusListener {
	void focusGained(Component cmp);

	void focusLost(Component cmp);
}
