/*
 * Drives a single home screen with three tabs: today's deals, vouchers, and a My Alvatix account
 * area. Only the visible tab's container sits in mainContainer, and switching tabs removes the
 * others and clears their lists. A catalog selection first shows the lists cached in clientInfo,
 * then starts a DataDownload request whose listener stores the reply in clientInfo and renders one
 * page of items. A MoreTopButton pages further through the cache, or downloads more once the cache
 * runs out. City changes and pending user info refreshes are recorded in flags and acted on when
 * the affected tab or page becomes visible.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.ClientInfo;
import com.alvatix.clientinfo.LoginInfo;
import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.City;
import com.alvatix.data.DealList;
import com.alvatix.data.DealPreview;
import com.alvatix.data.FindVouchers;
import com.alvatix.data.GetVersion;
import com.alvatix.data.Login;
import com.alvatix.data.ResultInfo;
import com.alvatix.data.VoucherPreview;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.ButtonClickedListener;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.listener.ListBoxClickedListener;
import com.alvatix.listener.LogStatusListener;
import com.alvatix.listener.SelectionChangedListener;
import com.alvatix.usercontrol.CatalogSelectorControl;
import com.alvatix.usercontrol.ImageControl;
import com.alvatix.usercontrol.ItemButton;
import com.alvatix.usercontrol.ItemButtonGroup;
import com.alvatix.usercontrol.ListBox;
import com.alvatix.usercontrol.MoreTopButton;
import com.alvatix.usercontrol.TabControl;
import com.alvatix.usercontrol.homepage.DealListBoxItem;
import com.alvatix.usercontrol.homepage.VoucherListBoxItem;
import com.alvatix.utils.DownloadImageControlsImageThread;
import com.alvatix.utils.Methods;
import com.alvatix.utils.PhoneFunction;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class HomePage extends BasePage {
	/**
	 * Holds the single instance. It is created lazily by Show and reused on every later call, so
	 * the tab, list and download state survive between visits.
	 */
	private static HomePage s_HomePage = null;
	/**
	 * Builds the page on the first call and stores it in MainPage. Every call then resets the
	 * parent and shows the same instance.
	 */
	public static void Show() {
		if (s_HomePage == null) {
			s_HomePage = new HomePage();
			MainPage = s_HomePage;
		}
		
		s_HomePage.setParent(null);
		s_HomePage.show();
	}
	/**
	 * Builds all three tab containers up front, but only the deals container is added to
	 * mainContainer here. The vouchers and My Alvatix containers are added later by onTabChanged.
	 * The title shows the current city's short name when a city is already stored.
	 */
	private HomePage() {
		this.setTitleFont(UserInterface.FONT_TITLEBAR);
		City city = clientInfo.getCity();
		if (city != null) {
			this.setTitle(city.shortName, true);
		}
		
		tabControl = new TabControl(UserImages.HOMEPAGE_TAB_BG_IMAGE, UserImages.HOMEPAGE_TABS_IMAGES, true);
		// The tab bar's click height, not its preferred height, is what gets taken away from the
		// content area below.
		Tab_Height = tabControl.getClickHeight();
		tabControl.setX(0);
		// Places the tab bar at the bottom of the screen, 8 pixels above the bottom edge.
		tabControl.setY(UserInterface.DISPLAY_HEIGHT - tabControl.getPreferredH() - 8);
		
		// Shrinks mainContainer by the tab height so tab content is not laid out under the tab
		// bar.
		mainContainer.setPreferredH(mainContainer.getPreferredH() - Tab_Height);
		mainContainer.setLayout(new CoordinateLayout(mainContainer.getPreferredW(), mainContainer.getPreferredH()));
		
		// Every tab container is sized from this value through createTabContainer, so it must be
		// set before the first container is built. Example: display 320, title area 30, tab click
		// height 50 gives 240.
		Scroll_Height = UserInterface.DISPLAY_HEIGHT - this.getTitleArea().getPreferredH() - Tab_Height;

		//***************************************************
		//TodayDealContainer
		todayDealsContainer = createTabContainer(false);
		mainContainer.addComponent(todayDealsContainer);
			//AlvatixLogoLabel
			todayDealsAlvatixLogoLabel = UserInterface.createAlvatixLogoLabel();
			todayDealsContainer.addComponent(todayDealsAlvatixLogoLabel);
			// Centers the logo horizontally. Example: width 240 and logo 100 give x = 70.
			todayDealsAlvatixLogoLabel.setX((UserInterface.DISPLAY_WIDTH - todayDealsAlvatixLogoLabel.getPreferredW()) / 2);
			//TodayDealsCatalogSelectorControl
			todayDealsCatalogSelectorControl = new CatalogSelectorControl(ClientInfo.TodayDeals_CatalogNames, 4);
			todayDealsContainer.addComponent(todayDealsCatalogSelectorControl);
			todayDealsCatalogSelectorControl.addChangedListener(new SelectionChangedListener() {
				public void onChanged(int selectedIndex) {
					selectedTodayDealsCatalog(selectedIndex);
				}
			});
			//todayDealsScrollContainer
			int todayDealsHeight = Scroll_Height - todayDealsCatalogSelectorControl.getPreferredH();
			todayDealsScrollContainer = new Container(new CoordinateLayout(UserInterface.DISPLAY_WIDTH, todayDealsHeight));
			todayDealsContainer.addComponent(todayDealsScrollContainer);
			todayDealsScrollContainer.setPreferredW(UserInterface.DISPLAY_WIDTH);
			todayDealsScrollContainer.setPreferredH(todayDealsHeight);
			todayDealsScrollContainer.setX(0);
			todayDealsScrollContainer.setY(todayDealsCatalogSelectorControl.getPreferredH());
			todayDealsScrollContainer.setScrollableY(true);
			// The inner box stacks the list box and, later, the MoreTopButton below it.
			todayDealsInnerContainer = createInnerContainer();
			todayDealsScrollContainer.addComponent(todayDealsInnerContainer);
			todayDealsListBox = new ListBox();
			todayDealsInnerContainer.addComponent(todayDealsListBox);
			todayDealsListBox.addClickedListener(todayDealsListBoxClickedListener);
			// Centers the placeholder logo vertically in the area below the selector. Example:
			// selector 40, Scroll_Height 240, logo 60 gives 40 + (240 - 40 - 60) / 2 = 110.
			int logoY = todayDealsCatalogSelectorControl.getPreferredH() + (Scroll_Height - todayDealsCatalogSelectorControl.getPreferredH() - todayDealsAlvatixLogoLabel.getPreferredH()) / 2;
			todayDealsAlvatixLogoLabel.setY(logoY);

		//***************************************************
		//vouchersContainer
		vouchersContainer = createTabContainer(false);
			//VouchersCatalogSelectorControl
			vouchersCatalogSelectorControl = new CatalogSelectorControl(ClientInfo.Vouchers_CatalogNames, 4);
			vouchersContainer.addComponent(vouchersCatalogSelectorControl);
			vouchersCatalogSelectorControl.setX(0);
			vouchersCatalogSelectorControl.setY(0);
			vouchersCatalogSelectorControl.addChangedListener(new SelectionChangedListener() {
				public void onChanged(int selectedIndex) {
					selectedVouchersCatalog(selectedIndex);
				}
			});
			//vouchersAlvatixLogoLabel
			vouchersAlvatixLogoLabel = UserInterface.createAlvatixLogoLabel();
			vouchersContainer.addComponent(vouchersAlvatixLogoLabel);
			vouchersAlvatixLogoLabel.setX((UserInterface.DISPLAY_WIDTH - vouchersAlvatixLogoLabel.getPreferredW()) / 2);
			// Example: Scroll_Height 240 and selector 40 give y = (240 - 40) / 2 = 100.
			vouchersAlvatixLogoLabel.setY((Scroll_Height - vouchersCatalogSelectorControl.getPreferredH()) / 2);			
			//vouchersScrollContainer
			int vouchersScrollHeight = Scroll_Height - vouchersCatalogSelectorControl.getPreferredH();
			vouchersScrollContainer = new Container(new CoordinateLayout(UserInterface.DISPLAY_WIDTH, vouchersScrollHeight));
			vouchersContainer.addComponent(vouchersScrollContainer);
			vouchersScrollContainer.setPreferredW(UserInterface.DISPLAY_WIDTH);
			vouchersScrollContainer.setPreferredH(vouchersScrollHeight);
			vouchersScrollContainer.setX(0);
			vouchersScrollContainer.setY(vouchersCatalogSelectorControl.getPreferredH());
			vouchersScrollContainer.setScrollableY(true);
			vouchersInnerContainer = createInnerContainer();
			vouchersScrollContainer.addComponent(vouchersInnerContainer);
			vouchersListBox = new ListBox();
			vouchersInnerContainer.addComponent(vouchersListBox);
			vouchersListBox.addClickedListener(voucherListBoxClickedListener);

		//***************************************************
		//MynuomiContainer
		mynuomiScrollContainer = createTabContainer(true);
			mynuomiInnerContainer = createInnerContainer();
			mynuomiScrollContainer.addComponent(mynuomiInnerContainer);
				//logContainer
				logContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
				mynuomiInnerContainer.addComponent(logContainer);
					//UnLogedContainer	
					ItemButton loginButton = new ItemButton(ItemButton.TYPE_TOP, "登录", UserImages.ICON_LOG_IMAGE, true);
					loginButton.addClickedListener(new ButtonClickedListener() {
						public void onClicked(Object sender) {
							LogPage.Show(self);
						}
					});
					ItemButton registerButton = new ItemButton(ItemButton.TYPE_BOTTOM, "注册", UserImages.ICON_REGISTER_IMAGE, true);
					registerButton.addClickedListener(new ButtonClickedListener() {
						public void onClicked(Object sender) {
							RegisterPage.Show(self);
						}
					});
					ItemButton[] itemButtons = {loginButton, registerButton};
					unlogedContainer = new ItemButtonGroup(itemButtons);
					unlogedContainer.getStyle().setMargin(Component.TOP, 5);
					logContainer.addComponent(unlogedContainer);			
	
					//LogedContainer
					logedContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
						Label nickNameTitleLabel = new Label("昵称:"),
						emailTitleLabel = new Label("账号:");
						nickNameTitleLabel.getStyle().setFont(UserInterface.FONT_STATIC_WORD);
						emailTitleLabel.getStyle().setFont(UserInterface.FONT_STATIC_WORD);
						int margin = 7;
						// The header is exactly as tall as the two title labels stacked. Example:
						// two 20-pixel labels give a 40-pixel header.
						Container userContainer = new Container(new CoordinateLayout(UserInterface.DISPLAY_WIDTH, nickNameTitleLabel.getPreferredH() + emailTitleLabel.getPreferredH()));
						logedContainer.addComponent(userContainer);
						userContainer.setPreferredW(UserInterface.DISPLAY_WIDTH);
						userContainer.setPreferredH(nickNameTitleLabel.getPreferredH() + emailTitleLabel.getPreferredH());
						userContainer.getStyle().setBgImage(UserImages.ALVATIX_USER_BG_IMAGE);
						// The avatar is a square 10 pixels smaller than the header. Example: a
						// 40-pixel header gives a 30 by 30 avatar, centered at y = (40 - 30) / 2 =
						// 5.
						avatarImageControl = new ImageControl(userContainer.getPreferredH() - 10, userContainer.getPreferredH() - 10, UserImages.ALVATIX_AVATAR_DEFAULT_IMAGE);
						userContainer.addComponent(avatarImageControl);
						avatarImageControl.setX(margin);
						avatarImageControl.setY((userContainer.getPreferredH() - avatarImageControl.getPreferredH()) / 2);
						userContainer.addComponent(emailTitleLabel);
						// The title labels start one avatar width plus two margins in. Example: 30
						// + 7 * 2 = 44.
						emailTitleLabel.setX(avatarImageControl.getPreferredW() + margin * 2);
						emailTitleLabel.setY(0);
						userContainer.addComponent(nickNameTitleLabel);
						nickNameTitleLabel.setX(emailTitleLabel.getX());
						// The nickname row sits at the bottom of the header and the email row at
						// the top, so the two rows fill the header with no gap.
						nickNameTitleLabel.setY(userContainer.getPreferredH() - nickNameTitleLabel.getPreferredH());
						emailLabel = new Label();
						userContainer.addComponent(emailLabel);
						// The value label takes the width left after the avatar, its title and
						// three margins. Example: 240 - 30 - 40 - 21 = 149.
						emailLabel.setPreferredW(userContainer.getPreferredW() - avatarImageControl.getPreferredW() - emailTitleLabel.getPreferredW() - margin * 3);
						emailLabel.setPreferredH(emailTitleLabel.getPreferredH());
						emailLabel.setX(emailTitleLabel.getX() + emailTitleLabel.getPreferredW());
						emailLabel.setY(emailTitleLabel.getY());
						nickNameLabel = new Label();
						userContainer.addComponent(nickNameLabel);
						nickNameLabel.setPreferredW(userContainer.getPreferredW() - avatarImageControl.getPreferredW() - nickNameTitleLabel.getPreferredW() - margin * 3);
						nickNameLabel.setPreferredH(nickNameTitleLabel.getPreferredH());
						nickNameLabel.setX(nickNameTitleLabel.getX() + nickNameTitleLabel.getPreferredW());
						nickNameLabel.setY(nickNameTitleLabel.getY());					
											
						//ActiveContainer
						activeContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
						logedContainer.addComponent(activeContainer);
						activeContainer.getStyle().setMargin(Component.TOP, 5);		
							ItemButton activeButton = new ItemButton(ItemButton.TYPE_WHOLE, "激活", UserImages.ICON_ACTIVE_IMAGE, true);
							activeButton.addClickedListener(new ButtonClickedListener() {
								public void onClicked(Object sender) {
									ActivePage.Show(self);
								}
							});
							ItemButton[] activeButtons = {activeButton};
							unactivedContainer = new ItemButtonGroup(activeButtons);
							activeContainer.addComponent(unactivedContainer);
				
							activedContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
							// The counter values start at "0" and are overwritten by
							// onUserInfoChanged once an activated user's info is available.
							couponButton = new ItemButton(ItemButton.TYPE_TOP, "糯米券", null, true, "(未使用)", "0");
							couponButton.addClickedListener(new ButtonClickedListener() {
								public void onClicked(Object sender) {
									CouponListPage.Show(self);
								}
							});
							postOrderButton = new ItemButton(ItemButton.TYPE_CENTER, "邮递单", null, true, "(未发货)", "0");
							postOrderButton.addClickedListener(new ButtonClickedListener() {
								public void onClicked(Object sender) {
									PostOrderListPage.Show(self);
								}
							});
							lotteryButton = new ItemButton(ItemButton.TYPE_CENTER, "抽奖　", null, true, "(未结束)", "0");
							lotteryButton.addClickedListener(new ButtonClickedListener() {
								public void onClicked(Object sender) {
									LotteryListPage.Show(self);
								}
							});
							// The balance shows a blank value until onUserInfoChanged fills in the
							// formatted amount.
							balanceButton = new ItemButton(ItemButton.TYPE_BOTTOM, "余额", null, true, null, " ");
							balanceButton.addClickedListener(new ButtonClickedListener() {
								public void onClicked(Object sender) {
									RechargePage.Show(self);
								}
							});
							ItemButton[] alvatixButtons = {couponButton, postOrderButton, lotteryButton, balanceButton};
							Container alvatixContainer = new ItemButtonGroup(alvatixButtons);
							activedContainer.addComponent(alvatixContainer);
							
							ItemButton giftcardButton = new ItemButton(ItemButton.TYPE_TOP, "我的代金券", null, true);
							giftcardButton.addClickedListener(new ButtonClickedListener() {
								public void onClicked(Object sender) {
									MyGiftcardPage.Show(self);
								}
							});
							ItemButton addressButton = new ItemButton(ItemButton.TYPE_CENTER, "我的地址", null, true);
							addressButton.addClickedListener(new ButtonClickedListener() {
								public void onClicked(Object sender) {
									AddressesPage.Show(self);
								}
							});
							ItemButton consumeRecordButton = new ItemButton(ItemButton.TYPE_BOTTOM, "交易记录", null, true);
							consumeRecordButton.addClickedListener(new ButtonClickedListener() {
								public void onClicked(Object sender) {
									BalancePage.Show(self);
								}
							});
							ItemButton[] recordButtons = {giftcardButton, addressButton, consumeRecordButton};								
							Container recordContainer = new ItemButtonGroup(recordButtons);
							activedContainer.addComponent(recordContainer);
							recordContainer.getStyle().setMargin(Component.TOP, 5);		
						
						//Logout
						ItemButton logoutButton = new ItemButton(ItemButton.TYPE_WHOLE, "退出登录", null, Component.CENTER);
						logoutButton.addClickedListener(new ButtonClickedListener() {
							public void onClicked(Object sender) {
								// Ignores the tap unless this page is the current form and no
								// message box is already open, so dialogs cannot stack.
								if (getCurrentForm() != self) return;
								if (MessageBox.isShow) return;
								// The returned choice is compared with MessageBox.OK; any other
								// answer only repaints the page.
								if (MessageBox.Show("确定要注销?", "确定", "取消") == MessageBox.OK) {
									//logout
									if (refreshUserInfoDataDownload != null && refreshUserInfoDataDownload.isDownloading()) {
										refreshUserInfoDataDownload.cancel();
									}
									clientInfo.setUserInfo(null);
									// The new LoginInfo keeps only the stored user name, passing
									// null and false for the other two arguments.
									clientInfo.setLoginInfo(new LoginInfo(clientInfo.getLoginInfo().userName, null, false));
								}
								else {
									self.repaint();
								}
							}
						});
						ItemButton[] logoutButtons = {logoutButton};
						Container logoutContainer = new ItemButtonGroup(logoutButtons);
						logedContainer.addComponent(logoutContainer);
						logoutContainer.getStyle().setMargin(Component.TOP, 5);
					
			//Other(服务)
			ItemButton settingsButton = new ItemButton(ItemButton.TYPE_TOP, "设置", UserImages.ICON_SETTINGS_IMAGE, true);
			settingsButton.addClickedListener(new ButtonClickedListener() {
				public void onClicked(Object sender) {
					SettingsPage.Show(self);
				}
			});
			ItemButton feedbackButton = new ItemButton(ItemButton.TYPE_CENTER, "反馈", UserImages.ICON_FEEDBACK_IMAGE, true);
			feedbackButton.addClickedListener(new ButtonClickedListener() {
				public void onClicked(Object sender) {
					FeedbackPage.Show(self);
				}
			});
			// The button's extra text shows the current version from PhoneFunction.getVersion.
			ItemButton getVersionButton = new ItemButton(ItemButton.TYPE_CENTER, "检查更新", UserImages.ICON_UPDATE_IMAGE, false, "(当前版本:"+PhoneFunction.getVersion()+")");
			getVersionButton.addClickedListener(new ButtonClickedListener() {
				public void onClicked(Object sender) {
					// The download and its listener are created once. A tap while a check is
					// running is ignored, and the button is passed as the tag so the listener can
					// disable and re-enable it.
					if (getVersionDownload == null) {
						getVersionDownload = new DataDownload();
						getVersionDownload.addDownloadListener(getVersionListener);
					}
					if (getVersionDownload.isDownloading()) return;
					getVersionDownload.getVersion(sender);
				}
			});
			ItemButton aboutButton = new ItemButton(ItemButton.TYPE_CENTER, "关于", UserImages.ICON_ABOUT_IMAGE, true);
			aboutButton.addClickedListener(new ButtonClickedListener() {
				public void onClicked(Object sender) {
					AboutPage.Show(self);
				}
			});
			ItemButton serviceButton = new ItemButton(ItemButton.TYPE_BOTTOM, "糯米客服:400-000-0000", UserImages.ICON_PHONE_IMAGE, false);
			serviceButton.addClickedListener(new ButtonClickedListener() {
				public void onClicked(Object sender) {
					PhoneFunction.callAlvatixServicePhone();
				}
			});
			// Order sets each button's group position: top, three center buttons, then bottom.
			ItemButton[] otherButtons = {settingsButton, feedbackButton, getVersionButton, aboutButton, serviceButton};
			otherContainer = new ItemButtonGroup(otherButtons);
			otherContainer.getStyle().setMargin(Component.TOP, 5);
			otherContainer.getStyle().setMargin(Component.BOTTOM, 15);
			mynuomiInnerContainer.addComponent(otherContainer);
		//***************************************************	
		
		//TabControl		
		self.addComponent(tabControl);
		tabControl.addChangedListener(new SelectionChangedListener() {
			public void onChanged(int selectedIndex) {
				onTabChanged(selectedIndex);
			}
		});
		
		// Starts both selectors at their first catalog.
		todayDealsCatalogSelectorControl.setSelectedIndex(0, false);
		vouchersCatalogSelectorControl.setSelectedIndex(0, false);
		
		//RefreshUserInfo
		onUserInfoChanged(clientInfo.getUserInfo());
		// A user info refresh is queued only when autoLogin is set and true; a null Boolean counts
		// as false. It runs when the My Alvatix tab or this page next becomes visible.
		needRefreshUserInfo_MyAlvatix = (clientInfo.getLoginInfo() != null && clientInfo.getLoginInfo().autoLogin != null && clientInfo.getLoginInfo().autoLogin);
		//注册状态改变的监听器
		clientInfo.addLogStatusListener(logStatusListener);
	}

	/**
	 * Every tab container is a full-width, Scroll_Height-high area at the origin of mainContainer.
	 * Only the My Alvatix container scrolls as a whole.
	 */
	private Container createTabContainer(boolean scrollableY) {
		Container tabContainer = new Container(new CoordinateLayout(UserInterface.DISPLAY_WIDTH, Scroll_Height));
		tabContainer.setPreferredW(UserInterface.DISPLAY_WIDTH);
		tabContainer.setPreferredH(Scroll_Height);
		tabContainer.setX(0);
		tabContainer.setY(0);		
		tabContainer.setScrollableY(scrollableY);
		return tabContainer;
	}
	/**
	 * A vertical box at the scroll container's origin, so items and the MoreTopButton stack from
	 * the top.
	 */
	private Container createInnerContainer() {
		Container innerContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		innerContainer.setX(0);
		innerContainer.setY(0);
		return innerContainer;
	}
	
	protected void onShowCompleted() {
		// Catches up on work postponed while the page was hidden: a city change for the visible
		// deals or vouchers tab, and a pending user info refresh for My Alvatix.
		if (cityHadChanged_TodayDeals && mainContainer.contains(todayDealsContainer)) {
			cityChanged_TodayDeal();
		}
		if (cityHadChanged_Voucher && mainContainer.contains(vouchersContainer)) {
			cityChanged_Vouchers();
		}
		if (needRefreshUserInfo_MyAlvatix && mainContainer.contains(mynuomiScrollContainer)) {
			refreshedUserInfo_Mynuomi();
		}
	}
	/**
	 * The title shows the city name, so tapping it opens the city picker.
	 */
	protected void onTitleClicked() {
		FindCitysPage.Show(self);
	}	
	/**
	 * Refreshes only the visible tab and clears its pending flag, so showing the page or the tab
	 * again does not download a second time.
	 */
	protected void onRefreshClicked() {
		if (mainContainer.contains(todayDealsContainer)) {
			downloadRefreshDeals(todayDealsCatalogSelectorControl.getSelectedIndex());
			cityHadChanged_TodayDeals = false;
		}
		if (mainContainer.contains(vouchersContainer)) {
			downloadRefreshVouchers(vouchersCatalogSelectorControl.getSelectedIndex());
			cityHadChanged_Voucher = false;
		}
		if (mainContainer.contains(mynuomiScrollContainer)) {
			downloadRefreshUserInfo();
			needRefreshUserInfo_MyAlvatix = false;
		}
	}
	/**
	 * Ignores a city without an id. While the page shows, only the visible tab reloads at once and
	 * the other tab is flagged; while hidden, both are flagged and onShowCompleted catches up.
	 */
	protected void onCityChanged(City newCity) {
		if (newCity == null || newCity.cityId == null) return;
		this.setTitle(newCity.shortName, true);
		
		if (this.isShowing()) {
			//TodayDeals
			if (mainContainer.contains(todayDealsContainer)) {
				cityChanged_TodayDeal();
			}
			else {
				cityHadChanged_TodayDeals = true;
			}
			//Vouchers
			if (mainContainer.contains(vouchersContainer)) {
				cityChanged_Vouchers();
			}
			else {
				cityHadChanged_Voucher = true;
			}
		}
		else {
			cityHadChanged_TodayDeals = true;
			cityHadChanged_Voucher = true;
		}
	}
	
	protected void onUserInfoChanged(UserInfo newUserInfo) {
		// Switches the My Alvatix section between the logged-out and logged-in views. Each view is
		// added or removed only when needed, so repeated calls never add a component twice.
		if (newUserInfo == null) {
			if (logContainer.contains(logedContainer)) {
				logContainer.removeComponent(logedContainer);
			}
			if (!logContainer.contains(unlogedContainer)) {
				logContainer.addComponent(unlogedContainer);
			}
		}
		else {
			if (logContainer.contains(unlogedContainer)) {
				logContainer.removeComponent(unlogedContainer);
			}
			if (!logContainer.contains(logedContainer)) {
				logContainer.addComponent(logedContainer);
			}
			avatarImageControl.setImage(newUserInfo.avatar, true);
			emailLabel.setText(newUserInfo.userName);
			nickNameLabel.setText(newUserInfo.name);
			// actived is a Boolean; null counts as not activated.
			if (newUserInfo.actived != null && newUserInfo.actived) {
				if (activeContainer.contains(unactivedContainer)) {
					activeContainer.removeComponent(unactivedContainer);
				}
				if (!activeContainer.contains(activedContainer)) {
					activeContainer.addComponent(activedContainer);
				}
				couponButton.setValue(newUserInfo.couponCount.toString());
				postOrderButton.setValue(newUserInfo.postOrderCount.toString());
				lotteryButton.setValue(newUserInfo.lotteryCount.toString());
				// Example: a balance formatted by Methods.formatPrice as 12.50 displays as ￥12.50.
				balanceButton.setValue("￥" + Methods.formatPrice(newUserInfo.balance));
			}
			else {
				if (activeContainer.contains(activedContainer)) {
					activeContainer.removeComponent(activedContainer);
				}
				if (!activeContainer.contains(unactivedContainer)) {
					activeContainer.addComponent(unactivedContainer);
				}				
			}
		}
		// The refresh icon is touched only while My Alvatix is the visible tab. Logged-out users get
		// no refresh icon there.
		if (mainContainer.contains(mynuomiScrollContainer)) {
			if (newUserInfo == null) {
				hideRefreshIcon();
			}
			else {
				showRefreshIcon();
			}
		}
		this.repaint();
	}
	
	/**
	 * Index 0 is deals, 1 vouchers, 2 My Alvatix. Each case sets the back icon (exit only on the
	 * first tab), sets the refresh indicator from that tab's downloading flag, removes the other
	 * tabs' containers, and then adds its own.
	 */
	private void onTabChanged(int selectedIndex) {
		switch (selectedIndex) {
			case 0:	
				setBackButtonExitIcon();
				showRefreshIcon();
				// The indicator follows the flag, so a request still running from an earlier visit
				// shows as running again.
				if (downloading_TodayDeals) {
					self.startRefresh();
				}
				else {
					self.endRefresh();
				}
				//RemoveVouchersContainers
				if (mainContainer.contains(vouchersContainer)) {
					mainContainer.removeComponent(vouchersContainer);
					// Leaving a list tab clears its items and MoreTopButton, so on return the list
					// is rebuilt from the cache.
					if (vouchersListBox != null) {
						vouchersListBox.removeAll();
						removeVouchersListMoreTopButton();
					}
				}
				//RemoveMyAlvatixContainers
				if (mainContainer.contains(mynuomiScrollContainer)) {
					mainContainer.removeComponent(mynuomiScrollContainer);
				}
				//ShowTodayDealsContainers
				if (!mainContainer.contains(todayDealsContainer)) {
					mainContainer.addComponent(todayDealsContainer);
				}
				else break;
				// A pending city change reloads the tab. Otherwise the list cleared on leaving is
				// rebuilt from the cache; a null cache makes showRefreshDeals return without
				// drawing.
				if (cityHadChanged_TodayDeals) {
					cityChanged_TodayDeal();
				}
				else {
					int catalogIndex = todayDealsCatalogSelectorControl.getSelectedIndex();
					showRefreshDeals(clientInfo.getTodayDeals(catalogIndex), new Integer(catalogIndex));					
				}
				break;
			case 1:
				setBackButtonBackIcon();
				showRefreshIcon();
				if (downloading_Voucher) {
					self.startRefresh();
				}
				else {
					self.endRefresh();
				}
				//RemoveTodayDealsContainers
				if (mainContainer.contains(todayDealsContainer)) {
					mainContainer.removeComponent(todayDealsContainer);
					if (todayDealsListBox != null) {
						todayDealsListBox.removeAll();
						removeTodayDealsListMoreTopButton();
					}
				}
				//RemoveMyAlvatixContainers
				if (mainContainer.contains(mynuomiScrollContainer)) {
					mainContainer.removeComponent(mynuomiScrollContainer);
				}
				//ShowVouchersContainers
				if (!mainContainer.contains(vouchersContainer)) {
					mainContainer.addComponent(vouchersContainer);
				}
				else break;
				if (cityHadChanged_Voucher) {
					cityChanged_Vouchers();
				}
				else {
					int catalogIndex = vouchersCatalogSelectorControl.getSelectedIndex();
					showRefreshVouchers(clientInfo.getVouchers(catalogIndex), new Integer(catalogIndex));					
				}
				break;
			case 2:
				setBackButtonBackIcon();
				if (downloading_MyAlvatix) {
					startRefresh();
				}
				else {
					endRefresh();
				}
				UserInfo userInfo = clientInfo.getUserInfo();
				// When logged out, the My Alvatix tab has nothing to refresh, so the refresh icon is
				// hidden.
				if (userInfo == null) {
					hideRefreshIcon();
				}
				//RemoveTodayDealsContainers
				if (mainContainer.contains(todayDealsContainer)) {
					mainContainer.removeComponent(todayDealsContainer);
					if (todayDealsListBox != null) {
						todayDealsListBox.removeAll();
						removeTodayDealsListMoreTopButton();
					}
				}
				//RemoveVouchersContainers
				if (mainContainer.contains(vouchersContainer)) {
					mainContainer.removeComponent(vouchersContainer);
					if (vouchersListBox != null) {
						vouchersListBox.removeAll();
						removeVouchersListMoreTopButton();
					}
				}
				//ShowMyAlvatixContainers
				if (!mainContainer.contains(mynuomiScrollContainer)) {
					mainContainer.addComponent(mynuomiScrollContainer);
					// The queued user info refresh runs only when the container is newly added,
					// not on reselecting the visible tab.
					if (needRefreshUserInfo_MyAlvatix) {
						refreshedUserInfo_Mynuomi();
					}
				}
				break;
			default:
					break;
		}
		this.repaint();		
	}
	
	/**
	 * Back exits the app from the first tab; on any other tab it selects the first tab.
	 */
	protected void onBack() {
		if (tabControl.getSelectedIndex() == 0) {
			onExit();
		}
		else {
			tabControl.setSelectedIndex(0);
		}
	}
	
	/**
	 * Shows the cached list for the selected catalog at once, then requests a fresh one and clears
	 * the pending flag.
	 */
	private void cityChanged_TodayDeal() {
		int catalogIndex = todayDealsCatalogSelectorControl.getSelectedIndex();
		showSavedDeals(catalogIndex);
		downloadRefreshDeals(catalogIndex);
		cityHadChanged_TodayDeals = false;		
	}
	private void cityChanged_Vouchers() {
		int catalogIndex = vouchersCatalogSelectorControl.getSelectedIndex();
		showSavedVouchers(catalogIndex);
		downloadRefreshVouchers(catalogIndex);
		cityHadChanged_Voucher = false;		
	}
	/**
	 * The flag is cleared before the download starts, so only one refresh is queued per change.
	 */
	private void refreshedUserInfo_Mynuomi() {
		needRefreshUserInfo_MyAlvatix = false;
		downloadRefreshUserInfo();
	}
	/**
	 * Opens the detail page, then marks the list item as looked at and records the deal id. The
	 * preview's tag points to its list item, set when items are built.
	 */
	private void selectedDeal(DealPreview dealPreview) {
		DealDetailPage.Show(self, dealPreview);
		if (dealPreview != null && dealPreview.tag != null && dealPreview.tag instanceof DealListBoxItem) {
			((DealListBoxItem) dealPreview.tag).showLookedLabel(true);
			clientInfo.AddLookedDeal(dealPreview.dealId);
		}		
	}

	private void selectedVoucher(VoucherPreview voucherPreview) {
		VoucherDetailPage.Show(self, voucherPreview);
	}
	//*****************************************************************************
	//***************************HomePage.TodayDeals*******************************
	//*****************************************************************************

	private void selectedTodayDealsCatalog(int catalogIndex) {
		showSavedDeals(catalogIndex);
		if (!clientInfo.hadRefreshedTodayDeals(catalogIndex)) {
			downloadRefreshDeals(catalogIndex);
		}
	}
	
	/**
	 * Does nothing without a city id. The request asks for items 0 through Refresh_Download_Count;
	 * the listener expects the catalog index back as an Integer tag to know where to store the
	 * reply.
	 */
	private void downloadRefreshDeals(int catalogIndex) {
		City city = clientInfo.getCity();
		if (city == null || city.cityId == null) return;
		if (dealsDataDownload == null) {
			dealsDataDownload = new DataDownload();
			dealsDataDownload.addDownloadListener(downloadTodayDealsRefreshListener);
		}
		dealsDataDownload.DealList(city.cityId.longValue(), 0, Refresh_Download_Count, catalogIndex);
	}
	
	/**
	 * With no cache, the list is replaced by the centered logo, scrolling is turned off and the
	 * MoreTopButton is removed. With a cache, the logo is hidden and the first page is drawn.
	 */
	private void showSavedDeals(int catalogIndex) {
		todayDealsListBox.removeAll();
		Vector deals = clientInfo.getTodayDeals(catalogIndex);
		if (deals != null) {
			//Show Saved Deals
			todayDealsAlvatixLogoLabel.setVisible(false);
			this.repaint();
			showRefreshDeals(deals, new Integer(catalogIndex));
		}
		else {
			removeTodayDealsListMoreTopButton();
			todayDealsScrollContainer.setScrollableY(false);
			todayDealsAlvatixLogoLabel.setVisible(true);
			this.repaint();
		}
	}
	
	/**
	 * Rebuilds the list from the start with at most One_Page_Count items. Example: One_Page_Count
	 * 10 and 25 cached deals show items 0 to 9, and the rest come through the MoreTopButton.
	 */
	private void showRefreshDeals(Vector deals, Integer catalogIndex) {
		if (catalogIndex == null || deals == null) return;
		removeTodayDealsListMoreTopButton();
		todayDealsAlvatixLogoLabel.setVisible(false);
		todayDealsListBox.removeAll();
		int length = deals.size();
		DealPreview dealPreview;
		DealListBoxItem item;
		ImageControl imageControl;
		Vector imageControlVector = new Vector();
		int i = (catalogIndex.intValue()==CatalogAll_Show_Start? 0 : 0);
		for (; i < Math.min(One_Page_Count, length); i++) {
			dealPreview = (DealPreview)deals.elementAt(i);
			item = new DealListBoxItem(dealPreview);
			dealPreview.tag = item;
			// Stops if the user switched catalog or tab while items were being built. Items
			// already added stay, but no image thread or MoreTopButton follows.
			if (catalogIndex.intValue() != todayDealsCatalogSelectorControl.getSelectedIndex()
					|| !mainContainer.contains(todayDealsScrollContainer)) {
				return;
			}
			todayDealsListBox.addItem(item);
			imageControl = item.getImageControl();
			if (imageControl != null) {
				imageControlVector.addElement(imageControl);
			}
		}
		todayDealsScrollContainer.setScrollY(0);
		// An empty first page shows a hint. Catalog index CatalogAll_Show_Start puts no catalog
		// name into the text.
		if (todayDealsListBox.getCount() == 0) {
			String catalogName = "";
			if (catalogIndex.intValue() != CatalogAll_Show_Start) {
				catalogName = ClientInfo.TodayDeals_CatalogNames[catalogIndex.intValue()];
			}
			todayDealsListBox.showHint("该城市暂时没有" + catalogName + "团购信息");
			todayDealsScrollContainer.setScrollableY(false);
		}
		else {
			todayDealsScrollContainer.setScrollableY(true);
		}
		todayDealsScrollContainer.setScrollSize(null);

		// Item images load on a separate thread, and only when auto loading is enabled.
		if (clientInfo.getAutoLoadImage()) {
			DownloadImageControlsImageThread thread = new DownloadImageControlsImageThread(imageControlVector);
			thread.start();
		}
		// Added after the items so the scroll height it measures includes them.
		addTodayDealsListMoreTopButton();
		this.repaint();
	}
	
	/**
	 * Once the catalog has been refreshed, cached items beyond those shown are drawn first. When
	 * all are shown, the next page is downloaded. Example: 20 cached and 20 shown calls
	 * downloadMoreDeals(index, 20, One_Page_Count). A null cache does nothing, and an unrefreshed
	 * catalog gets a full refresh.
	 */
	private void onGetMoreDeals(int catalogIndex) {
		if (clientInfo.hadRefreshedTodayDeals(catalogIndex)) {
			Vector deals = clientInfo.getTodayDeals(catalogIndex);
			if (deals != null) {
				int count = deals.size();
				int listCount = todayDealsListBox.getCount();
				int shownCount = (catalogIndex == CatalogAll_Show_Start? listCount + 0 : listCount);
				if (count > shownCount) {
					showMoreDeals(deals,new Integer(catalogIndex));
				}
				else {
					downloadMoreDeals(catalogIndex, count, One_Page_Count);
				}
			}
		}
		else {
			downloadRefreshDeals(catalogIndex);
		}
	}
	
	/**
	 * Fetches the next deals by id, using the ids clientInfo returns for that range of the
	 * catalog. The more listener checks for Type_DealListByIds and appends.
	 */
	private void downloadMoreDeals(int catalogIndex, int start, int offset) {
		City city = clientInfo.getCity();
		if (city == null || city.cityId == null) return;
		if (dealsMoreDataDownload == null) {
			dealsMoreDataDownload = new DataDownload();
			dealsMoreDataDownload.addDownloadListener(downloadTodayDealsMoreListener);
		}
		dealsMoreDataDownload.DealList(clientInfo.getDealIds(start, offset, catalogIndex), catalogIndex);
	}

	/**
	 * Appends up to One_Page_Count items, starting at the current list length. Example: 10 shown
	 * and 25 cached adds items 10 to 19.
	 */
	private void showMoreDeals(Vector deals, Integer catalogIndex) {
		if (catalogIndex == null|| deals == null) return;
		removeTodayDealsListMoreTopButton();
		int length = deals.size();
		DealPreview dealPreview;
		DealListBoxItem item;
		int start = todayDealsListBox.getCount();
		Vector imageControlVector = new Vector();
		if (catalogIndex.intValue() == CatalogAll_Show_Start) start+= 0;
		for (int i = start; i < Math.min(start + One_Page_Count, length); i ++) {
			dealPreview = (DealPreview)deals.elementAt(i);
			try {
				item = new DealListBoxItem(dealPreview);
				dealPreview.tag = item;
				if (catalogIndex.intValue() != todayDealsCatalogSelectorControl.getSelectedIndex()
						|| !mainContainer.contains(todayDealsScrollContainer)) {
					return;
				}
				todayDealsListBox.addItem(item);
				if (item.getImageControl() != null) imageControlVector.addElement(item.getImageControl());
				item = null;
			}
			catch (java.lang.OutOfMemoryError me) {
				showHint("内存不足");
				break;
			}
		}
		todayDealsScrollContainer.setScrollSize(null);
		if (clientInfo.getAutoLoadImage()) {
			new DownloadImageControlsImageThread(imageControlVector).start();
		}

		addTodayDealsListMoreTopButton();
		this.repaint();
		
		System.out.println(Runtime.getRuntime().totalMemory());
		System.out.println(Runtime.getRuntime().freeMemory());
	}
	
	/**
	 * Safe to call when the button was never created or is not attached; both cases are checked.
	 */
	private void removeTodayDealsListMoreTopButton() {
		todayDealsScrollContainer.setScrollSize(null);
		if (todayDealsMoreTopButton != null && todayDealsInnerContainer.contains(todayDealsMoreTopButton)) {
			todayDealsInnerContainer.removeComponent(todayDealsMoreTopButton);
		}
	}
	/**
	 * The button is created once, and starts in the loading state if a deals download is running.
	 * Top scrolls the list back to 0; More calls onGetMoreDeals for the catalog selected at the
	 * time of the tap.
	 */
	private void addTodayDealsListMoreTopButton() {
		if (todayDealsMoreTopButton == null) {
			todayDealsMoreTopButton = new MoreTopButton();
			if (downloading_TodayDeals) {
				todayDealsMoreTopButton.setIsLoading(true);
			}
			todayDealsMoreTopButton.addTopListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					todayDealsScrollContainer.setScrollY(0);
				}
			});
			todayDealsMoreTopButton.addMoreListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					onGetMoreDeals(todayDealsCatalogSelectorControl.getSelectedIndex());
				}
			});
		}
		boolean needAddTop = false;
		boolean needAddMore = false;
		// Top is offered only when the content is taller than the viewport. Example: 350 pixels of
		// content in a 200-pixel area.
		if (todayDealsScrollContainer.getScrollDimension().getHeight() > todayDealsScrollContainer.getPreferredH()) {
			needAddTop = true;
		}
		int catalogIndex = todayDealsCatalogSelectorControl.getSelectedIndex();
		int listCount = todayDealsListBox.getCount();
		int shownCount = (catalogIndex == CatalogAll_Show_Start? listCount + 0 : listCount);
		// More is offered while fewer items are shown than the total count clientInfo holds for
		// the catalog. Example: 10 shown of 30.
		if (shownCount < clientInfo.getTodayDealsCount(catalogIndex)) {
			needAddMore = true;
		}
		// With neither part needed, the button is not added. Otherwise it is appended once below
		// the list, and showButton picks which parts are visible.
		if (needAddTop || needAddMore) {
			if (!todayDealsInnerContainer.contains(todayDealsMoreTopButton)) {
				int scrollAbledH = todayDealsScrollContainer.getScrollDimension().getHeight();
				Dimension d = new Dimension(UserInterface.DISPLAY_WIDTH, scrollAbledH + todayDealsMoreTopButton.getPreferredH());
				todayDealsInnerContainer.addComponent(todayDealsMoreTopButton);
				todayDealsScrollContainer.setScrollSize(d);
			}
			todayDealsMoreTopButton.showButton(needAddTop, needAddMore);
		}
		todayDealsScrollContainer.setScrollSize(null);
	}

	//*****************************************************************************
	//***************************HomePage.TodayDeals*******************************
	//*****************************************************************************
	
	//*****************************************************************************
	//***************************HomePage.Vouchers*******************************
	//*****************************************************************************
	private void selectedVouchersCatalog(int catalogIndex) {
		showSavedVouchers(catalogIndex);
		if (clientInfo.needRefreshVouchers(catalogIndex)) {
			downloadRefreshVouchers(catalogIndex);
		}
	}
	private void downloadRefreshVouchers(int catalogIndex) {
		City city = clientInfo.getCity();
		if (city == null || city.cityId == null) return;
		if (vouchersDataDownload == null) {
			vouchersDataDownload = new DataDownload();
			vouchersDataDownload.addDownloadListener(downloadVouchersRefreshListener);
		}		
		// Only the hot and all catalogs have a request. Any other index downloads nothing.
		switch (catalogIndex) {
			case ClientInfo.Vouchers_HotIndex:
				vouchersDataDownload.voucherHot(city.cityId, 0, Refresh_Download_Count);
				break;
			case ClientInfo.Vouchers_AllIndex:
				vouchersDataDownload.voucherAll(city.cityId, -1L, -1L, 0, Refresh_Download_Count);
				break;
			default:
				break;
		}
	}
	/**
	 * Mirrors showSavedDeals: the logo placeholder when nothing is cached, otherwise the first
	 * cached page.
	 */
	private void showSavedVouchers(int catalogIndex) {
		vouchersListBox.removeAll();
		Vector vouchers = clientInfo.getVouchers(catalogIndex);
		if (vouchers != null) {
			vouchersAlvatixLogoLabel.setVisible(false);
			this.repaint();
			showRefreshVouchers(vouchers, new Integer(catalogIndex));
		}
		else {
			removeVouchersListMoreTopButton();
			vouchersScrollContainer.setScrollableY(false);
			vouchersAlvatixLogoLabel.setVisible(true);
			this.repaint();
		}
	}

	/**
	 * Rebuilds the list from the start with at most One_Page_Count vouchers, and stops early if
	 * the catalog or tab changed while it was running.
	 */
	private void showRefreshVouchers(Vector vouchers, Integer catalogIndex) {
		if (catalogIndex == null || vouchers == null) return;
		removeVouchersListMoreTopButton();
		vouchersAlvatixLogoLabel.setVisible(false);
		vouchersListBox.removeAll();
		int length = vouchers.size();
		VoucherPreview voucherPreview;
		VoucherListBoxItem item;
		ImageControl imageControl;
		Vector imageControlVector = new Vector();
		for (int i = 0; i < Math.min(One_Page_Count, length); i++) {
			voucherPreview = (VoucherPreview)vouchers.elementAt(i);
			item = new VoucherListBoxItem(voucherPreview);
			if (catalogIndex.intValue() != vouchersCatalogSelectorControl.getSelectedIndex()
					|| !mainContainer.contains(vouchersScrollContainer)) {
				return;
			}
			vouchersListBox.addItem(item);
			imageControl = item.getImageControl();
			if (imageControl != null) {
				imageControlVector.addElement(imageControl);
			}
		}
		vouchersScrollContainer.setScrollY(0);
		if (vouchersListBox.getCount() == 0) {
			// Unlike deals, the hint always includes the catalog name for the given index.
			vouchersListBox.showHint("该城市暂时没有" + ClientInfo.Vouchers_CatalogNames[catalogIndex.intValue()] + "优惠券");
			vouchersScrollContainer.setScrollableY(false);
		}
		else {
			vouchersScrollContainer.setScrollableY(true);
		}
		vouchersScrollContainer.setScrollSize(null);

		if (clientInfo.getAutoLoadImage()) {
			DownloadImageControlsImageThread thread = new DownloadImageControlsImageThread(imageControlVector);
			thread.start();
		}
		addVouchersListMoreTopButton();
		this.repaint();
	}
	/**
	 * Draws cached vouchers beyond those shown, or downloads the next page starting at the cache
	 * size. There is no refreshed check, so a null cache does nothing.
	 */
	private void onGetMoreVouchers(int catalogIndex) {
		Vector vouchers = clientInfo.getVouchers(catalogIndex);
		if (vouchers != null) {
			int count = vouchers.size();
			int listCount = vouchersListBox.getCount();
			if (count > listCount) {
				showMoreVouchers(vouchers, new Integer(catalogIndex));
			}
			else {
				downloadMoreVouchers(catalogIndex, count, One_Page_Count);
			}
		}
	}
	/**
	 * Fetches by position: start and offset go straight to the hot or all request. Any other
	 * catalog index requests nothing.
	 */
	private void downloadMoreVouchers(int catalogIndex, int start, int offset) {
		City city = clientInfo.getCity();
		if (city == null || city.cityId == null) return;
		if (vouchersMoreDataDownload == null) {
			vouchersMoreDataDownload = new DataDownload();
			vouchersMoreDataDownload.addDownloadListener(downloadVouchersMoreListener);
		}
		switch (catalogIndex) {
			case ClientInfo.Vouchers_HotIndex:
				vouchersMoreDataDownload.voucherHot(city.cityId, start, offset);
				break;
			case ClientInfo.Vouchers_AllIndex:
				vouchersMoreDataDownload.voucherAll(city.cityId, -1L, -1L, start, offset);
				break;
			default:
				break;
		}		
	}
	/**
	 * Appends up to One_Page_Count vouchers after those already shown. It stops on a catalog or
	 * tab change, or with a hint on running out of memory.
	 */
	private void showMoreVouchers(Vector vouchers, Integer catalogIndex) {
		if (catalogIndex == null|| vouchers == null) return;
		removeVouchersListMoreTopButton();
		int length = vouchers.size();
		VoucherPreview voucherPreview;
		VoucherListBoxItem item;
		int start = vouchersListBox.getCount();
		Vector imageControlVector = new Vector();
		for (int i = start; i < Math.min(start + One_Page_Count, length); i++) {
			voucherPreview = (VoucherPreview)vouchers.elementAt(i);
			try {
				item = new VoucherListBoxItem(voucherPreview);
				if (catalogIndex.intValue() != vouchersCatalogSelectorControl.getSelectedIndex()
						|| !mainContainer.contains(vouchersScrollContainer)) {
					return;
				}
				vouchersListBox.addItem(item);
				if (item.getImageControl() != null) imageControlVector.addElement(item.getImageControl());
				item = null;
			}
			catch (java.lang.OutOfMemoryError me) {
				showHint("内存不足");
				break;
			}
		}
		vouchersScrollContainer.setScrollSize(null);
		if (clientInfo.getAutoLoadImage()) {
			new DownloadImageControlsImageThread(imageControlVector).start();
		}
		addVouchersListMoreTopButton();
		this.repaint();		
	}	
	private void removeVouchersListMoreTopButton() {
		vouchersScrollContainer.setScrollSize(null);
		if (vouchersMoreTopButton != null && vouchersInnerContainer.contains(vouchersMoreTopButton)) {
			vouchersInnerContainer.removeComponent(vouchersMoreTopButton);
		}
	}
	/**
	 * Same rules as the deals MoreTopButton: Top when content overflows the viewport, More while
	 * fewer vouchers are shown than clientInfo's count.
	 */
	private void addVouchersListMoreTopButton() {
		if (vouchersMoreTopButton == null) {
			vouchersMoreTopButton = new MoreTopButton();
			if (downloading_Voucher) {
				vouchersMoreTopButton.setIsLoading(true);
			}
			vouchersMoreTopButton.addTopListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					vouchersScrollContainer.setScrollY(0);
				}
			});
			vouchersMoreTopButton.addMoreListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					onGetMoreVouchers(vouchersCatalogSelectorControl.getSelectedIndex());
				}
			});
		}
		boolean needAddTop = false;
		boolean needAddMore = false;
		if (vouchersScrollContainer.getScrollDimension().getHeight() > vouchersScrollContainer.getPreferredH()) {
			needAddTop = true;
		}
		int catalogIndex = vouchersCatalogSelectorControl.getSelectedIndex();
		int listCount = vouchersListBox.getCount();
		if (listCount < clientInfo.getVouchersCount(catalogIndex)) {
			needAddMore = true;
		}
		if (needAddTop || needAddMore) {
			if (!vouchersInnerContainer.contains(vouchersMoreTopButton)) {
				int scrollAbledH = vouchersScrollContainer.getScrollDimension().getHeight();
				Dimension d = new Dimension(UserInterface.DISPLAY_WIDTH, scrollAbledH + vouchersMoreTopButton.getPreferredH());
				vouchersInnerContainer.addComponent(vouchersMoreTopButton);
				vouchersScrollContainer.setScrollSize(d);
			}
			vouchersMoreTopButton.showButton(needAddTop, needAddMore);
		}
		vouchersScrollContainer.setScrollSize(null);
	}
	//*****************************************************************************
	//***************************HomePage.Vouchers*********************************
	//*****************************************************************************
	
	//*****************************************************************************
	//***************************HomePage.MyAlvatix*******************************
	//*****************************************************************************

	private void downloadRefreshUserInfo() {
		UserInfo userInfo = clientInfo.getUserInfo();
		if (userInfo != null) {
			if (refreshUserInfoDataDownload == null) {
				refreshUserInfoDataDownload = new DataDownload();
				refreshUserInfoDataDownload.addDownloadListener(refreshUserInfoDataDownloadListener);
			}
			refreshUserInfoDataDownload.nuomidata(userInfo.userId, userInfo.ticket);
		}
	}

	//*****************************************************************************
	//***************************HomePage.MyAlvatix*******************************
	//*****************************************************************************	
	
	private TabControl tabControl = null;
	
	/**
	 * Height removed from the content area for the tab bar, set in the constructor from the bar's
	 * click height.
	 */
	private int Tab_Height = 0;
	/**
	 * Height of each tab's content area between title and tab bar; all tab containers and list
	 * areas are sized from it.
	 */
	private int Scroll_Height = 0;
	
	/**
	 * Catalog index treated as the all-catalog: its empty-list hint carries no catalog name.
	 */
	private final int CatalogAll_Show_Start = 0;
	
	/**
	 * Each request kind has its own lazily created download and listener, so refresh replies
	 * replace cached lists while "more" replies are appended.
	 */
	private DataDownload dealsDataDownload = null;
	private DataDownload dealsMoreDataDownload = null;
	private DataDownload vouchersDataDownload = null;
	private DataDownload vouchersMoreDataDownload = null;
	private DataDownload refreshUserInfoDataDownload = null;
	private DataDownload getVersionDownload = null;
	
	/**
	 * Both start true so the first visit to each list tab loads the selected catalog.
	 */
	private boolean cityHadChanged_TodayDeals = true;
	private boolean cityHadChanged_Voucher = true;
	/**
	 * Overwritten in the constructor from the autoLogin setting.
	 */
	public boolean needRefreshUserInfo_MyAlvatix = true;
	
	/**
	 * Mirror in-flight requests so onTabChanged can restore the refresh indicator and a new
	 * MoreTopButton can start in the loading state.
	 */
	private boolean downloading_TodayDeals = false;
	private boolean downloading_Voucher = false;
	private boolean downloading_MyAlvatix = false;
	
	//***************************HomePage.TodayDeals*******************************
	private Container todayDealsContainer = null;
	private Container todayDealsScrollContainer = null;
	private Container todayDealsInnerContainer = null;
	private CatalogSelectorControl todayDealsCatalogSelectorControl = null;
	private ListBox todayDealsListBox = null;
	private MoreTopButton todayDealsMoreTopButton = null;
	private Label todayDealsAlvatixLogoLabel = null;
	//***************************HomePage.TodayDeals*******************************
	
	//***************************HomePage.Vouchers*******************************
	private Container vouchersContainer = null;
	private Container vouchersScrollContainer = null;
	private Container vouchersInnerContainer = null;
	private CatalogSelectorControl vouchersCatalogSelectorControl = null;
	private ListBox vouchersListBox = null;
	private Label vouchersAlvatixLogoLabel = null;
	private MoreTopButton vouchersMoreTopButton = null;
	//***************************HomePage.Vouchers*******************************
	
	//***************************HomePage.MyAlvatix*******************************
	private Container mynuomiScrollContainer = null;
	private Container mynuomiInnerContainer = null;
	
	private Container logContainer = null;
	private Container unlogedContainer = null;
	private Container logedContainer = null;
	private ImageControl avatarImageControl = null;
	private Label emailLabel = null;
	private Label nickNameLabel = null;
	private Container activeContainer = null;
	private Container unactivedContainer = null;
	private Container activedContainer = null;
	private ItemButton couponButton = null;
	private ItemButton postOrderButton = null;
	private ItemButton lotteryButton = null;
	private ItemButton balanceButton = null;
	private Container otherContainer = null;
	//***************************HomePage.MyAlvatix*******************************
	
	//***************************监听器*****************************
	
	//********TodayDeals
	private DataDownloadListener downloadTodayDealsRefreshListener = new DataDownloadListener() {			
		// Marks the deals download as running and shows it through the refresh indicator and the
		// MoreTopButton.
		public void onDownloadStart(Object tag) {
			downloading_TodayDeals = true;
			self.startRefresh();
			if (todayDealsMoreTopButton != null) {
				todayDealsMoreTopButton.setIsLoading(true);
			}
		}
		public void onDownloadCompleted(int result, Object data, int type, Object tag) {
			downloading_TodayDeals = false;
			String hintText = DataDownload.ResultStrings[result];
			// Result_Succeed is the only result code on which returned data is stored and shown. For every
			// code, the matching ResultStrings entry is still shown as a hint when it is not null.
			if (result == DataDownload.Result_Succeed) {
				// Type_DealListWithOrder identifies a refresh DealList. The catalog index arrives as the download
				// tag, and without it the data is not stored.
				if (data instanceof DealList && type == DataDownload.Type_DealListWithOrder) {
					Integer catalogIndex = null;
					if (tag != null && tag instanceof Integer) {
						catalogIndex = (Integer)tag;
						clientInfo.setTodayDeals(catalogIndex.intValue(), (DealList)data);
						Vector deals = clientInfo.getTodayDeals(catalogIndex);
						if (deals != null) {
							showRefreshDeals(deals, catalogIndex);
						}
					}
				}
				clientInfo.onStart();
			}
			// The indicator is stopped only while the deals tab is showing, so another tab's
			// indicator is not touched.
			if (mainContainer.contains(todayDealsContainer)) {
				self.endRefresh();
			}
			if (todayDealsMoreTopButton != null) {
				todayDealsMoreTopButton.setIsLoading(false);
			}
			// The suffix tells the user which tab the result belongs to.
			if (hintText != null) {
				self.showHint(hintText + "(今日团购)");
			}
		}
	};
	/**
	 * Same start handling as the refresh listener, but completion appends the downloaded deals
	 * instead of replacing the list.
	 */
	private DataDownloadListener downloadTodayDealsMoreListener = new DataDownloadListener() {			
		public void onDownloadStart(Object tag) {
			downloading_TodayDeals = true;
			self.startRefresh();
			if (todayDealsMoreTopButton != null) {
				todayDealsMoreTopButton.setIsLoading(true);
			}
		}
		public void onDownloadCompleted(int result, Object data, int type, Object tag) {
			downloading_TodayDeals = false;
			String hintText = DataDownload.ResultStrings[result];
			if (result == DataDownload.Result_Succeed) {
				// Type_DealListByIds identifies a "more" DealList. It is merged into the cache with
				// addTodayDeals and not replaced.
				if (data instanceof DealList && type == DataDownload.Type_DealListByIds) {
					Integer catalogIndex = null;
					if (tag != null && tag instanceof Integer) {
						catalogIndex = (Integer)tag;
						clientInfo.addTodayDeals(catalogIndex, (DealList)data);
						Vector deals = clientInfo.getTodayDeals(catalogIndex);
						// An empty or missing cache after merging draws nothing.
						if (deals != null && deals.size() > 0) {
							showMoreDeals(deals, catalogIndex);
						}
					}
				}
			}
			if (mainContainer.contains(todayDealsContainer)) {
				self.endRefresh();
			}
			if (todayDealsMoreTopButton != null) {
				todayDealsMoreTopButton.setIsLoading(false);
			}
			if (hintText != null) {
				self.showHint(hintText + "(今日团购)");
			}
		}
	};
	//********TodayDeals
	
	//********Vouchers
	private DataDownloadListener downloadVouchersRefreshListener = new DataDownloadListener() {			
		// Shares downloading_Voucher with the more listener, so either request shows as running on
		// the vouchers tab.
		public void onDownloadStart(Object tag) {
			downloading_Voucher = true;
			self.startRefresh();
			if (vouchersMoreTopButton != null) {
				vouchersMoreTopButton.setIsLoading(true);
			}
		}
		public void onDownloadCompleted(int result, Object data, int type, Object tag) {
			downloading_Voucher = false;
			String hintText = DataDownload.ResultStrings[result];
			if (result == DataDownload.Result_Succeed) {
				// Both voucher request kinds (hot and all) return FindVouchers with Type_VoucherHot or Type_VoucherAll.
				// The tag carries the catalog index.
				if (data instanceof FindVouchers && (type == DataDownload.Type_VoucherAll || type == DataDownload.Type_VoucherHot)) {
					Integer catalogIndex = null;
					if (tag != null && tag instanceof Integer) {
						catalogIndex = (Integer)tag;
						clientInfo.setVouchers(catalogIndex.intValue(), (FindVouchers)data);
						Vector vouchers = clientInfo.getVouchers(catalogIndex);
						// A null cache returned here makes showRefreshVouchers return without
						// drawing.
						showRefreshVouchers(vouchers, catalogIndex);
					}
				}
			}
			if (mainContainer.contains(vouchersContainer)) {
				self.endRefresh();
			}
			if (vouchersMoreTopButton != null) {
				vouchersMoreTopButton.setIsLoading(false);
			}
			if (hintText != null) {
				self.showHint(hintText + "(优惠券)");
			}
		}
	};
	private DataDownloadListener downloadVouchersMoreListener = new DataDownloadListener() {			
		public void onDownloadStart(Object tag) {
			downloading_Voucher = true;
			self.startRefresh();
			if (vouchersMoreTopButton != null) {
				vouchersMoreTopButton.setIsLoading(true);
			}
		}
		public void onDownloadCompleted(int result, Object data, int type, Object tag) {
			downloading_Voucher = false;
			String hintText = DataDownload.ResultStrings[result];
			if (result == DataDownload.Result_Succeed) {
				if (data instanceof FindVouchers && (type == DataDownload.Type_VoucherAll || type == DataDownload.Type_VoucherHot)) {
					Integer catalogIndex = null;
					if (tag != null && tag instanceof Integer) {
						catalogIndex = (Integer)tag;
						// Merges the reply into the cache, then draws the items after those
						// already shown.
						clientInfo.addVouchers(catalogIndex, (FindVouchers)data);
						Vector vouchers = clientInfo.getVouchers(catalogIndex);
						showMoreVouchers(vouchers, catalogIndex);
					}
				}
			}
			if (mainContainer.contains(vouchersContainer)) {
				self.endRefresh();
			}
			if (vouchersMoreTopButton != null) {
				vouchersMoreTopButton.setIsLoading(false);
			}
			if (hintText != null) {
				self.showHint(hintText + "(优惠券)");
			}
		}
	};
	//********Vouchers
	
	//********MyAlvatix
	private DataDownloadListener refreshUserInfoDataDownloadListener = new DataDownloadListener() {			
		public void onDownloadStart(Object tag) {
			downloading_MyAlvatix = true;
			startRefresh();
		}
		// A successful Login reply replaces the stored user info. When both old and new exist, the
		// stored userId, ticket and userName are copied onto the new info before storing it. An
		// expired session starts a new login with the stored credentials instead.
		public void onDownloadCompleted(int result, Object data, int type, Object tag) {
			downloading_MyAlvatix = false;
			String hintText = DataDownload.ResultStrings[result];
			if (result == DataDownload.Result_Succeed) {
				if (data instanceof Login) {
					ResultInfo resultInfo = ((Login)data).result;
					if (resultInfo.isSucceed()) {
						UserInfo newUserInfo = ((Login)data).userInfo;
						UserInfo oldUserInfo = clientInfo.getUserInfo();
						if (newUserInfo != null && oldUserInfo != null) {
							newUserInfo.userId = oldUserInfo.userId;
							newUserInfo.ticket = oldUserInfo.ticket;
							newUserInfo.userName = oldUserInfo.userName;
						}
						clientInfo.setUserInfo(newUserInfo);
					}
					else if (resultInfo.isLogExpired()){
						LoginInfo loginInfo = clientInfo.getLoginInfo();
						if (loginInfo != null) {
							clientInfo.startLogin(loginInfo.userName, loginInfo.password, null);
							// Stays true until logStatusListener reports how the relogin ended.
							downloading_MyAlvatix = true;
						}
					}
				}
			}
			// The refresh indicator is stopped only while the My Alvatix tab is showing and no
			// relogin was started above. If it were stopped here, the page would look idle while
			// the login is still running.
			if (mainContainer.contains(mynuomiScrollContainer) && !downloading_MyAlvatix) {
				self.endRefresh();
			}
			if (hintText != null) {
				self.showHint(hintText + "(我的糯米)");
			}
		}
	};
	//********MyAlvatix
	
	private LogStatusListener logStatusListener = new LogStatusListener() {
		public void onSucceed(UserInfo userInfo) {
			if (self.contains(mynuomiScrollContainer)) {
				endRefresh();
			}
			downloading_MyAlvatix = false;
		}
		public void onFailed(String failText, String tag) {
			if (self.contains(mynuomiScrollContainer)) {
				// The failure hint is shown only while this page is the current form, not over
				// another page.
				if (Display.getInstance().getCurrent() == self) {
					showHint(failText + "(登录)");
				}
				endRefresh();
			}
			downloading_MyAlvatix = false;
		}
		public void onCancelled() {
			downloading_MyAlvatix = false;
		}
	};
	
	//***************************监听器*****************************
	
	private ListBoxClickedListener todayDealsListBoxClickedListener = new ListBoxClickedListener() {
		// Items whose object is not a DealPreview are ignored.
		public void onClicked(Object itemObject) {
			if (itemObject instanceof DealPreview) {
				selectedDeal((DealPreview)itemObject);
			}
		}
	};
	private ListBoxClickedListener voucherListBoxClickedListener = new ListBoxClickedListener() {
		public void onClicked(Object itemObject) {
			if (itemObject instanceof VoucherPreview) {
				selectedVoucher((VoucherPreview)itemObject);
			}
		}
	};
	/**
	 * The version check uses the page's refresh indicator and icon, and disables the tapped button
	 * passed as the tag until the reply arrives.
	 */
	private DataDownloadListener getVersionListener = new DataDownloadListener() {			
		public void onDownloadStart(Object tag) {
			startRefresh();
			showRefreshIcon();
			if (tag instanceof ItemButton) {
				((ItemButton)tag).setEnabled(false);
			}
		}
		public void onDownloadCompleted(int result, Object data, int type, Object tag) {
			String hintString = DataDownload.ResultStrings[result];
			if (result == DataDownload.Result_Succeed) {
				if (data instanceof GetVersion) {
					GetVersion getVersion = (GetVersion)data;
					// On success, the hint becomes whatever PhoneFunction.checkVersion reports for
					// the returned version.
					hintString = PhoneFunction.checkVersion(getVersion);
				}
			}
			// A null, empty or whitespace hint shows nothing.
			if (!Methods.isNullOrWhitespace(hintString)) {
				showHint(hintString);
			}
			// Hides the refresh icon on completion and re-enables the button that started the
			// check.
			hideRefreshIcon();
			endRefresh();
			if (tag instanceof ItemButton) {
				((ItemButton)tag).setEnabled(true);
			}
		}
	};
}
