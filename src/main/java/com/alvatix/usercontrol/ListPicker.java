/*
 * Shows the chosen string of a fixed item array inside a background-image box, and opens
 * ListPickerDialog when its text area is clicked. The constructor picks one of two image sets by
 * isShort, sizes the container from the normal image and places a borderless, transparent TextArea
 * inside it. Focus changes swap the container's background between the normal and focused images.
 * A chosen index goes through setSelectedIndex, which sets both the shown text and selectedIndex,
 * or clears both when the index is invalid.
 */
package com.alvatix.usercontrol;

import com.alvatix.dialogs.BaseDialog;
import com.alvatix.dialogs.ListPickerDialog;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.FocusListener;
import com.sun.lwuit.layouts.CoordinateLayout;
import com.sun.lwuit.plaf.Style;

/**
 * Text box that opens a selection dialog when clicked.
 */
public class ListPicker extends Container {

	private ListPicker _this = null;

	protected TextArea textArea = null;
	private String title = null; // dialog title
	private String[] itemStrings; // dialog items
	private int selectedIndex = -1; // -1 when nothing is selected
	private Image bgImage = null;
	private Image focusedBgImage = null;
	private Image disabledBgImage = null;

	public ListPicker(String title, String[] items) {
		this(title, items, false);
	}

	public ListPicker(String title, String[] items, boolean isShort) {
		_this = this;
		this.title = title;
		this.itemStrings = items;
		bgImage = isShort ? UserImages.ALVATIX_TEXTBOX_SHORT_BG_IMAGE : UserImages.ALVATIX_TEXTBOX_BG_IMAGE;
		focusedBgImage = isShort ? UserImages.ALVATIX_TEXTBOX_SHORT_FOCUSED_BG_IMAGE
				: UserImages.ALVATIX_TEXTBOX_FOCUSED_BG_IMAGE;
		disabledBgImage = isShort ? UserImages.ALVATIX_TEXTBOX_SHORT_DISABLED_BG_IMAGE
				: UserImages.ALVATIX_TEXTBOX_DISABLED_BG_IMAGE;

		// The control's size comes from the unfocused background image alone.
		this.setPreferredW(bgImage.getWidth());
		this.setPreferredH(bgImage.getHeight());
		this.setLayout(new CoordinateLayout(this.getPreferredW(), this.getPreferredH()));
		this.getStyle().setBgImage(bgImage);
		this.getDisabledStyle().setBgImage(disabledBgImage);

		textArea = new TextArea() {
			public boolean isScrollableY() {
				return false;
			}

			protected void onClick() {
				showDialog();

			}

			// Cuts at the first prefix wider than the preferred width: if 12 characters fit and 13
			// do not, i reaches 13 and the text becomes the first 12 characters plus "...".
			public void setText(String t) {
				// cut text that is wider than the box and end it with "..."
				Font font = getStyle().getFont();
				int width = getPreferredW();
				if (t != null && font.stringWidth(t) > width) {
					for (int i = 0; i <= t.length(); i++) {
						if (font.stringWidth(t.substring(0, i)) > width) {

							t = t.substring(0, i - 1) + "...";
							break;
						}
					}
				}
				super.setText(t);
			}
		};

		this.addComponent(textArea);
		textArea.setScrollVisible(false);
		textArea.setWrapBySpace(false);

		Style[] styles = UserInterface.getComponentStyles(textArea);
		for (int i = 0; i < styles.length; i++) {
			styles[i].setBorder(null);
			styles[i].setBgTransparency(UserInterface.TRANSPARENCY_ZERO);
			// The fourth style from getComponentStyles gets the disabled foreground colour, and
			// every other one gets the normal content colour.
			if (i == 3)
				styles[i].setFgColor(UserInterface.COLOR_DISABLED_FG);
			else
				styles[i].setFgColor(UserInterface.COLOR_CONTENT_FG);
			styles[i].setFont(UserInterface.FONT_BUTTONTEXT);
		}
		// Starts 5 pixels in and is 5 pixels narrower, so it ends at the container's right edge;
		// resetWidth keeps the same 5-pixel offset.
		textArea.setPreferredW(this.getPreferredW() - 5);
		textArea.setPreferredH(textArea.getPreferredH() - 2);
		textArea.setX(5);
		// Centres the text area vertically: a 40-pixel box with a 30-pixel text area gives y = 5.
		textArea.setY((this.getPreferredH() - textArea.getPreferredH()) / 2);

		textArea.addFocusListener(new FocusListener() {
			public void focusLost(Component cmp) {
				_this.getStyle().setBgImage(bgImage);
				Form form = _this.getComponentForm();
				if (form != null)
					form.repaint();
			}

			public void focusGained(Component cmp) {
				_this.getStyle().setBgImage(focusedBgImage);
				Form form = _this.getComponentForm();
				if (form != null)
					form.repaint();
			}
		});

	}

	/**
	 * Shows the selection dialog unless another dialog is already shown.
	 */
	final void showDialog() {
		// Clicks made while BaseDialog reports a shown dialog are ignored. A dialog result of -1
		// keeps the current selection.
		if (BaseDialog.isShown == false) {
			int i = ListPickerDialog.getSelectIndex(title, itemStrings);
			if (i != -1) {
				setSelectedIndex(i);

			}
			Form form = this.getComponentForm();
			if (form != null)
				form.repaint();

		}
	}

	/**
	 * Selects the item at index; an invalid index clears the selection.
	 * @param index
	 */
	public void setSelectedIndex(int index) {
		// An out-of-range index such as -1, or a null item array, throws and lands in the catch,
		// which blanks the text and resets selectedIndex to -1.
		try {
			textArea.setText(itemStrings[index]);
			selectedIndex = index;
		} catch (Exception e) {
			textArea.setText(null);
			selectedIndex = -1;
		}
	}

	public int getSelectedIndex() {
		return selectedIndex;
	}
	
	public String getSelectedString(){
		return itemStrings[selectedIndex];
	}

	public void resetWidth(int width) {
		this.setPreferredW(width);
		textArea.setPreferredW(this.getPreferredW() - 5);
	}

	public void setFocus(boolean focus){
		Form form = this.getComponentForm();
		// Passing false does nothing; it does not remove focus.
		if (form != null && focus) {
			form.setFocused(textArea);
			form.repaint();
		}
	}
}
