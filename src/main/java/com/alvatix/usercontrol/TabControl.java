/*
 * Lays a row of image tabs along the bottom edge of a background image and reports tab changes to
 * registered SelectionChangedListener objects. In clickOnce mode the selected tab is disabled and
 * shows its image through the disabled style, so clicking it again does nothing. In the other mode
 * each tab shows its image only while pressed. Clicks and setSelectedIndex both go through
 * sendListener, which also stores the current index.
 */
package com.alvatix.usercontrol;

import com.alvatix.listener.SelectionChangedListener;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Container;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class TabControl extends Container {

	private TabControl self = null;
	/**
	 * Height of the first tab image, used for every tab button.
	 */
	private int clickHeight = 0;
	private Button[] tabButton = null;
	private int _index = 0;
	private Vector allListener = null;
	private boolean clickOnce = false;

	public TabControl(Image bgImage, Image[] tabImages, boolean clickOnce) {
		self = this;
		self.clickOnce = clickOnce;//true:没有点击效果(label), false:有点击效果(button)
		int tabRealHeight = bgImage.getHeight();
		int tabWidth = bgImage.getWidth();
		clickHeight = tabImages[0].getHeight();
		// Coordinate layout sized to the background, so each button's x and y below are absolute
		// positions inside it.
		self.setLayout(new CoordinateLayout(tabWidth, tabRealHeight));
		self.setPreferredW(tabWidth);
		self.setPreferredH(tabRealHeight);
		self.getStyle().setBgImage(bgImage);
		tabButton = new Button[tabImages.length];
		int x = 0;
		for (int i = 0; i < tabImages.length; i++) {
			tabButton[i] = UserInterface.createEmptyButton();
			self.addComponent(tabButton[i]);
			if (clickOnce) {
				tabButton[i].getDisabledStyle().setBgImage(tabImages[i]);
			} else {
				tabButton[i].getPressedStyle().setBgImage(tabImages[i]);
			}
			tabButton[i].setPreferredW(tabImages[i].getWidth());
			tabButton[i].setPreferredH(clickHeight);
			// Tabs sit side by side: with images 100 and 120 wide, the buttons start at x 0 and
			// 100.
			tabButton[i].setX(x);
			x += tabButton[i].getPreferredW();
			// Aligns every tab to the bottom: a background 80 high with 50-high tabs puts y at 30.
			tabButton[i].setY(tabRealHeight - tabButton[i].getPreferredH());
			tabButton[i].addActionListener(new ActionListener() {

				public void actionPerformed(ActionEvent evt) {
					Button btn = ((Button) evt.getSource());
					// The buttons are the only children, added in array order, so the container
					// index equals the tab index.
					int index = self.getComponentIndex(btn);
					sendListener(index);
					if (self.clickOnce) {
						for (int j = 0; j < tabButton.length; j++) {
							tabButton[j].setEnabled(index != j);
						}
					}
					self.repaint();
				}
			});
		}
		// Starts with tab 0 shown as selected, matching the initial _index of 0.
		if (clickOnce) {
			tabButton[0].setEnabled(false);
		}
	}

	/**
	 * Only has an effect outside clickOnce mode, where the disabled style is free; in clickOnce
	 * mode it already holds the tab image.
	 */
	public void setDisabledImage(int index, Image disabledImage) {
		if (!this.clickOnce) {
			tabButton[index].getDisabledStyle().setBgImage(disabledImage);
		}
	}

	public void setTabEnabled(int index, boolean enabled) {
		if (!this.clickOnce) {
			tabButton[index].setEnabled(enabled);
		}
	}

	public int getClickHeight() {
		return clickHeight;
	}

	/**
	 * In clickOnce mode an out-of-range index or the current index is ignored, so listeners fire
	 * only on a real change. Otherwise the index is stored and listeners fire every time, with no
	 * range check.
	 */
	public void setSelectedIndex(int index) {
		if (this.clickOnce) {
			if (index >= 0 && index < tabButton.length) {
				if (index != this._index) {
					this._index = index;
					for (int i = 0; i < tabButton.length; i++) {
						this.tabButton[i].setEnabled(index != i);
					}
					this.sendListener(index);
				}
			}
		} else {
			this._index = index;
			this.sendListener(index);
		}
	}

	public int getSelectedIndex() {
		return this._index;
	}

	/**
	 * Repaints the whole form holding this control, and does nothing while the control is not on a
	 * form.
	 */
	public void repaint() {
		Form form = self.getComponentForm();
		if (form != null) {
			form.repaint();
		}
	}

	public void addChangedListener(SelectionChangedListener listener) {
		if (allListener == null) {
			allListener = new Vector();
		}
		allListener.addElement(listener);
	}

	/**
	 * Stores the index before the null check, so the index is kept even with no listeners
	 * registered.
	 */
	public void sendListener(int index) {
		this._index = index;
		if (allListener == null) {
			return;
		}
		for (int i = 0; i < allListener.size(); i++) {
			Object listener = allListener.elementAt(i);
			// A null element fails this test and is skipped.
			if (listener instanceof SelectionChangedListener) {
				((SelectionChangedListener) listener).onChanged(index);
			}
		}
	}
}
