/*
 * Abstract base page that hosts one ListBox in a vertically scrolling container and forwards its
 * clicks to onListBoxClicked, which subclasses override.
 */
package com.alvatix.pages;

import com.alvatix.listener.ListBoxClickedListener;
import com.alvatix.usercontrol.ListBox;
import com.sun.lwuit.Container;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;

public abstract class ListPage extends BasePage {

	private Container innerContainer = null;
	protected ListBox listBox = null;

	protected ListPage() {

		hideRefreshIcon();

		mainContainer.setLayout(new CoordinateLayout(mainContainer.getPreferredW(), mainContainer.getPreferredH()));
		mainContainer.setScrollableY(true);

		innerContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		mainContainer.addComponent(innerContainer);
		innerContainer.setX(0);
		innerContainer.setY(0);

		listBox = new ListBox();
		innerContainer.addComponent(listBox);

		listBox.addClickedListener(new ListBoxClickedListener() {

			@Override
			public void onClicked(Object listBoxOnClickedObject) {
				onListBoxClicked(listBoxOnClickedObject);
			}

		});

	}

	/**
	 * Empties the list before leaving so its items can be reclaimed, then lets BasePage handle the
	 * back navigation.
	 */
	protected void onBack() {

		listBox.removeAll();
		System.gc();

		super.onBack();
	}

	/**
	 * Does nothing by default; the argument is the object that the ListBox reports for the clicked
	 * item.
	 */
	protected void onListBoxClicked(Object listBoxOnClickedObject) {

	}

}
