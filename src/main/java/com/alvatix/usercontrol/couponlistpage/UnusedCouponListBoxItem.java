/*
 * Builds a fixed 270 px list row for an unused coupon. A full-row button passes the coupon to
 * sendListener when it is pressed. A badge on the left, drawn on an image background, shows either
 * the days since purchase (type 0) or the days left until expiry (type 1). Up to three wrapped
 * title lines sit to the right of the badge. Below the badge, the consumption code, purchase date
 * and expiry date are stacked using a running top offset. The day count compares the coupon
 * timestamps against the device clock, corrected by ClientInfo.timeRelativeError.
 */
package com.alvatix.usercontrol.couponlistpage;

import com.alvatix.clientinfo.ClientInfo;
import com.alvatix.data.Coupon;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.LabelGroup;
import com.alvatix.usercontrol.ListBoxItem;
import com.alvatix.utils.CalendarFormat;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

/**
 * 优惠券单元内容面板
 */
public class UnusedCouponListBoxItem extends ListBoxItem {

	/**
	 * 内容元素总高度
	 */
	private final int Height = 270;

	/**
	 * 水平外边距
	 */
	private final int Hor_Margin = 10;

	/**
	 * 垂直外边距
	 */
	private final int Ver_Margin = 15;

	/**
	 * 构造方法
	 * 
	 * @param coupon
	 */
	public UnusedCouponListBoxItem(final Coupon coupon, int type) {
		if (coupon == null) {
			return;
		}

		// 大小和布局
		self.setPreferredW(Width);
		self.setPreferredH(Height);
		self.setLayout(new CoordinateLayout(Width, Height));

		// The button is added first at the full row size, so a press anywhere on the row sends the
		// coupon.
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

		// The badge panel and its layout are sized exactly to the background image, so the
		// coordinates inside it are relative to that image.
		int imageWidth = UserImages.COUPON_REMAIN_TIME_BG_IMAGE.getWidth();
		int imageHeight = UserImages.COUPON_REMAIN_TIME_BG_IMAGE.getHeight();

		// 约束布局
		Container infoPanel = new Container(new CoordinateLayout(imageWidth,
				imageHeight));

		infoPanel.setPreferredW(imageWidth);
		infoPanel.setPreferredH(imageHeight);

		self.addComponent(infoPanel);
		infoPanel.setX(10);
		infoPanel.setY(15);

		infoPanel.getStyle()
				.setBgImage(UserImages.COUPON_REMAIN_TIME_BG_IMAGE);

		// 图片的title
		Label titleLabel = new Label(type == 0 ? "已购买" : "离到期");
		infoPanel.addComponent(titleLabel);
		titleLabel.setPreferredW(imageWidth);
		titleLabel.setPreferredH(35);
		titleLabel.setX(0);
		titleLabel.setY(0);
		titleLabel.getStyle().setFgColor(0XFFFFFF);
		titleLabel.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
		titleLabel.getStyle().setAlignment(Component.CENTER);

		long current = System.currentTimeMillis()
				+ ClientInfo.timeRelativeError;

		// day stays at -1, and no count is shown, when the needed timestamp is missing or the type
		// is neither 0 nor 1. Division truncates toward zero: an expiry 36 hours ahead gives 1, an
		// expiry 12 hours past gives 0 (still shown), and an expiry 30 hours past gives -1
		// (hidden).
		long day = -1;
		long msPerday = 60 * 60 * 24 * 1000;

		if (coupon.expireTime != null && type == 1) {
			day = (coupon.expireTime.longValue() - current) / msPerday;
		}
		if (coupon.buyTime != null && type == 0) {
			day = (current - coupon.buyTime.longValue()) / msPerday;
		}

		// 已购买天数或剩余天数
		if (day > -1) {
			// Counts above 99 appear as "99" with a small raised "+" and the day unit, placed at
			// fixed x offsets of 15, 38 and 50.
			if (day > 99) {
				Label remainDay = new Label("99");
				infoPanel.addComponent(remainDay);
				remainDay.getStyle().setFgColor(0x54779B);
				remainDay.getStyle().setFont(UserInterface.FONT_STATIC_WORD);

				Label remainPlus = new Label("+");
				infoPanel.addComponent(remainPlus);
				remainPlus.getStyle().setFgColor(0x54779B);
				remainPlus.getStyle().setFont(UserInterface.FONT_SMALL);

				Label remainDayUnit = new Label("天");
				infoPanel.addComponent(remainDayUnit);
				remainDayUnit.getStyle().setFgColor(0x54779B);
				remainDayUnit.getStyle().setFont(UserInterface.FONT_STATIC_WORD);

				remainDay.setX(15);
				remainDay.setY(titleLabel.getPreferredH() + 10);

				remainPlus.setX(38);
				remainPlus.setY(remainDay.getY() - 6);

				remainDayUnit.setX(50);
				remainDayUnit.setY(remainDay.getY());
			} else {
				// Smaller counts use a single centered label that fills the badge area below its
				// heading.
				Label remainDay = new Label(day + "天");
				infoPanel.addComponent(remainDay);
				remainDay.setPreferredW(imageWidth);
				remainDay.setPreferredH(imageHeight - titleLabel
						.getPreferredH());
				remainDay.setX(0);
				remainDay.setY(titleLabel.getPreferredH());
				remainDay.getStyle().setFgColor(0x54779B);
				remainDay.getStyle().setFont(UserInterface.FONT_STATIC_WORD);
				remainDay.getStyle().setAlignment(Component.CENTER);
			}
		}

		// 标题（需要换行，最多三行）
		if (!Methods.isNullOrEmpty(coupon.middleTitle)) {

			// The title group starts at x = 10 + imageWidth + 10, so subtracting 20 more than the
			// left margin and badge width leaves a 10 px right margin.
			int maxWidth = Width - Hor_Margin - infoPanel.getPreferredW()
					- 20;

			Vector titleVector = Methods.splitString(coupon.middleTitle,
					UserInterface.FONT_NORMAL, 0, maxWidth);
			String[] titleArray = new String[Math.min(3, titleVector.size())];
			for (int i = 0; i < titleArray.length; i++) {
				titleArray[i] = (String) titleVector.elementAt(i);
				// When the title wraps to more than three lines, the third line loses its last
				// character and ends with "...".
				if (i == 2 && titleVector.size() > 3) {
					titleArray[i] = titleArray[i].substring(0,
							titleArray[i].length() - 1)
							+ "...";
				}
			}
			LabelGroup titleLabelGroup = new LabelGroup(titleArray,
					UserInterface.FONT_NORMAL, 0x62778A, 30);
			self.addComponent(titleLabelGroup);
			titleLabelGroup.setX(infoPanel.getX() + imageWidth + 10);
			titleLabelGroup.setY(15);
		}

		// 消费码
		int top = infoPanel.getY() + imageHeight;

		Label passwordTitleLabel = new Label("消费码:");
		self.addComponent(passwordTitleLabel);
		passwordTitleLabel.setX(10);
		passwordTitleLabel.setY(top);
		passwordTitleLabel.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
		top += passwordTitleLabel.getPreferredH();

		// height holds the height of the row just placed, or 0 if that row was skipped, so a
		// missing field leaves no empty gap before the next one.
		int height = 0;

		if (coupon.password != null) {
			Label passwordLabel = new Label(coupon.password);
			self.addComponent(passwordLabel);
			passwordLabel.setX(10);
			passwordLabel.setY(top);
			passwordLabel.setPreferredW(Width - 10 * 2);
			passwordLabel.setPreferredH(40);
			passwordLabel.getStyle().setFont(UserInterface.FONT_TITLEBAR);
			height = passwordLabel.getPreferredH();
			passwordLabel.setEndsWith3Points(true);
			passwordLabel.setTickerEnabled(false);
		}
		
		top += height;
		height = 0;

		// 购买时间
		if (coupon.buyTimeCalendar != null) {
			Label buyTimeLabel = new Label("购买时间:"
					+ CalendarFormat.toYMD(coupon.buyTimeCalendar));
			self.addComponent(buyTimeLabel);
			buyTimeLabel.setX(10);
			buyTimeLabel.setY(top);
			buyTimeLabel.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
			height = buyTimeLabel.getPreferredH();
		}

		// 到期时间
		top += height;

		// The expiry date is the last element, so top is not advanced after it; the row stays 270
		// px high whichever fields are present.
		if (coupon.expireTimeCalendar != null) {
			Label expireTimeLabel = new Label("到期时间:"
					+ CalendarFormat.toYMD(coupon.expireTimeCalendar));
			self.addComponent(expireTimeLabel);
			expireTimeLabel.setX(10);
			expireTimeLabel.setY(top);
			expireTimeLabel.getStyle()
					.setFont(UserInterface.FONT_MESSAGEBOX);
		}
	}
}
