/*
 * Builds a list row for a postal order. The title and delivery address are each split to the label
 * width, then purchase-count and purchase-date lines are added when present. All lines go into one
 * array drawn by a LabelGroup, over a button the size of the whole row that passes the order to
 * sendListener on click.
 */
package com.alvatix.usercontrol.postorderlistpage;

import com.alvatix.data.PostOrder;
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

public class PostOrderListBoxItem extends ListBoxItem{

	private final int Label_Height=30;
	private final int Hor_Margin=10;
	private final int Ver_Margin=15;
	private final int Label_Width=Width-2*Hor_Margin;

	public PostOrderListBoxItem(final PostOrder postOrder) 
	{
		// A null order leaves the row empty.
		if(postOrder==null)
			return;
		
		//标题
		Vector titleVector=Methods.splitString(postOrder.minTitle, UserInterface.FONT_NORMAL, 0, Label_Width);
		int titleSize=titleVector==null?0:titleVector.size();//标题拆分出的行数
		//地址
		Vector addressVector=Methods.splitString(postOrder.postAddress, UserInterface.FONT_NORMAL, 0, Label_Width,"\r\n");
		int addressSize=addressVector==null?0:addressVector.size();//地址拆分出的行数
		
		int countSize=postOrder.buyCount==null?0:1;
		int timeSize=postOrder.buyTimeCalendar==null?0:1;
		// Each part adds its own number of slots; a missing count or time adds none.
		final String [] strings=new String[titleSize+addressSize+countSize+timeSize];
				
		// Slots are mapped by cumulative ranges: with 2 title lines, 3 address lines, count and
		// time, slots 0-1 are title, 2-4 address, 5 count and 6 time.
		for(int i=0;i<strings.length;i++)
		{
			if(i<titleSize)
			{
				strings[i]=(String)titleVector.elementAt(i);
			}else if(i<titleSize+addressSize)
			{
				strings[i]=(String)addressVector.elementAt(i-titleSize);				
			}else if(i<titleSize+addressSize+countSize)
			{
				strings[i]="购买数量:"+postOrder.buyCount;				
			}else
			{
				strings[i]="购买时间:"+CalendarFormat.toYMD(postOrder.buyTimeCalendar);
			}
		}
		
		// One padding label plus one per line: the 7-line example gives 30+210=240 pixels.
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
				sendListener(postOrder);	
			}
			
		});

		LabelGroup labelGroup=new LabelGroup(strings, UserInterface.FONT_NORMAL, 0x62778A, Label_Height);
		self.addComponent(labelGroup);
		labelGroup.setX(Hor_Margin);
		labelGroup.setY(Ver_Margin);
	}

}
