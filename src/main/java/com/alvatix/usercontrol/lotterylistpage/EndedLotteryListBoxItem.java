/*
 * Builds one list row for an ended lottery. The title is wrapped into lines that fit the label
 * width, then a draw-number line and an end-date line are added when those fields are present. Row
 * height follows the line count. A button the size of the whole row passes the lottery to
 * sendListener on click, and a LabelGroup draws the lines with fixed margins.
 */
package com.alvatix.usercontrol.lotterylistpage;

import com.alvatix.data.Lottery;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.LabelGroup;
import com.alvatix.usercontrol.ListBoxItem;
import com.alvatix.utils.CalendarFormat;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class EndedLotteryListBoxItem extends ListBoxItem{

	private final int Label_Height=30;
	private final int Hor_Margin=10;
	private final int Ver_Margin=15;
	/**
	 * Text width left after a 10-pixel margin on each side of the item width.
	 */
	private final int Label_Width=Width-2*Hor_Margin;

	public EndedLotteryListBoxItem(final Lottery lottery) 
	{
		// A null lottery leaves the row empty, with no size, layout or button.
		if(lottery==null)
			return;
		
		Vector titleVector=Methods.splitString(lottery.minTitle, UserInterface.FONT_NORMAL, 0, Label_Width);
		// One slot per title line, plus one each for password and end time when present; two title
		// lines with both fields give 4 slots.
		final String [] strings=new String[(titleVector==null?0:titleVector.size())+(lottery.password==null?0:1)+(lottery.endTimeCalendar==null?0:1)];
		if(titleVector!=null)
		{
			for(int i=0;i<titleVector.size();i++)
				strings[i]=(String)titleVector.elementAt(i);
		}
			
		
		if(lottery.password!=null)
		{
			// The password line sits right after the title lines, so the end time, when present,
			// takes the last slot.
			strings[titleVector==null?0:titleVector.size()]="抽奖号:"+lottery.password;
		}
		
		if(lottery.endTimeCalendar!=null)
			strings[strings.length-1]="结束时间:"+CalendarFormat.toYMD(lottery.endTimeCalendar);
	
		
		// One label height of padding plus one per line: 4 lines give 30+120=150 pixels.
		final int Height=Label_Height+Label_Height*strings.length;
		self.setPreferredW(ListBoxItem.Width);
		self.setPreferredH(Height);
		self.setLayout(new CoordinateLayout(Width, Height));
		Button itemButton=UserInterface.createListBoxItemButton();
		self.addComponent(itemButton);
		itemButton.setX(0);
		itemButton.setY(0);
		itemButton.setPreferredW(Width);
		itemButton.setPreferredH(Height);
		itemButton.addActionListener(new ActionListener()
		{

			public void actionPerformed(ActionEvent evt)
			{
				sendListener(lottery);
			}

		});

		LabelGroup labelGroup=new LabelGroup(strings, UserInterface.FONT_NORMAL, 0x62778A, Label_Height);
		self.addComponent(labelGroup);
		labelGroup.setX(Hor_Margin);
		labelGroup.setY(Ver_Margin);
	}

}
