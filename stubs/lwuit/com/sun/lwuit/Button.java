/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry), written from this
 * app's calls: a label that is drawn pressed while held and tells its ActionListeners when it is
 * clicked.
 */
package com.sun.lwuit;

import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.plaf.Style;
import com.sun.lwuit.plaf.UIManager;

import java.util.Vector;

public class Button extends Label {
	private Vector listeners;
	private Image pressedIcon;
	private Style pressedStyle;
	boolean pressed;

	String uiid() {
		return "Button";
	}

	public void addActionListener(ActionListener l) {
		if (listeners == null)
			listeners = new Vector();
		listeners.addElement(l);
	}

	public void removeActionListener(ActionListener l) {
		if (listeners != null)
			listeners.removeElement(l);
	}

	/** The live list of listeners, or null while none was added. */
	public Vector getListenerVector() {
		return listeners;
	}

	public void setPressedIcon(Image pressedIcon) {
		this.pressedIcon = pressedIcon;
	}

	public Style getPressedStyle() {
		if (pressedStyle == null)
			pressedStyle = UIManager.getInstance().getComponentStyle(uiid());
		return pressedStyle;
	}

	Style paintStyle() {
		return (pressed && isEnabled()) ? getPressedStyle() : super.paintStyle();
	}

	Image paintIcon() {
		return (pressed && pressedIcon != null) ? pressedIcon : getIcon();
	}

	/** Tells every listener of the click, in the order they were added. */
	void fireClicked() {
		if (listeners == null)
			return;
		Object[] all;
		synchronized (listeners) {
			all = new Object[listeners.size()];
			listeners.copyInto(all);
		}
		ActionEvent evt = new ActionEvent(this);
		for (int i = 0; i < all.length; i++) {
			((ActionListener) all[i]).actionPerformed(evt);
		}
	}
}
