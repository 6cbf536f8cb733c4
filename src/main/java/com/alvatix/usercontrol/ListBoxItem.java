/*
 * Base for list entries. It keeps its own click listeners in a Vector created on first use and
 * passes an item object to each of them through sendListener, which subclasses call when clicked.
 */
package com.alvatix.usercontrol;

import com.alvatix.listener.ListBoxItemClickedListener;
import com.sun.lwuit.Container;
import com.sun.lwuit.Form;

import java.util.Vector;

/**
 * Base class for entries of a ListBox.
 */
public abstract class ListBoxItem extends Container {

	protected ListBoxItem self = null;
	public Vector allListener = null;
	protected static int Width = 360;

	public ListBoxItem() {
		self = this;
	}

	public void addClickedListener(ListBoxItemClickedListener listener) {
		if(allListener == null)
			allListener = new Vector();
		
		allListener.addElement(listener);
	}

	public void removeClickedListener(ListBoxItemClickedListener listener) {
		if(allListener != null && allListener.contains(listener))
			allListener.removeElement(listener);
	}
	
	/**
	 * Empties the listener list but keeps the Vector, so later addClickedListener calls reuse it.
	 */
	public void clearClickedListener(){
		if(allListener != null)
			allListener.removeAllElements();
	}
	
	protected void sendListener(Object itemObject) {
		if(allListener != null){
			for (int i = 0; i < allListener.size(); i++) {
				Object listener = allListener.elementAt(i);
				if(listener instanceof ListBoxItemClickedListener){
					((ListBoxItemClickedListener)listener).onClicked(itemObject);
				} 
			}
		}
	}

	/**
	 * Image control of this item, if it has one.
	 */
	public ImageControl getImageControl(){
		// Items return null unless a subclass overrides this.
		return null;
	}
	
	/**
	 * Repaints the whole containing form, and does nothing while the item is not yet on a form.
	 */
	public void repaint(){
		Form form = this.getComponentForm();
		if (form != null) {
			form.repaint();
		}
	}
}
