/*
 * Shows the result of paying for an order, either by charging the account balance here or by
 * opening the phone browser on a payment URL and then offering a button that queries the payment
 * status. Show reuses one instance and resets its order, pay mode, result view and message-box
 * flag before showing it. onShowCompleted then starts the chosen payment. Both downloads report to
 * one shared listener, which picks paySucceed or payFailed by data type and download type, or uses
 * a message box to ask for a new login or a way out. innerContainer holds the result view,
 * payingLabel the progress text and moreContainer the two navigation buttons.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.ClientInfo;
import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.OrderCheckResult;
import com.alvatix.data.PayByBlanceResult;
import com.alvatix.data.PayStatusResult;
import com.alvatix.data.ResultInfo;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.ContentContainer;
import com.alvatix.usercontrol.LabelGroup;
import com.alvatix.utils.Methods;
import com.alvatix.utils.PhoneFunction;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;
import com.sun.lwuit.plaf.Style;

public class PayResultPage extends BasePage {
	/**
	 * Created on the first Show and kept, so its fields carry over from one order to the next
	 * unless Show resets them.
	 */
	private static PayResultPage _PayResultPage = null;

	public static void Show(BasePage parentPage, OrderCheckResult orderCheckResult, boolean isByBalance) {
		if (_PayResultPage == null)
			_PayResultPage = new PayResultPage();

		_PayResultPage._isByBalance = isByBalance;
		_PayResultPage.setParent(parentPage);
		_PayResultPage._orderCheckResult = orderCheckResult;

		// Clearing the previous order's view and dropping its query button keeps a stale result
		// from appearing before the new payment runs.
		if (_PayResultPage.innerContainer != null) {
			_PayResultPage.innerContainer.removeAll();
		}
		_PayResultPage.payStatusButton = null;

		// The navigation bar stays hidden until a result or the query button is shown.
		if (_PayResultPage.moreContainer != null) {
			_PayResultPage.moreContainer.setEnabled(false);
			_PayResultPage.moreContainer.setVisible(false);
		}
		// Cleared so that the onShowCompleted caused by this show starts a payment.
		_PayResultPage.shownFromMessageBox = false;

		// The order is placed: the pages behind stop listening, so a later change of the user
		// does not send it again. Each of them listens again when it is shown again.
		for (BasePage page = parentPage; page != null && page != MainPage; page = page.parentPage)
			page.removeUserInfoChangedListener();

		_PayResultPage.show();
	}

	private OrderCheckResult _orderCheckResult = null;
	private boolean _isByBalance = false;
	/**
	 * Each download object is created on first use and kept, and the shared listener is added only
	 * at creation, so it is attached once.
	 */
	private DataDownload payByBalanceDataDownload = null;
	private DataDownload payStatusDataDownload = null;

	private Container innerContainer = null;
	private Label payingLabel = null;
	private Container moreContainer = null;

	/**
	 * Set just before a message box opens, so that the next onShowCompleted does not start a
	 * payment.
	 */
	private boolean shownFromMessageBox = false;
	/**
	 * The query button of the current view, or null when none is built; the listener disables it
	 * while a download runs.
	 */
	private Button payStatusButton = null;

	// UserControls
	private PayResultPage() {
		setTitle("支付结果");
		hideRefreshIcon();
		hideBackIcon();

		// A coordinate layout the size of the container lets the label, the result view and the
		// button bar sit at fixed positions.
		mainContainer.setLayout(new CoordinateLayout(mainContainer.getPreferredW(), mainContainer
				.getPreferredH()));
		payingLabel = new Label();
		mainContainer.addComponent(payingLabel);
		// The label is disabled, so it draws with its disabled style, which the lines below set up
		// with font, colour, alignment and transparency.
		payingLabel.setEnabled(false);
		payingLabel.getDisabledStyle().setFont(UserInterface.FONT_MESSAGEBOX);
		payingLabel.setPreferredW(mainContainer.getPreferredW());
		payingLabel.setPreferredH(mainContainer.getPreferredH() / 3);
		payingLabel.getDisabledStyle().setAlignment(Label.CENTER);
		payingLabel.getDisabledStyle().setFgColor(UserInterface.COLOR_HINT);
		payingLabel.getDisabledStyle().setBgTransparency(UserInterface.TRANSPARENCY_ZERO);

		Button moreButton = UserInterface.createBigButton("返回团购主页");
		moreButton.setPreferredW(176);
		moreButton.setPreferredH(55);
		moreButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (MainPage != null)
					MainPage.show();
			}
		});
		Style[] moreButtonStyles = UserInterface.getComponentStyles(moreButton);
		for (int i = 0; i < moreButtonStyles.length; i++) {
			// The top and bottom margins are set to 5 px on every style state, so the button keeps the
			// same spacing when focused or pressed.
			moreButtonStyles[i].setMargin(Component.TOP, 5);
			moreButtonStyles[i].setMargin(Component.BOTTOM, 5);
		}

		Button toMynuomiPageButton = UserInterface.createBigButton("查看我的糯米");
		toMynuomiPageButton.setPreferredW(176);
		toMynuomiPageButton.setPreferredH(55);
		toMynuomiPageButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				// A tag that is a Boolean true opens the unposted delivery order list; a null,
				// non-Boolean or false tag opens the coupon list.
				if (_orderCheckResult != null && _orderCheckResult.tag != null
						&& _orderCheckResult.tag instanceof Boolean
						&& ((Boolean) _orderCheckResult.tag).booleanValue() == true) {
					PostOrderListPage.Show(MainPage, ClientInfo.Delivery_Unpost_Index, true);
				} else {
					CouponListPage.Show(MainPage, 0, true);
				}
			}
		});
		Style[] toMynuomiPageButtonStyles = UserInterface.getComponentStyles(toMynuomiPageButton);
		for (int i = 0; i < toMynuomiPageButtonStyles.length; i++) {
			toMynuomiPageButtonStyles[i].setMargin(Component.TOP, 5);
			toMynuomiPageButtonStyles[i].setMargin(Component.BOTTOM, 5);
		}

		moreContainer = new Container(new BorderLayout());
		mainContainer.addComponent(moreContainer);
		moreContainer.setPreferredW(mainContainer.getPreferredW());
		// The bar is the button height plus the 5 px top and bottom margins, 55 + 10 = 65 px.
		moreContainer.setPreferredH(moreButton.getPreferredH() + 10);
		moreContainer.addComponent(BorderLayout.WEST, moreButton);
		moreContainer.addComponent(BorderLayout.EAST, toMynuomiPageButton);
		moreContainer.setX(0);
		// Pins the bar to the bottom edge: its Y is the container height minus 65.
		moreContainer.setY(mainContainer.getPreferredH() - moreContainer.getPreferredH());

		moreContainer.getStyle().setBgImage(UserImages.ALVATIX_TITLEBAR_BG_IMAGE);
	}

	// Life Cycles
	protected void onShowCompleted() {
		// The show that follows a message box closing is skipped once, so closing it does not
		// charge again or reopen the browser; a later show, such as the return from the re-login
		// the box asked for, pays with the new login.
		if (!shownFromMessageBox) {
			if (_isByBalance)
				onPayByBalance();
			else
				onGetAlipayUrl();
		}
		// Reset after every show, so only the one show right after a message box is skipped.
		shownFromMessageBox = false;
	}

	protected void onBack() {
		// Removing the old button's listeners before leaving keeps it from still running this
		// page's status query.
		if (payStatusButton != null && payStatusButton.getListenerVector() != null)
			payStatusButton.getListenerVector().removeAllElements();
		payStatusButton = null;
		super.onBack();
	}

	// Methods
	private void onPayByBalance() {
		payingLabel.setText("支付中...");
		payingLabel.setVisible(true);
		// An earlier result view may have removed the label, so it is added back before reuse.
		if (!mainContainer.contains(payingLabel))
			mainContainer.addComponent(payingLabel);

		if (payByBalanceDataDownload == null) {
			payByBalanceDataDownload = new DataDownload();
			payByBalanceDataDownload.addDownloadListener(listener);
		}

		UserInfo userInfo = clientInfo.getUserInfo();
		// With no logged-in user or no order, nothing is sent and the progress text stays.
		if (userInfo != null && _orderCheckResult != null)
			payByBalanceDataDownload.payByBalance(userInfo.userId, userInfo.ticket,
					_orderCheckResult.orderId);
	}

	private void onGetAlipayUrl() {
		payingLabel.setText("正在跳转...");
		payingLabel.setVisible(true);
		if (!mainContainer.contains(payingLabel))
			mainContainer.addComponent(payingLabel);

		UserInfo userInfo = clientInfo.getUserInfo();

		if (userInfo != null && _orderCheckResult != null) {
			// The URL carries the user id, ticket and order id; once the browser is called, this
			// page does not learn the result until the user queries the status.
			String url = DataDownload.makeAliayRoot(userInfo.userId, userInfo.ticket,
					_orderCheckResult.orderId);
			System.out.println(url);
			PhoneFunction.callBrowser(url);
		}
		// The query view is built even when no URL was opened, so the status can still be checked.
		showCheckPayStatus();
	}

	private void showCheckPayStatus() {
		if (innerContainer == null) {
			innerContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
			mainContainer.addComponent(innerContainer);
			innerContainer.setX(0);
			innerContainer.setY(5);
		} else
			innerContainer.removeAll();
		payingLabel.setVisible(false);
		if (mainContainer.contains(payingLabel))
			mainContainer.removeComponent(payingLabel);

		// A new button is built on each call; removeAll above has already dropped the old one
		// together with its container.
		payStatusButton = UserInterface.createBigButton("查询支付结果");

		Container payStatusContainer = new Container(new CoordinateLayout(
				UserInterface.DISPLAY_WIDTH, payStatusButton.getPreferredH()));
		innerContainer.addComponent(payStatusContainer);
		payStatusContainer.setPreferredW(UserInterface.DISPLAY_WIDTH);
		payStatusContainer.setPreferredH(payStatusButton.getPreferredH());
		payStatusContainer.getStyle().setMargin(Component.TOP, 5);
		payStatusContainer.addComponent(payStatusButton);
		// Centres the button; for example, with a 360 px display and a 176 px button, X = (360 -
		// 176) / 2 = 92.
		payStatusButton.setX((payStatusContainer.getPreferredW() - payStatusButton.getPreferredW())
				/ 2);
		payStatusButton.setY(0);
		payStatusButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onCheckPayStatus();
			}
		});
		moreContainer.setEnabled(true);
		moreContainer.setVisible(true);
		repaint();
	}

	private void onCheckPayStatus() {
		// Created lazily like the balance download, so the listener is attached only once.
		if (payStatusDataDownload == null) {
			payStatusDataDownload = new DataDownload();
			payStatusDataDownload.addDownloadListener(listener);
		}

		UserInfo userInfo = clientInfo.getUserInfo();
		if (userInfo != null && _orderCheckResult != null)
			payStatusDataDownload.payStatus(userInfo.userId, userInfo.ticket,
					_orderCheckResult.orderId);
	}

	private void paySucceed(PayByBlanceResult result) {
		// When the main page is a HomePage, its flag for refreshing the user info is set.
		if (MainPage instanceof HomePage)
			((HomePage) MainPage).needRefreshUserInfo_MyAlvatix = true;

		if (innerContainer == null) {
			innerContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
			mainContainer.addComponent(innerContainer);
			innerContainer.setX(0);
			innerContainer.setY(5);
		} else
			innerContainer.removeAll();
		payingLabel.setVisible(false);
		if (mainContainer.contains(payingLabel))
			mainContainer.removeComponent(payingLabel);

		Container content = new Container(new BoxLayout(BoxLayout.Y_AXIS));

		Label succeedLabel = new Label("支付成功");
		content.addComponent(succeedLabel);
		succeedLabel.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
		succeedLabel.getStyle().setFgColor(UserInterface.COLOR_HINT);
		succeedLabel.setPreferredW(350);
		succeedLabel.setPreferredH(50);
		succeedLabel.getStyle().setAlignment(Label.CENTER);

		Label spLabel1 = new Label();
		content.addComponent(spLabel1);
		spLabel1.getStyle().setBgColor(UserInterface.COLOR_DISABLED_FG);
		spLabel1.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
		spLabel1.getStyle().setMargin(Component.BOTTOM, 15);
		spLabel1.setPreferredW(348);
		spLabel1.setPreferredH(1);

		// result is null when success comes from a status query (Type_PayStatus). That query carries no
		// amount or balance, so those rows are left out.
		if (result != null) {
			Label payedLabel = new Label("支付总金额: ￥" + Methods.formatPrice(result.price));
			payedLabel.getStyle().setFont(UserInterface.FONT_OPTION);

			Label balanceLabel = new Label("账户余额: ￥" + Methods.formatPrice(result.balance));
			balanceLabel.getStyle().setFont(UserInterface.FONT_OPTION);

			Container resultContainer = new Container(new CoordinateLayout(340, payedLabel
					.getPreferredH() * 2));
			content.addComponent(resultContainer);
			resultContainer.setPreferredW(340);
			resultContainer.setPreferredH(payedLabel.getPreferredH() * 2);
			resultContainer.addComponent(payedLabel);
			// Centres the amount line in the 340 px box; the balance line reuses its X, so both
			// lines start at the same left edge.
			payedLabel.setX((340 - payedLabel.getPreferredW()) / 2);
			payedLabel.setY(0);
			resultContainer.addComponent(balanceLabel);
			balanceLabel.setX(payedLabel.getX());
			balanceLabel.setY(payedLabel.getPreferredH());

			Label spLabe2 = new Label();
			content.addComponent(spLabe2);
			spLabe2.getStyle().setBgColor(UserInterface.COLOR_DISABLED_FG);
			spLabe2.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
			spLabe2.getStyle().setMargin(Component.TOP, 15);
			spLabe2.getStyle().setMargin(Component.BOTTOM, 15);
			spLabe2.setPreferredW(348);
			spLabe2.setPreferredH(1);
		}

		String[] strings = { "您可以去 我的糯米 中查询购买", "信息" };
		LabelGroup group = new LabelGroup(strings, UserInterface.FONT_MESSAGEBOX,
				UserInterface.COLOR_LOWLIGHT, 25);
		content.addComponent(group);
		group.getStyle().setMargin(Component.LEFT, 5);

		ContentContainer contentContainer = new ContentContainer(content, 0,
				15);
		innerContainer.addComponent(contentContainer);

		moreContainer.setEnabled(true);
		moreContainer.setVisible(true);
		repaint();
	}

	/**
	 * A null resultInfo, or a Type_PayStatus failure whose succ is not -2, replaces the whole view with a
	 * full failure message. Any other failure replaces only the first component, so the query
	 * button below it stays.
	 */
	private void payFailed(ResultInfo resultInfo, int downloadType) {
		if (innerContainer == null) {
			innerContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
			mainContainer.addComponent(innerContainer);
			innerContainer.setX(0);
			innerContainer.setY(5);
		} else {
			if (resultInfo == null
					|| (downloadType == DataDownload.Type_PayStatus && resultInfo.succ
							.intValue() != -2)) {
				innerContainer.removeAll();
			} else {
				// Only when more than one component is present is the first (an earlier message)
				// removed; with a single component, such as the query view alone, the new message
				// is just inserted above it.
				if (innerContainer.getComponentCount() > 1)
					innerContainer.removeComponent(innerContainer.getComponentAt(0));
			}
		}
		payingLabel.setVisible(false);
		if (mainContainer.contains(payingLabel))
			mainContainer.removeComponent(payingLabel);

		Container content = new Container(new BoxLayout(BoxLayout.Y_AXIS));

		// Same test as above: only a full failure gets the heading, while a partial one shows just
		// the reason above the kept button.
		if (resultInfo == null
				|| (downloadType == DataDownload.Type_PayStatus && resultInfo.succ
						.intValue() != -2)) {
			Label failedLabel = new Label("支付失败");
			content.addComponent(failedLabel);
			failedLabel.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
			failedLabel.getStyle().setFgColor(UserInterface.COLOR_HINT);
			failedLabel.setPreferredW(350);
			failedLabel.setPreferredH(50);
			failedLabel.getStyle().setAlignment(Label.CENTER);
		}
		// The server's message, when present, is shown as the reason in either case.
		if (resultInfo != null && resultInfo.msg != null) {
			Label reasonLabel = new Label(resultInfo.msg);
			content.addComponent(reasonLabel);
			reasonLabel.getStyle().setFgColor(UserInterface.COLOR_LOWLIGHT);
			reasonLabel.getStyle().setAlignment(Label.CENTER);
		}

		ContentContainer contentContainer = new ContentContainer(content, 0,
				15);
		// Index 0 puts the message above any query button that is still there.
		innerContainer.addComponent(0, contentContainer);

		// 更多
		moreContainer.setEnabled(true);
		moreContainer.setVisible(true);
		repaint();
	}

	// Methods: Downloading
	private DataDownloadListener listener = new DataDownloadListener() {
		// Methods
		public void onDownloadStart(Object tag) {
			startRefresh();
			showRefreshIcon();
			// Disabling the query button while a download runs stops repeated status queries.
			if (payStatusButton != null)
				payStatusButton.setEnabled(false);
		}

		public void onDownloadCompleted(int result, Object data, int type, Object tag) {
			// result is used as an index into ResultStrings, so it must lie within that array.
			String hintString = DataDownload.ResultStrings[result];

			// Result_Succeed is the success code for the transport. Any other value shows the hint message box
			// below.
			if (result == DataDownload.Result_Succeed) {
				if (data instanceof PayByBlanceResult
						&& type == DataDownload.Type_PayByBalance) {
					ResultInfo resultInfo = ((PayByBlanceResult) data).result;
					// A balance payment that succeeds shows the amount paid and the remaining
					// balance.
					if (resultInfo.isSucceed())
						paySucceed((PayByBlanceResult) data);
					else if (resultInfo.isLogExpired()) {
						// The box opens only while this page is on screen and no other box is
						// open; otherwise the expired login leaves the view as it is.
						if (getCurrentForm() == self && !MessageBox.isShow) {
							// Set before the box opens, so the show that follows its closing does
							// not charge again.
							shownFromMessageBox = true;
							// OK opens the login page with this page as its parent; cancel shows
							// the full failure view.
							if (MessageBox.Show("您的登录信息已过期", "重新登录", "取消") == MessageBox.OK)
								LogPage.Show(self, true);
							else
								payFailed(null, type);
						}
					} else
						payFailed(resultInfo, type);

				} else if (data instanceof PayStatusResult
						&& type == DataDownload.Type_PayStatus) {
					PayStatusResult payStatusResult = (PayStatusResult) data;
					// A successful status query carries no amount, so paySucceed gets null and
					// leaves out those rows.
					if (payStatusResult.result.isSucceed())
						paySucceed(null);
					else if (payStatusResult.result.isLogExpired()) {
						// Same handling as the balance case: one box at a time, only while this
						// page is shown.
						if (getCurrentForm() == self && !MessageBox.isShow) {
							shownFromMessageBox = true;
							if (MessageBox.Show("您的登录信息已过期", "重新登录", "取消") == MessageBox.OK)
								LogPage.Show(self, true);
							else
								payFailed(null, type);
						}
					} else
						payFailed(payStatusResult.result, type);
				}
			} else {
				// A transport failure offers going back one page (OK) or going to the main page.
				if (getCurrentForm() == self && !MessageBox.isShow) {
					shownFromMessageBox = true;
					if (MessageBox.Show(hintString, "返回上一页", "更多团购") == MessageBox.OK)
						onBack();
					else
						MainPage.show();
				}
			}

			// The button is enabled again after every completion, whether it succeeded or failed.
			if (payStatusButton != null)
				payStatusButton.setEnabled(true);
			hideRefreshIcon();
			endRefresh();
			repaint();
		}
	};
}
