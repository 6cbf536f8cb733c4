/*
 * Runs a registration form that validates phone, nickname and password, then sends them to the
 * server through DataDownload. One page instance is created lazily and reused: Show clears the
 * four fields, sets the parent page and displays it. Pressing the register button runs onRegister,
 * which checks each field in order and stops at the first failure. Once every check passes, it
 * starts the request. The anonymous DataDownloadListener then locks or unlocks the form through
 * setRegistering. On success it stores the login and user info in clientInfo and opens ActivePage.
 * The hint shown to the user comes either from the server's message or from the generic text for
 * the result code.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.LoginInfo;
import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.Login;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.ContentContainer;
import com.alvatix.usercontrol.TextBox;
import com.alvatix.utils.Methods;
import com.alvatix.utils.PhoneFunction;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;

public class RegisterPage extends BasePage {

    /**
     * Singleton holder, so the fields and listeners are built only once per run.
     */
    private static RegisterPage _RegisterPage = null;

    private final int TOP_MARGIN = 10;
    private TextBox phoneTextBox = null;
    private TextBox nicknameTextBox = null;
    private TextBox passwordTextBox = null;
    private TextBox passwordCheckTextBox = null;

    private Button registerButton = null;
    private Button cancelButton = null;

    public static void Show(BasePage parentPage) {
        if (_RegisterPage == null) {
            _RegisterPage = new RegisterPage();
        }
        _RegisterPage.setParent(parentPage);
        // The instance is reused, so the fields are cleared here to keep earlier entries from
        // appearing on the next visit.
        _RegisterPage.phoneTextBox.setText(null);
        _RegisterPage.nicknameTextBox.setText(null);
        _RegisterPage.passwordTextBox.setText(null);
        _RegisterPage.passwordCheckTextBox.setText(null);
        _RegisterPage.show();
    }

    /**
     * Tracks whether a register request is in flight; setRegistering only reacts to changes of
     * this flag.
     */
    private boolean isRegistering = false;

    private RegisterPage() {
        self.setTitle("注册");
        hideRefreshIcon();

        // 内容
        mainContainer.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

        Container content = new Container(new BoxLayout(BoxLayout.Y_AXIS));

        // 输入框
        phoneTextBox = new TextBox(TextArea.PHONENUMBER);
        content.addComponent(phoneTextBox);
        phoneTextBox.setHint("手机号");

        nicknameTextBox = new TextBox();
        content.addComponent(nicknameTextBox);
        nicknameTextBox.setHint("昵称");
        nicknameTextBox.getStyle().setMargin(Component.TOP, TOP_MARGIN);

        passwordTextBox = new TextBox(TextArea.PASSWORD);
        content.addComponent(passwordTextBox);
        passwordTextBox.setHint("请输入密码");
        passwordTextBox.getStyle().setMargin(Component.TOP, TOP_MARGIN);

        passwordCheckTextBox = new TextBox(TextArea.PASSWORD);
        content.addComponent(passwordCheckTextBox);
        passwordCheckTextBox.setHint("请再次输入密码");
        passwordCheckTextBox.getStyle().setMargin(Component.TOP, TOP_MARGIN);

        // 按钮
        registerButton = UserInterface.createButton("注册");

        registerButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onRegister();
            }
        });
        
        cancelButton = UserInterface.createButton("取消");

        cancelButton.addActionListener(new ActionListener() {

            public void actionPerformed(ActionEvent evt) {
                onCancel();
            }
        });

        // Splits the width left over after both buttons into thirds and uses one third as the gap.
        // For example, content 300 wide with two buttons 100 wide gives (300-100-100)/3 = 33. If
        // the buttons are wider than the content, the value is clamped to 0.
        int margin = Math.max(0, (content.getPreferredW() - cancelButton.getPreferredW() - registerButton.getPreferredW()) / 3);

        // The container is exactly as wide as both buttons plus one gap (33+100+100 = 233 in the
        // example), so the CoordinateLayout positions below fit inside it.
        int buttonContainerWidth = margin + cancelButton.getPreferredW() + registerButton.getPreferredW();
        int buttonContainerHeight = cancelButton.getPreferredH();
        Container buttonContainer = new Container(new CoordinateLayout(buttonContainerWidth, buttonContainerHeight));

        buttonContainer.setPreferredW(buttonContainerWidth);
        buttonContainer.setPreferredH(buttonContainerHeight);
        content.addComponent(buttonContainer);
        buttonContainer.addComponent(cancelButton);
        buttonContainer.addComponent(registerButton);
        buttonContainer.getStyle().setMargin(Component.TOP, 20);

        // Register sits at the left edge and cancel after it, even though cancel was added to the
        // container first; on-screen order comes from these coordinates, not from insertion order.
        registerButton.setX(0);
        registerButton.setY(0);

        // Placing cancel one register-width plus the gap from the left leaves exactly `margin`
        // pixels between the buttons (100+33 = 133 in the example).
        cancelButton.setX(registerButton.getPreferredW() + margin);
        cancelButton.setY(0);

        ContentContainer contentContainer = new ContentContainer(content, 15, 15);
        mainContainer.addComponent(contentContainer);
        contentContainer.getStyle().setMargin(Component.TOP, 5);
    }

    /**
     * Receives the register request's progress. The start callback locks the form, and the
     * completion callback interprets the response before unlocking it.
     */
    private DataDownloadListener listener = new DataDownloadListener() {

        public void onDownloadStart(Object tag) {
            setRegistering(true);
        }
        
        public void onDownloadCompleted(int result, Object data, int type, Object tag) {
            // The default hint is the generic text for the result code. It is used whenever the
            // response is not a Login with Result_Succeed.
            String hintString = DataDownload.ResultStrings[result];
            
            // Only a successful transport result carrying a Login is inspected further; any other
            // case keeps the generic hint.
            if (result == DataDownload.Result_Succeed && data instanceof Login) {
                Login login = (Login)data;
                
                // A present succ flag that reports failure means the server rejected the
                // registration, so its own message replaces the hint. A missing succ flag is
                // treated as success.
                if ((login.result.succ != null) && (!login.result.isSucceed())) {
                    hintString = login.result.msg;
                } else {
                    // Saves the phone (trimmed, as validated) and the untrimmed password as login
                    // info, passing true as the third argument.
                    clientInfo.setLoginInfo(new LoginInfo(phoneTextBox.getText().trim(), passwordTextBox.getText(), true));
                    
                    UserInfo userInfo = login.userInfo;
                    
                    // Fills the returned user record from the form's inputs and sets every counter
                    // and balance to zero, since a new account has no history yet.
                    userInfo.actived = new Boolean(false);
                    userInfo.name = nicknameTextBox.getText().trim();
                    userInfo.avatar = "";
                    userInfo.phone = phoneTextBox.getText().trim();
                    userInfo.balance = new Double(0);
                    userInfo.moneySaved = new Double(0);
                    userInfo.couponCount = new Integer(0);
                    userInfo.postOrderCount = new Integer(0);
                    userInfo.lotteryCount = new Integer(0);

                    clientInfo.setUserInfo(userInfo);

                    ActivePage.Show(parentPage, true);
                }
            }

            // Runs on every outcome, so the form is always unlocked and a hint is always shown,
            // including after a successful registration.
            setRegistering(false);
            showHint(hintString);
        }
    };

    /**
     * Disables every input and the register button while a request runs. The cancel button stays
     * enabled so onCancel can still unlock the form. The refresh icon and refresh state follow the
     * flag.
     */
    private void setRegistering(boolean isRegistering) {
        if (this.isRegistering != isRegistering) {
            this.isRegistering = isRegistering;

            phoneTextBox.setEnabled(!isRegistering);
            nicknameTextBox.setEnabled(!isRegistering);
            passwordTextBox.setEnabled(!isRegistering);
            passwordCheckTextBox.setEnabled(!isRegistering);
            registerButton.setEnabled(!isRegistering);

            if (isRegistering) {
                showRefreshIcon();
            } else {
                hideRefreshIcon();
            }
            setRefresh(isRegistering);
        }
    }

    /**
     * Validates in a fixed order and returns at the first failure, showing a hint and focusing the
     * offending field. The checks are: phone empty, phone format, nickname empty, nickname over 16
     * characters, nickname characters, password empty, password under 8 characters, and
     * confirmation mismatch.
     */
    private void onRegister() {
        String phone = phoneTextBox.getText().trim();

        if (Methods.isNullOrEmpty(phone)) {
            showHint("手机号不能为空");
            phoneTextBox.setFocus(true);
            return;
        }

        if (!PhoneFunction.isPhoneNumber(phone)) {
            showHint("请输入正确的手机号");
            phoneTextBox.setFocus(true);
            return;
        }

        //  检查昵称格式
        String nickname = nicknameTextBox.getText().trim();
        
        if (Methods.isNullOrEmpty(nickname)) {
            showHint("昵称不能为空");
            nicknameTextBox.setFocus(true);
            return;
        }

        // The length is checked after trimming, so "  abc  " counts as 3 characters.
        if (nickname.length() > 16) {
            showHint("昵称不能超过16个字符");
            nicknameTextBox.setFocus(true);
            return;
        }

        if (!Methods.checkNickNameValid(nickname)) {
            showHint("昵称由中文/英文/数字组成");
            nicknameTextBox.setFocus(true);
            return;
        }
        
        // 检查密码
        String password = passwordTextBox.getText();

        if (Methods.isNullOrEmpty(password)) {
            showHint("密码不能为空");
            passwordTextBox.setFocus(true);
            return;
        }

        if (password.length() < 8) {
            showHint("密码最少8位");
            passwordTextBox.setFocus(true);
            return;
        }

        String passwordCheck = passwordCheckTextBox.getText();

        if (!Methods.equals(password, passwordCheck)) {
            showHint("两次密码输入不一致");
            passwordCheckTextBox.setFocus(true);
            return;
        }

        // 注册
        DataDownload dataDownload = new DataDownload();

        dataDownload.addDownloadListener(listener);
        dataDownload.register(phone, password, nickname, clientInfo.getCity().cityId);
    }

    /**
     * While a request is running, cancel only unlocks the form; otherwise it leaves the page
     * through onBack.
     */
    private void onCancel() {
        if (isRegistering) {
            setRegistering(false);
        } else {
            onBack();
        }
    }
}
