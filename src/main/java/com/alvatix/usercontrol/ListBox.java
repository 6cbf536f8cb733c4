package com.alvatix.usercontrol;

import com.alvatix.listener.ListBoxClickedListener;
import com.alvatix.listener.ListBoxItemClickedListener;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.layouts.BoxLayout;

import java.util.Vector;

/**
 * Vertical list of ListBoxItem entries that can show a hint text when empty.
 */
public class ListBox extends Container {

	private ListBox _this = null;
	public Vector allListener = null;
	private Label hintLabel = null;
	private final int HintTop = 50;

	public ListBox() {
		super();

		_this = this;
		_this.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

	}

	/**
	 * Appends an item and forwards its clicks to this list's listeners.
	 * 
	 * @param i
	 */
	public void addItem(ListBoxItem i) {
		// The hint label is removed first so it never sits among the items; getCount relies on it
		// being present at most once.
		if (hintLabel != null && _this.contains(hintLabel))
			_this.removeComponent(hintLabel);
		_this.addComponent(i);
		i.addClickedListener(new ListBoxItemClickedListener() {
					public void onClicked(Object itemObject) {
						_this.sendListener(itemObject);
					}
				});
	}

	/**
	 * Inserts an item at the given position and forwards its clicks to this list's listeners.
	 * 
	 * @param i
	 */
	public void addItem(int index, ListBoxItem i) {
		// Same as above; the index counts positions after the hint label is gone.
		if (hintLabel != null && _this.contains(hintLabel))
			_this.removeComponent(hintLabel);
		_this.addComponent(index, i);
		i.addClickedListener(new ListBoxItemClickedListener() {
					public void onClicked(Object itemObject) {
						_this.sendListener(itemObject);
					}
				});
	}

	public void addClickedListener(ListBoxClickedListener listener) {
		if (allListener == null)
			allListener = new Vector();

		allListener.addElement(listener);
	}

	/**
	 * Only entries that are ListBoxClickedListener are called; anything else in the public vector
	 * is skipped.
	 */
	protected void sendListener(Object itemObject) {
		if (allListener != null) {
			for (int i = 0; i < allListener.size(); i++) {
				Object listener = allListener.elementAt(i);
				if (listener instanceof ListBoxClickedListener) {
					((ListBoxClickedListener) listener).onClicked(itemObject);
				}
			}
		}
	}

	/**
	 * Number of items, not counting the hint label.
	 * 
	 * @return
	 */
	public int getCount() {
		// The hint label is a child of this container, so it is subtracted to count only items.
		if (hintLabel != null && _this.contains(hintLabel))
			return _this.getComponentCount() - 1;
		return _this.getComponentCount();
	}

	/**
	 * Removes all items after clearing their click listeners.
	 */
	public void removeAll() {
		// Listeners are cleared before removal so detached items no longer forward clicks into
		// this list.
		for (int i = 0; i < _this.getComponentCount(); i++) {
			Component cmp = _this.getComponentAt(i);
			if (cmp instanceof ListBoxItem) {
				((ListBoxItem) cmp).clearClickedListener();
			}
		}

		// This also drops the hint label; showHint adds it back.
		super.removeAll();
		System.gc();
	}

	public void showHint(String hint) {
		if (hintLabel == null) {
			hintLabel = new Label();
			hintLabel.getStyle().setFgColor(UserInterface.COLOR_LOWLIGHT);
			hintLabel.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
			// HintTop pushes the hint 50 pixels down from the top of the list.
			hintLabel.getStyle().setMargin(Component.TOP, HintTop);
			hintLabel.getStyle().setAlignment(Label.CENTER);

			hintLabel.setPreferredW(UserInterface.DISPLAY_WIDTH - 4);
			// Height is one line of the message font plus 10 pixels of padding.
			hintLabel.setPreferredH(hintLabel.getStyle().getFont().getHeight() + 10);
		}
		hintLabel.setText(hint);
		// The label is reused, so it is added only when not already a child.
		if (!_this.contains(hintLabel)) {
			_this.addComponent(hintLabel);
		}
	}

}
