/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry), written from this
 * app's calls: a component holding others, arranged by its layout (flowing rows when it has
 * none), drawn in insertion order so later children lie on top, and scrollable up and down.
 */
package com.sun.lwuit;

import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;
import com.sun.lwuit.layouts.Layout;
import com.sun.lwuit.plaf.Style;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public class Container extends Component {
	final Vector children = new Vector();
	private final Hashtable constraints = new Hashtable();
	private Layout layout;
	private boolean scrollableY;
	int scrollY;
	private Dimension scrollSize;

	public Container() {
	}

	public Container(Layout layout) {
		this.layout = layout;
	}

	String uiid() {
		return "Container";
	}

	/** The container that holds what is added: itself, or a form's content area. */
	Container content() {
		return this;
	}

	public void setLayout(Layout layout) {
		content().layout = layout;
	}

	public void addComponent(Component cmp) {
		content().insert(-1, null, cmp);
	}

	public void addComponent(int index, Component cmp) {
		content().insert(index, null, cmp);
	}

	public void addComponent(Object constraint, Component cmp) {
		content().insert(-1, constraint, cmp);
	}

	void insert(int index, Object constraint, Component cmp) {
		if (cmp.parent != null)
			cmp.parent.remove(cmp);
		cmp.parent = this;
		if (index < 0 || index > children.size())
			children.addElement(cmp);
		else
			children.insertElementAt(cmp, index);
		if (constraint != null)
			constraints.put(cmp, constraint);
	}

	public void removeComponent(Component cmp) {
		content().remove(cmp);
	}

	void remove(Component cmp) {
		if (children.removeElement(cmp)) {
			cmp.parent = null;
			constraints.remove(cmp);
		}
	}

	public void removeAll() {
		Container c = content();
		while (c.children.size() > 0) {
			c.remove((Component) c.children.lastElement());
		}
	}

	/** Whether the component lies anywhere inside this container. */
	public boolean contains(Component cmp) {
		Container c = content();
		for (Container p = cmp.parent; p != null; p = p.parent) {
			if (p == c)
				return true;
		}
		return false;
	}

	public int getComponentCount() {
		return content().children.size();
	}

	public Component getComponentAt(int index) {
		return (Component) content().children.elementAt(index);
	}

	public int getComponentIndex(Component cmp) {
		return content().children.indexOf(cmp);
	}

	public void setScrollableY(boolean scrollableY) {
		content().scrollableY = scrollableY;
	}

	/**
	 * Only vertical scrolling exists here; LWUIT's setScrollable sets horizontal scrolling as
	 * well.
	 */
	public void setScrollable(boolean scrollable) {
		content().scrollableY = scrollable;
	}

	public boolean isScrollableY() {
		return scrollableY;
	}

	/** 0 is the top; the position is kept within the content when laid out. */
	public void setScrollY(int scrollY) {
		content().scrollY = scrollY;
	}

	/** The size of what the container holds: the set scroll size, else its layout's. */
	public Dimension getScrollDimension() {
		Container c = content();
		if (c.scrollSize != null)
			return c.scrollSize;
		int[] size = c.layoutSize();
		return new Dimension(size[0], size[1]);
	}

	/** Replaces the computed scroll size; null goes back to it. */
	public void setScrollSize(Dimension size) {
		content().scrollSize = size;
	}

	/** Scrolls so that the rectangle, given in the component's coordinates, shows. */
	public void scrollRectToVisible(int x, int y, int w, int h, Component coordinateSpace) {
		Form form = coordinateSpace.getComponentForm();
		if (form != null)
			form.layoutTree();
		Container c = content();
		int top = y;
		Component cmp = coordinateSpace;
		while (cmp != null && cmp != c) {
			top += cmp.layoutY;
			if (cmp.parent != null && cmp.parent != c)
				top -= cmp.parent.scrollY;
			cmp = cmp.parent;
		}
		if (cmp == null || !c.scrollableY)
			return;
		int bottom = top + Math.max(h, coordinateSpace.height);
		if (top < c.scrollY)
			c.scrollY = top;
		else if (bottom > c.scrollY + c.height)
			c.scrollY = bottom - c.height;
		repaint();
	}

	int[] calcPreferredSize() {
		return layoutSize();
	}

	/** The size the layout asks for the children, padding included. */
	int[] layoutSize() {
		Style s = getStyle();
		int padW = s.getPadding(LEFT) + s.getPadding(RIGHT);
		int padH = s.getPadding(TOP) + s.getPadding(BOTTOM);
		int w = 0;
		int h = 0;
		Component[] cmps = components();
		if (layout instanceof CoordinateLayout) {
			for (int i = 0; i < cmps.length; i++) {
				w = Math.max(w, cmps[i].getX() + cmps[i].getPreferredW());
				h = Math.max(h, cmps[i].getY() + cmps[i].getPreferredH());
			}
			return new int[] { w, h };
		}
		boolean across = layout instanceof BorderLayout
				|| (layout instanceof BoxLayout && ((BoxLayout) layout).getAxis() == BoxLayout.X_AXIS);
		if (layout == null) {
			int wrapAt = width > 0 ? width - padW : Integer.MAX_VALUE;
			int[] flow = flow(cmps, padW, wrapAt, false);
			return new int[] { flow[0] + padW, flow[1] + padH };
		}
		for (int i = 0; i < cmps.length; i++) {
			Style cs = cmps[i].getStyle();
			int cw = cs.getMargin(LEFT) + cmps[i].getPreferredW() + cs.getMargin(RIGHT);
			int ch = cs.getMargin(TOP) + cmps[i].getPreferredH() + cs.getMargin(BOTTOM);
			if (across) {
				w += cw;
				h = Math.max(h, ch);
			} else {
				w = Math.max(w, cw);
				h += ch;
			}
		}
		return new int[] { w + padW, h + padH };
	}

	Component[] components() {
		synchronized (children) {
			Component[] cmps = new Component[children.size()];
			children.copyInto(cmps);
			return cmps;
		}
	}

	/** Sets the place and size of every child, then lays out the children's own children. */
	void layoutTree() {
		Component[] cmps = components();
		Style s = getStyle();
		int left = s.getPadding(LEFT);
		int top = s.getPadding(TOP);
		int innerW = width - left - s.getPadding(RIGHT);
		int innerH = height - top - s.getPadding(BOTTOM);
		if (layout instanceof CoordinateLayout) {
			CoordinateLayout cl = (CoordinateLayout) layout;
			for (int i = 0; i < cmps.length; i++) {
				Component c = cmps[i];
				c.layoutX = scale(c.getX(), width, cl.getWidth());
				c.layoutY = scale(c.getY(), height, cl.getHeight());
				c.width = c.getPreferredW();
				c.height = c.getPreferredH();
			}
		} else if (layout instanceof BoxLayout) {
			boolean yAxis = ((BoxLayout) layout).getAxis() == BoxLayout.Y_AXIS;
			int pos = yAxis ? top : left;
			for (int i = 0; i < cmps.length; i++) {
				Component c = cmps[i];
				Style cs = c.getStyle();
				if (yAxis) {
					c.width = innerW - cs.getMargin(LEFT) - cs.getMargin(RIGHT);
					c.height = c.getPreferredH();
					place(c, left + cs.getMargin(LEFT), pos + cs.getMargin(TOP));
					pos += cs.getMargin(TOP) + c.height + cs.getMargin(BOTTOM);
				} else {
					c.width = c.getPreferredW();
					c.height = innerH - cs.getMargin(TOP) - cs.getMargin(BOTTOM);
					place(c, pos + cs.getMargin(LEFT), top + cs.getMargin(TOP));
					pos += cs.getMargin(LEFT) + c.width + cs.getMargin(RIGHT);
				}
			}
		} else if (layout instanceof BorderLayout) {
			int west = left;
			int east = left + innerW;
			Component center = null;
			for (int i = 0; i < cmps.length; i++) {
				Component c = cmps[i];
				Object where = constraints.get(c);
				Style cs = c.getStyle();
				c.height = innerH - cs.getMargin(TOP) - cs.getMargin(BOTTOM);
				if (BorderLayout.WEST.equals(where)) {
					c.width = c.getPreferredW();
					place(c, west + cs.getMargin(LEFT), top + cs.getMargin(TOP));
					west += cs.getMargin(LEFT) + c.width + cs.getMargin(RIGHT);
				} else if (BorderLayout.EAST.equals(where)) {
					c.width = c.getPreferredW();
					east -= cs.getMargin(RIGHT) + c.width;
					place(c, east, top + cs.getMargin(TOP));
					east -= cs.getMargin(LEFT);
				} else {
					center = c;
				}
			}
			if (center != null) {
				Style cs = center.getStyle();
				center.width = Math.max(0, east - west - cs.getMargin(LEFT) - cs.getMargin(RIGHT));
				place(center, west + cs.getMargin(LEFT), top + cs.getMargin(TOP));
			}
		} else {
			flow(cmps, left, innerW, true);
			for (int i = 0; i < cmps.length; i++) {
				place(cmps[i], cmps[i].layoutX, cmps[i].layoutY + top);
			}
		}
		if (scrollableY) {
			int max = Math.max(0, getScrollDimension().getHeight() - height);
			scrollY = Math.max(0, Math.min(scrollY, max));
		} else {
			scrollY = 0;
		}
		for (int i = 0; i < cmps.length; i++) {
			if (cmps[i] instanceof Container)
				((Container) cmps[i]).layoutTree();
		}
	}

	/**
	 * Rows from left to right, a new row when the next child does not fit the width; returns the
	 * widest row and the total height. With place, also sets each child's size and position.
	 */
	private static int[] flow(Component[] cmps, int left, int width, boolean place) {
		int x = 0;
		int y = 0;
		int rowH = 0;
		int maxW = 0;
		for (int i = 0; i < cmps.length; i++) {
			Component c = cmps[i];
			Style cs = c.getStyle();
			int cw = Math.min(c.getPreferredW(), Math.max(0, width - cs.getMargin(LEFT) - cs.getMargin(RIGHT)));
			int full = cs.getMargin(LEFT) + cw + cs.getMargin(RIGHT);
			if (x > 0 && x + full > width) {
				y += rowH;
				x = 0;
				rowH = 0;
			}
			if (place) {
				c.width = cw;
				c.height = c.getPreferredH();
				c.layoutX = left + x + cs.getMargin(LEFT);
				c.layoutY = y + cs.getMargin(TOP);
			}
			x += full;
			maxW = Math.max(maxW, x);
			rowH = Math.max(rowH, cs.getMargin(TOP) + c.getPreferredH() + cs.getMargin(BOTTOM));
		}
		return new int[] { maxW, y + rowH };
	}

	private static void place(Component c, int x, int y) {
		c.layoutX = x;
		c.layoutY = y;
		c.setX(x);
		c.setY(y);
	}

	private static int scale(int pos, int real, int design) {
		return (design <= 0 || real == design) ? pos : pos * real / design;
	}

	void paint(Graphics g) {
		super.paint(g);
		Component[] cmps = components();
		int clipX = g.getClipX();
		int clipY = g.getClipY();
		int clipW = g.getClipWidth();
		int clipH = g.getClipHeight();
		for (int i = 0; i < cmps.length; i++) {
			Component c = cmps[i];
			if (!c.isVisible())
				continue;
			int cx = c.layoutX;
			int cy = c.layoutY - scrollY;
			g.clipRect(cx, cy, c.width, c.height);
			if (g.getClipWidth() > 0 && g.getClipHeight() > 0) {
				g.translate(cx, cy);
				c.paint(g);
				g.translate(-cx, -cy);
			}
			g.setClip(clipX, clipY, clipW, clipH);
		}
		if (scrollableY)
			paintScrollBar(g, getScrollDimension().getHeight(), scrollY);
	}

	/**
	 * The component that takes a tap at (x, y), relative to this container: the topmost enabled
	 * button or text area there; labels and disabled components let the tap through to what lies
	 * under them.
	 */
	Component clickableAt(int x, int y) {
		Component[] cmps = components();
		for (int i = cmps.length - 1; i >= 0; i--) {
			Component c = cmps[i];
			int cx = x - c.layoutX;
			int cy = y + scrollY - c.layoutY;
			if (!c.isVisible() || cx < 0 || cy < 0 || cx >= c.width || cy >= c.height)
				continue;
			if (c instanceof Container) {
				Component found = ((Container) c).clickableAt(cx, cy);
				if (found != null)
					return found;
			} else if ((c instanceof Button || c instanceof TextArea) && c.isEnabledInTree()) {
				return c;
			}
		}
		return null;
	}

	/** The innermost container that scrolls up and down at (x, y), or null. */
	Container scrollableAt(int x, int y) {
		Component[] cmps = components();
		for (int i = cmps.length - 1; i >= 0; i--) {
			Component c = cmps[i];
			int cx = x - c.layoutX;
			int cy = y + scrollY - c.layoutY;
			if (c instanceof Container && c.isVisible() && cx >= 0 && cy >= 0 && cx < c.width && cy < c.height) {
				Container found = ((Container) c).scrollableAt(cx, cy);
				if (found != null)
					return found;
			}
		}
		return scrollableY ? this : null;
	}

	/** Buttons and text areas that can take the focus, in the order they are drawn. */
	void collectFocusable(Vector into) {
		Component[] cmps = components();
		for (int i = 0; i < cmps.length; i++) {
			Component c = cmps[i];
			if (!c.isVisible())
				continue;
			if (c instanceof Container)
				((Container) c).collectFocusable(into);
			else if ((c instanceof Button || c instanceof TextArea) && c.isEnabledInTree())
				into.addElement(c);
		}
	}
}
