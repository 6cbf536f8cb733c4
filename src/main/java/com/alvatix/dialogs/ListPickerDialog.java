/*
 * Shows an optional caption with a one-pixel gray rule, then a vertical list of left-aligned item
 * buttons and a final cancel button, nearly filling the screen. getSelectIndex shows it with
 * 5-pixel margins on each side and no title. It returns the index the listener stored before
 * disposing, or CANCEL_INDEX.
 */
package com.alvatix.dialogs;

import com.alvatix.usercontrol.Button;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.plaf.Style;

public class ListPickerDialog extends BaseDialog {

	public static int /* may be -1:canceld */getSelectIndex(String caption,String[] items) {
		ListPickerDialog dialog = new ListPickerDialog(caption,items);
		isShown=true;
		dialog.show(5, 5, 5, 5, false);
		isShown=false;
					
		return dialog.selectedIndex;
	}

	private int selectedIndex = CANCEL_INDEX;
	/**
	 * Holds only the buttons, so the listener's indexes are not shifted by the caption and rule
	 * above them.
	 */
	private Container buttonContainer=null;
	public ListPickerDialog(String caption,String[] items) {
		self.setScrollable(false);
		// Display size minus 10 matches the four 5-pixel margins passed to show in getSelectIndex.
		mainContainer.setPreferredW(UserInterface.DISPLAY_WIDTH-10);
		mainContainer.setPreferredH(UserInterface.DISPLAY_HEIGHT-10);
		
		mainContainer.getStyle().setBgTransparency(250);
		mainContainer.getStyle().setBgColor(0xffffff);

		if(caption!=null){
			Label item=new Label(caption);
			mainContainer.addComponent(item);					
			item.getStyle().setFont(UserInterface.FONT_OPTION);
			
			// An empty label, one pixel high and opaque, draws the separator under the caption.
			Label spLabel = new Label();
			mainContainer.addComponent(spLabel);
			spLabel.getStyle().setBgColor(0x919191);
			spLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_OPAQUE);
			spLabel.setPreferredW(348);
			spLabel.setPreferredH(1);
		}
		
		buttonContainer=new Container(new BoxLayout(BoxLayout.Y_AXIS));
		mainContainer.addComponent(buttonContainer);

		String itemString = null;
		Button item = null;
		for (int i = 0; i < items.length; i++) {
			itemString = items[i];
			item = createButton(itemString);
			buttonContainer.addComponent(item);
		}

		item = createButton("取消");
		buttonContainer.addComponent(item);
	}

	private ActionListener listener = new ActionListener() {
		public void actionPerformed(ActionEvent evt) {
			Component component = (Component) evt.getSource();
			int i = buttonContainer.getComponentIndex(component);
			// The last child is cancel; e.g. three items give buttons 0 to 3, and a press on index
			// 3 yields CANCEL_INDEX.
			if (i == buttonContainer.getComponentCount() - 1) {
				selectedIndex = CANCEL_INDEX;
			} else {
				selectedIndex = i;
			}

			self.dispose();
		}
	};

	private Button createButton(String text) {
		Button button = UserInterface.createSelectionItemButton(true);
		button.setText(text);
		Style[] styles = UserInterface.getComponentStyles(button);

		// Font, left alignment and left padding go to each style the helper returns, so every
		// button state looks alike.
		for (int j = 0; j < styles.length; j++) {
			styles[j].setFont(UserInterface.FONT_BUTTONTEXT);
			styles[j].setAlignment(Component.LEFT);
			styles[j].setPadding(Component.LEFT, 5);
		}
		button.addActionListener(listener);
		return button;
	}
}
