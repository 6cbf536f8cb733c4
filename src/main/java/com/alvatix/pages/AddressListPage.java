/*
 * Shows one shared list page titled 地址 whose rows are built from a Vector of BusinessInfo entries.
 * Show creates the page on first use, then refills its rows, replaces the parent and displays it.
 */
package com.alvatix.pages;

import com.alvatix.data.BusinessInfo;
import com.alvatix.usercontrol.listpage.AddressListBoxItem;

import java.util.Vector;

public class AddressListPage extends ListPage {

	private static AddressListPage _AddressListPage = null;
	
	public static void Show(BasePage parentPage, Vector business) {
		if (_AddressListPage == null) {
			_AddressListPage = new AddressListPage();
		}
		_AddressListPage.setContent(business);
		_AddressListPage.setParent(parentPage);
		_AddressListPage.show();
	}
	
	private AddressListPage() {
		setTitle("地址");
	}
	
	private void setContent(Vector business) {
		// Clearing first makes each Show replace the earlier rows rather than append to them. A
		// null Vector leaves the list empty, and any element that is not a BusinessInfo fails the
		// cast.
		listBox.removeAll();
		if (business != null) {
			for (int i = 0; i < business.size(); i++) {
				BusinessInfo businessInfo = (BusinessInfo)business.elementAt(i);
				AddressListBoxItem item = new AddressListBoxItem(businessInfo);
				listBox.addItem(item);
			}
		}
	}
	
}
