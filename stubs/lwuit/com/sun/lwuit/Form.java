/*
 * Stand-in for LWUIT (the Lightweight UI Toolkit, not served by any registry), written from this
 * app's calls: a screen with a title area at the top and a content area below it, which is where
 * everything added to the form goes. It takes the taps and keys of the screen while it is shown.
 */
package com.sun.lwuit;

import java.util.Vector;

public class Form extends Container {
	private final Container titleArea = new Container();
	private final Container contentPane = new Container();
	private Component focused;
	/** the tap under way: what it pressed, where, and the container a drag scrolls */
	private Component pressedComponent;
	private Container dragTarget;
	private int pressX;
	private int pressY;
	private int pressScrollY;
	private boolean dragging;

	public Form() {
		insert(-1, null, titleArea);
		insert(-1, null, contentPane);
		contentPane.setScrollableY(true);
	}

	String uiid() {
		return "Form";
	}

	Container content() {
		return contentPane;
	}

	public Container getTitleArea() {
		return titleArea;
	}

	public void show() {
		Display.getInstance().showForm(this);
	}

	/** Called before the form becomes current. */
	protected void onShow() {
	}

	/** Called once the form is up on the screen. */
	protected void onShowCompleted() {
	}

	/** Where the form lies on the screen: all of it. */
	void placeOnScreen() {
		layoutX = 0;
		layoutY = 0;
		width = Display.getInstance().getDisplayWidth();
		height = Display.getInstance().getDisplayHeight();
	}

	void layoutTree() {
		placeOnScreen();
		int titleH = titleArea.getPreferredH();
		titleArea.layoutX = 0;
		titleArea.layoutY = 0;
		titleArea.width = width;
		titleArea.height = titleH;
		contentPane.layoutX = 0;
		contentPane.layoutY = titleH;
		contentPane.width = width;
		// The content runs to the screen's bottom edge; LWUIT's Form keeps a soft button bar
		// there, which this stub never draws.
		contentPane.height = height - titleH;
		titleArea.layoutTree();
		contentPane.layoutTree();
	}

	public void setFocused(Component cmp) {
		Component old = focused;
		if (old == cmp)
			return;
		focused = cmp;
		if (old != null)
			old.fireFocus(false);
		if (cmp != null)
			cmp.fireFocus(true);
	}

	public void pointerPressed(int x, int y) {
		layoutTree();
		pressX = x;
		pressY = y;
		dragging = false;
		pressedComponent = clickableAt(x - layoutX, y - layoutY);
		dragTarget = scrollableAt(x - layoutX, y - layoutY);
		pressScrollY = dragTarget == null ? 0 : dragTarget.scrollY;
		if (pressedComponent instanceof Button) {
			((Button) pressedComponent).pressed = true;
			repaint();
		}
	}

	/** A move of more than a few pixels turns the tap into a drag that scrolls. */
	void pointerDragged(int x, int y) {
		if (!dragging && Math.abs(y - pressY) <= 8 && Math.abs(x - pressX) <= 8)
			return;
		dragging = true;
		releasePressed();
		if (dragTarget != null) {
			dragTarget.scrollY = pressScrollY + pressY - y;
			layoutTree();
		}
		repaint();
	}

	public void pointerReleased(int x, int y) {
		Component target = pressedComponent;
		releasePressed();
		if (!dragging && target != null) {
			layoutTree();
			if (clickableAt(x - layoutX, y - layoutY) == target)
				click(target);
		}
		repaint();
	}

	/** Ends the pressed look of the tapped button. */
	void releasePressed() {
		if (pressedComponent instanceof Button)
			((Button) pressedComponent).pressed = false;
		pressedComponent = null;
	}

	/** A button fires, a text area starts editing; either takes the focus first. */
	void click(Component target) {
		if (!target.isEnabledInTree())
			return;
		setFocused(target);
		if (target instanceof Button)
			((Button) target).fireClicked();
		else if (target instanceof TextArea)
			((TextArea) target).onClick();
	}

	/** Up and down (or left and right) move the focus, fire clicks the focused component. */
	void keyAction(int gameAction) {
		layoutTree();
		if (gameAction == javax.microedition.lcdui.Canvas.FIRE) {
			if (focused != null)
				click(focused);
			return;
		}
		Vector focusable = new Vector();
		collectFocusable(focusable);
		if (focusable.size() == 0)
			return;
		int index = focusable.indexOf(focused);
		if (gameAction == javax.microedition.lcdui.Canvas.DOWN || gameAction == javax.microedition.lcdui.Canvas.RIGHT)
			index = Math.min(focusable.size() - 1, index + 1);
		else if (gameAction == javax.microedition.lcdui.Canvas.UP || gameAction == javax.microedition.lcdui.Canvas.LEFT)
			index = Math.max(0, index - 1);
		else
			return;
		Component next = (Component) focusable.elementAt(index);
		setFocused(next);
		for (Container p = next.parent; p != null; p = p.parent) {
			if (p.isScrollableY()) {
				p.scrollRectToVisible(0, 0, 0, 0, next);
				break;
			}
		}
		repaint();
	}
}
