/*
 * Builds a list row for a gift card with three stacked labels: amount, use condition (with a
 * fallback text when none) and expiry date. Each label is placed 5 pixels below the previous one's
 * preferred height. The row height is then taken from the last label's bottom edge plus the
 * vertical margin, replacing the initial Height value. No click handling is attached.
 */
package com.alvatix.usercontrol.mygiftcardpage;

import com.alvatix.data.GiftCard;
import com.alvatix.usercontrol.ListBoxItem;
import com.alvatix.utils.CalendarFormat;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserImages;
import com.sun.lwuit.Label;
import com.sun.lwuit.layouts.CoordinateLayout;

public class GiftcardListBoxItem extends ListBoxItem{
	private int Height=145;
	private final int Vertical_Margin=10;
	private final int Horizontal_Margin=5;

	public GiftcardListBoxItem(final GiftCard giftCard) 
	{
		if(giftCard==null)
			return;
		self.getStyle().setBgImage(UserImages.ALVATIX_LISTBOXITEM_BG_IMAGE);
		String worthString="金　　额："+Methods.formatPrice(giftCard.worth)+"元";
		// A null or empty condition shows the fallback text instead of a blank.
		String conditionString="使用条件："+(Methods.isNullOrEmpty(giftCard.condition)?"无":giftCard.condition);
		String expiredTimeString="过期时间："+CalendarFormat.toYMD(giftCard.expiredTimeCalendar);

		Label worthLabel=new Label(worthString);
		self.addComponent(worthLabel);
		worthLabel.setX(Horizontal_Margin);
		worthLabel.setY(Vertical_Margin);
	
		Label conditionLabel=new Label(conditionString);
		self.addComponent(conditionLabel);
		conditionLabel.setX(Horizontal_Margin);
		conditionLabel.setY(worthLabel.getY()+worthLabel.getPreferredH()+5);
		
		Label expiredTimeLabel=new Label(expiredTimeString);
		self.addComponent(expiredTimeLabel);
		expiredTimeLabel.setX(Horizontal_Margin);
		expiredTimeLabel.setY(conditionLabel.getY()+conditionLabel.getPreferredH()+5);
		
		Height=expiredTimeLabel.getY()+expiredTimeLabel.getPreferredH()+Vertical_Margin;
		self.setPreferredW(ListBoxItem.Width);
		self.setPreferredH(Height);
		self.setLayout(new CoordinateLayout(Width, Height));
	}
}
