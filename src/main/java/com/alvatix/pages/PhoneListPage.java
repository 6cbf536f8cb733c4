/*
 * Lists the phone entries of a set of businesses and dials the one that is clicked. Show reuses
 * one instance, refills its list from the given vector and shows it under the given parent page.
 */
package com.alvatix.pages;

import com.alvatix.data.BusinessInfo;
import com.alvatix.usercontrol.listpage.PhoneListBoxItem;
import com.alvatix.utils.PhoneFunction;

import java.util.Vector;

public class PhoneListPage extends ListPage {

	private static PhoneListPage _PhoneListPage = null;

	public static void Show(BasePage parentPage, Vector business) {
		if (_PhoneListPage == null)
			_PhoneListPage = new PhoneListPage();
		_PhoneListPage.setContent(business);
		_PhoneListPage.setParent(parentPage);

		_PhoneListPage.show();
	}

	private PhoneListPage() {
		setTitle("电话");
	}

	private void setContent(Vector business) {
		// The list is cleared first, so a reused page shows only the new businesses; a null vector
		// leaves it empty.
		listBox.removeAll();
		
		if (business != null)
			for (int i = 0; i < business.size(); i++) {
				BusinessInfo businessInfo = (BusinessInfo) business.elementAt(i);
				PhoneListBoxItem item = new PhoneListBoxItem(businessInfo);
				listBox.addItem(item);
			}
	}

	protected void onListBoxClicked(Object itemObject) {
		// Dials only when the clicked object is a BusinessInfo; any other object is ignored.
		if (itemObject instanceof BusinessInfo)
			PhoneFunction.callTelePhone(((BusinessInfo) itemObject).phone);
	}
}
