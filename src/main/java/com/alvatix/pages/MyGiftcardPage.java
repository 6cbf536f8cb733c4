/*
 * Shows the signed-in user's gift cards as one tab per status, with each tab's scroll container,
 * list box, logo label and more/top button kept in parallel arrays indexed by tab. Selecting a tab
 * builds its widgets on first use, swaps its container into mainContainer and reloads it if marked
 * stale. A reload first shows the cards cached in clientInfo, then starts a download whose
 * listener replaces the cache and redraws the first page; the "more" path either pages through
 * cached cards or downloads and appends the next page. One instance is reused across Show calls,
 * so tab state persists between visits.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.ClientInfo;
import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.GiftCard;
import com.alvatix.data.GiftCards;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.listener.SelectionChangedListener;
import com.alvatix.usercontrol.CatalogSelectorControl;
import com.alvatix.usercontrol.ListBox;
import com.alvatix.usercontrol.ListBoxItem;
import com.alvatix.usercontrol.MoreTopButton;
import com.alvatix.usercontrol.mygiftcardpage.GiftcardListBoxItem;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class MyGiftcardPage extends BasePage {
	/**
	 * Created on the first Show and reused afterwards, so the lists and flags of every tab outlive
	 * a single visit; onBack marks all tabs stale so the next visit reloads them.
	 */
	private static MyGiftcardPage _MyGiftcardPage = null;
	public static void Show(BasePage parentPage) {
		if (_MyGiftcardPage == null) _MyGiftcardPage = new MyGiftcardPage();
		_MyGiftcardPage.setParent(parentPage);
		_MyGiftcardPage.show();
	}

	/**
	 * Every array is indexed by tab and sized to Giftcard_All_Index; the widget entries stay null
	 * until that tab is first selected.
	 */
	private Container[] scrollContainers = null;
	private Container[] innerContainers = null;
	private ListBox[] listBoxs = null;
	/**
	 * True means the next selection or show of the tab reloads it; cleared when a refresh download
	 * starts.
	 */
	private boolean[] needRefresh = null;
	/**
	 * Set by a listener's start callback and cleared on completion, for both refresh and more
	 * downloads.
	 */
	private boolean[] downloading = null;
	private Label[] alvatixLogoLabels = null;
	private MoreTopButton[] moreTopButtons = null;
	private CatalogSelectorControl statusSelectorControl = null;
	/**
	 * Set when the user cancels a login prompt, so the show that follows the closed box does not
	 * reload and prompt again.
	 */
	private boolean showByHideMessageBox = false;
	
	private MyGiftcardPage() {
		setTitle("我的代金券");
		setRefreshIcon(UserImages.ICON_CHECK_GIFTCARD_IMAGE, UserImages.ICON_CHECK_GIFTCARD_PRESSED_IMAGE);
		
		scrollContainers = new Container[ClientInfo.Giftcard_All_Index.length];
		innerContainers = new Container[ClientInfo.Giftcard_All_Index.length];
		listBoxs = new ListBox[ClientInfo.Giftcard_All_Index.length];
		needRefresh = new boolean[ClientInfo.Giftcard_All_Index.length];
		downloading = new boolean[ClientInfo.Giftcard_All_Index.length];
		alvatixLogoLabels = new Label[ClientInfo.Giftcard_All_Index.length];
		moreTopButtons = new MoreTopButton[ClientInfo.Giftcard_All_Index.length];
		
		// Every tab starts stale so its first selection triggers a load.
		for (int i = 0; i < ClientInfo.Giftcard_All_Index.length; i ++) {
			needRefresh[i] = true;
			downloading[i] = false;
		}
		statusSelectorControl = new CatalogSelectorControl(ClientInfo.Giftcard_AllCatalogNames, 4);
		mainContainer.addComponent(statusSelectorControl);
		statusSelectorControl.setX(0); statusSelectorControl.setY(0);
		// Each change of selection is routed to onStatusCatalogSelectChanged with the new tab
		// index.
		statusSelectorControl.addChangedListener(new SelectionChangedListener() {
			public void onChanged(int index) { onStatusCatalogSelectChanged(index); }
		});
	}

	protected void onShowCompleted() {
		// When the page reappears because a login box was dismissed, the reload is skipped;
		// otherwise the same prompt would come straight back.
		if (!showByHideMessageBox) {
			try {
				int index = statusSelectorControl.getSelectedIndex();
				// -1 means no tab has been selected yet, i.e. the first show; the page starts on
				// tab 0.
				if (index == -1) {
					statusSelectorControl.setSelectedIndex(0);
				} else if (needRefresh[index]) {
					// A stale tab other than 0 is not reloaded in place; the selection is moved
					// back to tab 0, and only tab 0 is reloaded directly here.
					if (index != 0) {
						statusSelectorControl.setSelectedIndex(0);
					} else {
						onRefresh(index);
					}
				}
			} catch (Exception e) {}
		} else {
			// The flag covers the one show that follows the box; a box opened by the reload above
			// sets it for the show after that one.
			showByHideMessageBox = false;
		}
	}

	protected void onRefreshClicked() {
		CheckGiftcardPage.Show(self);
	}

	protected void onBack() {
		for (int i = 0; i < needRefresh.length; i ++) {
			needRefresh[i] = true;
		}
		super.onBack();
	}
	
	protected void onUserInfoChanged(UserInfo newUserInfo) {
		// Clears the lists shown for the previous user and marks them stale; containers are kept
		// and refilled on the next load.
		for (int i = 0; i < listBoxs.length; i ++) {
			// A tab never selected has no list box yet, hence the null check; it is still marked
			// stale.
			if (listBoxs[i] != null) listBoxs[i].removeAll();
			needRefresh[i] = true;
		}
		super.onUserInfoChanged(newUserInfo);
	}

	private void onStatusCatalogSelectChanged(int index) {
		// A download already running for this tab only shows a hint; nothing here waits for it.
		if (downloading[index]) showHint("正在获取" + ClientInfo.Giftcard_AllCatalogNames[index] + "优惠券");
		if (scrollContainers[index] == null) {
			// The tab fills the space under the selector: if mainContainer prefers 400 px and the
			// selector 40 px, the container is 400 px wide... tall 360 px and placed at y = 40.
			int usedWidth = mainContainer.getPreferredW();
			int usedHeight = mainContainer.getPreferredH() - statusSelectorControl.getPreferredH();

			scrollContainers[index] = new Container(new CoordinateLayout(usedWidth, usedHeight));
			scrollContainers[index].setPreferredW(usedWidth);
			scrollContainers[index].setPreferredH(usedHeight);
			scrollContainers[index].setX(0); scrollContainers[index].setY(statusSelectorControl.getPreferredH());
			scrollContainers[index].setScrollableY(true);
			
			alvatixLogoLabels[index] = UserInterface.createAlvatixLogoLabel();
			scrollContainers[index].addComponent(alvatixLogoLabels[index]);
			// Centred horizontally; the logo is the placeholder shown while the tab has no cached
			// cards.
			alvatixLogoLabels[index].setX((UserInterface.DISPLAY_WIDTH - alvatixLogoLabels[index].getPreferredW()) / 2);
			alvatixLogoLabels[index].setY(200);
			
			if (innerContainers[index] == null) {
				innerContainers[index] = new Container(new BoxLayout(BoxLayout.Y_AXIS));
				innerContainers[index].setX(0); innerContainers[index].setY(0);
				scrollContainers[index].addComponent(innerContainers[index]);
				listBoxs[index] = new ListBox();
				innerContainers[index].addComponent(listBoxs[index]);
			}
		}

		// Only the selected tab's container stays attached; the others are detached but kept in
		// the arrays, so their content returns intact on reselection.
		for (int i = 0; i < ClientInfo.Giftcard_All_Index.length; i ++) {
			if (i != index) {
				if (scrollContainers[i] != null && mainContainer.contains(scrollContainers[i])) {
					mainContainer.removeComponent(scrollContainers[i]);
				}
			} else {
				if (!mainContainer.contains(scrollContainers[index])) {
					mainContainer.addComponent(scrollContainers[index]);
				}
			}
		}

		if (needRefresh[index]) {
			onRefresh(index);
		}
	}

	/**
	 * Cached cards are shown at once if any exist, else the logo placeholder with scrolling off;
	 * in both cases a download follows, whose result replaces what is shown here.
	 */
	private void onRefresh(int index) {
		listBoxs[index].removeAll();
		Vector giftcards = clientInfo.getGiftcards(index);
		if (giftcards != null) {
			alvatixLogoLabels[index].setVisible(false); repaint();
			showRefresh(giftcards, index);
		} else {
			removeMoreTopButton(index);
			scrollContainers[index].setScrollableY(false);
			alvatixLogoLabels[index].setVisible(true); repaint();
		}
		dataDownloadRefresh(index);
	}
	
	/**
	 * If 20 cards are cached and 20 are listed, the next page is requested from the server
	 * starting at 20; if 30 are cached, the next cached page is listed without a download. With no
	 * cache nothing happens.
	 */
	private void onMore(int index) {
		Vector giftcards = clientInfo.getGiftcards(index);
		if (giftcards != null) {
			int count = giftcards.size();
			int listCount = listBoxs[index].getCount();
			if (count > listCount) {
				showMore(giftcards, index);
			} else {
				dataDownloadMore(index, count, One_Page_Count);
			}
		}
	}
	
	private void showRefresh(Vector giftcards, int index) {
		// Rejects a null vector or a tab index outside the arrays.
		if (giftcards == null || index <= -1 || index >= ClientInfo.Giftcard_All_Index.length) return ;
		
		removeMoreTopButton(index);
		alvatixLogoLabels[index].setVisible(false);
		listBoxs[index].removeAll();
		int length = giftcards.size();
		// Only the first page is listed: with 25 cards and One_Page_Count 10, items 0 to 9 are
		// added.
		for (int i = 0; i < Math.min(One_Page_Count, length); i ++) {
			GiftCard giftCard = (GiftCard) giftcards.elementAt(i);
			ListBoxItem item = new GiftcardListBoxItem(giftCard);
			listBoxs[index].addItem(item);
		}

		scrollContainers[index].setScrollY(0);
		// An empty result replaces the list with a hint naming the tab and turns scrolling off.
		if (listBoxs[index].getCount() == 0) {
			String hintString = "没有" + ClientInfo.Giftcard_AllCatalogNames[index] + "的代金券";
			listBoxs[index].showHint(hintString);
			scrollContainers[index].setScrollableY(false);
		} else {
			scrollContainers[index].setScrollableY(true);
		}
		// The scroll size is reset before addMoreTopButton measures the new content.
		scrollContainers[index].setScrollSize(null);
		addMoreTopButton(index);
		repaint();
	}

	private void showMore(Vector giftcards, int index) {
		if (giftcards == null || index <= -1 || index >= ClientInfo.Giftcard_All_Index.length) return ;
		
		removeMoreTopButton(index);
		int length = giftcards.size();
		int start = listBoxs[index].getCount();
		// Continues from the number already listed: with 10 listed, 25 cached and a page of 10,
		// items 10 to 19 are added.
		for (int i = start; i < Math.min(length, start + One_Page_Count); i ++) {
			GiftCard giftCard = (GiftCard) giftcards.elementAt(i);
			ListBoxItem item = new GiftcardListBoxItem(giftCard);
			listBoxs[index].addItem(item);
		}
		scrollContainers[index].setScrollSize(null);
		addMoreTopButton(index);
		repaint();
	}
	
	/**
	 * Without a signed-in user, a login prompt is shown only while this page is the current form
	 * and no other box is open; OK opens the login page.
	 */
	private void dataDownloadRefresh(int index) {
		UserInfo userInfo = clientInfo.getUserInfo();
		if (userInfo == null) {
			if (getCurrentForm() == self && !MessageBox.isShow) {
				if (MessageBox.Show("您还没有登录", "立即登录", "取消") == MessageBox.OK) {
					LogPage.Show(self);
				} else {
					showByHideMessageBox = true;
					repaint();
				}
			}
		} else {
			DataDownload dataDownload = new DataDownload();
			dataDownload.addDownloadListener(refreshDownloadListener);
			// The tab index is passed as the download's tag, which the listeners read back to know
			// which tab the result belongs to; the refresh always starts at offset 0.
			dataDownload.giftcardAll(userInfo.userId, userInfo.ticket, 0, Refresh_Download_Count, index);
		}
	}
	/**
	 * Same login handling as dataDownloadRefresh, but fetches offset cards from start and reports
	 * to moreDownloadListener, which appends.
	 */
	private void dataDownloadMore(int index, int start, int offset) {
		UserInfo userInfo = clientInfo.getUserInfo();
		if (userInfo == null) {
			if (getCurrentForm() == self && !MessageBox.isShow) {
				if (MessageBox.Show("您还没有登录", "立即登录", "取消") == MessageBox.OK) {
					LogPage.Show(self);
				} else {
					showByHideMessageBox = true;
					repaint();
				}
			}
		} else {
			DataDownload dataDownload = new DataDownload();
			dataDownload.addDownloadListener(moreDownloadListener);
			dataDownload.giftcardAll(userInfo.userId, userInfo.ticket, start, offset, index);
		}
	}
	
	
	private void removeMoreTopButton(int index) {
		scrollContainers[index].setScrollSize(null);
		// The button is taken off before the list is rebuilt so addMoreTopButton can measure the
		// content without it and re-add it last.
		if (moreTopButtons[index] != null && innerContainers[index].contains(moreTopButtons[index])) {
			innerContainers[index].removeComponent(moreTopButtons[index]);
		}
	}
	
	/**
	 * The button is built once per tab; its listeners capture the tab index, Top scrolls back to 0
	 * and More calls onMore.
	 */
	private void addMoreTopButton(final int index) {
		if (moreTopButtons[index] == null) {
			moreTopButtons[index] = new MoreTopButton();
			if (downloading[index]) moreTopButtons[index].setIsLoading(true);
			moreTopButtons[index].addTopListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					scrollContainers[index].setScrollY(0);
				}
			});
			moreTopButtons[index].addMoreListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					onMore(index);
				}
			});
		}

		boolean needAddTop = false; boolean needAddMore = false;
		// Top is offered when the content is taller than the viewport, e.g. a scroll height of 500
		// in a 360 px container.
		if (scrollContainers[index].getScrollDimension().getHeight() > scrollContainers[index].getPreferredH()) {
			needAddTop = true;
		}
		// More is offered while clientInfo reports more cards for the tab than are listed.
		if (clientInfo.getGiftcardsCount(index) > listBoxs[index].getCount()) {
			needAddMore = true;
		}
		if (needAddMore || needAddTop) {
			if (!innerContainers[index].contains(moreTopButtons[index])) {
				int scrollAbledH = scrollContainers[index].getScrollDimension().getHeight();
				// When adding the button, the scroll size is set to the measured content height
				// plus the button's height.
				Dimension d = new Dimension(UserInterface.DISPLAY_WIDTH, scrollAbledH + moreTopButtons[index].getPreferredH());
				innerContainers[index].addComponent(moreTopButtons[index]);
				scrollContainers[index].setScrollSize(d);
			}
			moreTopButtons[index].showButton(needAddTop, needAddMore);
		}
		scrollContainers[index].setScrollSize(null);
	}
	

	// 代金券数据下载事件
    private DataDownloadListener refreshDownloadListener = new DataDownloadListener() {
		public void onDownloadStart(Object tag) {
			// The tag is the tab index given to giftcardAll; anything else is ignored.
			if (tag == null || !(tag instanceof Integer)) return;
			int index = (Integer) tag;
			showHint("正在获取" + ClientInfo.Giftcard_AllCatalogNames[index] + "优惠券");

			// If the tab's button has not been created yet, setIsLoading throws and the exception
			// is swallowed; the two flags are already set by then.
			try {
				downloading[index] = true;
				// Clearing the flag at start means reselecting the tab during the download does
				// not start a second refresh.
				needRefresh[index] = false;
				moreTopButtons[index].setIsLoading(true);
			} catch (Exception e) {
			}
		}

		public void onDownloadCompleted(int result, Object data, int type, Object tag) {
			int index = -1;
			// The hint text is looked up from the result code before the tag is checked.
			String hintText = DataDownload.ResultStrings[result];
			boolean showHint = true;
			if (tag == null || !(tag instanceof Integer)) return;
			index = (Integer) tag;
			downloading[index] = false;
			// Only Result_Succeed with a GiftCards payload is treated as a response; any other result
			// just shows its text from ResultStrings.
			if (result == DataDownload.Result_Succeed && data instanceof GiftCards) {
				GiftCards giftCards = (GiftCards) data;
				if (giftCards.result.isSucceed()) {
					// 下载成功，更新DB信息
					clientInfo.setGiftcards(giftCards, index);
					// 显示代金券数据
					showRefresh(clientInfo.getGiftcards(index), index);
				} else if (giftCards.result.isLogExpired()) {
					if (getCurrentForm() == self && !MessageBox.isShow) {
						if (MessageBox.Show("您的登录信息已过期", "重新登录", "取消") == MessageBox.OK) {
							// The second argument is passed to the login page on an expired
							// session; a plain missing login uses the one-argument Show.
							LogPage.Show(self, true);
						} else {
							showByHideMessageBox = true;
							// Cancelling re-login leaves the tab stale so it reloads later, and
							// its hint is suppressed.
							needRefresh[index] = true;
							showHint = false;
						}
					}
				} else {
					hintText = giftCards.result.msg;
				}
			}
			// Result_Cancelled never gets a hint; the hint names the tab to tell concurrent tab loads
			// apart.
			if (showHint && result != DataDownload.Result_Cancelled) showHint(hintText + "(" + ClientInfo.Giftcard_AllCatalogNames[index] + ")");
			// The button may still be null if this tab's list was never drawn.
			if (moreTopButtons[index] != null) moreTopButtons[index].setIsLoading(false);
			repaint();
		}
	};


	// 代金券数据下载事件
    private DataDownloadListener moreDownloadListener = new DataDownloadListener() {
		// Unlike the refresh listener, starting a "more" download leaves needRefresh alone.
		public void onDownloadStart(Object tag) {
			if (tag == null || !(tag instanceof Integer)) return;
			int index = (Integer) tag;
			showHint("正在获取" + ClientInfo.Giftcard_AllCatalogNames[index] + "优惠券");

			try {
				downloading[index] = true;
				moreTopButtons[index].setIsLoading(true);
			} catch (Exception e) {
			}
		}

		public void onDownloadCompleted(int result, Object data, int type, Object tag) {
			int index = -1;
			String hintText = DataDownload.ResultStrings[result];
			boolean showHint = true;
			if (tag == null || !(tag instanceof Integer)) return;
			index = (Integer) tag;
			downloading[index] = false;
			if (result == DataDownload.Result_Succeed && data instanceof GiftCards) {
				GiftCards giftCards = (GiftCards) data;
				if (giftCards.result.isSucceed()) {
					// 下载成功，更新DB信息
					clientInfo.addGiftcards(giftCards, index);
					// 显示代金券数据
					showMore(clientInfo.getGiftcards(index), index);
				} else if (giftCards.result.isLogExpired()) {
					if (getCurrentForm() == self && !MessageBox.isShow) {
						if (MessageBox.Show("您的登录信息已过期", "重新登录", "取消") == MessageBox.OK) {
							LogPage.Show(self, true);
						} else {
							// Cancelling re-login here only suppresses the hint; the tab is not
							// marked stale and the show flag is not set.
							showHint = false;
						}
					}
				} else {
					hintText = giftCards.result.msg;
				}
			}
			if (showHint && result != DataDownload.Result_Cancelled) showHint(hintText + "(" + ClientInfo.Giftcard_AllCatalogNames[index] + ")");
			if (moreTopButtons[index] != null) moreTopButtons[index].setIsLoading(false);
			repaint();
		}
	};
	
	/**
	 * 刷新我的优惠券
	 */
	public void refreshGiftcard(GiftCard giftCard) {
		// If the unused tab has never been built, nothing is inserted; selecting it then builds
		// the tab, which is stale from the start.
		if (listBoxs[ClientInfo.Giftcard_Unused_Index] != null) {
			// The new card goes at the top of the unused tab and is then brought into view by
			// selecting that tab.
			listBoxs[ClientInfo.Giftcard_Unused_Index].addItem(0, new GiftcardListBoxItem(giftCard));
		}
		statusSelectorControl.setSelectedIndex(ClientInfo.Giftcard_Unused_Index);
	}
}
