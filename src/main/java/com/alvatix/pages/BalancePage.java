/*
 * Lists the user's transaction records one page at a time in a scrollable area, with a button
 * under the list that loads more records or scrolls back to the top. Two lazily created
 * DataDownload objects do the fetching. One refreshes from offset 0, and the other requests the
 * next page starting at the number of records already cached in clientInfo. A refresh result
 * replaces the cached records (setAccounts) and a more result appends to them (addAccounts); the
 * list is then drawn from clientInfo. userChanged and showByHideMessageBox decide whether a show
 * triggers a refresh, and an expired login offers the same re-login box in both listeners.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.Account;
import com.alvatix.data.AccountAll;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.usercontrol.ListBox;
import com.alvatix.usercontrol.MoreTopButton;
import com.alvatix.usercontrol.account.AccountListBoxItem;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class BalancePage extends BasePage {

private static BalancePage _BalancePage = null;
	
	public static void Show(BasePage parentPage) {
		if (_BalancePage == null) {
			_BalancePage = new BalancePage();
		}
		_BalancePage.setParent(parentPage);
		
		// When clientInfo holds no records, the old rows and the button are removed before the
		// page is shown.
		if (clientInfo.getAccounts() == null) {
			_BalancePage.accountsListBox.removeAll();
			_BalancePage.removeListMoreTopButton();
		}
				
		_BalancePage.show();
	}
	
	private Container scrollContainer = null;
	private Container innerContainer = null;
	private ListBox accountsListBox = null;
	private MoreTopButton moreTopButton = null;
	/**
	 * Starts true so the first show refreshes. onUserInfoChanged sets it again, and so does
	 * cancelling the expired-login box.
	 */
	private boolean userChanged = true;
	
	/**
	 * Set when the expired-login box is answered, so the show that follows its closing does not
	 * start another refresh.
	 */
	private boolean showByHideMessageBox = false;
	
	/**
	 * Each kind of request has its own downloader, so isDownloading guards refresh and more
	 * independently.
	 */
	private DataDownload refreshDataDownload = null;
	private DataDownload moreDataDownload = null;
	
	private BalancePage() {
		setTitle("交易记录");

		sendListenerWhenHidden = true;
		
		mainContainer.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		
		int scrollWidth = UserInterface.DISPLAY_WIDTH;
		int scrollHeight = mainContainer.getPreferredH();
		
		scrollContainer = new Container(new CoordinateLayout(scrollWidth, scrollHeight));
		Label logoLabel = UserInterface.createAlvatixLogoLabel();
		scrollContainer.addComponent(logoLabel);
		logoLabel.setX((scrollWidth - logoLabel.getPreferredW()) / 2);
		// The logo is centred in the scroll area. For example, a 240 width and a 100-pixel-wide
		// logo give x = 70.
		logoLabel.setY((scrollHeight - logoLabel.getPreferredH()) / 2);
		
		mainContainer.addComponent(scrollContainer);
		scrollContainer.setPreferredW(scrollWidth);
		scrollContainer.setPreferredH(scrollHeight);
        scrollContainer.setScrollableY(true);
        
		innerContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		scrollContainer.addComponent(innerContainer);
		
		innerContainer.setX(0);
        innerContainer.setY(0);
		
		accountsListBox = new ListBox();
		innerContainer.addComponent(accountsListBox);
		
		
		// Records already cached when the page is built are drawn at once.
		if (clientInfo.getAccounts() != null) {
			showAccounts(clientInfo.getAccounts());
		}
	}
	
	protected void onShowCompleted() {
		if (!showByHideMessageBox) {
			// Without a user change the page keeps its current rows and makes no request.
			if (userChanged) {
				onRefresh();
			}
			userChanged = false;
		}
		showByHideMessageBox = false;
		super.onShowCompleted();
	}
	
	protected void onRefreshClicked() {
		onRefresh();
	}
	
	/**
	 * Stale rows and the button disappear immediately, but the reload waits for the next show.
	 */
	protected void onUserInfoChanged(UserInfo newUserInfo) {
		userChanged = true;
		accountsListBox.removeAll();
		removeListMoreTopButton();
	}
	
	private void onRefresh() {
		if (refreshDataDownload == null) {
			refreshDataDownload = new DataDownload();
			refreshDataDownload.addDownloadListener(new DataDownloadListener() {

				public void onDownloadStart(Object tag) {
					startRefresh();
					if (moreTopButton != null) {
						moreTopButton.setIsLoading(true);
					}
				}

				public void onDownloadCompleted(int result, Object data,
						int type, Object tag) {
					String hintText = DataDownload.ResultStrings[result];
					boolean showHint = true;
					if (result == DataDownload.Result_Succeed) {
						if (type == DataDownload.Type_AccountAll) {
							if (data instanceof AccountAll) {
								AccountAll accountAll = (AccountAll)data;
								// Only isLogExpired opens the re-login box. Any other failed
								// resultInfo just shows the hint text.
								if (accountAll.resultInfo.isSucceed()) {
									// The rows are drawn from the records read back from
									// clientInfo, not from the response object.
									clientInfo.setAccounts(accountAll, true);
									showAccounts(clientInfo.getAccounts());
								} else if (accountAll.resultInfo.isLogExpired()) {
									if (Display.getInstance().getCurrent() == self && getCurrentForm() == self && !MessageBox.isShow) {
										if (MessageBox.Show("您的登录信息已过期", "重新登录", "取消") == MessageBox.OK) {
											showByHideMessageBox = true;
											LogPage.Show(self, true);
										} else {
											showByHideMessageBox = true;
											userChanged = true;
											showHint = false;
										}
									}
								}
								
							}
							
						}
					}
					
					if (showHint) {
						showHint(hintText);
					}
					if (moreTopButton != null) {
						moreTopButton.setIsLoading(false);
					}
					endRefresh();
				}
			});
		}
		
		// Skipped while a refresh is already running or when no user is known. Otherwise it
		// requests Refresh_Download_Count records from offset 0.
		if (!refreshDataDownload.isDownloading() && clientInfo.getUserInfo() != null) {
			refreshDataDownload.accountAll(clientInfo.getUserInfo().userId, clientInfo.getUserInfo().ticket, 0, Refresh_Download_Count);
		}
	}
	
	private void showAccounts(Vector accounts) {
		if (accounts == null) return;
		
		// The button is taken out before the rows are cleared and added back afterwards, so it
		// always stays below the last row.
		removeListMoreTopButton();
		accountsListBox.removeAll();
	
		int length = accounts.size();
		
		// At most one page is drawn even when the refresh returned more records. With
		// One_Page_Count 10 and 25 cached, 10 rows appear, and onMore shows the rest from the
		// cache.
		for (int i = 0; i < Math.min(One_Page_Count, length); i++) {
			AccountListBoxItem item = new AccountListBoxItem((Account) accounts.elementAt(i));
			accountsListBox.addItem(item);
		}
		
		if (accountsListBox.getCount() <= 0) {
			accountsListBox.showHint("您暂时没有消费记录");
		}
		
		addListMoreTopButton();
		
		// A full redraw returns to the top and enables scrolling only when the content is taller
		// than the viewport.
		scrollContainer.setScrollY(0);
        scrollContainer.setScrollableY(scrollContainer.getScrollDimension().getHeight() > scrollContainer.getPreferredH());
        repaint();
	}
	
	private void onMore() {
		Vector accounts = clientInfo.getAccounts();
		if (accounts == null) return;
		
		int count = accounts.size();
		
		int listCount = accountsListBox.getCount();
		// If clientInfo holds more records than the list shows, the next page comes from the
		// cache. For example, with 25 cached and 20 listed, rows 20 to 24 are added without a
		// request.
		if (count > listCount) {
			// already loaded but not yet listed
			moreAccounts(accounts);
			return;
		} else {
			if (moreDataDownload == null) {
				moreDataDownload = new DataDownload();
				moreDataDownload.addDownloadListener(new DataDownloadListener() {

					public void onDownloadStart(Object tag) {
						startRefresh();
						if (moreTopButton != null) {
							moreTopButton.setIsLoading(true);
						}
					}

					public void onDownloadCompleted(int result, Object data,
							int type, Object tag) {
						String hintText = DataDownload.ResultStrings[result];
						boolean showHint = true;
						if (result == DataDownload.Result_Succeed) {
							if (type == DataDownload.Type_AccountAll) {
								if (data instanceof AccountAll) {
									AccountAll accountAll = (AccountAll)data;
									if (accountAll.resultInfo.isSucceed()) {
										// The response is appended to the cache, and moreAccounts
										// then continues from the current row count.
										clientInfo.addAccounts(accountAll);
										moreAccounts(clientInfo.getAccounts());
									} else if (accountAll.resultInfo.isLogExpired()) {
										if (Display.getInstance().getCurrent() == self && getCurrentForm() == self && !MessageBox.isShow) {
											if (MessageBox.Show("您的登录信息已过期", "重新登录", "取消") == MessageBox.OK) {
												showByHideMessageBox = true;
												LogPage.Show(self, true);
											} else {
												showByHideMessageBox = true;
												userChanged = true;
												showHint = false;
											}
										}
									}
									
								}
								
							}
						}
						
						if (showHint) {
							showHint(hintText);
						}
						if (moreTopButton != null) {
							moreTopButton.setIsLoading(false);
						}
						endRefresh();
					}
				});
			}
			
			if (!moreDataDownload.isDownloading() && clientInfo.getUserInfo() != null) {
				// The offset equals the number of cached records, so each request continues where
				// the cache ends.
				moreDataDownload.accountAll(clientInfo.getUserInfo().userId, clientInfo.getUserInfo().ticket, count, One_Page_Count);
			}
			return;
		}
	}
	
	private void moreAccounts(Vector accounts) {
		if (accounts == null) return;
		
		removeListMoreTopButton();
		
		int length = accounts.size();
		int start = accountsListBox.getCount();
		
		// With start 20, One_Page_Count 10 and 25 records, i runs from 20 to 24, which adds 5
		// rows.
		for (int i = start; i < Math.min(start + One_Page_Count, length); i++) {
			AccountListBoxItem item = new AccountListBoxItem((Account) accounts.elementAt(i));
			accountsListBox.addItem(item);
		}
		
		addListMoreTopButton();
		
		// The scroll position is left unchanged, so the appended rows appear below where the user
		// is reading.
		scrollContainer.setScrollableY(scrollContainer.getScrollDimension().getHeight() > scrollContainer.getPreferredH());
        repaint();
	}
	
	private void removeListMoreTopButton() {
		// A null size drops any explicit scroll size, so the scroll dimension is measured from the
		// content again.
		scrollContainer.setScrollSize(null);
		if (moreTopButton != null && innerContainer.contains(moreTopButton)) {
			innerContainer.removeComponent(moreTopButton);
		}
	}
	
	private void addListMoreTopButton() {
		// The button and its two listeners are created once and then reused across redraws.
		if (moreTopButton == null) {
			moreTopButton = new MoreTopButton();
			
			// A button created while a refresh is running starts in its loading state.
			if(refreshDataDownload!=null && refreshDataDownload.isDownloading()){
				moreTopButton.setIsLoading(true);
			}
			
			moreTopButton.addTopListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent evt) {
					scrollContainer.setScrollY(0);
				}
			});
			moreTopButton.addMoreListener(new ActionListener() {
				
				public void actionPerformed(ActionEvent evt) {
					onMore();
				}
			});
		}

		boolean needAddTop = false;
		boolean needAddMore = false;

		// Top is needed when the content is taller than the viewport. More is needed while the
		// listed rows are fewer than getAccountCount.
		if (scrollContainer.getScrollDimension().getHeight() > scrollContainer.getPreferredH()) {
			needAddTop = true;
		}
		int listCount = accountsListBox.getCount();
		if (listCount < clientInfo.getAccountCount()) {
			needAddMore = true;
		}
		
		if (needAddTop || needAddMore) {
			if (!innerContainer.contains(moreTopButton)) {
				int scrollAbledH = scrollContainer.getScrollDimension().getHeight();
				// The scroll size is the current content height plus the button height. For
				// example, 600 + 40 gives 640 at display width.
				Dimension d = new Dimension(UserInterface.DISPLAY_WIDTH, scrollAbledH + moreTopButton.getPreferredH());
				innerContainer.addComponent(moreTopButton);
				scrollContainer.setScrollSize(d);
			}
			moreTopButton.showButton(needAddTop, needAddMore);
		}
		
		scrollContainer.setScrollSize(null);
	}
	
}
