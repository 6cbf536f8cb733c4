/*
 * Shows the user's downloaded coupons as a page with two top tabs: unused and used. The unused tab
 * has a second selector that splits it into two lists. The page is a single instance, and each
 * list's widgets and flags live in parallel arrays indexed by the ClientInfo coupon list index; a
 * list's widgets are built the first time its tab is chosen. A refresh first draws any coupons
 * already cached in clientInfo, then starts a download. The two download listeners write the
 * result back into clientInfo, redraw the list, and update the per-list downloading and
 * userChanged flags that the tab handlers and onShowCompleted read.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.ClientInfo;
import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.Coupon;
import com.alvatix.data.FindMyAlvatixInfo;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.listener.ListBoxClickedListener;
import com.alvatix.listener.SelectionChangedListener;
import com.alvatix.usercontrol.CatalogSelectorControl;
import com.alvatix.usercontrol.ListBox;
import com.alvatix.usercontrol.ListBoxItem;
import com.alvatix.usercontrol.MoreTopButton;
import com.alvatix.usercontrol.couponlistpage.UnusedCouponListBoxItem;
import com.alvatix.usercontrol.couponlistpage.UsedCouponListBoxItem;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Container;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

//已下载的糯米券列表
public class CouponListPage extends BasePage
{

	/**
	 * Created on the first Show call and then reused, so built lists, cached views and flags
	 * persist between visits.
	 */
	private static CouponListPage _CouponListPage = null;

	/**
	 * Sets the parent on every call. With needRefresh it marks every list stale, so the list that
	 * is visible reloads in onShowCompleted. selectedIndex 0 and 1 select the unused tab and that
	 * position in its second-level selector; 2 selects the used tab; any other value keeps the
	 * current selection.
	 */
	public static void Show(BasePage parentPage, int selectedIndex, boolean needRefresh)
	{
		if (_CouponListPage == null)
			_CouponListPage = new CouponListPage();
		_CouponListPage.setParent(parentPage);

		if (needRefresh)
			for (int i = 0; i < _CouponListPage.userChanged.length; i++)
				_CouponListPage.userChanged[i] = true;
		switch (selectedIndex) {
		case 0:
		case 1:
			// The unused tab is selected before the second-level selector is touched, because that
			// selector is only created by onUseCatalogSelectChanged(0).
			_CouponListPage.useSelectorControl.setSelectedIndex(0);
			_CouponListPage.nousedStateSelectorControl
					.setSelectedIndex(selectedIndex);
			break;
		case 2:
			_CouponListPage.useSelectorControl.setSelectedIndex(1);
			break;

		default:
			break;
		}

		_CouponListPage.show();
	}

	/**
	 * Opens at the first unused list and reloads only lists already marked stale.
	 */
	public static void Show(BasePage parentPage)
	{
		Show(parentPage, 0, false);
	}

	private Container nousedContainer = null;
	/**
	 * These arrays all have one slot per entry of ClientInfo.Coupon_All_Index and are indexed by
	 * list index. A slot stays null until its tab is first opened.
	 */
	private Container[] scrollContainers = null;
	private Container[] innerContainers = null;
	private ListBox[] listBoxs = null;
	/**
	 * A true value means the list's data is out of date and must be reloaded the next time it is
	 * shown or selected. Only the refresh listener's start callback clears it.
	 */
	private boolean[] userChanged = null;
	/**
	 * True while a download for that list is running. Tab switches read it to restart or stop the
	 * refresh indicator, and a newly created MoreTopButton reads it to start in the loading state.
	 */
	private boolean[] downloading = null;
	private Label[] alvatixLogoLabels = null;
	/**
	 * One combined "more" and "back to top" button per list. It is appended to the bottom of the
	 * list's inner container only when it is needed.
	 */
	private MoreTopButton[] moreTopButtons = null;

	private CatalogSelectorControl useSelectorControl = null;// 使用情况选择器

	/**
	 * Stays null until the unused tab is chosen for the first time. It is built together with
	 * nousedContainer, so its listener can always rely on nousedContainer existing.
	 */
	private CatalogSelectorControl nousedStateSelectorControl = null;

	// 页面因关闭消息框而重新显示时不自动刷新
	private boolean showByHideMessageBox = false;

	/**
	 * Only the title, the layout and the top-level selector are built here. Each list's containers
	 * are created lazily by the selection handlers.
	 */
	private CouponListPage()
	{
		self.setTitle("我的糯米券");

		sendListenerWhenHidden = true;

		// With a CoordinateLayout, every child is placed by its own setX and setY, which is why
		// each container below sets explicit coordinates and preferred sizes.
		mainContainer.setLayout(new CoordinateLayout(mainContainer
				.getPreferredW(), mainContainer.getPreferredH()));

		scrollContainers = new Container[ClientInfo.Coupon_All_Index.length];
		innerContainers = new Container[ClientInfo.Coupon_All_Index.length];
		listBoxs = new ListBox[ClientInfo.Coupon_All_Index.length];
		userChanged = new boolean[ClientInfo.Coupon_All_Index.length];
		downloading = new boolean[ClientInfo.Coupon_All_Index.length];
		alvatixLogoLabels = new Label[ClientInfo.Coupon_All_Index.length];
		moreTopButtons = new MoreTopButton[ClientInfo.Coupon_All_Index.length];

		for (int i = 0; i < ClientInfo.Coupon_All_Index.length; i++)
		{
			userChanged[i] = downloading[i] = false;
		}

		// 未使用
		String[] catalogNames =
		{ "未使用",
			// 已使用
			ClientInfo.Coupon_AllCatalogNames[ClientInfo.Coupon_Used_Index] };

		// 初始化使用情况选择
		useSelectorControl = new CatalogSelectorControl(catalogNames, 4);
		mainContainer.addComponent(useSelectorControl);
		useSelectorControl.setX(0);
		useSelectorControl.setY(0);

		// Each change of the top tab is routed to onUseCatalogSelectChanged, which swaps the
		// visible container.
		useSelectorControl
				.addChangedListener(new SelectionChangedListener()
				{
					public void onChanged(int index)
					{
						onUseCatalogSelectChanged(index);
					}
				});

	}

	@Override
	protected void onShowCompleted()
	{
		// A show caused by closing a login box skips the reload, so cancelling that box does not
		// open it again straight away. The flag is cleared then, so only one show is skipped; a
		// box the reload opens sets it for the show after.
		if (!showByHideMessageBox)
		{
			// 如果数据发生了变化
			try
			{
				int index = getCurrentShownList();
				if (userChanged[index])
					onRefresh(index);
			}
			catch (Exception ex)
			{
			}
		}
		else
			showByHideMessageBox = false;
	}

	/**
	 * Marks every list stale and empties every list box that has been built, so no coupons from
	 * the previous user remain on screen. The lists reload when they are next shown or selected.
	 */
	@Override
	protected void onUserInfoChanged(UserInfo newUserInfo)
	{
		for (int i = 0; i < userChanged.length; i++)
		{
			userChanged[i] = true;
			if (listBoxs[i] != null)
				listBoxs[i].removeAll();
		}
		System.gc();
	}

	/**
	 * Reloads whichever list is visible. An index error from a -1 list index is swallowed by the
	 * empty catch.
	 */
	@Override
	protected void onRefreshClicked()
	{
		try
		{
			dataDownloadRefresh(getCurrentShownList());
		}
		catch (Exception ex)
		{
		}
	}

	// 选择一个糯米券
	private void selectedCoupon(Coupon coupon, boolean hadUsed)
	{

		CouponDetailPage.Show(self, coupon, hadUsed);

	}

	/**
	 * In the unused tab, the second-level position is returned unchanged as the list index, so
	 * that position has to equal the matching ClientInfo index. It returns -1 when no top tab is
	 * selected. Used as an array index, -1 throws, and the callers' catch blocks swallow that.
	 */
	private int getCurrentShownList()
	{
		switch (useSelectorControl.getSelectedIndex())
		{
		case 0:
			return nousedStateSelectorControl.getSelectedIndex();
		case 1:
			return ClientInfo.Coupon_Used_Index;
		default:
			return -1;
		}
	}

	/**
	 * Shows the container for the chosen top tab and removes the other tab's container from
	 * mainContainer. The containers themselves are kept, so their lists and scroll positions
	 * survive a tab switch.
	 */
	private void onUseCatalogSelectChanged(int index)
	{
		switch (index)
		{
		case 0:
			// 未使用
			if (nousedContainer == null)
			{
				// The unused area fills the page below the top selector. For example, a
				// 320-pixel-high page with a 40-pixel selector leaves 280 pixels.
				int nousedWidth = mainContainer.getPreferredW();
				int nousedHeight = mainContainer.getPreferredH()
						- useSelectorControl.getPreferredH();

				nousedContainer = new Container(new CoordinateLayout(
						nousedWidth, nousedHeight));
				nousedContainer.setPreferredW(nousedWidth);
				nousedContainer.setPreferredH(nousedHeight);
				nousedContainer.setX(0);
				nousedContainer.setY(useSelectorControl.getPreferredH());

				// The second-level selector background is the list item background scaled to the
				// full display width and 50 pixels high.
				Image usedStateSelectorBgImage = UserImages.ALVATIX_LISTBOXITEM_BG_IMAGE
						.scaled(UserInterface.DISPLAY_WIDTH, 50);

				String[] catalogNames =
				{ ClientInfo.Coupon_AllCatalogNames[ClientInfo.Coupon_NewBuy_Index],
						ClientInfo.Coupon_AllCatalogNames[ClientInfo.Coupon_NearlyExpired_Index] };

				nousedStateSelectorControl = new CatalogSelectorControl(
						catalogNames, 3, usedStateSelectorBgImage,
						UserImages.CATALOG_SECONDLEVEL_SELECTOR_FOCUS_IMAGE);

				nousedContainer.addComponent(nousedStateSelectorControl);
				nousedStateSelectorControl.setX(0);
				nousedStateSelectorControl.setY(0);
				nousedStateSelectorControl
						.addChangedListener(new SelectionChangedListener()
						{
							public void onChanged(int index)
							{
								onNouseStateSelectChanged(index);
							}
						});
			}

			// The used list's scroll container is removed only if it exists and is attached,
			// because it may not have been built yet.
			if (scrollContainers[ClientInfo.Coupon_Used_Index] != null
					&& mainContainer.contains(scrollContainers[ClientInfo.Coupon_Used_Index]))
				mainContainer.removeComponent(scrollContainers[ClientInfo.Coupon_Used_Index]);

			if (!mainContainer.contains(nousedContainer))
				mainContainer.addComponent(nousedContainer);

			break;
		case 1:

			// If a download for the used list is still running, the refresh indicator is started
			// again, because switching tabs may have ended it; else another list's is ended.
			if (downloading[ClientInfo.Coupon_Used_Index])
				startRefresh();
			else
				endRefresh();
			// 已使用
			if (scrollContainers[ClientInfo.Coupon_Used_Index] == null)
			{
				int usedWidth = mainContainer.getPreferredW();
				int usedHeight = mainContainer.getPreferredH()
						- useSelectorControl.getPreferredH();

				// The scroll container sits just below the top selector and fills the rest of the
				// page. It holds a logo label for the empty state and an inner vertical box that
				// holds the list box and the more/top button.
				scrollContainers[ClientInfo.Coupon_Used_Index] = new Container(new CoordinateLayout(
						usedWidth, usedHeight));
				scrollContainers[ClientInfo.Coupon_Used_Index].setPreferredW(usedWidth);
				scrollContainers[ClientInfo.Coupon_Used_Index].setPreferredH(usedHeight);
				scrollContainers[ClientInfo.Coupon_Used_Index].setX(0);
				scrollContainers[ClientInfo.Coupon_Used_Index].setY(useSelectorControl.getPreferredH());
				scrollContainers[ClientInfo.Coupon_Used_Index].setScrollableY(true);

				alvatixLogoLabels[ClientInfo.Coupon_Used_Index] = UserInterface.createAlvatixLogoLabel();
				scrollContainers[ClientInfo.Coupon_Used_Index].addComponent(alvatixLogoLabels[ClientInfo.Coupon_Used_Index]);
				// Centers the logo horizontally. For example, a 240-pixel display and a 100-pixel
				// label give X = (240 - 100) / 2 = 70.
				alvatixLogoLabels[ClientInfo.Coupon_Used_Index]
						.setX((UserInterface.DISPLAY_WIDTH - alvatixLogoLabels[ClientInfo.Coupon_Used_Index]
								.getPreferredW()) / 2);
				// The logo sits 200 pixels down inside this scroll container, which starts at the
				// top selector's height.
				alvatixLogoLabels[ClientInfo.Coupon_Used_Index].setY(200);
				if (innerContainers[ClientInfo.Coupon_Used_Index] == null)
				{
					innerContainers[ClientInfo.Coupon_Used_Index] = new Container(new BoxLayout(
							BoxLayout.Y_AXIS));

					innerContainers[ClientInfo.Coupon_Used_Index].setX(0);
					innerContainers[ClientInfo.Coupon_Used_Index].setY(0);
					scrollContainers[ClientInfo.Coupon_Used_Index].addComponent(innerContainers[ClientInfo.Coupon_Used_Index]);

					listBoxs[ClientInfo.Coupon_Used_Index] = new ListBox();

					innerContainers[ClientInfo.Coupon_Used_Index].addComponent(listBoxs[ClientInfo.Coupon_Used_Index]);

					// Clicks on items of this list open the detail page with hadUsed set to true.
					listBoxs[ClientInfo.Coupon_Used_Index].addClickedListener(new ListBoxClickedListener()
					{
						public void onClicked(Object itemObject)
						{
							if (itemObject instanceof Coupon)
								selectedCoupon((Coupon) itemObject, true);
						}
					});
				}
				// A freshly built list is filled straight away, from cache first and then by
				// download.
				onRefresh(ClientInfo.Coupon_Used_Index);
			}
			if (nousedContainer != null
					&& mainContainer.contains(nousedContainer))
				mainContainer.removeComponent(nousedContainer);

			if (!mainContainer.contains(scrollContainers[ClientInfo.Coupon_Used_Index]))
				mainContainer.addComponent(scrollContainers[ClientInfo.Coupon_Used_Index]);
			// userChanged is checked again here, so a list that was already built still reloads if
			// it went stale while another tab was shown.
			if (userChanged[ClientInfo.Coupon_Used_Index])
				onRefresh(ClientInfo.Coupon_Used_Index);
			break;

		default:
			break;
		}
		// Repaints after the containers are swapped in or out of mainContainer.
		repaint();
	}

	/**
	 * Works like the used branch of onUseCatalogSelectChanged, but for the two unused lists inside
	 * nousedContainer. Each list's scroll area is nousedContainer minus the second-level
	 * selector's height, and only one of the two is attached at a time.
	 */
	private void onNouseStateSelectChanged(int index)
	{
		switch (index)
		{
		case 0:
			// Restarts the refresh indicator if this list is still downloading; otherwise ends any
			// indicator left by another list.
			if (downloading[ClientInfo.Coupon_NewBuy_Index])
				startRefresh();
			else
				endRefresh();
			if (scrollContainers[ClientInfo.Coupon_NewBuy_Index] == null)
			{
				int scrollWidth = nousedContainer.getPreferredW();
				int scrollHeight = nousedContainer.getPreferredH()
						- nousedStateSelectorControl.getPreferredH();

				scrollContainers[ClientInfo.Coupon_NewBuy_Index] = new Container(new CoordinateLayout(
						scrollWidth, scrollHeight));
				scrollContainers[ClientInfo.Coupon_NewBuy_Index].setPreferredW(scrollWidth);
				scrollContainers[ClientInfo.Coupon_NewBuy_Index].setPreferredH(scrollHeight);
				scrollContainers[ClientInfo.Coupon_NewBuy_Index].setX(0);
				scrollContainers[ClientInfo.Coupon_NewBuy_Index].setY(nousedStateSelectorControl
						.getPreferredH());
				scrollContainers[ClientInfo.Coupon_NewBuy_Index].setScrollableY(true);

				alvatixLogoLabels[ClientInfo.Coupon_NewBuy_Index] = UserInterface.createAlvatixLogoLabel();
				scrollContainers[ClientInfo.Coupon_NewBuy_Index].addComponent(alvatixLogoLabels[ClientInfo.Coupon_NewBuy_Index]);
				alvatixLogoLabels[ClientInfo.Coupon_NewBuy_Index]
						.setX((UserInterface.DISPLAY_WIDTH - alvatixLogoLabels[ClientInfo.Coupon_NewBuy_Index]
								.getPreferredW()) / 2);
				// The second-level selector's height is subtracted so the logo lands at the same
				// screen height as in the used tab. With a top selector of h1 and a sub-selector
				// of h2, the scroll container starts at h1 + h2, and h1 + h2 + (200 - h2) = h1 +
				// 200.
				alvatixLogoLabels[ClientInfo.Coupon_NewBuy_Index].setY(200 - nousedStateSelectorControl
						.getPreferredH());

				if (innerContainers[ClientInfo.Coupon_NewBuy_Index] == null)
				{
					innerContainers[ClientInfo.Coupon_NewBuy_Index] = new Container(new BoxLayout(
							BoxLayout.Y_AXIS));

					innerContainers[ClientInfo.Coupon_NewBuy_Index].setX(0);
					innerContainers[ClientInfo.Coupon_NewBuy_Index].setY(0);
					scrollContainers[ClientInfo.Coupon_NewBuy_Index].addComponent(innerContainers[ClientInfo.Coupon_NewBuy_Index]);

					listBoxs[ClientInfo.Coupon_NewBuy_Index] = new ListBox();

					innerContainers[ClientInfo.Coupon_NewBuy_Index].addComponent(listBoxs[ClientInfo.Coupon_NewBuy_Index]);

					listBoxs[ClientInfo.Coupon_NewBuy_Index].addClickedListener(new ListBoxClickedListener()
					{
						public void onClicked(Object itemObject)
						{
							// Items of the unused lists open the detail page with hadUsed set to
							// false.
							if (itemObject instanceof Coupon)
								selectedCoupon((Coupon) itemObject, false);
						}
					});
				}
				onRefresh(ClientInfo.Coupon_NewBuy_Index);
			}
			// Detaches the other unused list before attaching this one, so the two never overlap
			// in the CoordinateLayout.
			if (scrollContainers[ClientInfo.Coupon_NearlyExpired_Index] != null
					&& nousedContainer.contains(scrollContainers[ClientInfo.Coupon_NearlyExpired_Index]))
				nousedContainer.removeComponent(scrollContainers[ClientInfo.Coupon_NearlyExpired_Index]);
			if (!nousedContainer.contains(scrollContainers[ClientInfo.Coupon_NewBuy_Index]))
				nousedContainer.addComponent(scrollContainers[ClientInfo.Coupon_NewBuy_Index]);
			if (userChanged[ClientInfo.Coupon_NewBuy_Index])
				onRefresh(ClientInfo.Coupon_NewBuy_Index);
			break;
		case 1:
			if (downloading[ClientInfo.Coupon_NearlyExpired_Index])
				startRefresh();
			else
				endRefresh();
			if (scrollContainers[ClientInfo.Coupon_NearlyExpired_Index] == null)
			{
				int scrollWidth = nousedContainer.getPreferredW();
				int scrollHeight = nousedContainer.getPreferredH()
						- nousedStateSelectorControl.getPreferredH();

				scrollContainers[ClientInfo.Coupon_NearlyExpired_Index] = new Container(new CoordinateLayout(
						scrollWidth, scrollHeight));
				scrollContainers[ClientInfo.Coupon_NearlyExpired_Index].setPreferredW(scrollWidth);
				scrollContainers[ClientInfo.Coupon_NearlyExpired_Index].setPreferredH(scrollHeight);
				scrollContainers[ClientInfo.Coupon_NearlyExpired_Index].setX(0);
				scrollContainers[ClientInfo.Coupon_NearlyExpired_Index].setY(nousedStateSelectorControl
						.getPreferredH());
				scrollContainers[ClientInfo.Coupon_NearlyExpired_Index].setScrollableY(true);

				alvatixLogoLabels[ClientInfo.Coupon_NearlyExpired_Index] = UserInterface.createAlvatixLogoLabel();
				scrollContainers[ClientInfo.Coupon_NearlyExpired_Index].addComponent(alvatixLogoLabels[ClientInfo.Coupon_NearlyExpired_Index]);
				alvatixLogoLabels[ClientInfo.Coupon_NearlyExpired_Index]
						.setX((UserInterface.DISPLAY_WIDTH - alvatixLogoLabels[ClientInfo.Coupon_NearlyExpired_Index]
								.getPreferredW()) / 2);
				alvatixLogoLabels[ClientInfo.Coupon_NearlyExpired_Index].setY(200 - nousedStateSelectorControl
						.getPreferredH());

				if (innerContainers[ClientInfo.Coupon_NearlyExpired_Index] == null)
				{
					innerContainers[ClientInfo.Coupon_NearlyExpired_Index] = new Container(new BoxLayout(
							BoxLayout.Y_AXIS));

					innerContainers[ClientInfo.Coupon_NearlyExpired_Index].setX(0);
					innerContainers[ClientInfo.Coupon_NearlyExpired_Index].setY(0);
					scrollContainers[ClientInfo.Coupon_NearlyExpired_Index].addComponent(innerContainers[ClientInfo.Coupon_NearlyExpired_Index]);

					listBoxs[ClientInfo.Coupon_NearlyExpired_Index] = new ListBox();

					innerContainers[ClientInfo.Coupon_NearlyExpired_Index].addComponent(listBoxs[ClientInfo.Coupon_NearlyExpired_Index]);

					listBoxs[ClientInfo.Coupon_NearlyExpired_Index].addClickedListener(new ListBoxClickedListener()
					{
						public void onClicked(Object itemObject)
						{
							if (itemObject instanceof Coupon)
								selectedCoupon((Coupon) itemObject, false);
						}
					});
				}
				onRefresh(ClientInfo.Coupon_NearlyExpired_Index);
			}
			if (scrollContainers[ClientInfo.Coupon_NewBuy_Index] != null
					&& nousedContainer.contains(scrollContainers[ClientInfo.Coupon_NewBuy_Index]))
				nousedContainer.removeComponent(scrollContainers[ClientInfo.Coupon_NewBuy_Index]);
			if (!nousedContainer.contains(scrollContainers[ClientInfo.Coupon_NearlyExpired_Index]))
				nousedContainer.addComponent(scrollContainers[ClientInfo.Coupon_NearlyExpired_Index]);

			if (userChanged[ClientInfo.Coupon_NearlyExpired_Index])
				onRefresh(ClientInfo.Coupon_NearlyExpired_Index);
			break;

		default:
			break;
		}
	}

	// 刷新指定糯米券
	private void onRefresh(int index)
	{

		// Clears the list, then shows any coupons cached in clientInfo at once, or the logo and a
		// non-scrolling empty view if there are none. It then always starts a download, whose
		// completion replaces the view. The list index must already have its widgets built.
		listBoxs[index].removeAll();

		Vector coupons = clientInfo.getCouponInfo(index);
		if (coupons != null)
		{
			{
				alvatixLogoLabels[index].setVisible(false);
				repaint();
				showRefresh(coupons, index);
			}
		}
		else
		{
			// 显示默认界面
			removeMoreTopButton(index);

			scrollContainers[index].setScrollableY(false);
			alvatixLogoLabels[index].setVisible(true);
			repaint();
		}
		// The download runs even when cached data was shown, so stale cache is replaced once the
		// server answers.
		dataDownloadRefresh(index);
	}

	// 刷新更多
	private void onMore(int index)
	{

		// Loads the next page of a list. If the cache holds more coupons than are displayed, the
		// next page comes from the cache; otherwise the download starts at the current cache size.
		// For example, with a page of 10, a cache of 20 and 10 rows shown, rows 10 to 19 come from
		// the cache, while 20 cached and 20 shown asks the server for 10 more starting at 20.
		// Nothing happens if there is no cache.
		Vector coupons = clientInfo.getCouponInfo(index);
		if (coupons != null)
		{
			int count = coupons.size();
			int listCount = listBoxs[index].getCount();

			if (count > listCount)
			{
				showMore(coupons, index);
			}
			else
			{
				// 需要获取更多其他的糯米券
				dataDownloadMore(index, count, One_Page_Count);
			}
		}

	}

	/**
	 * Rebuilds a list from scratch with at most One_Page_Count rows, scrolls back to the top, and
	 * then decides whether the more/top button is needed. A null list or an out-of-range index
	 * returns without any change.
	 */
	private void showRefresh(Vector couponList, int index)
	{
		if (couponList == null)
			return;
		if (index < 0 || index >= ClientInfo.Coupon_All_Index.length)
			return;

		removeMoreTopButton(index);

		alvatixLogoLabels[index].setVisible(false);
		listBoxs[index].removeAll();

		int length = couponList.size();
		// Only the first page is drawn. For example, 25 cached coupons with a page of 10 give rows
		// 0 to 9, and onMore adds the rest later.
		for (int i = 0; i < Math.min(One_Page_Count, length); i++)
		{
			Coupon coupon = (Coupon) couponList.elementAt(i);
			ListBoxItem item = null;
			// 如果是未使用券
			if (index == ClientInfo.Coupon_NearlyExpired_Index)
			{
				item = new UnusedCouponListBoxItem(coupon, 1);
			}
			else if (index == ClientInfo.Coupon_NewBuy_Index)
			{
				item = new UnusedCouponListBoxItem(coupon, 0);
			}
			else if (index == ClientInfo.Coupon_Used_Index)
			{
				item = new UsedCouponListBoxItem(coupon);
			}
			// An index matching none of the three lists produces no item, so that list stays empty
			// and gets the empty-list handling below.
			if (item != null)
				listBoxs[index].addItem(item);
		}
		scrollContainers[index].setScrollY(0);

		// An empty list shows a text hint and turns vertical scrolling off. The hint stays null
		// for an index that matches none of the lists.
		if (listBoxs[index].getCount() == 0)
		{
			String hintString = null;
			if (index == ClientInfo.Coupon_NearlyExpired_Index || index == ClientInfo.Coupon_NewBuy_Index)
				hintString = "没有未使用的糯米券";
			else if (index == ClientInfo.Coupon_Used_Index)
				hintString = "没有已使用的糯米券";

			listBoxs[index].showHint(hintString);
			scrollContainers[index].setScrollableY(false);
		}
		else
			scrollContainers[index].setScrollableY(true);

		// Clears any fixed scroll size so the scroll extent is measured from the new content
		// before addMoreTopButton reads it.
		scrollContainers[index].setScrollSize(null); // 先取消大小

		addMoreTopButton(index);

		repaint();
	}

	/**
	 * Appends the next page to a list without clearing it. The first new row is the current row
	 * count, so rows already shown are never added twice.
	 */
	private void showMore(Vector couponList, int index)
	{
		if (couponList == null)
			return;
		if (index < 0 || index >= ClientInfo.Coupon_All_Index.length)
			return;

		removeMoreTopButton(index);

		int length = couponList.size();
		int start = listBoxs[index].getCount();
		// For example, 25 cached coupons, 20 rows shown and a page of 10 add rows 20 to 24.
		for (int i = start; i < Math.min(length, start + One_Page_Count); i++)
		{
			Coupon coupon = (Coupon) couponList.elementAt(i);
			ListBoxItem item = null;
			// 如果是未使用券
			if (index == ClientInfo.Coupon_NearlyExpired_Index)
			{
				item = new UnusedCouponListBoxItem(coupon, 1);
			}
			else if (index == ClientInfo.Coupon_NewBuy_Index)
			{
				item = new UnusedCouponListBoxItem(coupon, 0);
			}
			else if (index == ClientInfo.Coupon_Used_Index)
			{
				item = new UsedCouponListBoxItem(coupon);
			}
			if (item != null)
				listBoxs[index].addItem(item);
		}
		scrollContainers[index].setScrollSize(null); // 先取消大小

		addMoreTopButton(index);

		repaint();
	}

	/**
	 * Requests the first Refresh_Download_Count coupons of one list. With no logged-in user it
	 * only asks the user to log in, and only when this page is the current form and no message box
	 * is already open, which stops background calls from stacking dialogs.
	 */
	private void dataDownloadRefresh(int index)
	{
		UserInfo userInfo = clientInfo.getUserInfo();
		if (userInfo == null)
		{
			if (getCurrentForm() == self && !MessageBox.isShow)
			{
				// 需要等待确认登陆后返回
				if (MessageBox.Show("您还没有登录", "立即登录", "取消") == MessageBox.OK)
				{
					LogPage.Show(self);
				}
				else
				{
					// Cancelling sets the flag so the show that follows the dialog closing skips
					// the reload in onShowCompleted.
					showByHideMessageBox = true;
					repaint();
				}
			}
		}
		else
		{
			// 刷新
			DataDownload dataDownload = new DataDownload();
			// Each request uses a new DataDownload. The shared listener tells the lists apart by
			// the tag it receives, which it treats as a list index.
			dataDownload.addDownloadListener(refreshDownloadListener);
			dataDownload.couponAll(userInfo.userId, userInfo.ticket, 0,
					Refresh_Download_Count, index);
		}
	}

	/**
	 * Same login check as dataDownloadRefresh, but it requests offset coupons starting at start
	 * and reports to moreDownloadListener, which appends instead of replacing.
	 */
	private void dataDownloadMore(int index, int start, int offset)
	{
		UserInfo userInfo = BasePage.clientInfo.getUserInfo();
		if (userInfo == null)
		{
			if (getCurrentForm() == self && !MessageBox.isShow)
			{
				// 需要等待确认登陆后返回
				if (MessageBox.Show("您还没有登录", "立即登录", "取消") == MessageBox.OK)
				{
					LogPage.Show(self);
				}
				else
				{
					showByHideMessageBox = true;
					repaint();
				}
			}
		}
		else
		{
			// 更多
			DataDownload dataDownload = new DataDownload();
			dataDownload.addDownloadListener(moreDownloadListener);
			dataDownload.couponAll(userInfo.userId, userInfo.ticket, start,
					offset, index);
		}
	}

	/**
	 * Detaches the more/top button so a redraw can decide again whether it is needed. The scroll
	 * size is cleared first so the next measurement ignores the space the button took.
	 */
	private void removeMoreTopButton(int index)
	{
		scrollContainers[index].setScrollSize(null); // 先取消大小

		if (moreTopButtons[index] != null
				&& innerContainers[index].contains(moreTopButtons[index]))
			innerContainers[index].removeComponent(moreTopButtons[index]);
	}

	/**
	 * 加上更多和顶部
	 * 
	 * @param index
	 */
	private void addMoreTopButton(int index)
	{

		// The button is created once per list. Its listeners capture the list index, so "top"
		// scrolls that list to 0 and "more" calls onMore for the same list.
		if (moreTopButtons[index] == null)
		{
			moreTopButtons[index] = new MoreTopButton();
			if (downloading[index])
				moreTopButtons[index].setIsLoading(true);
			moreTopButtons[index]
					.addTopListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent evt)
						{
							scrollContainers[index].setScrollY(0);
						}
					});
			moreTopButtons[index]
					.addMoreListener(new ActionListener()
					{
						public void actionPerformed(ActionEvent evt)
						{
							onMore(index);
						}
					});
		}
		boolean needAddTop = false;
		boolean needAddMore = false;
		// "Top" is needed only when the content is taller than the visible area. For example,
		// content 600 pixels high in a 400-pixel container qualifies, while 300 pixels does not.
		if (scrollContainers[index].getScrollDimension().getHeight() > scrollContainers[index]
				.getPreferredH())
		{
			// 超出了
			needAddTop = true;
		}
		// "More" is needed when the list's total count from clientInfo is above the rows shown.
		// For example, a total of 30 with 10 shown qualifies.
		if (clientInfo.getCouponCount(index) > listBoxs[index].getCount())
		{
			needAddMore = true;
		}

		if (needAddMore || needAddTop)
		{
			if (!innerContainers[index].contains(moreTopButtons[index]))
			{
				// The scroll size is set to the current content height plus the button's height,
				// so the appended button can be scrolled into view.
				int scrollAbledH = scrollContainers[index].getScrollDimension()
						.getHeight();
				Dimension d = new Dimension(UserInterface.DISPLAY_WIDTH,
						scrollAbledH + moreTopButtons[index].getPreferredH());
				innerContainers[index].addComponent(moreTopButtons[index]);
				scrollContainers[index].setScrollSize(d);
			}
			// Updates which of the two actions the button offers, even when the button was already
			// attached.
			moreTopButtons[index].showButton(needAddTop, needAddMore);
		}
		scrollContainers[index].setScrollSize(null); // 先取消大小
	}

	/**
	 * Handles full reloads. Start marks the list busy; completion replaces the cached list,
	 * redraws it and clears the busy state.
	 */
	private DataDownloadListener refreshDownloadListener = new DataDownloadListener()
	{

		public void onDownloadStart(Object tag)
		{
			startRefresh();
			if (tag != null && tag instanceof Integer)
			{
				try
				{
					int index = (Integer) tag;
					// Both flags are set before the button call below, which throws while the list
					// has no button yet. The catch then skips only the progress display.
					downloading[index] = true;
					userChanged[index] = false; // 防止在这个时间内发生变化检查
					moreTopButtons[index].setIsLoading(true);// 显示进度条
				}
				catch (Exception ex)
				{
				}

			}
		}

		public void onDownloadCompleted(int result, Object data, int type,
				Object tag)
		{
			int index = -1;
			// The default hint is the transport result's text. It is replaced only by the server's
			// own message when the response carries an error other than an expired login.
			String hintText = DataDownload.ResultStrings[result];
			boolean showHint = true;
			if (tag != null && tag instanceof Integer)
			{
				index = (Integer) tag;
				downloading[index] = false;
				// Only Result_Succeed carries data. Result_Cancelled produces no hint message at all.
				if (result == DataDownload.Result_Succeed)
				{
					// A successful download whose data is not a FindMyAlvatixInfo leaves info
					// null, so only the default hint is shown.
					FindMyAlvatixInfo info = (FindMyAlvatixInfo) ((data instanceof FindMyAlvatixInfo) ? data
							: null);

					if (info != null)
					{
						// 判断代码是否正常
						if (info.result.isSucceed())
						{
							// A successful reply replaces the whole cached list for this index
							// before the first page is redrawn from that cache.
							clientInfo.setCouponInfo(info, index);
							showRefresh(clientInfo.getCouponInfo(index), index);
						}
						else if (info.result.isLogExpired())
						{
							if (getCurrentForm() == self && !MessageBox.isShow)
							{
								if (MessageBox
										.Show("您的登录信息已过期", "重新登录", "取消") == MessageBox.OK)
								{
									LogPage.Show(self, true);
								}
								else
								{
									// Declining to log in again marks the list stale and
									// suppresses the hint, so the list reloads on a later show.
									// showByHideMessageBox makes the show caused by the closing
									// dialog skip that reload.
									showByHideMessageBox = true;
									userChanged[index] = true;
									showHint = false;
								}
							}
						}
						else
						{
							hintText = info.result.msg;
						}
					}
				}
				// When the expired-login dialog could not be shown, showHint stays true and the
				// default hint is shown. A cancelled download never shows a hint.
				if (showHint && result != DataDownload.Result_Cancelled)
					showHint(hintText
							+ "("
							+ ClientInfo.Coupon_AllCatalogNames[index] + "糯米券)");
				if (moreTopButtons[index] != null)
					moreTopButtons[index].setIsLoading(false);
				// The refresh indicator is ended only if this list is the one on screen, so a
				// background list finishing does not stop the indicator for the visible list.
				if (getCurrentShownList() == index)
					endRefresh();
				repaint();
			}
		}
	};

	/**
	 * Handles page loads from "more". Unlike the refresh listener, it leaves userChanged
	 * untouched, appends through addCouponInfo and showMore, and on a declined re-login only
	 * suppresses the hint.
	 */
	private DataDownloadListener moreDownloadListener = new DataDownloadListener()
	{

		public void onDownloadStart(Object tag)
		{
			startRefresh();
			if (tag != null && tag instanceof Integer)
			{
				int index;
				try
				{
					index = (Integer) tag;
					downloading[index] = true;
					// As in the refresh listener, the downloading flag is set before this call,
					// which throws while the list has no button.
					moreTopButtons[index].setIsLoading(true);// 显示进度条
				}
				catch (Exception ex)
				{
				}
			}
		}

		public void onDownloadCompleted(int result, Object data, int type,
				Object tag)
		{
			int index = -1;
			String hintText = DataDownload.ResultStrings[result];
			boolean showHint = true;
			if (tag != null && tag instanceof Integer)
			{
				index = (Integer) tag;
				downloading[index] = false;
				if (result == DataDownload.Result_Succeed)
				{
					FindMyAlvatixInfo info = (FindMyAlvatixInfo) ((data instanceof FindMyAlvatixInfo) ? data
							: null);

					if (info != null)
					{
						// 判断代码是否正常
						if (info.result.isSucceed())
						{
							// New coupons are appended to the cache, and showMore then draws from
							// the first row not yet shown.
							clientInfo.addCouponInfo(info, index);
							showMore(clientInfo.getCouponInfo(index), index);
						}
						else if (info.result.isLogExpired())
						{
							if (getCurrentForm() == self && !MessageBox.isShow)
							{
								if (MessageBox
										.Show("您的登录信息已过期", "重新登录", "取消") == MessageBox.OK)
								{
									LogPage.Show(self, true);
								}
								else
									showHint = false;
							}
						}
						else
						{
							hintText = info.result.msg;
						}
					}
				}
				// The hint suffix here carries only the catalog name, without the extra word the
				// refresh listener adds.
				if (showHint && result != DataDownload.Result_Cancelled)
					showHint(hintText + "("
							+ ClientInfo.Coupon_AllCatalogNames[index] + ")");
				if (moreTopButtons[index] != null)
					moreTopButtons[index].setIsLoading(false);
				// As with refreshes, only the list on screen ends the shared refresh indicator.
				if (getCurrentShownList() == index)
					endRefresh();
				repaint();
			}
		}
	};

}
