/*
 * Singleton login form. Show fills in the saved account, resets the form's state and displays it;
 * with showPassw it also fills the password and starts a login straight away. onLog validates the
 * fields, switches the page into its busy state and calls clientInfo.startLogin. The listener
 * registered in the constructor then receives success, failure or cancellation and leaves the busy
 * state. A failure that carries captcha data reveals a code row, whose text is then required and
 * sent with the next attempt.
 */
package com.alvatix.pages;

import com.alvatix.Main;
import com.alvatix.clientinfo.LoginInfo;
import com.alvatix.clientinfo.UserInfo;
import com.alvatix.listener.LogStatusListener;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.CheckButton;
import com.alvatix.usercontrol.ContentContainer;
import com.alvatix.usercontrol.TextBox;
import com.alvatix.utils.Base64;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Image;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;

public class LogPage extends BasePage {

	/**
	 * Created on the first Show and reused afterwards, so the constructor registers its login
	 * listener with clientInfo only once.
	 */
	private static LogPage _LogPage = null;

	public static void Show(BasePage parentPage) {
		Show(parentPage, false);
	}

	/**
	 * setLoging is given the client's real state, so a login still running from an earlier visit
	 * keeps the form locked; the captcha row is hidden each time the form is entered.
	 */
	public static void Show(BasePage parentPage, boolean showPassw) {
		if (_LogPage == null)
			_LogPage = new LogPage();

		_LogPage.setParent(parentPage);

		// 提取账号密码
		LoginInfo loginInfo = Main.clientInfo.getLoginInfo();
		if (loginInfo != null) {
			_LogPage.emailTextBox.setText(loginInfo.userName);
			if (showPassw) {
				_LogPage.passwordTextBox.setText(loginInfo.password);
			} else {
				// anything but loginInfo.password
				_LogPage.passwordTextBox.setText("");
			}
		}

		_LogPage.autoButton.setChecked(true);

		_LogPage.setLoging(clientInfo.isLoging());

		_LogPage.hideCodeInput();

		_LogPage.show();

		// With showPassw the saved credentials are submitted at once; the submission goes through
		// only if both fields are non-empty after the fill above.
		if (showPassw)
			_LogPage.onLog();
	}

	private final int TOP_MARGIN = 20;

	private TextBox emailTextBox = null;
	private TextBox passwordTextBox = null;
	private CheckButton autoButton = null;
	private Button logButton = null;
	private Button registerButton = null;
	private ContentContainer contentContainer = null;
	private Container content = null;

	private Container codeLayoutContainer = null;
	private Container codeContainer = null;
	private TextBox codeTextBox = null;
	private Button codeButton = null;

	/**
	 * Starts true so that the first setLoging(false) from Show counts as a change and actually
	 * enables the inputs.
	 */
	private boolean isLoging = true;

	/**
	 * Holds the credentials of the latest attempt; it is reused rather than recreated and is
	 * handed to clientInfo.setLoginInfo only on success.
	 */
	private LoginInfo loginInfo = null;

	private LogPage() {
		super();

		setTitle("登录");

		hideRefreshIcon();

		mainContainer.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

		content = new Container(new BoxLayout(BoxLayout.Y_AXIS));

		emailTextBox = new TextBox(TextArea.EMAILADDR);
		content.addComponent(emailTextBox);
		emailTextBox.setHint("邮箱/手机号");

		if (clientInfo.getLoginInfo() != null)
			emailTextBox.setText(clientInfo.getLoginInfo().userName);

		passwordTextBox = new TextBox(TextArea.PASSWORD);
		content.addComponent(passwordTextBox);
		passwordTextBox.setHint("请输入密码");
		passwordTextBox.getStyle().setMargin(Component.TOP, TOP_MARGIN);

		codeLayoutContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		content.addComponent(codeLayoutContainer);
		codeContainer = new Container(new BorderLayout());
		codeContainer.getStyle().setMargin(Component.TOP, TOP_MARGIN);
		codeTextBox = new TextBox(TextArea.ANY);
		codeContainer.addComponent(BorderLayout.CENTER, codeTextBox);
		codeTextBox.setHint("请输入验证码");

		codeButton = UserInterface.createEmptyButton();
		codeButton.setPreferredW(105);
		codeButton.setPreferredH(40);
		codeContainer.addComponent(BorderLayout.EAST, codeButton);

		codeContainer.setPreferredW(340);
		codeContainer.setPreferredH(codeTextBox.getPreferredH());

		Container autoContainer = new Container(new BorderLayout());
		content.addComponent(autoContainer);
		autoContainer.getStyle().setMargin(Component.TOP, 10);

		autoButton = new CheckButton(true, "记住登录状态");
		autoContainer.addComponent(BorderLayout.WEST, autoButton);

		logButton = UserInterface.createButton("登录");
		logButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				onLog();
			}

		});

		registerButton = UserInterface.createButton("注册");
		registerButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				onRegister();
			}

		});

		// The free width is split into thirds and one third becomes the gap between the buttons;
		// e.g. content 300 with buttons of 100 and 80 gives a margin of 40, a container width of
		// 220 and the register button at x = 140. Math.max keeps the gap at 0 when the buttons are
		// wider than the content.
		int margin = Math.max(0, (content.getPreferredW() - logButton.getPreferredW() - registerButton.getPreferredW()) / 3);

		int buttonContainerWidth = margin + logButton.getPreferredW() + registerButton.getPreferredW();
		int buttonContainerHeight = logButton.getPreferredH();

		Container buttonContainer = new Container(new CoordinateLayout(buttonContainerWidth, buttonContainerHeight));
		buttonContainer.setPreferredW(buttonContainerWidth);
		buttonContainer.setPreferredH(buttonContainerHeight);

		content.addComponent(buttonContainer);
		buttonContainer.addComponent(logButton);
		buttonContainer.addComponent(registerButton);

		logButton.setX(0);
		logButton.setY(0);

		registerButton.setX(logButton.getPreferredW() + margin);
		registerButton.setY(0);

		contentContainer = new ContentContainer(content, TOP_MARGIN, TOP_MARGIN);

		mainContainer.addComponent(contentContainer);
		contentContainer.getStyle().setMargin(Component.TOP, 5);

		clientInfo.addLogStatusListener(logStatusListener);
	}

	/**
	 * While busy, the inputs and the register button are disabled and the login button reads
	 * cancel; widgets change only when the state actually changes, but repaint runs on every call.
	 */
	public void setLoging(boolean isLoging) {
		if (this.isLoging != isLoging) {
			this.isLoging = isLoging;

			emailTextBox.setEnabled(!isLoging);
			passwordTextBox.setEnabled(!isLoging);

			autoButton.setEnabled(!isLoging);

			logButton.setText(isLoging ? "取消" : "登录");
			registerButton.setEnabled(!isLoging);

			if (isLoging)
				showRefreshIcon();
			else
				hideRefreshIcon();

			setRefresh(isLoging);
		}

		repaint();
	}

	public boolean isLoging() {
		return isLoging;
	}

	protected void onBack() {

		if (clientInfo.isLoging()) {
			clientInfo.cancelLogin();
		}

		super.onBack();
	}

	/**
	 * codeData is Base64 image bytes that become the button's icon; the row is added and the card
	 * resized only the first time, so repeated failures just swap the image.
	 */
	private void showCodeInput(String codeData) {

		byte[] code = Base64.decode(codeData);

		codeButton.setIcon(Image.createImage(code, 0, code.length));

		if (!codeLayoutContainer.contains(codeContainer)) {
			codeLayoutContainer.addComponent(codeContainer);

			contentContainer.setCenterHeight(content.getPreferredH());
		}

		repaint();
	}

	/**
	 * Does nothing if the row is absent; otherwise it drops the image and the row, then shrinks
	 * the card to the content's new preferred height.
	 */
	private void hideCodeInput() {
		if (codeLayoutContainer.contains(codeContainer)) {
			codeButton.setIcon(null);

			codeLayoutContainer.removeComponent(codeContainer);

			contentContainer.setCenterHeight(content.getPreferredH());
		}
	}

	private void onLog() {
		if (isLoging) {
			clientInfo.cancelLogin();
		} else {
			String email = emailTextBox.getText();

			if (Methods.isNullOrWhitespace(email)) {
				showHint("邮箱/手机号不能为空");
				emailTextBox.setFocus(true);
				return;
			}

			String password = passwordTextBox.getText();

			if (Methods.isNullOrEmpty(password)) {
				showHint("密码不能为空");
				passwordTextBox.setFocus(true);
				return;
			}

			String code = null;

			// A code is required only while the captcha row is visible; otherwise null is passed
			// to startLogin.
			if (codeLayoutContainer.contains(codeContainer)) {
				code = codeTextBox.getText();
				code = code.trim();

				if (Methods.isNullOrEmpty(code)) {
					showHint("验证码不能为空");
					codeTextBox.setFocus(true);
					return;
				}
			}

			((LogPage)self).setLoging(true);

			if (loginInfo == null) {
				loginInfo = new LoginInfo(emailTextBox.getText(), passwordTextBox.getText(), autoButton.isChecked());
			} else {
				loginInfo.userName = emailTextBox.getText();
				loginInfo.password = passwordTextBox.getText();
				loginInfo.autoLogin = new Boolean(autoButton.isChecked());
			}

			clientInfo.startLogin(email, password, code);

		}
	}

	private void onRegister() {
		// Passes this page's parentPage, not this page, to RegisterPage.Show.
		RegisterPage.Show(parentPage);
	}

	/**
	 * Each callback leaves the busy state; onSucceed does so only for a login started from this
	 * page.
	 */
	private LogStatusListener logStatusListener = new LogStatusListener() {

		@Override
		public void onSucceed(UserInfo userInfo) {
			// Only a login started from this page is handled here.
			if (!isLoging) return;
			clientInfo.setLoginInfo(loginInfo);

			if (userInfo != null) {
				// When actived is true the page goes back; when it is missing or false, ActivePage
				// opens with this page as its parent. A null userInfo triggers neither.
				if (userInfo.actived != null && userInfo.actived) {
					self.onBack();
				} else {
					ActivePage.Show(self);
				}
			}

			((LogPage)self).setLoging(false);
		}

		@Override
		public void onFailed(String reason, String codeData) {
			self.showHint(reason);
			((LogPage)self).setLoging(false);

			// The failure hint is shown first; a non-blank codeData then reveals the code row with
			// its image.
			if (!Methods.isNullOrWhitespace(codeData)) {
				showCodeInput(codeData);
			}
		}

		@Override
		public void onCancelled() {
			((LogPage)self).setLoging(false);
		}

	};

}
