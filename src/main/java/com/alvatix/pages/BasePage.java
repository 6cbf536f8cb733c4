/*
 * Provides the shared screen frame that other pages extend: a fixed title bar with a back button
 * on the left, a refresh button on the right and a clickable title in the middle, above a main
 * container sized to the rest of the display. Subclasses fill mainContainer and override the empty
 * hooks onTitleClicked, onRefreshClicked, onCityChanged and onUserInfoChanged. Showing a page
 * registers its user-info and city listeners on the shared client info, and going back removes
 * them unless sendListenerWhenHidden is set. setParent decides whether back returns to a parent
 * page or asks to quit, and showHint overlays a short message that hides itself after three
 * seconds.
 */
package com.alvatix.pages;

import com.alvatix.Main;
import com.alvatix.clientinfo.ClientInfo;
import com.alvatix.clientinfo.UserInfo;
import com.alvatix.data.City;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.CityChangedListener;
import com.alvatix.listener.UserInfoChangedListener;
import com.alvatix.usercontrol.Button;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Font;
import com.sun.lwuit.Form;
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.CoordinateLayout;
import com.sun.lwuit.plaf.Style;

import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.midlet.MIDlet;

public abstract class BasePage extends Form {
	protected MIDlet mainMiDlet = null;
	/**
	 * Static, so every page shares one client info; each constructor assigns it again from Main.
	 */
	protected static ClientInfo clientInfo = null;
	protected BasePage self = null;
	/**
	 * Page that onBack returns to; null makes the back button ask to exit the application instead.
	 */
	protected BasePage parentPage = null;
	
	protected final int One_Page_Count = 10;
	protected final int Refresh_Download_Count = 20;
	
	protected static BasePage MainPage = null;
	
	private Container titleContainer = null;
	protected Container mainContainer = null;
	private Button backButton = null;
	private Button refreshButton = null;
	private Button titleButton = null;
	
	private Image refreshNormalIcon = UserImages.ALVATIX_REFRESH_IMAGE;
	private Image refreshPressedIcon = UserImages.ALVATIX_REFRESH_PRESSED_IMAGE;
	/**
	 * True between startRefresh and endRefresh; setRefresh compares against it, so repeating the
	 * current state changes nothing.
	 */
	protected boolean isRefreshing = false;
	private Label hintLabel = null;
	/**
	 * Only the latest timer is kept; showHint cancels the previous one so an earlier hint's delay
	 * cannot hide a newer hint.
	 */
	private Timer autoHideHintTimer = null;
	/**
	 * Milliseconds a hint stays visible before the timer hides it.
	 */
	private final int autoHideHintTimerDelay = 3000;
	
	/**
	 * When true, onBack keeps both listeners registered, so the page still receives user-info and
	 * city changes after it is left.
	 */
	protected boolean sendListenerWhenHidden = false;
	
	/**
	 * Keeps the back button's icon in line with what onBack will do: a parent gives the back icon,
	 * null gives the exit icon.
	 */
	public void setParent(BasePage parent) {
		parentPage = parent;
		if (parent != null) {
			setBackButtonBackIcon();
		} else {
			setBackButtonExitIcon();
		}
	}
	
	protected void addUserInfoChangedListener() {
		clientInfo.addUserInfoChangedListener(userInfoChangedListener);
	}
	
	protected void removeUserInfoChangedListener() {
		clientInfo.removeUserInfoChangedListener(userInfoChangedListener);
	}
	
	protected void addCityChangedListener() {
		clientInfo.addCityChangedListener(cityChangedListener);
	}
	
	protected void removeCityChangedListener() {
		clientInfo.removeCityChangedListener(cityChangedListener);
	}
	
	// 为返回按钮设置“返回”图标（不是“退出”图标）
	protected void setBackButtonBackIcon() {
		backButton.setIcon(UserImages.ALVATIX_BACK_IMAGE);
		backButton.setPressedIcon(UserImages.ALVATIX_BACK_PRESSED_IMAGE);
	}
	
	protected void setBackButtonExitIcon() {
		backButton.setIcon(UserImages.ALVATIX_EXIT_IMAGE);
		backButton.setPressedIcon(UserImages.ALVATIX_EXIT_PRESSED_IMAGE);
	}
	
	/**
	 * The form uses a CoordinateLayout over the whole display, so each child is placed by its X, Y
	 * and preferred size rather than flowed; the title area and main container are both given
	 * explicit sizes below.
	 */
	protected BasePage() {
		// 基本设置（固定不变的）
		mainMiDlet = Main.mainMIDlet;
		clientInfo = Main.clientInfo;
		self = this;
		self.setScrollableY(false);
		self.setLayout(new CoordinateLayout(UserInterface.DISPLAY_WIDTH, UserInterface.DISPLAY_HEIGHT));
		
		// 初始化标题区
		titleContainer = getTitleArea();
		titleContainer.setLayout(new BorderLayout());
		titleContainer.setX(0);
		titleContainer.setY(0);
		titleContainer.setPreferredW(UserInterface.DISPLAY_WIDTH);
		// The title bar height follows its background image, and the main container's height is
		// derived from it further down.
		titleContainer.setPreferredH(UserImages.ALVATIX_TITLEBAR_BG_IMAGE.getHeight());
		titleContainer.getStyle().setBgImage(UserImages.ALVATIX_TITLEBAR_BG_IMAGE);

		// 添加返回按钮
		backButton = UserInterface.createIconOnlyButton(null, null);
		titleContainer.addComponent(BorderLayout.WEST, backButton);
		backButton.setPreferredW(UserImages.ALVATIX_BACK_IMAGE.getWidth());
		backButton.setPreferredH(UserImages.ALVATIX_BACK_IMAGE.getHeight());
		backButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onBack();
			}
		});
		
		// 添加刷新按钮
		refreshButton = UserInterface.createIconOnlyButton(refreshNormalIcon, refreshPressedIcon);
		titleContainer.addComponent(BorderLayout.EAST, refreshButton);
		refreshButton.setPreferredW(refreshNormalIcon.getWidth());
		refreshButton.setPreferredH(refreshNormalIcon.getHeight());
		refreshButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onRefreshClicked();
			}
		});
		
		// 添加标题
		titleButton = new Button();
		titleButton.setTextPosition(Label.LEFT);
		titleButton.setTickerEnabled(false);
		titleContainer.addComponent(BorderLayout.CENTER, titleButton);
		// Each style returned for the title button gets white text, centred, with a transparent
		// background and no border, so every returned style renders the title the same way.
		Style[] styles = UserInterface.getComponentStyles(titleButton);
		for (int i = 0; i < styles.length; i++) {
			Style style = styles[i];
			style.setFgColor(0xffffff);
			style.setAlignment(Component.CENTER);
			style.setBgTransparency(UserInterface.TRANSPARENCY_ZERO);
			style.setBorder(null);
			style.setFont(UserInterface.FONT_STATIC_WORD);
		}
		titleButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onTitleClicked();
			}
		});
		
		mainContainer = new Container();
		self.addComponent(mainContainer);
		mainContainer.setPreferredW(UserInterface.DISPLAY_WIDTH);
		// Example: on a 320-pixel-high display with a 40-pixel title image, the main container is
		// 280 pixels high, filling the space under the title bar.
		mainContainer.setPreferredH(UserInterface.DISPLAY_HEIGHT - titleContainer.getPreferredH());
		mainContainer.setX(0);
		mainContainer.setY(0);
	}
	
	/**
	 * Field initializers run before the constructor body, so both listeners exist before onShow
	 * can register them; each only forwards to its overridable hook.
	 */
	private UserInfoChangedListener userInfoChangedListener = new UserInfoChangedListener() {
		public void onChanged(UserInfo userInfo) {
			onUserInfoChanged(userInfo);
		}
	};
	
	private CityChangedListener cityChangedListener = new CityChangedListener() {
		public void onChanged(City newCity) {
			onCityChanged(newCity);
		}
	};
	
	/**
	 * Registers the listeners every time the page is shown; onBack is the matching place that
	 * removes them.
	 */
	protected void onShow() {
		addUserInfoChangedListener();
		addCityChangedListener();
		super.onShow();
	}

	/**
	 * The parent is shown before this page's hint is cleared and the parent repainted; without a
	 * parent the back button means quit.
	 */
	protected void onBack() {
		if (!sendListenerWhenHidden) {
			removeUserInfoChangedListener();
			removeCityChangedListener();
		}
		if (parentPage != null) {
			parentPage.show();
			hideHint();
			parentPage.repaint();
		} else {
			this.onExit();
		}
	}
	
	/**
	 * The isShow check avoids opening a second dialog over one already showing; the MIDlet is
	 * destroyed only when the user confirms.
	 */
	protected void onExit() {
		if (!MessageBox.isShow) {
			if (MessageBox.Show("确定退出糯米网?", "确定", "取消") == MessageBox.OK) {
				mainMiDlet.notifyDestroyed();
			}
		}
	}
	
	protected void onCityChanged(City newCity) {
		// do nothing
	}
	protected void onUserInfoChanged(UserInfo newUserInfo) {
		// do nothing
	}
	
	public void setTitle(String title, boolean canClick) {
		// Clickable titles are cut to 6 characters and others to 7; a 9-character title keeps its
		// first 6 when canClick is true. Disabling the button when not clickable keeps
		// onTitleClicked from firing.
		int maxLength = canClick ? 6 : 7;
		if (title != null && title.length() > maxLength) {
			title = title.substring(0, maxLength);
		}
		titleButton.setText((title == null) ? "" : title);
		titleButton.setIcon(canClick ? UserImages.ALVATIX_DOWN_CLICK_LIGHT_IMAGE : null);
		titleButton.setEnabled(canClick);
	}
	
	/**
	 * Overrides Form.setTitle so plain titles go to the custom title button, not clickable and
	 * without an icon.
	 */
	public void setTitle(String title) {
		self.setTitle((title == null) ? "" : title, false);
	}
	
	/**
	 * Returns the button text, which may be the truncated title, or empty when a null title was
	 * set.
	 */
	public String getTitle() {
		return titleButton.getText();
	}
	
	public void setTitleFont(Font font) {
		Style[] styles = UserInterface.getComponentStyles(titleButton);
		for (int i = 0; i < styles.length; i++) {
			styles[i].setFont(font);
		}
	}
	
	

	protected void onTitleClicked() {
		// do nothing
	}
	protected void onRefreshClicked() {
		// do nothing
	}
	
	public void showHint(String hint) {
		// The label is created once and then reused; it is added after mainContainer, so it draws
		// over the top of the page content.
		if (hintLabel == null) {
			hintLabel = new Label();
			hintLabel.getStyle().setBgColor(0x7497ba);
			hintLabel.getStyle().setFgColor(0xffffff);
			self.addComponent(hintLabel);
			hintLabel.setPreferredW(UserInterface.DISPLAY_WIDTH);
			// Height is the font height plus 10 pixels of padding.
			hintLabel.setPreferredH(hintLabel.getStyle().getFont().getHeight() + 10);
			hintLabel.setX(0);
			hintLabel.setY(0);
		}
		hintLabel.setText(hint);
		hintLabel.getStyle().setBgTransparency(200);
		// Only the strip under the title bar is repainted, because the label sits at Y 0 of the
		// content area, which begins below the title area.
		this.repaint(0, getTitleArea().getPreferredH(), hintLabel.getPreferredW(), hintLabel.getPreferredH());
		if (autoHideHintTimer != null) {
			autoHideHintTimer.cancel();
			autoHideHintTimer = null;
		}
		final Timer timer = autoHideHintTimer = new Timer();
		autoHideHintTimer.schedule(new TimerTask() {
			public void run() {
				// This runs on the timer thread: it ends that thread and hides the hint on the UI
				// thread.
				timer.cancel();
				Display.getInstance().callSerially(new Runnable() {
					public void run() {
						hideHint();
					}
				});
			}
		}, autoHideHintTimerDelay);
	}
	
	/**
	 * Hides by clearing the text and making the background fully transparent rather than removing
	 * the label, so the next showHint reuses it.
	 */
	public void hideHint() {
		if (hintLabel != null) {
			hintLabel.setText("");
			hintLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_ZERO);
			this.repaint(0, getTitleArea().getPreferredH(), hintLabel.getPreferredW(), hintLabel.getPreferredH());
		}
	}
	
	protected void clear() {
		self.removeAll();
	}

	/**
	 * True only when this page is the form the Display currently shows.
	 */
	public boolean isShowing() {
		Form showingForm = Display.getInstance().getCurrent();
		if (showingForm == self) {
			return true;
		} else {
			return false;
		}
	}

	protected void showRefreshIcon() {
		if (refreshButton != null) {
			refreshButton.setEnabled(true);
			refreshButton.setVisible(true);
		}
	}
	
	/**
	 * Hiding also disables the button, so an invisible refresh button cannot fire
	 * onRefreshClicked.
	 */
	protected void hideRefreshIcon() {
		if (refreshButton != null) {
			refreshButton.setEnabled(false);
			refreshButton.setVisible(false);
		}
	}
	
	/**
	 * Stores the icons so setRefresh restores these rather than the defaults when a refresh ends.
	 */
	protected void setRefreshIcon(Image normalImage, Image pressedImage) {
		refreshNormalIcon = normalImage;
		refreshPressedIcon = pressedImage;
		
		if (refreshButton != null) {
			refreshButton.setIcon(refreshNormalIcon);
			refreshButton.setPressedIcon(refreshPressedIcon);
		}
	}
	
	protected void hideBackIcon() {
		if (backButton != null) {
			backButton.setEnabled(false);
			backButton.setVisible(false);
		}
	}
	
	protected void showBackIcon() {
		if (backButton != null) {
			backButton.setEnabled(true);
			backButton.setVisible(true);
		}
	}
	
	protected Form getCurrentForm() {
		return Display.getInstance().getCurrent();
	}
	
	/**
	 * While refreshing, the button is disabled and shows the loading image with no pressed image;
	 * ending restores the stored icons and re-enables it.
	 */
	protected void setRefresh(boolean isStart) {
		if (isStart != isRefreshing) {
			isRefreshing = isStart;
			refreshButton.setEnabled(!isStart);
			refreshButton.setIcon(isStart ? UserImages.ALVATIX_LOADING_IMAGE : refreshNormalIcon);
			refreshButton.setPressedIcon(isStart ? null : refreshPressedIcon);
		}
	}
	
	protected void startRefresh() {
		setRefresh(true);
	}
	
	protected void endRefresh() {
		setRefresh(false);
	}
}
