/*
 * Abstract fixed-width button that uses a CoordinateLayout to place an icon, a title wrapped into
 * a LabelGroup and an optional content container. These sit over a full-size empty Button that
 * receives clicks. A click first runs the onClicked hook, which subclasses use to change their own
 * state, then notifies each ButtonClickedListener with this button as the sender.
 */
package com.alvatix.usercontrol;

import com.alvatix.listener.ButtonClickedListener;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Container;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

/**
 * Clickable button with an icon, a multi-line title and optional content below it.
 * @see MultiRowButtonGroup 
 */
public abstract class MultiRowButton extends Container {
	private final int titleRowHeight = 30;
	private final int width = 340;
	protected Label iconLabel = null;
	protected Button clickButton = null;
	protected Container content = null;

	/**
	 * Stays -1 until MultiRowButtonGroup assigns the button's position in its array.
	 */
	public int index = -1;

	public MultiRowButton(Image icon, String title, Container content) {

		this.content = content;
		
		int iconWidth = icon.getWidth();
		iconLabel = new Label(icon);

		// title, wrapped to the space beside the icon
		Vector titleVector = Methods.splitString(title, UserInterface.FONT_NORMAL, 0, width - iconWidth - 10, "\r\n");
		LabelGroup titleGroup = new LabelGroup(titleVector, UserInterface.FONT_NORMAL, UserInterface.COLOR_CONTENT_FG, titleRowHeight);
		// For a title group 60 high and content 40 high, height is 60 + 40 + 20 = 120; the 20
		// covers the 10-pixel top offset of the icon and title and 10 pixels below the content.
		int height = titleGroup.getPreferredH() + (content == null?0:content.getPreferredH()) + 20;
		
		this.setPreferredW(width);
		this.setPreferredH(height);

		this.setLayout(new CoordinateLayout(width, height));
		
		clickButton = UserInterface.createEmptyButton();
		this.addComponent(clickButton);
		clickButton.setPreferredW(width);
		clickButton.setPreferredH(height);
		clickButton.setX(0);
		clickButton.setY(0);
		clickButton.getPressedStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
		clickButton.getPressedStyle().setBgColor(UserInterface.COLOR_LOWLIGHT);
		clickButton.addActionListener(new ActionListener(){
			public void actionPerformed(ActionEvent evt) {
				// The hook runs before the listeners, so they see the updated state, such as a
				// toggled check.
				onClicked();
				sendClickListener();
			}
			
		});
		
		this.addComponent(iconLabel);
		iconLabel.setX(0);
		iconLabel.setY(10);

		this.addComponent(titleGroup);
		titleGroup.setX(iconLabel.getPreferredW() + 5);
		titleGroup.setY(10);

		if (content != null) {
			this.addComponent(content);
			content.setX(titleGroup.getX());
			// Places the content directly under the title, which starts at y = 10.
			content.setY(titleGroup.getPreferredH() + 10);
		}

	}

	private Vector allListeners = null;

	public void addClickListener(ButtonClickedListener l) {
		
		if (allListeners == null)
			allListeners = new Vector();

		// A listener added twice is still called only once per click.
		if (!allListeners.contains(l))
			allListeners.addElement(l);
	}

	private void sendClickListener() {
		if (allListeners != null) {
			for (int i = 0; i < allListeners.size(); i++) {
				((ButtonClickedListener) allListeners.elementAt(i)).onClicked(this);
			}
		}
	}

	protected void onClicked(){
		
	}
}
