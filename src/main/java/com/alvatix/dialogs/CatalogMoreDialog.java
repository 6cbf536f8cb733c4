/*
 * Shows the given items as buttons, plus a trailing cancel button, over a background image near
 * the right screen edge below a given top offset, and returns the chosen index or CANCEL_INDEX.
 * getSelectIndex builds the dialog, derives margins from its preferred height, and shows it
 * without a title. It then reads selectedIndex, which the shared listener stores before disposing
 * the dialog.
 */
package com.alvatix.dialogs;

import com.alvatix.usercontrol.Button;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.CoordinateLayout;
import com.sun.lwuit.plaf.Style;

public class CatalogMoreDialog extends BaseDialog{
	//return -1 if canceled
		public static int /*may be -1:canceld*/ getSelectIndex(String[] items,int topPadding){
			CatalogMoreDialog dialog=new CatalogMoreDialog(items);
			int height=dialog.mainContainer.getPreferredH()+10;
			
			int topMargin=topPadding;
			// The bottom margin takes the rest of the screen below the content, but never less
			// than 5; e.g. display 320, height 200 and top 50 give 70.
			int bottomMargin=Math.max(5,UserInterface.DISPLAY_HEIGHT-height-topPadding);
			int rightMargin=10;
			// Pushes the dialog to the right edge, so it is exactly dialogWidth wide with 10
			// pixels to its right.
			int leftMargin=UserInterface.DISPLAY_WIDTH-dialogWidth-rightMargin;
			// isShown is true only while the show call is in progress.
			isShown=true;
			dialog.show(topMargin, bottomMargin, leftMargin, rightMargin, false);
			isShown=false;
			
			return dialog.selectedIndex;
		}
	
	
	private int selectedIndex=CANCEL_INDEX;
	/**
	 * The width comes from the background image, so the dialog is as wide as its image.
	 */
	private static int dialogWidth=UserImages.HOMEPAGE_CATALOG_SELECTOR_DIALOG_BG_IMAGE.getWidth();
	public CatalogMoreDialog(String[] items){		
		self.setScrollable(false);		
		mainContainer.getStyle().setBgImage(UserImages.HOMEPAGE_CATALOG_SELECTOR_DIALOG_BG_IMAGE);
		
		String itemString=null;
		Button item=null;
		for(int i=0;i<items.length;i++){
			itemString=items[i];
			item=createButton(itemString,true);
			mainContainer.addComponent(item);
		}
		
		item=createButton("取消",false);
		mainContainer.addComponent(item);
		mainContainer.setPreferredH(mainContainer.getPreferredH()+5);
		mainContainer.setPreferredW(dialogWidth);
		
		// A coordinate layout sized to the container lets mainContainer sit at the origin.
		self.setLayout(new CoordinateLayout(dialogWidth,mainContainer.getPreferredH()));
		mainContainer.setX(0);
		mainContainer.setY(0);		
		// The release tolerance becomes one button height, so a drag shorter than an item still
		// counts as a tap.
		yMaxMoved=item.getPreferredH();
	}
	
	private ActionListener listener=new ActionListener(){
		public void actionPerformed(ActionEvent evt){
			Component component=(Component)evt.getSource();
			int i=mainContainer.getComponentIndex(component);
			// The cancel button is added last, so the final index maps to CANCEL_INDEX; any other
			// index equals the position in items.
			if(i==mainContainer.getComponentCount()-1){
				selectedIndex=CANCEL_INDEX;
			}else{
				selectedIndex=i;
			}
			
			self.dispose();			
		}
	};	
	private Button createButton(String text, boolean showBorder){
		Button button=UserInterface.createSelectionItemButton(showBorder);
		button.setText(text);
		Style[] styles=UserInterface.getComponentStyles(button);
		
		for(int j=0;j<styles.length;j++){
			styles[j].setFont(UserInterface.FONT_STATIC_WORD);
		}
		button.addActionListener(listener);		
		return button;
	}
	
}
