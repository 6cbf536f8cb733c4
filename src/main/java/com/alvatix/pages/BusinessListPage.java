/*
 * Displays supporting stores: Show reuses one lazily built page, sets its parent, refills the list
 * from a Vector of BusinessInfo, then shows it.
 */
package com.alvatix.pages;

import com.alvatix.data.BusinessInfo;
import com.alvatix.usercontrol.listpage.BusinessListBoxItem;

import java.util.Vector;

/**
 * 支持店面列表页面
 * @ClassName: BusinessListPage
 */
public class BusinessListPage extends ListPage {
	private static BusinessListPage _BusinessListPage = null;
	public static void Show(BasePage parentPage, Vector business)
	{
		if(_BusinessListPage == null)
		{
			_BusinessListPage = new BusinessListPage();
		}
		_BusinessListPage.setParent(parentPage);
		_BusinessListPage.setContent(business);
		_BusinessListPage.show();
	}
	/**
	 * 构造函数
	 */
	private BusinessListPage()
	{
		setTitle("支持店面");
	}
	

	private void setContent(Vector business)
	{
		// Clearing first stops a reused page from keeping earlier stores; a null Vector leaves the
		// list empty.
		listBox.removeAll();
		if(business != null)
		{
			for(int i=0; i<business.size(); i++)
			{
				// Every element must be a BusinessInfo, or the cast throws ClassCastException.
				BusinessInfo businessInfo = (BusinessInfo)business.elementAt(i);
				BusinessListBoxItem item = new BusinessListBoxItem(businessInfo);
				listBox.addItem(item);
			}
		}
	}
}
