/*
 * Lets a logged-in user bind a phone number in two requests: one asks the server to send a
 * verification code, the other submits the number with that code. One page instance is created on
 * first use and reused; Show resets its inputs and decides whether the number may be edited. Both
 * requests drive the shared title-bar loading icon and disable the form while running, and a
 * successful code request starts a 20-second cooldown during which the resend button stays
 * disabled. A successful binding stores the new phone in the client's user info and returns to the
 * parent page.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.ResultInfo;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.ContentContainer;
import com.alvatix.usercontrol.TextBox;
import com.alvatix.utils.Methods;
import com.alvatix.utils.PhoneFunction;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;

import java.util.Timer;
import java.util.TimerTask;

public class BindingPhonePage extends BasePage {
	private static BindingPhonePage _BindingPhonePage = null;
	private final int TOP_MARGIN = 20;
	
	public static void Show(BasePage parentPage, String phone) {
		if (_BindingPhonePage == null) {
			_BindingPhonePage = new BindingPhonePage();
		}
		_BindingPhonePage.setParent(parentPage);
		
		// 显示手机号码，并设为“可以编辑”（null）或“不可以编辑”（not-null）
		_BindingPhonePage.phoneTextBox.setText(phone);
		// A null or blank phone makes the number editable; any non-blank number is shown locked.
		_BindingPhonePage.canEditPhone = Methods.isNullOrWhitespace(phone);
		_BindingPhonePage.phoneTextBox.setEnabled(_BindingPhonePage.canEditPhone);
		
		// The code box is cleared on every Show, while other state such as a running cooldown
		// carries over between showings.
		_BindingPhonePage.codeTextBox.setText(null);
		_BindingPhonePage.show();
	}
	
	public static void Show(BasePage parentPage) {
		Show(parentPage, null);
	}
	
	private boolean canEditPhone = true;
	private TextBox phoneTextBox = null;
	Button resendCodeButton = null;
	/**
	 * Countdown label beside the resend button, separate from the base page's hint overlay; its
	 * visibility doubles as the cooldown flag read by setConnecting.
	 */
	Label hintLabel = null;
	private TextBox codeTextBox = null;
	private Button bindingButton = null;
	
	/**
	 * Cooldown length in seconds; it is multiplied by 1000 for the timer delay and shown in the
	 * countdown text.
	 */
	private final int MAX_REMAIN_TIME = 20;
	
	/**
	 * Each download object is created once with its listener attached, so repeated taps reuse it
	 * without adding the listener again.
	 */
	private DataDownload resendDownload = null;
	DataDownload bindingDownload = null;
	private Timer timer = null;

	
	private BindingPhonePage() {
		this.setTitle("绑定手机号");
		hideRefreshIcon();

		mainContainer.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

		Container content = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		Label label = new Label("我们需要验证您的手机信息");
		content.addComponent(label);
		label.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
		label.getStyle().setFgColor(0x8A9FB6);
		
		phoneTextBox = new TextBox(TextArea.PHONENUMBER);
		content.addComponent(phoneTextBox);
		phoneTextBox.getStyle().setMargin(Component.TOP, TOP_MARGIN);
		phoneTextBox.setHint("输入手机号码");
		
		Container resendContainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		content.addComponent(resendContainer);
		resendContainer.getStyle().setMargin(Component.TOP, TOP_MARGIN);
		
		resendCodeButton = UserInterface.createButton("获取验证码");
		resendContainer.addComponent(resendCodeButton);
		resendCodeButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onResendCode();
			}
		});
		
		hintLabel = new Label("20秒后可重新获取");
		resendContainer.addComponent(hintLabel);
		hintLabel.getStyle().setFont(UserInterface.FONT_SMALL);
		hintLabel.setVisible(false);
		
		codeTextBox = new TextBox(TextArea.NUMERIC);
		content.addComponent(codeTextBox);
		codeTextBox.setHint("输入验证码");
		codeTextBox.getStyle().setMargin(Component.TOP, TOP_MARGIN);
		
		Container bindingContainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		content.addComponent(bindingContainer);
		bindingContainer.getStyle().setMargin(Component.TOP, TOP_MARGIN);

		bindingButton = UserInterface.createButton("绑定");
		bindingContainer.addComponent(bindingButton);
		bindingButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onBinding();
			}
		});
		
		ContentContainer contentContainer = new ContentContainer(content, 0, TOP_MARGIN);
		mainContainer.addComponent(contentContainer);
		contentContainer.getStyle().setMargin(Component.TOP, 5);
	}
	
	/**
	 * Validates the number before requesting a code; with no user info available, nothing is sent
	 * and no message appears.
	 */
	private void onResendCode() {
		String phone = phoneTextBox.getText();
		if (Methods.isNullOrWhitespace(phone)) {
			showHint("请输入电话号码");
			phoneTextBox.setFocus(true);
			return;
		}
		if (!PhoneFunction.isPhoneNumber(phone)) {
			showHint("电话号码格式错误");
			phoneTextBox.setFocus(true);
			return;
		}

		UserInfo userInfo = clientInfo.getUserInfo();
		if (userInfo != null) {
			if (resendDownload == null) {
				resendDownload = new DataDownload();
				resendDownload.addDownloadListener(resendCodeListener);
			}
			resendDownload.bindPhoneCode(userInfo.userId, userInfo.ticket, phone);
		}
	}
	
	private void onBinding() {
		String phone = phoneTextBox.getText();
		if (Methods.isNullOrWhitespace(phone)) {
			showHint("请输入电话号码");
			phoneTextBox.setFocus(true);
			return;
		}
		if (!PhoneFunction.isPhoneNumber(phone)) {
			showHint("电话号码格式错误");
			phoneTextBox.setFocus(true);
			return;
		}
		// The code is trimmed before the empty check, so a code of only spaces is rejected.
		String code = codeTextBox.getText().trim();
		if (Methods.isNullOrEmpty(code)) {
			showHint("请输入验证码");
			codeTextBox.setFocus(true);
			return;
		}

		UserInfo userInfo = clientInfo.getUserInfo();
		if (userInfo != null) {
			if (bindingDownload == null) {
				bindingDownload = new DataDownload();
				bindingDownload.addDownloadListener(bindingListener);
			}
			bindingDownload.bindPhone(userInfo.userId, userInfo.ticket, phone, code);
		}
	}

	private DataDownloadListener resendCodeListener = new DataDownloadListener() {
		public void onDownloadStart(Object tag) {
			setConnecting(true);
			startRefresh();
			showRefreshIcon();
		}
		public void onDownloadCompleted(int result, Object data, int type, Object tag) {
			// Starts as the generic text for the result code and is replaced below for specific
			// server answers.
			String hintString = DataDownload.ResultStrings[result];
			boolean showHint = true;
			
			// Only Result_Succeed with a ResultInfo payload is inspected; every other result shows the
			// generic text for its code.
			if ((result == DataDownload.Result_Succeed) && (data instanceof ResultInfo)) {
				ResultInfo resultInfo = (ResultInfo)data;
				if (resultInfo.isSucceed()) {
					// Making the label visible is what holds the cooldown: setConnecting(false) at
					// the end skips the resend button while the label shows, so it stays disabled
					// until the timer hides the label 20000 ms later.
					hintLabel.setText(MAX_REMAIN_TIME + "秒后可重新获取");
					hintLabel.setVisible(true);
					BindingPhonePage.this.repaint();
					// A new timer per successful send; it cancels the one it replaces, and changes
					// the components on the UI thread.
					if (timer != null) timer.cancel();
					timer = new Timer();
					timer.schedule(new TimerTask() {
						public void run() {
							Display.getInstance().callSerially(new Runnable() {
								public void run() {
									hintLabel.setVisible(false);
									// If a request is still running the button stays disabled
									// here; setConnecting re-enables it when that request
									// completes, since the label is hidden by then.
									if (!isRefreshing) {
										resendCodeButton.setEnabled(true);
									}
									BindingPhonePage.this.repaint();
								}
							});
						}
					}, MAX_REMAIN_TIME * 1000);
					hintString = "验证码获取成功，请注意查收";
				} else if (resultInfo.isLogExpired()) {
					// The expiry dialog appears only when this page is in front and no other
					// dialog is open; otherwise the generic result text is shown as a hint.
					if (getCurrentForm() == self && !MessageBox.isShow) {
						if (MessageBox.Show("您的登录信息已过期", "重新登录", "取消") == MessageBox.OK) {
							LogPage.Show(self, true);
						}
						showHint = false;
					}
				} else {
					hintString = resultInfo.msg;
				}
			}

			// The loading icon is shared with the binding request, so it is hidden only when that
			// request is not still running.
			if ((bindingDownload == null) || (!bindingDownload.isDownloading())) {
				hideRefreshIcon();
				endRefresh();
			}
			
			if (showHint) {
				showHint(hintString);
			}

			setConnecting(false);
			repaint();
		}
	};

	private DataDownloadListener bindingListener = new DataDownloadListener() {
		public void onDownloadStart(Object tag) {
			setConnecting(true);
			startRefresh();
			showRefreshIcon();
		}
		public void onDownloadCompleted(int result, Object data, int type, Object tag) {
			String hintString = DataDownload.ResultStrings[result];
			boolean showHint = true;
			
			if ((result == DataDownload.Result_Succeed) && (data instanceof ResultInfo)) {
				ResultInfo resultInfo = (ResultInfo)data;
				if (resultInfo.isSucceed()) {
					// The phone is written only when the copied info is non-null; the result is
					// passed to setUserInfo either way, and the page then returns via onBack.
					UserInfo userInfo = UserInfo.copy(clientInfo.getUserInfo());
					if (userInfo != null) {
						userInfo.phone = phoneTextBox.getText();
					}
					clientInfo.setUserInfo(userInfo);
					onBack();
				} else if (resultInfo.isLogExpired()) {
					if (getCurrentForm() == self && !MessageBox.isShow) {
						if (MessageBox.Show("您的登录信息已过期", "重新登录", "取消") == MessageBox.OK) {
							LogPage.Show(self, true);
						}
					}
					// Unlike the resend handler, the hint is suppressed here whether or not the
					// expiry dialog was shown.
					showHint = false;
				} else {
					hintString = resultInfo.msg;
				}
			}

			if ((resendDownload == null) || (!resendDownload.isDownloading())) {
				hideRefreshIcon();
				endRefresh();
			}
			
			if (showHint) {
				showHint(hintString);
			}

			setConnecting(false);
			repaint();
		}
	};

	/**
	 * Used by both listeners: the phone box is enabled only when idle and editable, and the resend
	 * button is left untouched while the countdown label shows, so the cooldown outlasts the
	 * request.
	 */
	final void setConnecting(boolean isConnecting) {
		phoneTextBox.setEnabled(!isConnecting && canEditPhone);
		if (!hintLabel.isVisible()) {
			resendCodeButton.setEnabled(!isConnecting);
		}
		codeTextBox.setEnabled(!isConnecting);
		bindingButton.setEnabled(!isConnecting);
	}
}
