/*
 * Shows the current user's lotteries on one page, with one tab for each entry of
 * ClientInfo.Lottery_All_Index, switched by a CatalogSelectorControl, and keeps a single lazily
 * built instance. Every per-tab piece (scroll container, list, logo label, more/top button,
 * downloading and stale flags) lives in an array indexed by tab. Showing or switching a tab
 * renders any list already cached in clientInfo at once and then starts a DataDownload. The
 * refresh listener replaces the cache and the first page, while the more listener appends to the
 * cache and shows the next page. With no user info, a MessageBox prompt takes the place of the
 * download and can open LogPage.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.ClientInfo;
import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.FindMyAlvatixInfo;
import com.alvatix.data.Lottery;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.listener.ListBoxClickedListener;
import com.alvatix.listener.SelectionChangedListener;
import com.alvatix.usercontrol.CatalogSelectorControl;
import com.alvatix.usercontrol.ListBox;
import com.alvatix.usercontrol.ListBoxItem;
import com.alvatix.usercontrol.MoreTopButton;
import com.alvatix.usercontrol.lotterylistpage.EndedLotteryListBoxItem;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class LotteryListPage extends BasePage {
	
	/**
	 * Created on the first Show and reused afterwards, so tab contents and caches survive between
	 * visits.
	 */
	private static LotteryListPage _LotteryListPage = null;
	
	/**
	 * Reattaches the single instance to the caller each time. An out-of-range selectedIndex leaves
	 * the current tab selected. Setting needRefresh marks every tab stale, so onShowCompleted
	 * reloads the selected one.
	 */
	public static void Show(BasePage parentPage,int selectedIndex,boolean needRefresh) {
		if (_LotteryListPage == null) {
			_LotteryListPage = new LotteryListPage();
		}
		_LotteryListPage.setParent(parentPage);
		if (needRefresh) {
			for (int i = 0; i < _LotteryListPage.userChanged.length; i++) {
				_LotteryListPage.userChanged[i] = true;
			}
		}
		if (selectedIndex >= 0 && selectedIndex < ClientInfo.Lottery_All_Index.length) {
			_LotteryListPage.endSelectorControl.setSelectedIndex(selectedIndex);
		}
		_LotteryListPage.show();
	}
	
	/**
	 * Opens on the unended tab without forcing a reload.
	 */
	public static void Show(BasePage parentPage) {
		Show(parentPage, ClientInfo.Lottery_Unend_Index, false);
	}
	
	
	private Container[] scrollContainers = null;
	private Container[] innerContainers = null;
	private ListBox[] listBoxs = null;
	/**
	 * True when a tab's shown data is stale and must be reloaded the next time that tab is shown
	 * or selected.
	 */
	private boolean[] userChanged = null;
	/**
	 * True while a download for that tab runs, so switching back to it can resume the refresh
	 * indicator and the loading state of its button.
	 */
	private boolean[] downloading = null;
	private Label[] alvatixLogoLabels = null;
	private MoreTopButton[] moreTopButtons = null;
	private CatalogSelectorControl endSelectorControl = null;
	
	// set when a login prompt was dismissed, so the next show skips the refresh
	private boolean showByHideMessageBox = false;
	
	private LotteryListPage() {
		super();
		self.setTitle("\u6211\u7684\u62bd\u5956\u5355");
		sendListenerWhenHidden = true;
		
		// All per-tab arrays are sized by the same length, so one tab index addresses every array.
		scrollContainers = new Container[ClientInfo.Lottery_All_Index.length];
		innerContainers = new Container[ClientInfo.Lottery_All_Index.length];
		listBoxs = new ListBox[ClientInfo.Lottery_All_Index.length];
		userChanged = new boolean[ClientInfo.Lottery_All_Index.length];
		downloading = new boolean[ClientInfo.Lottery_All_Index.length];
		alvatixLogoLabels = new Label[ClientInfo.Lottery_All_Index.length];
		moreTopButtons = new MoreTopButton[ClientInfo.Lottery_All_Index.length];
		
		for (int i = 0; i < ClientInfo.Lottery_All_Index.length; i++) {
			downloading[i] = userChanged[i] = false;
		}
		
		endSelectorControl = new CatalogSelectorControl(ClientInfo.Lottery_AllCatalogNames, 4);
		mainContainer.addComponent(endSelectorControl);
		endSelectorControl.setX(0);
		endSelectorControl.setY(0);
		endSelectorControl.addChangedListener(new SelectionChangedListener() {
			public void onChanged(int index) {
				onEndCatalogSelectChanged(index);
			}
		});
	}
	
	/**
	 * Reloads the current tab only if it is stale. After a login prompt is dismissed, this skips
	 * the reload once and clears the flag; a prompt the reload opens sets it for the next show.
	 */
	protected void onShowCompleted() {
		if (!showByHideMessageBox) {
			try {
				int index = endSelectorControl.getSelectedIndex();
				if (userChanged[index]) {
					onRefresh(index);
				}
			} catch (Exception e) {
				
			}
		} else {
			showByHideMessageBox = false;
		}
	}
	
	/**
	 * Marks every tab stale and empties the lists already built, so the previous user's lotteries
	 * stay hidden until the next reload. Tabs not built yet have null list entries and are
	 * skipped.
	 */
	protected void onUserInfoChanged(UserInfo newUserInfo) {
		for (int i = 0; i < userChanged.length; i++) {
			userChanged[i] = true;
			if (listBoxs[i] != null) {
				listBoxs[i].removeAll();
			}
		}
		System.gc();
	}
	
	protected void onRefreshClicked() {
		try {
			dataDownloadRefresh(endSelectorControl.getSelectedIndex());
		} catch (Exception e) {
			
		}
	}
	
	private void selectedLottery(Lottery lottery,boolean hadEnded) {
		LotteryDetailPage.Show(self, lottery, hadEnded);
	}
	
	private void onEndCatalogSelectChanged(final int index) {
		// Only indexes 0 and 1 are considered, so the tab not selected is the one removed from
		// mainContainer below.
		int otherIndex = index == 0?1:0;
		// Resumes the refresh indicator if this tab's download is still running from before the
		// switch, and stops the other tab's indicator if not.
		if (downloading[index]) {
			startRefresh();
		} else {
			endRefresh();
		}
		// A tab's components are built on its first selection. The viewport takes mainContainer's
		// preferred width and the height left under the selector.
		if (scrollContainers[index] == null) {
			int usedWidth = mainContainer.getPreferredW();
			int usedHeight = mainContainer.getPreferredH() - endSelectorControl.getPreferredH();
			scrollContainers[index] = new Container(new CoordinateLayout(usedWidth, usedHeight));
			scrollContainers[index].setPreferredW(usedWidth);
			scrollContainers[index].setPreferredH(usedHeight);
			scrollContainers[index].setX(0);
			scrollContainers[index].setY(endSelectorControl.getPreferredH());
			scrollContainers[index].setScrollableY(true);
			
			alvatixLogoLabels[index] = UserInterface.createAlvatixLogoLabel();
			scrollContainers[index].addComponent(alvatixLogoLabels[index]);
			// Centres the logo horizontally. It stays visible while the tab has no cached list.
			alvatixLogoLabels[index].setX((UserInterface.DISPLAY_WIDTH - alvatixLogoLabels[index].getPreferredW()) / 2);
			alvatixLogoLabels[index].setY(200);
			
			if (innerContainers[index] == null) {
				innerContainers[index] = new Container(new BoxLayout(BoxLayout.Y_AXIS));
				innerContainers[index].setX(0);
				innerContainers[index].setY(0);
				
				scrollContainers[index].addComponent(innerContainers[index]);
				
				listBoxs[index] = new ListBox();
				innerContainers[index].addComponent(listBoxs[index]);
				listBoxs[index].addClickedListener(new ListBoxClickedListener() {
					public void onClicked(Object itemObject) {
						if (itemObject instanceof Lottery) {
							// The ended tab's lotteries are passed to the detail page as ended.
							selectedLottery((Lottery)itemObject, index == ClientInfo.Lottery_Ended_Index);
						}
					}
				});
			}
				
			// A newly built tab loads at once; on later selections only a stale flag triggers a
			// reload.
			onRefresh(index);
		}
		
		if (scrollContainers[otherIndex] != null && mainContainer.contains(scrollContainers[otherIndex])) {
			mainContainer.removeComponent(scrollContainers[otherIndex]);
		}
		if (!mainContainer.contains(scrollContainers[index])) {
			mainContainer.addComponent(scrollContainers[index]);
		}
		if (userChanged[index]) {
			onRefresh(index);
		}
		repaint();
	}
	
	/**
	 * Shows the cached first page, or the logo with scrolling off when nothing is cached yet, and
	 * then always asks the server for fresh data.
	 */
	private void onRefresh(int index) {
		listBoxs[index].removeAll();
		Vector lotterys = clientInfo.getLotteryInfo(index);
		if (lotterys != null) {
			alvatixLogoLabels[index].setVisible(false);
			repaint();
			showRefresh(lotterys, index);
		} else {
			removeMoreTopButton(index);
			scrollContainers[index].setScrollableY(false);
			alvatixLogoLabels[index].setVisible(true);
			repaint();
		}
		dataDownloadRefresh(index);
	}
	
	/**
	 * Pages from the cache first and only downloads once every cached item is listed. For example,
	 * with 20 items cached and 20 listed, it requests One_Page_Count items starting at offset 20.
	 */
	private void onMore(int index) {
		Vector lotterys = clientInfo.getLotteryInfo(index);
		if (lotterys != null) {
			int count = lotterys.size();
			int listCount = listBoxs[index].getCount();
			if (count > listCount) {
				showMore(lotterys, index);
			} else {
				dataDownloadMore(index, count, One_Page_Count);
			}
		}
	}
	
	/**
	 * Rebuilds the list from scratch with at most One_Page_Count items from the start of the cache
	 * and scrolls back to the top. An empty cache shows a per-tab hint and turns scrolling off.
	 */
	private void showRefresh(Vector lotteryList,int index) {
		if (lotteryList != null) {
			if (index > -1 && index < ClientInfo.Lottery_All_Index.length) {
				removeMoreTopButton(index);
				alvatixLogoLabels[index].setVisible(false);
				listBoxs[index].removeAll();
				int length = lotteryList.size();
				for (int i = 0; i < Math.min(One_Page_Count, length); i++) {
					Lottery lottery = (Lottery)lotteryList.elementAt(i);
					ListBoxItem item = new EndedLotteryListBoxItem(lottery);
					listBoxs[index].addItem(item);
				}
				scrollContainers[index].setScrollY(0);
				
				if (listBoxs[index].getCount() == 0) {
					String hintString = null;
					if (index == ClientInfo.Lottery_Unend_Index) {
						hintString = "\u6ca1\u6709\u672a\u7ed3\u675f\u7684\u62bd\u5956\u5355";
					} else if (index == ClientInfo.Lottery_Ended_Index) {
						hintString = "\u6ca1\u6709\u5df2\u7ed3\u675f\u7684\u62bd\u5956\u5355";
					}
					listBoxs[index].showHint(hintString);
					scrollContainers[index].setScrollableY(false);
				} else {
					scrollContainers[index].setScrollableY(true);
				}
				scrollContainers[index].setScrollSize(null);
				addMoreTopButton(index);
				
				repaint();
			}
		}
	}
	
	/**
	 * Appends the next page after the items already listed. For example, with 25 cached, 10 listed
	 * and One_Page_Count of 10, items 10 to 19 are added.
	 */
	private void showMore(Vector lotteryList,int index) {
		if (lotteryList != null) {
			if (index > -1 && index < ClientInfo.Lottery_All_Index.length) {
				removeMoreTopButton(index);
				int length = lotteryList.size();
				int start = listBoxs[index].getCount();
				for (int i = start;i < Math.min(length, start + One_Page_Count); i++) {
					Lottery lottery = (Lottery)lotteryList.elementAt(i);
					ListBoxItem item = new EndedLotteryListBoxItem(lottery);
					listBoxs[index].addItem(item);
				}
				scrollContainers[index].setScrollSize(null);
				addMoreTopButton(index);
				
				repaint();
			}
		}
	}
	
	/**
	 * Without user info, the prompt appears only if this page is the current form and no other
	 * MessageBox is open. MessageBox.Show returns the chosen button, which decides between opening
	 * LogPage and staying here. A refresh always requests from offset 0 for Refresh_Download_Count
	 * items.
	 */
	private void dataDownloadRefresh(int index) {
		UserInfo userInfo = clientInfo.getUserInfo();
		if (userInfo == null) {
			if (getCurrentForm() == self && !MessageBox.isShow) {
				if (MessageBox.Show("\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55"
						, "\u7acb\u5373\u767b\u5f55", "\u53d6\u6d88") 
					== MessageBox.OK) {
					LogPage.Show(self);
				} else {
					showByHideMessageBox = true;
					repaint();
				}
			}
		} else {
			DataDownload dataDownload = new DataDownload();
			dataDownload.addDownloadListener(refreshDownloadListener);
			dataDownload.lotteryAll(userInfo.userId, userInfo.ticket, 0, Refresh_Download_Count, index);
		}
	}
	
	/**
	 * Same prompt handling as dataDownloadRefresh, but it requests offset items starting at start,
	 * and its results go to moreDownloadListener, which appends rather than replaces.
	 */
	private void dataDownloadMore(int index,int start,int offset) {
		UserInfo userInfo = clientInfo.getUserInfo();
		if (userInfo == null) {
			if (getCurrentForm() == self && !MessageBox.isShow) {
				if (MessageBox.Show("\u60a8\u8fd8\u6ca1\u6709\u767b\u5f55"
						, "\u7acb\u5373\u767b\u5f55", "\u53d6\u6d88") 
					== MessageBox.OK) {
					LogPage.Show(self);
				} else {
					showByHideMessageBox = true;
					repaint();
				}
			}
		} else {
			DataDownload dataDownload = new DataDownload();
			dataDownload.addDownloadListener(moreDownloadListener);
			dataDownload.lotteryAll(userInfo.userId, userInfo.ticket, start, offset, index);
		}
	}
	
	private void removeMoreTopButton(int index) {
		// Clears the custom scroll size that addMoreTopButton may have set for the button's extra
		// height.
		scrollContainers[index].setScrollSize(null);
		if (moreTopButtons[index] != null && innerContainers[index].contains(moreTopButtons[index])) {
			innerContainers[index].removeComponent(moreTopButtons[index]);
		}
	}
	
	/**
	 * The button and its listeners are built once per tab. If a download is already running it
	 * starts in the loading state.
	 */
	private void addMoreTopButton(final int index) {
		if (moreTopButtons[index] == null) {
			moreTopButtons[index] = new MoreTopButton();
			if (downloading[index]) {
				moreTopButtons[index].setIsLoading(true);
			}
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
		
		boolean needAddTop = false;
		boolean needAddMore = false;
		// Top is offered when the scrollable content is taller than the visible area.
		if (scrollContainers[index].getScrollDimension().getHeight() > scrollContainers[index].getPreferredH()) {
			needAddTop = true;
		}
		// More is offered when the server-reported total exceeds the items listed. For example, a
		// count of 30 with 10 listed shows it.
		if (clientInfo.getLotteryCount(index) > listBoxs[index].getCount()) {
			needAddMore = true;
		}
		
		if (needAddMore || needAddTop) {
			if (!innerContainers[index].contains(moreTopButtons[index])) {
				// Extends the scroll size by the button's height so the button, appended under the
				// list, can be scrolled into view.
				int scrollAbledH = scrollContainers[index].getScrollDimension().getHeight();
				Dimension d = new Dimension(UserInterface.DISPLAY_WIDTH
						,scrollAbledH + moreTopButtons[index].getPreferredH());
				innerContainers[index].addComponent(moreTopButtons[index]);
				scrollContainers[index].setScrollSize(d);
			}
			moreTopButtons[index].showButton(needAddTop, needAddMore);
		}
		scrollContainers[index].setScrollSize(null);
	}
	
	
	/**
	 * The tag is read as the tab index. Clearing userChanged at start stops onShowCompleted from
	 * starting a second reload while this one runs.
	 */
	private DataDownloadListener refreshDownloadListener = new DataDownloadListener() {
		public void onDownloadStart(Object tag) {
			startRefresh();
			if (tag != null && tag instanceof Integer) {
				int index = ((Integer)tag).intValue();
				try {
					downloading[index] = true;
					userChanged[index] = false;
					moreTopButtons[index].setIsLoading(true);
				} catch (Exception e) {
					
				}
			}
		}
		
		public void onDownloadCompleted(int result, Object data, int type,Object tag) {
			int index = -1;
			// The generic text for the result code is the default hint. It is replaced by the
			// server's message when the payload reports a failure other than an expired login.
			String hintText = DataDownload.ResultStrings[result];
			boolean showHint = true;
			if (tag != null && tag instanceof Integer) {
				index = ((Integer)tag).intValue();
				downloading[index] = false;
				
				// Only Result_Succeed with FindMyAlvatixInfo data is examined further. Any other result
				// shows its generic text.
				if (result == DataDownload.Result_Succeed 
						&&  data instanceof FindMyAlvatixInfo) {
					FindMyAlvatixInfo info = (FindMyAlvatixInfo)data;
					if (info.result.isSucceed()) {
						// The cache is replaced, then the first page is redrawn from it.
						clientInfo.setLotteryInfo(info, index);
						showRefresh(clientInfo.getLotteryInfo(index), index);
					} else if (info.result.isLogExpired()) {
						if (getCurrentForm() == self && !MessageBox.isShow) {
							if (MessageBox.Show("\u60a8\u7684\u767b\u5f55\u4fe1\u606f\u5df2\u8fc7\u671f", 
									"\u91cd\u65b0\u767b\u5f55", "\u53d6\u6d88")
									== MessageBox.OK) {
								LogPage.Show(self, true);
							} else {
								// On cancel, the tab is marked stale so a later show reloads it,
								// and no hint is shown.
								showByHideMessageBox = true;
								userChanged[index] = true;
								showHint = false;
							}
							
						}
					} else {
						hintText = info.result.msg;
					}
				} 

				// Result_Cancelled never produces a hint.
				if (showHint && result != DataDownload.Result_Cancelled) {
					showHint(new StringBuffer(String.valueOf(hintText)).append("(").append(ClientInfo.Lottery_AllCatalogNames[index])
							.append("\u62bd\u5956\u5355)").toString());
				}
				
				if (moreTopButtons[index] != null) {
					moreTopButtons[index].setIsLoading(false);
				}
				
				// The indicator stops only when the finished tab is the one on screen, so a
				// background tab finishing does not hide the visible tab's progress.
				if (endSelectorControl.getSelectedIndex() == index) {
					endRefresh();
				}
				repaint();
			} 
		}
	};
	
	/**
	 * Mirrors refreshDownloadListener, but appends to the cache and does not touch userChanged, so
	 * a cancelled expiry prompt leaves the tab's stale flag as it was.
	 */
	private DataDownloadListener moreDownloadListener = new DataDownloadListener() {
		public void onDownloadStart(Object tag) {
			startRefresh();
			if (tag != null && tag instanceof Integer) {
				int index = ((Integer)tag).intValue();
				try {
					downloading[index] = true;
					moreTopButtons[index].setIsLoading(true);
				} catch (Exception e) {
					
				}
			}
		}
		
		public void onDownloadCompleted(int result, Object data, int type,Object tag) {
			int index = -1;
			String hintText = DataDownload.ResultStrings[result];
			boolean showHint = true;
			if (tag != null && tag instanceof Integer) {
				index = ((Integer)tag).intValue();
				downloading[index] = false;
				
				if (result == DataDownload.Result_Succeed 
						&&  data instanceof FindMyAlvatixInfo) {
					FindMyAlvatixInfo info = (FindMyAlvatixInfo)data;
					if (info.result.isSucceed()) {
						// The new page is appended to the cache, and showMore lists it after the
						// items already shown.
						clientInfo.addLotteryInfo(info, index);
						showMore(clientInfo.getLotteryInfo(index), index);
					} else if (info.result.isLogExpired()) {
						if (getCurrentForm() == self && !MessageBox.isShow) {
							if (MessageBox.Show("\u60a8\u7684\u767b\u5f55\u4fe1\u606f\u5df2\u8fc7\u671f", 
									"\u91cd\u65b0\u767b\u5f55", "\u53d6\u6d88")
									== MessageBox.OK) {
								LogPage.Show(self, true);
							} else {
								showHint = false;
							}
							
						}
					} else {
						hintText = info.result.msg;
					}
				} 
				if (showHint && result != DataDownload.Result_Cancelled) {
					// Unlike the refresh hint, only the tab name in parentheses is added to the
					// message text.
					showHint(new StringBuffer(String.valueOf(hintText)).append("(").append(ClientInfo.Lottery_AllCatalogNames[index])
							.append(")").toString());
				}
				
				if (moreTopButtons[index] != null) {
					moreTopButtons[index].setIsLoading(false);
				}

				// As in the refresh listener, only the visible tab's completion stops the refresh
				// indicator.
				if (endSelectorControl.getSelectedIndex() == index) {
					endRefresh();
				}
				repaint();
			} 
			
		}
	};

}
