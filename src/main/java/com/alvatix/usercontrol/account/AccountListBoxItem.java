/*
 * Builds a fixed-size list entry that shows an account record as stacked title and value rows.
 * Each of five fields gets a row only when it is present, so an entry can have from zero to five
 * rows. A null account gives an empty entry with no background image. createContainer builds each
 * row as a fixed-width title label beside a value label that is cut off with three dots when too
 * long.
 */
package com.alvatix.usercontrol.account;

import com.alvatix.data.Account;
import com.alvatix.usercontrol.ListBoxItem;
import com.alvatix.utils.CalendarFormat;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Container;
import com.sun.lwuit.Font;
import com.sun.lwuit.Label;
import com.sun.lwuit.layouts.BoxLayout;

/**
 * 帐户信息项
 */
public class AccountListBoxItem extends ListBoxItem {
	private final int Height = 200;
	private final int Horizontal_Margin = 10;

	public AccountListBoxItem(Account account) {
		self.setPreferredW(Width);
		self.setPreferredH(Height);
		self.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

		// Size and layout are set before this return, so a null account still takes up a
		// full-height slot.
		if (account == null) {
			return;
		}
		self.getStyle().setBgImage(UserImages.ALVATIX_LISTBOXITEM_BG_IMAGE);
		// Only this field is checked for blank text; the other fields are skipped only when null,
		// so an empty string still produces a row.
		if (!Methods.isNullOrWhitespace(account.consume)) {
			Container cousumeContainer = createContainer("消费:", account.consume, UserInterface.FONT_NORMAL);
			self.addComponent(cousumeContainer);
			// Margins are top, bottom, left, right; only this row gets a top gap of 10, so if it
			// is missing the first row touches the top.
			cousumeContainer.getStyle().setMargin(10, 0, 10, 10);
		}
		if (account.payTimeCalendar != null) {
			Container payTimeContainer = createContainer("时间:", CalendarFormat.toYMDHMS(account.payTimeCalendar), UserInterface.FONT_FEEDBACK);
			self.addComponent(payTimeContainer);
			payTimeContainer.getStyle().setMargin(0, 0, 10, 10);
		}
		if (account.typeString != null) {
			Container typeContainer = createContainer("收支:", account.typeString, UserInterface.FONT_FEEDBACK);
			self.addComponent(typeContainer);
			typeContainer.getStyle().setMargin(0, 0, 10, 10);
		}
		if (account.amount != null) {
			// Amount and balance are formatted as prices and prefixed with the yuan sign.
			Container amountContainer = createContainer("金额:", new StringBuffer("￥").append(Methods.formatPrice(account.amount)).toString(), UserInterface.FONT_FEEDBACK);
			self.addComponent(amountContainer);
			amountContainer.getStyle().setMargin(0, 0, 10, 10);
		}
		if (account.balance != null) {
			Container balanceContainer = createContainer("余额:", new StringBuffer("￥").append(Methods.formatPrice(account.balance)).toString(), UserInterface.FONT_FEEDBACK);
			self.addComponent(balanceContainer);
			balanceContainer.getStyle().setMargin(0, 0, 10, 10);
		}
	}

	/**
	 * Rows are 64 plus 272 pixels wide and 31 high; five rows plus the 10-pixel top gap take 165
	 * of the 200-pixel height.
	 */
	private Container createContainer(String title, String content, Font contentFont) {
		Container container = new Container(new BoxLayout(BoxLayout.X_AXIS));
		Label titleLabel = new Label(title);
		container.addComponent(titleLabel);
		titleLabel.getStyle().setFgColor(0x62778A);
		titleLabel.getStyle().setFont(UserInterface.FONT_FEEDBACK);
		titleLabel.setPreferredW(64);
		titleLabel.setPreferredH(31);
		Label contentLabel = new Label(content);
		container.addComponent(contentLabel);
		contentLabel.getStyle().setFgColor(0x62778A);
		contentLabel.getStyle().setFont(contentFont);
		contentLabel.setEndsWith3Points(true);
		contentLabel.setPreferredW(272);
		contentLabel.setPreferredH(31);
		return container;
	}
}
