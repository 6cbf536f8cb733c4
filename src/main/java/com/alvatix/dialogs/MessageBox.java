/*
 * A message dialog with one or two buttons that returns OK or CANCEL. Show keeps two cached
 * instances, one per button count. Each instance is created on first use, and later calls only
 * relabel its buttons. Show then lays out the message, centers the box vertically from its
 * preferred height, and calls show; onOk or onCancel records result and disposes the box. isShow
 * is set before showing and cleared by either button.
 */
package com.alvatix.dialogs;

import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.ContentContainer;
import com.alvatix.usercontrol.LabelGroup;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Dialog;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class MessageBox extends Dialog{

	public static int OK = 0;
	public static int CANCEL = 1;
	/**
	 * On a cached box this keeps the previous call's value until a button handler overwrites it
	 * before dispose.
	 */
	private int result = OK;
	
	// readonly
	private final int Width = 344;
	private final int Label_Height = 33;
	private final int MaxRows = 15;

	private ContentContainer mainContainer = null;
	private Container content = null;
	private Container msgContainer = null;
	private Button okButton = null;
	private Button cancelButton = null;
	public static boolean isShow=false;

	private static MessageBox singleButtonBox = null;
	private static MessageBox towButtonsBox = null;

	public MessageBox(String okString, String cancelString) {
		this.setScrollable(false);
		this.setScrollVisible(false);
		Container buttonContainer = new Container();
		buttonContainer.setPreferredW(Width - 10);
		// A null cancel label gives one big button centered by coordinates; otherwise OK and
		// cancel sit at the west and east of a border layout.
		if (cancelString == null) {
			okButton = UserInterface.createBigButton(okString);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					onOk();
				}
			});
			buttonContainer.setPreferredH(okButton.getPreferredH() + 5);
			buttonContainer.getStyle().setPadding(Component.TOP, 10);
			buttonContainer.setLayout(new CoordinateLayout(buttonContainer.getPreferredW(),buttonContainer.getPreferredH()));
			buttonContainer.addComponent(okButton);
			// Centers horizontally; e.g. container width 334 and button width 200 give x = 67.
			okButton.setX((buttonContainer.getPreferredW() - okButton.getPreferredW()) / 2);
			okButton.setY(0);
		} else {
			okButton = UserInterface.createButton(okString);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					onOk();
				}
			});
			cancelButton = UserInterface.createButton(cancelString);
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					onCancel();
				}
			});

			buttonContainer.setPreferredH(okButton.getPreferredH() + 5);
			buttonContainer.setLayout(new BorderLayout());
			buttonContainer.addComponent(BorderLayout.WEST, okButton);
			buttonContainer.addComponent(BorderLayout.EAST, cancelButton);
			buttonContainer.getStyle().setPadding(5, 0, 10, 10);
		}

		msgContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		content = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		content.addComponent(msgContainer);
		content.addComponent(buttonContainer);
		mainContainer = new ContentContainer(content, 0, 0);
		this.addComponent(mainContainer);
	}

	private void setMsg(String msg, Font msgFont) {
		// Clears the old message, since the cached box is reused by every Show call.
		msgContainer.removeAll();

		int leftMargin = 0;
		// Wrapping uses a width of Width minus 5 with no left margin and the CRLF separator.
		Vector msgStrings = Methods.splitString(msg, msgFont, leftMargin,
				Width - 5 - 2 * leftMargin, "\r\n");
		String[] msgStrings2 = new String[Math.min(MaxRows, msgStrings.size())
				+ (MaxRows < msgStrings.size() ? 1 : 0)];
		for (int i = 0; i < msgStrings2.length; i++) {
			msgStrings2[i] = (String) msgStrings.elementAt(i);
		}
		if (MaxRows < msgStrings.size()) {
			msgStrings2[MaxRows] = msgStrings2[MaxRows].substring(0,
					Math.max(0, msgStrings2[MaxRows].length() - 4))
					+ "...";
		}
		LabelGroup msgGroup = new LabelGroup(msgStrings2, msgFont, 0x62778a,
				Width, Label_Height);

		// A single line is centered, several lines are left aligned.
		msgGroup.setAlignment(msgStrings.size() > 1 ? Component.LEFT
				: Component.CENTER);

		msgContainer.addComponent(msgGroup);
		// Passes the new content height to the container, whose preferred height Show then uses
		// for the vertical margins.
		mainContainer.setCenterHeight(content.getPreferredH());
	}

	private void setButtonTitle(String okString, String cancelString) {
		if (okButton != null) {
			okButton.setText(okString);
		}
		if (cancelButton != null) {
			cancelButton.setText(cancelString);
		}
	}

	private void onOk() {
		result = OK;
		isShow=false;
		this.dispose();
		
		// Repaints the current form once the dialog is gone.
		Display.getInstance().getCurrent().repaint();
	}

	private void onCancel() {
		result = CANCEL;
		isShow=false;
		this.dispose();			
		Display.getInstance().getCurrent().repaint();
	}
	
	public static int Show(String msg,String okString,String cancelString){
		// Uses the default message-box font.
		return Show(msg,okString,cancelString,UserInterface.FONT_MESSAGEBOX);
	}

	public static int Show(String msg, String okString,
			String cancelString,Font msgFont) {
		if (cancelString == null) {
			if (singleButtonBox == null) {
				singleButtonBox = new MessageBox(okString, null);
			} else {
				singleButtonBox.setButtonTitle(okString, null);
			}
			singleButtonBox.setMsg(msg, msgFont);
			int xMargin=3;
			// Equal top and bottom margins center the box; e.g. display 320 and preferred height
			// 175 give (320 - 180) / 2 = 70.
			int yMargin = (UserInterface.DISPLAY_HEIGHT - (singleButtonBox.mainContainer
					.getPreferredH() + 5)) / 2;
			isShow=true;
			singleButtonBox.show(yMargin, yMargin, xMargin,xMargin, false);
			// result holds whatever the pressed button stored before the box was disposed.
			return singleButtonBox.result;

		} else {
			if (towButtonsBox == null) {
				towButtonsBox = new MessageBox(okString, cancelString);
			} else {
				towButtonsBox.setButtonTitle(okString, cancelString);
			}
			towButtonsBox.setMsg(msg, msgFont);

			int xMargin=3;
			// Clamped at zero so a box taller than the display gets no negative margin.
			int yMargin = Math.max(0,(UserInterface.DISPLAY_HEIGHT - (towButtonsBox.mainContainer
					.getPreferredH() + 5)) / 2);
			isShow=true;
			towButtonsBox.show(yMargin, yMargin, xMargin,xMargin, false);
			return towButtonsBox.result;
		}

	}
}
