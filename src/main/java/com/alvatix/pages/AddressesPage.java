/*
 * Displays the signed-in user's saved addresses in a scrollable list under a two-line title, using
 * one shared page instance. onShowCompleted either renders the addresses cached in clientInfo, or
 * shows the logo, clears the list and starts a download. The download listener caches and renders
 * a successful result, or offers a re-login when the check fails. The flags userChanged and
 * showByHideMessageBox are shared by the show handler, the listener and onUserInfoChanged, and
 * together they decide whether a show must reload.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.GetAddresses;
import com.alvatix.data.PostAddress;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.usercontrol.LabelGroup;
import com.alvatix.usercontrol.ListBox;
import com.alvatix.usercontrol.addressespage.AddressListBoxItem;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Label;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;

public class AddressesPage extends BasePage {

	private static AddressesPage _AddressPage = null;
	/**
	 * Creates the page on first use. The parent is replaced on every call before showing.
	 */
	public static void Show(BasePage parentPage) {
		if (_AddressPage == null) {
			_AddressPage = new AddressesPage();
		}

		_AddressPage.setParent(parentPage);
		_AddressPage.show();
	}
	
	private Container scrollContainer = null;
	private Label alvatixLogoLabel = null;
	private ListBox addressesListBox = null;
	/**
	 * Starts true so the first show always downloads. onUserInfoChanged sets it again, and so does
	 * cancelling the expired-login box, which forces the next show to reload.
	 */
	private boolean userChanged = true;
	
	/**
	 * Set when the user answers the expired-login box, so the show event fired when that box
	 * closes does not trigger another download and another box.
	 */
	private boolean showByHideMessageBox = false;
	
	private AddressesPage() {
		self.setTitle("我的地址");
		
		// Every child of this layout is positioned by explicit setX/setY calls. The layout's size
		// comes from mainContainer's preferred size.
		mainContainer.setLayout(new CoordinateLayout(
				mainContainer.getPreferredW(), mainContainer.getPreferredH()));
		
		Container titleContainer = new Container();
		mainContainer.addComponent(titleContainer);
		titleContainer.getStyle().setBgImage(
				UserImages.ALVATIX_TITLE_BG_2LINE_IMAGE);
		titleContainer.setX(0);
		titleContainer.setY(0);
		
		String[] titleStrings = new String[] { "已添加的地址(每个账号只支持添加", 
				"10个地址)" };
		LabelGroup titleGroup = new LabelGroup(titleStrings,
				UserInterface.FONT_STATIC_WORD, 0xffffff, 30);
		titleGroup.setX(5);
		titleGroup.setY(5);
		titleContainer.addComponent(titleGroup);
		
		titleContainer.setPreferredW(UserInterface.DISPLAY_WIDTH);
		// The group sits at y=5, so adding 10 leaves 5 pixels above and below it. For example, a
		// 40-pixel group gives a 50-pixel title bar.
		titleContainer.setPreferredH(titleGroup.getPreferredH() + 10);
		titleContainer.setLayout(new CoordinateLayout(
				titleContainer.getPreferredW(),
				titleContainer.getPreferredH()));
		
		alvatixLogoLabel = UserInterface.createAlvatixLogoLabel();
		mainContainer.addComponent(alvatixLogoLabel);
		alvatixLogoLabel.setX((UserInterface.DISPLAY_WIDTH - alvatixLogoLabel.getPreferredW()) / 2);
		// With a 320 display height, a 50 title height and a 40 logo height, y = (320 - 50 - 40) /
		// 2 = 115.
		alvatixLogoLabel.setY((UserInterface.DISPLAY_HEIGHT - titleContainer.getPreferredH() - alvatixLogoLabel.getPreferredH()) / 2);
		
		// The scroll area takes the rest of mainContainer below the title. Its height is the main
		// height minus the title height, and it is placed at y equal to the title height.
		scrollContainer = new Container(new CoordinateLayout(
				mainContainer.getPreferredW(),
				mainContainer.getPreferredH() - titleContainer.getPreferredH()));
		
		mainContainer.addComponent(scrollContainer);
		scrollContainer.setPreferredW(mainContainer.getPreferredW());
		scrollContainer.setPreferredH(mainContainer.getPreferredH() - titleContainer.getPreferredH());
		scrollContainer.setX(0);
        scrollContainer.setY(titleContainer.getPreferredH());
        scrollContainer.setScrollableY(true);
		
		Container innerContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		scrollContainer.addComponent(innerContainer);
		
		innerContainer.setX(0);
        innerContainer.setY(0);
		
		addressesListBox = new ListBox();
		innerContainer.addComponent(addressesListBox);
	}
	
	protected void onShowCompleted() {
		
		if (!showByHideMessageBox) {
			// The cache is reused only while the user is unchanged. Otherwise the logo returns,
			// the stale rows are cleared and a fresh download starts.
			if (clientInfo.getAddresses() != null && !userChanged) {
				if (mainContainer.contains(alvatixLogoLabel))
					mainContainer.removeComponent(alvatixLogoLabel);
				showAddresses(clientInfo.getAddresses());
			} else {
				if (!mainContainer.contains(alvatixLogoLabel))
					mainContainer.addComponent(alvatixLogoLabel);
				addressesListBox.removeAll();
				onRefresh();
			}
			
			// Cleared after either branch, so later shows use the cache until the user info
			// changes again.
			userChanged = false;
		}
		
		// Reset on every show, so only the single show that follows the message box is skipped.
		showByHideMessageBox = false;
		super.onShowCompleted();
	}
	
	protected void onRefreshClicked() {
		onRefresh();
	}
	
	private void onRefresh() {
		DataDownload dataDownload = new DataDownload();
		dataDownload.addDownloadListener(listener);
		// Without user info no request is made, and the page keeps what the show handler left,
		// which is the logo and an empty list.
		if (clientInfo.getUserInfo() != null)
			dataDownload.getAddresses(clientInfo.getUserInfo().userId, clientInfo.getUserInfo().ticket);
	}
	
	private DataDownloadListener listener = new DataDownloadListener() {

		public void onDownloadStart(Object tag) {
			startRefresh();
		}

		public void onDownloadCompleted(int result, Object data, int type,
				Object tag) {
			// ResultStrings is indexed directly by the result code, so the code must be a valid
			// index into it.
			String hintText = DataDownload.ResultStrings[result];
			boolean showHint = true;
			// The hint text is chosen from the result code before any checks, so a failed download
			// still shows its message; only Result_Succeed with Type_GetAddresses is parsed.
			if (result == DataDownload.Result_Succeed) {
				if (type == DataDownload.Type_GetAddresses) {
					if (data instanceof GetAddresses) {
						GetAddresses addresses = (GetAddresses) data;
						// When result.succ is null, a null address vector counts as a failed login
						// check and a present vector counts as success. When succ is set,
						// isSucceed alone decides.
						if(addresses.result.succ == null) {
							if (addresses.addresses == null) {
								// 验证失败
								
								if (Display.getInstance().getCurrent() == self && getCurrentForm() == self && !MessageBox.isShow) {
									// OK opens LogPage. Cancel marks the user as changed so the
									// next show downloads again, and it also suppresses the hint.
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
							else {
								// Caching in clientInfo lets later shows skip the download until
								// the user changes.
								clientInfo.setAddresses(addresses);
								showAddresses(addresses);
							}
						}
						else{
							if (addresses.result.isSucceed()) {
								// 成功
								clientInfo.setAddresses(addresses);
								showAddresses(addresses);
							} else {
								// 验证失败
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
			}
			
			if (showHint) {
				showHint(hintText);
			}
			// Runs for every completed download, closing the startRefresh begun in
			// onDownloadStart.
			endRefresh();
		}
	};
	
	/**
	 * Only sets the flag. The reload waits for the next onShowCompleted.
	 */
	protected void onUserInfoChanged(UserInfo newUserInfo) {
		userChanged = true;
	}
	
	private void showAddresses(GetAddresses addresses) {
		// A null argument leaves the current list and logo unchanged.
		if (addresses == null) return;
		
		if (mainContainer.contains(alvatixLogoLabel))
			mainContainer.removeComponent(alvatixLogoLabel);
		
		addressesListBox.removeAll();
		if (addresses.addresses != null) {
			for (int i = 0; i < addresses.addresses.size(); i++) {
				AddressListBoxItem item = new AddressListBoxItem((PostAddress)addresses.addresses.elementAt(i));
				addressesListBox.addItem(item);
			}
		}
		
		// An empty or missing address vector leaves zero rows, so the hint takes their place.
		if (addressesListBox.getCount() <= 0) {
			addressesListBox.showHint("您暂时未添加任何地址信息");
		}
		
		scrollContainer.setScrollY(0);
        // The list scrolls only when its content is taller than the viewport. For example, 600
        // pixels of content in a 270-pixel area scrolls, while 200 pixels does not.
        scrollContainer.setScrollableY(scrollContainer.getScrollDimension().getHeight() > scrollContainer.getPreferredH());
        repaint();
	}
}
