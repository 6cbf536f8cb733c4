/*
 * Builds a list row for a used coupon whose height follows its content. The title is wrapped to
 * Label_Width, and optional used-time and purchase-time lines are appended. All lines are drawn by
 * one LabelGroup with 30 px per line. The row and a full-size button, which passes the coupon to
 * sendListener, are sized to 15 px top and bottom margins plus 30 px per line.
 */
package com.alvatix.usercontrol.couponlistpage;

import com.alvatix.data.Coupon;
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

/**
 * 优惠券单元内容面板
 */
public class UsedCouponListBoxItem extends ListBoxItem {

	/**
	 * 每个LabelGroup内容元素高度
	 */
	private final int Label_Height = 30;

	/**
	 * 水平外边距
	 */
	private final int Hor_Margin = 10;

	/**
	 * 垂直外边距
	 */
	private final int Ver_Margin = 15;

	/**
	 * 每个元素水平宽度
	 */
	private final int Label_Width = Width - Hor_Margin * 2;

	/**
	 * 构造方法
	 * 
	 * @param coupon
	 */
	public UsedCouponListBoxItem(final Coupon coupon) {
		if (coupon == null) {
			return;
		}

		// 整理信息内容：标题各行、使用时间、购买时间
		Vector titleVector = Methods.splitString(coupon.minTitle,
				UserInterface.FONT_NORMAL, 0, Label_Width);

		// There is one slot per title line plus one for each date that is present; for example,
		// two title lines and both dates give four slots.
		String[] array = new String[(titleVector == null ? 0 : titleVector
				.size())
				+

				(coupon.usedTimeCalendar == null ? 0 : 1) +

				(coupon.buyTimeCalendar == null ? 0 : 1)];

		if (titleVector != null) {
			for (int i = 0; i < titleVector.size(); i++) {
				array[i] = (String) titleVector.elementAt(i);
			}
		}
		if (coupon.usedTimeCalendar != null) {
			// The used time goes directly after the title lines.
			array[titleVector == null ? 0 : titleVector.size()] = "使用时间:"
					+ CalendarFormat.toYMD(coupon.usedTimeCalendar);
		}
		if (coupon.buyTimeCalendar != null) {
			// The purchase time always takes the last slot, which is directly after the title
			// lines when there is no used time.
			array[array.length - 1] = "购买时间:"
					+ CalendarFormat.toYMD(coupon.buyTimeCalendar);
		}

		// Using the four-slot example, the height is 15 × 2 + 30 × 4 = 150.
		int Height = (Ver_Margin * 2) + Label_Height * array.length;

		// 大小和布局
		self.setPreferredW(Width);
		self.setPreferredH(Height);
		self.setLayout(new CoordinateLayout(Width, Height));

		Button itemBtn = UserInterface.createListBoxItemButton();
		self.addComponent(itemBtn);
		itemBtn.setX(0);
		itemBtn.setY(0);
		itemBtn.setPreferredW(Width);
		itemBtn.setPreferredH(Height);
		itemBtn
				.addActionListener(new ActionListener() {
					public void actionPerformed(ActionEvent evt) {
						sendListener(coupon);
					}
				});

		// 标题及时间信息
		LabelGroup titleLabelGroup = new LabelGroup(array,
				UserInterface.FONT_NORMAL, 0x62778A, Label_Height);

		self.addComponent(titleLabelGroup);
		titleLabelGroup.setX(Hor_Margin);
		titleLabelGroup.setY(Ver_Margin);
	}
}
