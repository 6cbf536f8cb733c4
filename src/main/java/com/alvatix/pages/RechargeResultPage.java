/*
 * A payment-result screen opened after a recharge, which lets the user ask the server for the
 * payment status of one order. Show stores the order id and amount text in a reused page instance
 * and calls reset, which removes the result panel and brings back the query button. The button
 * runs onCheckPayStatus through a DataDownload created on first use that shares one listener. A
 * successful reply calls payStatus, which puts the result panel at the top with the new balance,
 * hides the button and flags the home page to reload user info. The layout pins a back-to-main bar
 * to the bottom of the coordinate-laid-out main container and stacks the other content from the
 * top.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.PayStatusResult;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.ContentContainer;
import com.alvatix.utils.Methods;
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

public class RechargeResultPage extends BasePage {
	/**
	 * Kept after the first Show, so labels and orderId persist between visits until Show
	 * overwrites them.
	 */
	private static RechargeResultPage _RechargeResultPage = null;

	/**
	 * The order id and amount text are stored before reset and show, so the first query after Show
	 * uses the new order.
	 */
	public static void Show(BasePage parentPage, long orderId,
			String recharge) {
		if (_RechargeResultPage == null) {
			_RechargeResultPage = new RechargeResultPage();
		}

		_RechargeResultPage.orderId = orderId;
		if (_RechargeResultPage.rechargeLabel != null) {
			_RechargeResultPage.rechargeLabel.setText(recharge + "元");
		}

		_RechargeResultPage.setParent(parentPage);
		_RechargeResultPage.reset();
		_RechargeResultPage.show();
	}

	/**
	 * -1 means no order. onCheckPayStatus only sends a query when the id is greater than -1.
	 */
	private long orderId = -1;

	/**
	 * Despite the name, this value is also used for left, right and bottom margins and as the
	 * ContentContainer arguments.
	 */
	private final int TOP_MARGIN = 15;

	private Container innerContainer = null;

	private Label resultLabel = null;
	private Label rechargeLabel = null;
	private Label balanceLabel = null;

	private Button payStatusButton = null;
	private ContentContainer resultContentContainer = null;

	/**
	 * Created on the first query with the shared listener attached at that moment, then reused.
	 */
	private DataDownload payStatusDataDownload = null;

	/**
	 * Kept in a field so the one listener object serves every query made through the reused
	 * DataDownload.
	 */
	private DataDownloadListener listener = new DataDownloadListener() {
		public void onDownloadStart(Object tag) {
			startRefresh();
			showRefreshIcon();

			if (payStatusButton != null) {
				payStatusButton.setEnabled(false);
			}
		}

		public void onDownloadCompleted(int result, Object data, int type,
				Object tag) {
			String hintString = DataDownload.ResultStrings[result];

			// Only a successful download carrying a PayStatusResult is inspected. Every other
			// result shows the generic ResultStrings text.
			if (result == DataDownload.Result_Succeed && data instanceof PayStatusResult) {
				PayStatusResult payStatusResult = (PayStatusResult) data;
				if (payStatusResult.result.isSucceed()) {
					payStatus(payStatusResult);
				} else {
					if (payStatusResult.result.isLogExpired()) {
						// When this page is not on screen or a message box is already open, an
						// expired login shows nothing at all.
						if (getCurrentForm() == self
								&& !MessageBox.isShow) {
							if (MessageBox.Show("您的登录信息已过期",
									"重新登录", "取消") == MessageBox.OK) {
								LogPage.Show(self, true);
							} else {
								showHint("登录信息已过期");
							}
						}
					} else {
						hintString = payStatusResult.result.msg;
						showHint(hintString);
					}
				}
			} else {
				showHint(hintString);
			}

			// Runs after payStatus as well, so after a successful query the button ends up enabled
			// but still hidden.
			if (payStatusButton != null) {
				payStatusButton.setEnabled(true);
			}
			hideRefreshIcon();
			endRefresh();

			// Repaints after payStatus may have inserted the result panel or hidden the button.
			repaint();
		}
	};

	private RechargeResultPage() {
		setTitle("支付结果");
		hideRefreshIcon();

		// Children of a CoordinateLayout are placed by their setX/setY values, sized to the
		// container's preferred size.
		mainContainer
				.setLayout(new CoordinateLayout(
						mainContainer.getPreferredW(),
						mainContainer
								.getPreferredH()));

		Button moreButton = UserInterface.createBigButton("返回我的糯米");
		moreButton.setPreferredW(176);
		moreButton.setPreferredH(55);
		moreButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				if (MainPage != null) {
					MainPage.show();
				}
			}
		});
		// Applies the margins to each style the button has, so they match in every visual state.
		Style[] moreButtonStyles = UserInterface
				.getComponentStyles(moreButton);
		for (int i = 0; i < moreButtonStyles.length; i++) {
			moreButtonStyles[i].setMargin(Component.TOP, 5);
			moreButtonStyles[i].setMargin(Component.BOTTOM, 5);
		}
		Container moreContainer = new Container();
		mainContainer.addComponent(moreContainer);
		moreContainer
				.setPreferredW(mainContainer.getPreferredW());
		// Leaves 5 pixels above and below the button: a 55-high button gives a 65-high bar, with
		// the button at y = 5.
		moreContainer
				.setPreferredH(moreButton.getPreferredH() + 10);
		moreContainer.addComponent(moreButton);
		moreContainer.setLayout(new CoordinateLayout(moreContainer
				.getPreferredW(), moreContainer.getPreferredH()));
		// Centres the 176-wide button: in a 360-wide bar x = (360 - 176) / 2 = 92.
		moreButton
				.setX((moreContainer.getPreferredW() - moreButton
						.getPreferredW()) / 2);
		moreButton.setY(5);
		moreContainer.setX(0);
		// Pins the bar to the bottom: its y is the main container's height minus the bar height
		// (65 for a 55-high button).
		moreContainer.setY(mainContainer.getPreferredH()
				- moreContainer.getPreferredH());
		moreContainer.getStyle().setBgImage(
				UserImages.ALVATIX_TITLEBAR_BG_IMAGE);

		innerContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		mainContainer.addComponent(innerContainer);
		innerContainer.setX(0);
		innerContainer.setY(0);

		Container resultContent = new Container(new BoxLayout(
				BoxLayout.Y_AXIS));

		resultLabel = new Label("恭喜您，充值成功");
		resultContent.addComponent(resultLabel);
		resultLabel.getStyle().setFgColor(0x8a9fb6);
		resultLabel.getStyle().setAlignment(Label.CENTER);
		resultLabel.getStyle().setFont(UserInterface.FONT_FEEDBACK);
		resultLabel.getStyle().setFgColor(0x62de74);

		Label resultSeparatorLabel = new Label();
		resultContent.addComponent(resultSeparatorLabel);
		resultSeparatorLabel.getStyle().setBgColor(0x919191);
		resultSeparatorLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
		resultSeparatorLabel.getStyle().setMargin(Component.TOP, TOP_MARGIN);
		resultSeparatorLabel.getStyle().setMargin(Component.BOTTOM, TOP_MARGIN);
		resultSeparatorLabel.setPreferredW(UserInterface.DISPLAY_WIDTH - 10);
		resultSeparatorLabel.setPreferredH(1);

		Container rechargeContainer = new Container(new BorderLayout());
		resultContent.addComponent(rechargeContainer);
		rechargeContainer.getStyle().setMargin(Component.LEFT, TOP_MARGIN);
		rechargeContainer.getStyle().setMargin(Component.RIGHT, TOP_MARGIN);
		Label rechargeTitleLabel = new Label("充值金额：");
		rechargeTitleLabel.getStyle().setFont(UserInterface.FONT_NORMAL);
		rechargeContainer.addComponent(BorderLayout.WEST, rechargeTitleLabel);
		rechargeLabel = new Label();
		rechargeLabel.getStyle().setFont(UserInterface.FONT_NORMAL);
		rechargeContainer.addComponent(BorderLayout.EAST, rechargeLabel);

		Label balanceSeparatorLabel = new Label();
		resultContent.addComponent(balanceSeparatorLabel);
		balanceSeparatorLabel.getStyle().setBgColor(0x919191);
		balanceSeparatorLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
		balanceSeparatorLabel.getStyle().setMargin(TOP_MARGIN, TOP_MARGIN, TOP_MARGIN, TOP_MARGIN);
		// Narrower than the first separator by both side margins, so it lines up with the inset
		// amount and balance rows.
		balanceSeparatorLabel.setPreferredW(UserInterface.DISPLAY_WIDTH - 10
				- TOP_MARGIN - TOP_MARGIN);
		balanceSeparatorLabel.setPreferredH(1);

		Container balanceContainer = new Container(new BorderLayout());
		resultContent.addComponent(balanceContainer);
		balanceContainer.getStyle().setMargin(Component.LEFT, TOP_MARGIN);
		balanceContainer.getStyle().setMargin(Component.RIGHT, TOP_MARGIN);
		Label balanceTitleLabel = new Label("余额：");
		balanceTitleLabel.getStyle().setFont(UserInterface.FONT_NORMAL);
		balanceContainer.addComponent(BorderLayout.WEST, balanceTitleLabel);
		balanceLabel = new Label();
		balanceLabel.getStyle().setFont(UserInterface.FONT_NORMAL);
		balanceContainer.addComponent(BorderLayout.EAST, balanceLabel);

		// Built here but not added to innerContainer; payStatus inserts it only after a successful
		// query.
		resultContentContainer = new ContentContainer(resultContent,
				TOP_MARGIN, TOP_MARGIN);
		resultContentContainer.getStyle().setMargin(Component.TOP, TOP_MARGIN);

		payStatusButton = UserInterface.createBigButton("查询充值结果");

		// A coordinate layout the width of the display lets the button be centred with setX below.
		Container payStatusContainer = new Container(new CoordinateLayout(
				UserInterface.DISPLAY_WIDTH, payStatusButton.getPreferredH()));
		innerContainer.addComponent(payStatusContainer);
		payStatusContainer.setPreferredW(UserInterface.DISPLAY_WIDTH);
		payStatusContainer.setPreferredH(payStatusButton.getPreferredH());

		payStatusContainer.getStyle().setMargin(Component.TOP, TOP_MARGIN);

		payStatusContainer.addComponent(payStatusButton);
		payStatusButton
				.setX((payStatusContainer.getPreferredW() - payStatusButton
						.getPreferredW()) / 2);
		payStatusButton.setY(0);
		payStatusButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onCheckPayStatus();
			}
		});
	}

	/**
	 * Brings the page back to its before-query state: no result panel, and the query button
	 * visible and enabled.
	 */
	private void reset() {
		if (resultContentContainer != null
				&& innerContainer.contains(resultContentContainer)) {
			innerContainer.removeComponent(resultContentContainer);
		}

		if (payStatusButton != null) {
			payStatusButton.setEnabled(true);
			payStatusButton.setVisible(true);
		}
	}

	private void onCheckPayStatus() {
		if (payStatusDataDownload == null) {
			payStatusDataDownload = new DataDownload();
			payStatusDataDownload.addDownloadListener(listener);
		}

		UserInfo userInfo = clientInfo.getUserInfo();
		// Without a logged-in user or a valid order id, the press does nothing.
		if (userInfo != null && orderId > -1) {
			payStatusDataDownload.payStatus(userInfo.userId, userInfo.ticket,
					orderId);
		}
	}

	private void payStatus(PayStatusResult payStatusResult) {
		if (resultContentContainer != null
				&& !innerContainer.contains(resultContentContainer)) {
			// Index 0 places the result panel above the query button's row.
			innerContainer.addComponent(0, resultContentContainer);
		}

		// If the reply has no balance, the label keeps the text from an earlier query.
		if (payStatusResult != null && payStatusResult.balance != null) {
			balanceLabel.setText(Methods.formatPrice(payStatusResult.balance) + "元");
		}

		payStatusButton.setVisible(false);
		payStatusButton.setEnabled(false);

		((HomePage) MainPage).needRefreshUserInfo_MyAlvatix = true;
	}
}
