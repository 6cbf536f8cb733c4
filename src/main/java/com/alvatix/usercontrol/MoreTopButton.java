/*
 * Bar sized from its background image, holding two icon-and-text buttons, topButton and
 * moreButton. They are built once, then added, removed and positioned by showButton, and callers
 * attach actions through addTopListener and addMoreListener. setIsLoading disables moreButton and
 * swaps its icon and text while loading, then restores the constructor's icon and text afterwards.
 */
package com.alvatix.usercontrol;

import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Container;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.CoordinateLayout;
import com.sun.lwuit.plaf.Style;

/**
 * Bar with a "back to top" and a "more" button.
 */
public class MoreTopButton extends Container {
	private MoreTopButton self = null;
	private Button topButton = null;
	private Button moreButton = null;
	int width = UserImages.ALVATIX_MORE_TOP_BG_IMAGE.getWidth();
	int height = UserImages.ALVATIX_MORE_TOP_BG_IMAGE.getHeight();
	/**
	 * Both buttons take their size from the pressed-state image.
	 */
	private int buttonWidth =UserImages.ALVATIX_MORE_TOP_PRESSED_IMAGE.getWidth();
	private int buttonHeight = UserImages.ALVATIX_MORE_TOP_PRESSED_IMAGE.getHeight();
	
	public MoreTopButton(){
		self = this;
		self.setPreferredW(width);
		self.setPreferredH(height);
		self.getStyle().setBgImage(UserImages.ALVATIX_MORE_TOP_BG_IMAGE);
		
		self.setLayout(new CoordinateLayout(width,height));
		topButton = createButton(UserImages.ICON_TOP_IMAGE,"\u56de\u5230\u9876\u90e8");
		moreButton = createButton(UserImages.ICON_MORE_IMAGE,"\u67e5\u770b\u66f4\u591a");
	
	}
	
	private Button createButton(Image icon,String text){
		Button button = UserInterface.createEmptyButton();
		if (icon != null)
			button.setIcon(icon);
		
		if (text != null)
			button.setText(text);
		
		
		button.setPreferredW(buttonWidth);
		button.setPreferredH(buttonHeight);
		button.getPressedStyle().setBgTransparency(UserInterface.TRANSPARENCY_OPAQUE);
		button.getPressedStyle().setBgImage(UserImages.ALVATIX_MORE_TOP_PRESSED_IMAGE);
		// Centres the button vertically in the bar; X is set later by showButton.
		button.setY((height-buttonHeight)/2);
		
		button.setGap(10);
		
		Style styles[] = UserInterface.getComponentStyles(button);
		for(int i = 0;i<styles.length;i++){
			styles[i].setFgColor(UserInterface.COLOR_TOPMORE_FG);
			styles[i].setFont(UserInterface.FONT_STATIC_WORD);
		}
		
		return button;
	}
	
	/**
	 * Calls removeAll first, so repeated calls never add a button twice. With a 360-pixel bar and
	 * 120-pixel buttons, two buttons give topX = 60 with moreButton at 180, while a single button
	 * sits at x = 120.
	 */
	public void showButton(boolean showTop,boolean showMore){
		self.removeAll();
		if (showTop)
			self.addComponent(topButton);
		
		if (showMore)
			self.addComponent(moreButton);
		
		// More than one component means both buttons were added.
		if (self.getComponentCount() > 1) {
			int topX = (width-(buttonWidth*2))/2;
			
			topButton.setX(topX);
			moreButton.setX(topX+buttonWidth);
		} else {
			int x = (width - buttonWidth)/2;
			if (showMore)
				moreButton.setX(x);
			if (showTop)
				topButton.setX(x);
		}
	}
	
	public void setIsLoading(boolean isloading){
		
		moreButton.setEnabled(!isloading);
		if (isloading) {
			
			moreButton.setIcon(UserImages.ALVATIX_LOADING_ICON_IMAGE);
			moreButton.setText("\u6b63\u5728\u8f7d\u5165...");
		} else {
			moreButton.setIcon(UserImages.ICON_MORE_IMAGE);
			moreButton.setText("\u67e5\u770b\u66f4\u591a");
		}
	
		this.repaint();
	}
	
	public void addTopListener(ActionListener l){
		this.topButton.addActionListener(l);
	}
	
	public void addMoreListener(ActionListener l){
		this.moreButton.addActionListener(l);
	}
	
	/**
	 * Repaints the whole form, not only this bar, and does nothing until the bar is on a form.
	 */
	public void repaint(){
		Form form = self.getComponentForm();
		if (form != null)
			form.repaint();
	}
}
