/*
 * Drives account activation by SMS code for phone-number accounts: one page lets the user request
 * a code and submit it. Show reuses one shared instance and, for other accounts, shows a message
 * instead of the page. Each button starts its own lazily created DataDownload, and its listener
 * updates the page when the result arrives. While either request runs, setConnecting disables the
 * inputs, and the refresh icon stays visible until neither download is busy. A successful code
 * request starts a 20-second cooldown; ResendCountdownTask hides the countdown hint and re-enables
 * the resend button when it ends.
 */
package com.alvatix.pages;

import com.alvatix.Main;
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
import com.sun.lwuit.TextField;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;

import java.util.Timer;

public class ActivePage extends BasePage
{
    private static ActivePage _ActivePage = null;

    /**
     * Only a username that passes isPhoneNumber opens the page. autoStartTimer disables resending
     * and starts the cooldown at once. For other accounts a message box is shown unless one is
     * already open, and a LogPage parent is sent back.
     */
    public static void Show(BasePage parentPage, boolean autoStartTimer)
    {
        String username = Main.clientInfo.getLoginInfo().userName;
        if (PhoneFunction.isPhoneNumber(username))
        {
            if (_ActivePage == null)
            {
                _ActivePage = new ActivePage();
            }
            else
            {
                // The constructor fills the phone box from the login info, so only a reused
                // instance needs the phone refreshed and the old code cleared.
                _ActivePage.phoneTextBox.setText(username);
                _ActivePage.codeTextBox.setText(null);
            }

            if (autoStartTimer)
            {
                _ActivePage.resendCodeButton.setEnabled(false);
                _ActivePage.startTimer();
            }

            _ActivePage.setParent(parentPage);
            _ActivePage.show();
        }
        else
        {
            if (!MessageBox.isShow)
            {
                MessageBox.Show("非手机账号请到网站激活", "确定", null);
            }
            if (parentPage instanceof LogPage)
            {
                // The activation page is never shown here, so a login page that opened it runs its
                // own back step instead.
                parentPage.onBack();
            }
        }
    }

    public static void Show(BasePage parentPage)
    {
        ActivePage.Show(parentPage, false);
    }

    private final int TOP_MARGIN = 20;
    private TextBox phoneTextBox = null;
    /**
     * Package-visible because ResendCountdownTask reads the hint label and enables this button
     * from outside the class.
     */
    Button resendCodeButton = null;
    Label hintLabel = null;
    private TextBox codeTextBox = null;
    private Button activeButton = null;
    /**
     * Cooldown length in seconds; it is used both in the hint text and, times 1000, as the timer
     * delay in milliseconds.
     */
    private final int MAX_REMAIN_TIME = 20;

    private DataDownload resendDownload = null;
    private DataDownload activeDownload = null;
    private Timer timer = null;

    /**
     * Handles the code request. The page is locked when the request starts and unlocked when it
     * completes, whatever the result.
     */
    private DataDownloadListener resendCodeListener = new DataDownloadListener()
    {
        public void onDownloadStart(Object tag)
        {
            ActivePage.this.startRefresh();
            ActivePage.this.showRefreshIcon();
            ActivePage.this.setConnecting(true);
        }

        public void onDownloadCompleted(int result, Object returnObject, int returnType, Object tag)
        {
            // result indexes ResultStrings; Result_Succeed is the only value for which the returned object is
            // inspected.
            String hintString = DataDownload.ResultStrings[result];
            boolean showHint = true;
            if (result == DataDownload.Result_Succeed)
            {
                if (returnObject instanceof ResultInfo)
                {
                    ResultInfo resultInfo = (ResultInfo)returnObject;
                    if (resultInfo.isSucceed())
                    {
                        // Once the hint is visible, the setConnecting(false) call below skips the
                        // resend button, so it stays disabled until the cooldown task runs.
                        startTimer();
                        hintString = "验证码获取成功，请注意查收";
                    }
                    else if (resultInfo.isLogExpired())
                    {
                        // The expired-login prompt only appears while this page is on screen, and
                        // the plain hint is then suppressed even if another message box blocked
                        // the prompt.
                        if (Display.getInstance().getCurrent() == ActivePage.this.self)
                        {
                            if (getCurrentForm() == ActivePage.this.self && !MessageBox.isShow)
                            {
                                if (MessageBox.Show("您的登录信息已过期", "重新登录", "取消") == MessageBox.OK)
                                {
                                    LogPage.Show(ActivePage.this.self, true);
                                }
                            }
                        	showHint = false;
                        }
                    }
                    else
                    {
                        hintString = resultInfo.msg;
                    }
                }
            }

            // Each listener checks the other download, so two overlapping requests leave the
            // refresh icon running until the later one finishes.
            if (activeDownload == null || !activeDownload.isDownloading())
            {
            	hideRefreshIcon();
            	endRefresh();
            }
            if (showHint)
            {
                showHint(hintString);
            }
            setConnecting(false);
            repaint();
        }
    };

    /**
     * Handles the activation request the same way as the code request, but on success it marks the
     * stored user as activated and leaves the page.
     */
    private DataDownloadListener activeListener = new DataDownloadListener()
    {
        public void onDownloadStart(Object tag)
        {
            ActivePage.this.setConnecting(true);
            ActivePage.this.startRefresh();
            ActivePage.this.showRefreshIcon();
        }

        public void onDownloadCompleted(int result, Object returnObject, int returnType, Object tag)
        {
            String hintString = DataDownload.ResultStrings[result];
            boolean showHint = true;
            if (result == DataDownload.Result_Succeed)
            {
                if (returnObject instanceof ResultInfo)
                {
                    ResultInfo resultInfo = (ResultInfo)returnObject;
                    if (resultInfo.isSucceed())
                    {
                        // A copy is edited and then stored back through setUserInfo. If the
                        // username is a phone number, it also becomes the phone field.
                        UserInfo userInfo = UserInfo.copy(BasePage.clientInfo.getUserInfo());
                        if (userInfo != null)
                        {
                            userInfo.actived = new Boolean(true);
                            if (PhoneFunction.isPhoneNumber(userInfo.userName))
                            {
                                userInfo.phone = userInfo.userName;
                            }
                        }
                        BasePage.clientInfo.setUserInfo(userInfo);
                        // When this page was opened from LogPage, onBack lets the login page
                        // handle the exit as well.
                        ActivePage.this.onBack();
                    }
                    else if (resultInfo.isLogExpired())
                    {
                        if (Display.getInstance().getCurrent() == ActivePage.this.self)
                        {
                            if (getCurrentForm() == ActivePage.this.self && !MessageBox.isShow)
                            {
                                if (MessageBox.Show("您的登录信息已过期", "重新登录", "取消") == MessageBox.OK)
                                {
                                    LogPage.Show(ActivePage.this.self, true);
                                }
                            }
                        	showHint = false;
                        }
                    }
                    else
                    {
                        hintString = resultInfo.msg;
                    }
                }
            }

            if (resendDownload == null || !resendDownload.isDownloading())
            {
                hideRefreshIcon();
                endRefresh();
            }
            if (showHint)
            {
                showHint(hintString);
            }
            setConnecting(false);
            repaint();
        }
    };

    private ActivePage()
    {
        this.self.setTitle("激活");
        this.hideRefreshIcon();

        mainContainer.setLayout(new BoxLayout(BoxLayout.Y_AXIS));

        Container content = new Container(new BoxLayout(BoxLayout.Y_AXIS));

        phoneTextBox = new TextBox();
        content.addComponent(phoneTextBox);
        phoneTextBox.setText(BasePage.clientInfo.getLoginInfo().userName);
        phoneTextBox.setEnabled(false);

        Container resendContainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
        content.addComponent(resendContainer);
        resendContainer.getStyle().setMargin(Component.TOP, TOP_MARGIN);
        resendCodeButton = UserInterface.createButton("获取验证码");
        resendContainer.addComponent(resendCodeButton);
        resendCodeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                ActivePage.this.onResendCode();
            }
        });
        // Hidden until startTimer shows it; its visibility is also the flag that setConnecting and
        // the countdown task use to tell whether a cooldown is running.
        hintLabel = new Label("20秒后可重新获取");
        resendContainer.addComponent(hintLabel);
        hintLabel.getStyle().setFont(UserInterface.FONT_SMALL);
        hintLabel.setVisible(false);
        
        codeTextBox = new TextBox(TextField.NUMERIC);
        content.addComponent(codeTextBox);
        codeTextBox.setHint("输入验证码");
        codeTextBox.getStyle().setMargin(Component.TOP, TOP_MARGIN);

        Container activeContainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
        content.addComponent(activeContainer);
        activeContainer.getStyle().setMargin(Component.TOP, TOP_MARGIN);
        activeButton = UserInterface.createButton("激活");
        activeContainer.addComponent(activeButton);
        activeButton.addActionListener(new ActionListener()
        {
            public void actionPerformed(ActionEvent evt)
            {
                ActivePage.this.onActive();
            }
        });

        ContentContainer contentContainer = new ContentContainer(content, TOP_MARGIN, TOP_MARGIN);
        mainContainer.addComponent(contentContainer);
        contentContainer.getStyle().setMargin(Component.TOP, 5);
    }

    /**
     * If the page was opened from LogPage, the back action goes to LogPage's own onBack rather
     * than the default back step.
     */
    protected void onBack()
    {
        if (parentPage instanceof LogPage)
        {
            parentPage.onBack();
        }
        else
        {
            super.onBack();
        }
    }

    /**
     * Does nothing without stored user info. The DataDownload is created once and reused, so its
     * listener is attached only once however often the button is pressed.
     */
    private void onResendCode()
    {
        UserInfo userInfo = BasePage.clientInfo.getUserInfo();
        if (userInfo != null)
        {
            if (resendDownload == null)
            {
                resendDownload = new DataDownload();
                resendDownload.addDownloadListener(resendCodeListener);
            }
            resendDownload.resendCode(userInfo.userId, userInfo.ticket);
        }
    }

    private void onActive()
    {
        // The code is trimmed first, so a code of only spaces counts as empty and shows a hint
        // without sending a request.
        String code = codeTextBox.getText().trim();
        if (Methods.isNullOrEmpty(code))
        {
            showHint("请输入验证码");
            return;
        }

        UserInfo userInfo = BasePage.clientInfo.getUserInfo();
        if (userInfo != null)
        {
            if (activeDownload == null)
            {
                activeDownload = new DataDownload();
                activeDownload.addDownloadListener(activeListener);
            }
            activeDownload.active(userInfo.userId, userInfo.ticket, code);
        }
    }

    /**
     * Shows the countdown hint and schedules one task after the cooldown; each call starts a new
     * Timer and cancels the one it replaces.
     */
    private void startTimer()
    {
        // With MAX_REMAIN_TIME = 20, the hint starts with "20" followed by the waiting text.
        hintLabel.setText(MAX_REMAIN_TIME + "秒后可重新获取");
        hintLabel.setVisible(true);
        this.repaint();

        // Re-enable the resend button once the waiting time is over
        if (timer != null)
        {
            // Without the cancel, a cooldown started at 0 s and restarted at 15 s would have its
            // old task fire at 20 s, ending the new countdown 5 s in.
            timer.cancel();
        }
        timer = new Timer();
        // 20 * 1000 = 20000 ms until the task hides the hint and may re-enable the resend button.
        timer.schedule(new ResendCountdownTask(this), MAX_REMAIN_TIME * 1000);
    }

    /**
     * The resend button is left alone while the countdown hint is visible, so finishing a request
     * cannot end a cooldown early; the code box and activate button always follow isConnecting.
     */
    private void setConnecting(boolean isConnecting)
    {
        if (!hintLabel.isVisible())
        {
            resendCodeButton.setEnabled(!isConnecting);
        }
        codeTextBox.setEnabled(!isConnecting);
        activeButton.setEnabled(!isConnecting);
    }
}
