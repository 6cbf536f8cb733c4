/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry), written from this
 * app's calls: the base of everything on a form. It keeps its position in the parent, its
 * preferred and laid-out size, its styles, and draws itself on MIDP's Graphics.
 */
package com.sun.lwuit;

import com.sun.lwuit.events.FocusListener;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;
import com.sun.lwuit.plaf.UIManager;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Component {
	public static final int TOP = 0;
	public static final int LEFT = 1;
	public static final int BOTTOM = 2;
	public static final int RIGHT = 3;
	public static final int CENTER = 4;

	/** position in the parent: as set under a coordinate layout, as laid out under the others */
	private int x;
	private int y;
	/** where the component is drawn in its parent, and its laid-out size */
	int layoutX;
	int layoutY;
	int width;
	int height;
	private int preferredW = -1;
	private int preferredH = -1;
	private Style style;
	private Style selectedStyle;
	private Style disabledStyle;
	private boolean visible = true;
	private boolean enabled = true;
	private boolean scrollVisible = true;
	Container parent;
	private Vector focusListeners;

	/** the theme's name for this kind of component */
	String uiid() {
		return "Component";
	}

	public Style getStyle() {
		if (style == null)
			style = UIManager.getInstance().getComponentStyle(uiid());
		return style;
	}

	public Style getUnselectedStyle() {
		// The very object getStyle gives; in LWUIT getStyle follows the focus, but here it is
		// always the unselected style.
		return getStyle();
	}

	public Style getSelectedStyle() {
		if (selectedStyle == null)
			selectedStyle = UIManager.getInstance().getComponentStyle(uiid());
		return selectedStyle;
	}

	public Style getDisabledStyle() {
		if (disabledStyle == null)
			disabledStyle = UIManager.getInstance().getComponentStyle(uiid());
		return disabledStyle;
	}

	/** The style drawn now: disabled while disabled, else the current one. */
	Style paintStyle() {
		// Never the selected style, even with the focus, unlike LWUIT, which draws a focused
		// component in its selected style.
		return enabled ? getStyle() : getDisabledStyle();
	}

	public int getX() {
		return x;
	}

	public int getY() {
		return y;
	}

	public void setX(int x) {
		this.x = x;
	}

	public void setY(int y) {
		this.y = y;
	}

	/** Screen x, after laying out the form the component is on. */
	public int getAbsoluteX() {
		layoutForm();
		int ax = layoutX;
		for (Container p = parent; p != null; p = p.parent) {
			ax += p.layoutX;
		}
		return ax;
	}

	public int getAbsoluteY() {
		layoutForm();
		int ay = layoutY;
		for (Container p = parent; p != null; p = p.parent) {
			ay += p.layoutY - p.scrollY;
		}
		return ay;
	}

	private void layoutForm() {
		Component top = this;
		while (top.parent != null)
			top = top.parent;
		if (top instanceof Form)
			((Form) top).layoutTree();
	}

	public int getPreferredW() {
		return preferredW >= 0 ? preferredW : calcPreferredSize()[0];
	}

	public int getPreferredH() {
		return preferredH >= 0 ? preferredH : calcPreferredSize()[1];
	}

	public void setPreferredW(int preferredW) {
		this.preferredW = preferredW;
	}

	public void setPreferredH(int preferredH) {
		this.preferredH = preferredH;
	}

	/** width and height from the content and the current style, when none was set */
	int[] calcPreferredSize() {
		Style s = getStyle();
		return new int[] { s.getPadding(LEFT) + s.getPadding(RIGHT), s.getPadding(TOP) + s.getPadding(BOTTOM) };
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/** Enabled, and inside no disabled container: only then does the component react. */
	boolean isEnabledInTree() {
		for (Component c = this; c != null; c = c.parent) {
			if (!c.enabled)
				return false;
		}
		return true;
	}

	public Container getParent() {
		return parent;
	}

	public Form getComponentForm() {
		for (Container p = parent; p != null; p = p.parent) {
			if (p instanceof Form)
				return (Form) p;
		}
		return null;
	}

	public void repaint() {
		// Repaints the whole screen, where LWUIT repaints only the component's area.
		Display.getInstance().repaintScreen();
	}

	/** Repaints a rectangle given in screen coordinates. */
	public void repaint(int x, int y, int w, int h) {
		Display.getInstance().repaintScreen(x, y, w, h);
	}

	public void addFocusListener(FocusListener l) {
		if (focusListeners == null)
			focusListeners = new Vector();
		focusListeners.addElement(l);
	}

	void fireFocus(boolean gained) {
		if (focusListeners == null)
			return;
		for (int i = 0; i < focusListeners.size(); i++) {
			FocusListener l = (FocusListener) focusListeners.elementAt(i);
			if (gained)
				l.focusGained(this);
			else
				l.focusLost(this);
		}
	}

	public boolean isScrollableY() {
		return false;
	}

	public void setScrollVisible(boolean visible) {
		scrollVisible = visible;
	}

	/** A tap begins; forms and dialogs take it in screen coordinates. */
	public void pointerPressed(int x, int y) {
	}

	/** A tap ends; forms and dialogs turn it into a click. */
	public void pointerReleased(int x, int y) {
	}

	/** Draws the component with g's origin at its top left corner. */
	void paint(Graphics g) {
		Style s = paintStyle();
		paintBackground(g, s);
		paintContent(g, s);
		Border border = s.getBorder();
		if (border != null)
			border.paint(g, 0, 0, width, height);
	}

	void paintBackground(Graphics g, Style s) {
		Image bg = s.getBgImage();
		if (bg != null) {
			g.drawImage(bg.scaled(width, height).image, 0, 0, Graphics.TOP | Graphics.LEFT);
		} else if (s.getBgTransparency() == 0xff) {
			g.setColor(s.getBgColor());
			g.fillRect(0, 0, width, height);
		} else if (s.getBgTransparency() != 0) {
			Display.fillTranslucent(g, width, height, (s.getBgTransparency() << 24) | (s.getBgColor() & 0xffffff));
		}
	}

	void paintContent(Graphics g, Style s) {
	}

	/** Draws a thin bar on the right while a scrollable container holds more than it shows. */
	void paintScrollBar(Graphics g, int contentH, int scrollY) {
		if (scrollVisible && contentH > height && height > 0) {
			int barH = Math.max(10, height * height / contentH);
			int barY = scrollY * (height - barH) / Math.max(1, contentH - height);
			g.setColor(0x808080);
			g.fillRect(width - 3, barY, 3, barH);
		}
	}
}
