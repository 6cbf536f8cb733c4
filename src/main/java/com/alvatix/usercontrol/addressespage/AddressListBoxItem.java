/*
 * Builds one list row that shows a postal address, stacking up to four optional parts from top to
 * bottom: a title, a default-address marker, at most two wrapped lines of name plus address, and a
 * phone and postcode line. Each part is placed at absolute coordinates just below the running
 * Height total, which then grows by the part's height plus a 5 px gap. Once every part is placed,
 * the row is sized to Width by the final Height and given a matching CoordinateLayout. A null
 * address returns before any styling or sizing is done.
 */
package com.alvatix.usercontrol.addressespage;

import com.alvatix.data.PostAddress;
import com.alvatix.usercontrol.LabelGroup;
import com.alvatix.usercontrol.ListBoxItem;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

/**
 * 地址单元内容面板
 */
public class AddressListBoxItem extends ListBoxItem {

	/**
	 * 内容元素总高度
	 */
	private int Height = 0;

	/**
	 * 水平外边距
	 */
	private final int Horizontal_Margin = 10;

	/**
	 * 构造方法
	 * 
	 * @param postAddress
	 */
	public AddressListBoxItem(final PostAddress postAddress) {
		if (postAddress == null) {
			return;
		}

		self.getStyle().setBgImage(UserImages.ALVATIX_LISTBOXITEM_BG_IMAGE);

		// 地址title
		if (postAddress.title != null) {
			Label titleLabel = new Label(postAddress.title);
			self.addComponent(titleLabel);
			titleLabel.setX(Horizontal_Margin);
			titleLabel.setY(5);
			// Height starts at 0, so after the title it holds the title's 5 px top offset plus its
			// preferred height; with a 30 px title, for example, Height becomes 35.
			Height += titleLabel.getY() + titleLabel.getPreferredH();
		}

		if (postAddress.isDefault != null && postAddress.isDefault.booleanValue()) {
			// 显示“已设置为默认地址”
			Label isDefaultLabel = new Label("(已设置为默认地址)");
			self.addComponent(isDefaultLabel);
			isDefaultLabel.getStyle().setFont(UserInterface.FONT_SMALL);
			isDefaultLabel.setPreferredH(20);
			isDefaultLabel.setX(10);
			// Continuing the example, this label goes at y = 40 and Height rises to 60, which is
			// its 5 px gap plus its fixed 20 px height.
			isDefaultLabel.setY(Height + 5);
			isDefaultLabel.getStyle().setFgColor(0x8A9FB6);
			Height += isDefaultLabel.getPreferredH() + 5;
		}

		// 显示姓名和地址
		if (postAddress.name != null || postAddress.address != null) {
			// The trailing space is added only when a name exists, so an address with no name has
			// no leading blank.
			String nameAndAddress = (postAddress.name == null ? "" : postAddress.name + " "); // 名字
			nameAndAddress += postAddress.address == null ? "" : postAddress.address; // 地址

			// 最大宽度为可显示的最大宽度减去水平外边距
			Vector nameAndAddressVector = Methods.splitString(nameAndAddress, UserInterface.FONT_NORMAL, 0,
					Width - Horizontal_Margin * 2);

			// 最多显示两行
			int len = Math.min(2, nameAndAddressVector.size());
			String[] nameAndAddressArray = new String[len];

			for (int i = 0; i < len; i++) {
				nameAndAddressArray[i] = (String) nameAndAddressVector.elementAt(i);

				// When the text wraps to more than two lines, the second visible line drops its
				// last character and gets "..." to show that text was cut off.
				if (i == 1 && nameAndAddressVector.size() > 2) {
					nameAndAddressArray[i] = nameAndAddressArray[i].substring(0, nameAndAddressArray[i].length() - 1)
							+ "...";
				}
			}

			Container nameAndAddressLabelGroup = new LabelGroup(nameAndAddressArray,
					UserInterface.FONT_NORMAL, 0x62778A, 30);
			self.addComponent(nameAndAddressLabelGroup);
			nameAndAddressLabelGroup.setX(Horizontal_Margin);
			nameAndAddressLabelGroup.setY(Height + 5);
			// If the split produced no lines, the empty group is still added, but Height is not
			// advanced.
			if (len > 0) {
				Height += 5 + nameAndAddressLabelGroup.getPreferredH();
			}
		}

		// 电话和邮编
		if (postAddress.phone != null || postAddress.postcode != null) {
			// 显示电话号码和邮编
			String phoneAndPostcode = (postAddress.phone == null ? "" : postAddress.phone + " ");
			phoneAndPostcode += (postAddress.postcode == null ? "" : postAddress.postcode);

			Label phoneAndPostcodeLabel = new Label(phoneAndPostcode);
			self.addComponent(phoneAndPostcodeLabel);
			phoneAndPostcodeLabel.setX(Horizontal_Margin);
			phoneAndPostcodeLabel.setY(Height + 5);
			Height += 5 + phoneAndPostcodeLabel.getPreferredH();
		}

		// This is the bottom padding below the last visible part.
		Height += 5;

		self.setPreferredW(Width);
		self.setPreferredH(Height);
		// The layout size matches the accumulated size, so the setX and setY positions above are
		// the ones that take effect.
		self.setLayout(new CoordinateLayout(Width, Height));
	}
}
