/*
 * A recharge screen that shows the user's current balance, takes an amount and asks the server for
 * a payment link. One page instance is reused on every visit, so Show refreshes the balance and
 * clears old input and any running request before displaying it. Pressing the pay button runs
 * GoRecharge, which checks the input and sends the request through a DataDownload created on first
 * use. Its listener disables the button while the request runs. On success it opens the returned
 * link in the phone browser and moves to RechargeResultPage with the order id and the entered
 * amount.
 */
package com.alvatix.pages;

import com.alvatix.connect.DataDownload;
import com.alvatix.data.RechargeUrl;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.ContentContainer;
import com.alvatix.usercontrol.LabelGroup;
import com.alvatix.usercontrol.TextBox;
import com.alvatix.utils.Methods;
import com.alvatix.utils.PhoneFunction;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;

public class RechargePage extends BasePage {
	/**
	 * Created on the first Show and kept afterwards, so its fields and widgets carry over from the
	 * previous visit.
	 */
	private static RechargePage _RechargePage = null;

	/**
	 * The order matters: initPage rewrites the balance and reset clears the amount and cancels a
	 * pending request before the reused page is shown again.
	 */
	public static void Show(BasePage parentPage) {
		if (_RechargePage == null) {
			_RechargePage = new RechargePage();
		}

		_RechargePage.setParent(parentPage);

		_RechargePage.initPage();

		_RechargePage.reset();

		_RechargePage.show();
	}

	private Label balanceLabel = null;
	private TextBox amountTextBox = null;

	private Button payButton = null;
	/**
	 * Created on the first valid press of the pay button with its listener attached at that
	 * moment, then reused for later presses. reset relies on it to cancel an in-flight request.
	 */
	private DataDownload dataDownload = null;

	private RechargePage() {
		setTitle("充值");
		hideRefreshIcon();

		mainContainer.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		Container balanceContent = new Container(new BoxLayout(
				BoxLayout.Y_AXIS));

		Label balanceTitleLabel = new Label("您目前的账户余额为");
		balanceContent.addComponent(balanceTitleLabel);
		balanceTitleLabel.getStyle().setFont(UserInterface.FONT_FEEDBACK);
		balanceTitleLabel.getStyle().setAlignment(Label.CENTER);
		balanceTitleLabel.setPreferredW(340);
		balanceTitleLabel.setPreferredH(28);
		balanceTitleLabel.getStyle().setMargin(Component.BOTTOM, 5);
		balanceTitleLabel.getStyle().setMargin(Component.LEFT, 5);
		balanceTitleLabel.getStyle().setMargin(Component.RIGHT, 5);
		balanceLabel = new Label(" ");
		balanceContent.addComponent(balanceLabel);
		balanceLabel.getStyle().setFont(UserInterface.FONT_STATIC_WORD);
		balanceLabel.getStyle().setFgColor(0xec6738);
		balanceLabel.getStyle().setAlignment(Label.CENTER);
		balanceLabel.setPreferredW(340);
		balanceLabel.setPreferredH(28);
		balanceLabel.getStyle().setMargin(Component.BOTTOM, 5);
		balanceLabel.getStyle().setMargin(Component.LEFT, 5);
		balanceLabel.getStyle().setMargin(Component.RIGHT, 5);

		Container inputContainer = new Container(new BorderLayout());
		balanceContent.addComponent(inputContainer);
		inputContainer.getStyle().setMargin(Component.LEFT, 5);
		inputContainer.getStyle().setMargin(Component.RIGHT, 5);
		Label inputHintLabel = new Label("请输入充值金额:");
		inputContainer.addComponent(BorderLayout.WEST, inputHintLabel);
		inputHintLabel.getStyle().setFont(UserInterface.FONT_FEEDBACK);
		amountTextBox = new TextBox(5);
		inputContainer.addComponent(BorderLayout.CENTER, amountTextBox);
		inputContainer.setPreferredW(340);
		inputContainer.setPreferredH(amountTextBox.getPreferredH());

		String[] hintStrings = new String[] { "提示：充值金额不可超出银行单",
				"笔支付额度，建议每次充值小于", "499元" };
		LabelGroup hintGroup = new LabelGroup(hintStrings,
				UserInterface.FONT_FEEDBACK, 0x8a9fb6, 28);
		balanceContent.addComponent(hintGroup);
		hintGroup.getStyle().setMargin(Component.TOP, 5);
		hintGroup.getStyle().setMargin(Component.LEFT, 5);
		hintGroup.getStyle().setMargin(Component.RIGHT, 5);

		ContentContainer balanceContentContainer = new ContentContainer(
				balanceContent, 0, 0);
		mainContainer.addComponent(balanceContentContainer);
		balanceContentContainer.getStyle().setMargin(Component.TOP, 5);

		Container payContent = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		Label payTitleLabel = new Label("支付宝手机充值");
		payContent.addComponent(payTitleLabel);
		payTitleLabel.getStyle().setFont(UserInterface.FONT_FEEDBACK);
		payTitleLabel.getStyle().setMargin(Component.LEFT, 5);
		Label paySeparatorLabel = new Label();
		payContent.addComponent(paySeparatorLabel);
		paySeparatorLabel.getStyle().setBgColor(0x919191);
		paySeparatorLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
		paySeparatorLabel.setPreferredW(348);
		paySeparatorLabel.setPreferredH(1);

		String[] payHintStrings = new String[] { "注:目前客户端仅支持支付宝付款" };
		LabelGroup payHintGroup = new LabelGroup(payHintStrings,
				UserInterface.FONT_FEEDBACK, 0x8a9fb6, 28);
		payContent.addComponent(payHintGroup);
		payHintGroup.getStyle().setMargin(Component.TOP, 5);
		payHintGroup.getStyle().setMargin(Component.LEFT, 5);
		payHintGroup.getStyle().setMargin(Component.RIGHT, 5);

		Container buttonContainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		payContent.addComponent(buttonContainer);
		payButton = UserInterface.createButton("去充值");
		buttonContainer.addComponent(payButton);
		payButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				GoRecharge();
			}
		});
		// Centres the button in a row 350 wide: a button with preferred width 120 gets a left
		// padding of (350 - 120) / 2 = 115.
		buttonContainer.getStyle().setPadding(Component.LEFT,
				(350 - payButton.getPreferredW()) / 2);
		buttonContainer.getStyle().setMargin(Component.TOP, 15);

		ContentContainer payContentContainer = new ContentContainer(
				payContent, 0, 15);
		mainContainer.addComponent(payContentContainer);
		payContentContainer.getStyle().setMargin(Component.TOP, 5);
	}

	/**
	 * When there is no user info or no balance, the label keeps whatever text it already had,
	 * which is " " on the first visit.
	 */
	private void initPage() {
		if (clientInfo.getUserInfo() != null
				&& clientInfo.getUserInfo().balance != null) {
			balanceLabel.setText("￥"
					+ Methods.formatPrice(clientInfo.getUserInfo().balance));
		}
	}

	private void reset() {
		amountTextBox.setText(null);

		if (dataDownload != null && dataDownload.isDownloading()) {
			dataDownload.cancel();
		}
	}

	/**
	 * Does nothing without a logged-in user. A blank amount gets a hint and focus and sends no
	 * request.
	 */
	private void GoRecharge() {
		if (clientInfo.getUserInfo() == null) {
			return;
		}

		final String amount = amountTextBox.getText();

		if (Methods.isNullOrWhitespace(amount)) {
			showHint("请输入充值金额");
			amountTextBox.setFocus(true);
			return;
		}

		if (dataDownload == null) {
			dataDownload = new DataDownload();
			// The listener is only registered when the DataDownload is created, so repeated
			// presses share this one listener.
			dataDownload.addDownloadListener(new DataDownloadListener() {
				public void onDownloadStart(Object tag) {
					startRefresh();
					showRefreshIcon();

					// Disabling the button keeps a second request from starting while one is
					// running. onDownloadCompleted turns it back on.
					payButton.setEnabled(false);
				}

				public void onDownloadCompleted(int result, Object data,
						int type, Object tag) {
					// ResultStrings is indexed by the result code and gives the default hint,
					// which later branches may replace.
					String hintString = DataDownload.ResultStrings[result];
					boolean showHint = true;

					// Only Result_Succeed carries a parsed reply; for any other code the generic text
					// from ResultStrings is shown.
					if (result == DataDownload.Result_Succeed) {
						if (data instanceof RechargeUrl) {
							RechargeUrl rechargeUrl = (RechargeUrl) data;

							if (rechargeUrl.resultInfo.isSucceed()) {
								if (Methods.isNullOrWhitespace(rechargeUrl.url)
										|| !rechargeUrl.url
												.startsWith("http://")) {
									hintString = "支付链接生成失败";
								} else {
									if (rechargeUrl.orderId == null) {
										hintString = "订单生成失败";
									} else {
										// Success path with no hint. The browser gets the link,
										// and the result page opens with MainPage as its parent,
										// the order id as a primitive long and the amount re-read
										// from the text box.
										showHint = false;

										PhoneFunction
												.callBrowser(rechargeUrl.url);
										RechargeResultPage
												.Show(MainPage,
														rechargeUrl.orderId
																.longValue(),
														amountTextBox.getText());
									}
								}
							} else {
								if (rechargeUrl.resultInfo.isLogExpired()) {
									// The expiry dialog only appears when this page is on screen
									// and no message box is already open. Otherwise showHint stays
									// true and the default ResultStrings text is shown.
									if (getCurrentForm() == self
											&& !MessageBox.isShow) {
										if (MessageBox.Show(
												"您的登录信息已过期", "重新登录", "取消") == MessageBox.OK) {
											LogPage.Show(self, true);
										}
										// No hint follows the dialog, whichever button the user
										// chose.
										showHint = false;
									}
								} else {
									hintString = rechargeUrl.resultInfo.msg;
								}
							}
						}
					}
					if (showHint) {
						showHint(hintString);
					}

					// The icon and button are restored on every outcome, including failed or
					// rejected requests.
					hideRefreshIcon();
					endRefresh();

					payButton.setEnabled(true);
				}
			});
		}

		// Text that is not a number, such as a lone minus sign, gets the same hint as no amount.
		try {
			// Sends the current user's id and ticket with the parsed amount; the reply arrives
			// later in onDownloadCompleted.
			dataDownload.rechargeUrl(clientInfo.getUserInfo().userId,
					clientInfo.getUserInfo().ticket, Double.parseDouble(amount));
		} catch (NumberFormatException e) {
			showHint("请输入充值金额");
			amountTextBox.setFocus(true);
		}
	}
}
