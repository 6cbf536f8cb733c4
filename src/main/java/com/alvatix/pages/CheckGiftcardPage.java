/*
 * Lets a logged-in user submit a code for conversion into a voucher. Show reuses one lazily built
 * page, and a press of its centred button runs checkGiftCard. That method checks the login and the
 * input, creates one shared DataDownload with a listener, and sends the request. The listener
 * disables the button while the request runs. On success it hands the returned gift card to a
 * MyGiftcardPage parent and leaves the page; on an expired session it offers to log in again;
 * otherwise it shows a hint.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.GiftCardCheck;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.ContentContainer;
import com.alvatix.usercontrol.TextBox;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;

/**
 * 优惠码转换页面 
 * @ClassName: CheckGiftcardPage
 */

public class CheckGiftcardPage extends BasePage {
	/**
	 * A single shared instance, so the text box and the download object outlive each visit; onBack
	 * clears the text.
	 */
	private static CheckGiftcardPage _CheckGiftcardPage = null;
	public static void Show(BasePage parentPage)
	{
		if(_CheckGiftcardPage == null)
		{
			_CheckGiftcardPage = new CheckGiftcardPage();
		}
		_CheckGiftcardPage.setParent(parentPage);
		_CheckGiftcardPage.show();
	}
	
	private TextBox checkCodeTextBox = null;
	private Button checkButton = null;
	private DataDownload checkDownload = null;
	
	private CheckGiftcardPage()
	{
		setTitle("优惠码转换");
		hideRefreshIcon();
		mainContainer.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		
		Container checkContent = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		String[] checkHintStrings = new String[]{"提示：输入糯米优惠码后", "将转换为代金券"}; 
		for(int i=0; i<checkHintStrings.length; i++)
		{
			Label label = new Label(checkHintStrings[i]);
			checkContent.addComponent(label);
			// The fixed 340 width of each label feeds the content's preferred width, which is used
			// below to centre the button.
			label.setPreferredW(340);
			label.setPreferredH(25);
			label.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
			label.getStyle().setFgColor(0x919191);
			label.getStyle().setAlignment(Component.CENTER);
		}
		checkCodeTextBox = new TextBox(TextArea.ANY);
		checkContent.addComponent(checkCodeTextBox);
		checkCodeTextBox.setHint("请输入糯米优惠码");
		checkCodeTextBox.getStyle().setMargin(Component.LEFT, 15);
		checkCodeTextBox.getStyle().setMargin(Component.RIGHT, 15);
		checkCodeTextBox.getStyle().setMargin(Component.TOP, 10);

		Container buttonContainer = new Container(new BoxLayout(BoxLayout.X_AXIS));
		checkContent.addComponent(buttonContainer);
		buttonContainer.getStyle().setMargin(Component.TOP, 10);
		checkButton = UserInterface.createBigButton("确定");
		// The left margin set next is half the spare width: for example, a 340-wide content and a
		// 120-wide button give (340-120)/2 = 110.
		buttonContainer.addComponent(checkButton);
		// 按钮水平居中
		buttonContainer.getStyle().setMargin(Component.LEFT, (checkContent.getPreferredW() - checkButton.getPreferredW()) / 2);
		checkButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				checkGiftCard();
			}
		});
		
		ContentContainer checkContentContainer = new ContentContainer(checkContent, 0, 0);
		mainContainer.addComponent(checkContentContainer);
		checkContentContainer.getStyle().setMargin(Component.TOP, 5);
		checkContentContainer.getStyle().setMargin(Component.LEFT, 0);
	}
	protected void onBack()
	{
		// Clearing the text and cancelling a request that is still running lets the reused page
		// start blank on its next visit.
		checkCodeTextBox.setText(null);
		if(checkDownload != null && checkDownload.isDownloading())
		{
			checkDownload.cancel();
		}
		super.onBack();
	}

	protected void checkGiftCard()
	{
		UserInfo userInfo = clientInfo.getUserInfo();
		if(userInfo == null)
		{
			// The login prompt appears only when this page is current and no other message box is
			// open, so dialogs don't stack.
			if(getCurrentForm() == self && !MessageBox.isShow)
			{
				int result = MessageBox.Show("您还未登录账号", "立即登录", "取消");
				if(result == MessageBox.OK)
				{
					LogPage.Show(self);
				}
			}
		}
		else
		{
			// Trimming means a code of only spaces counts as empty, which shows a hint and
			// refocuses the box.
			String code = checkCodeTextBox.getText().trim();
			if(Methods.isNullOrEmpty(code))
			{
				showHint("请输入糯米优惠码");
				checkCodeTextBox.setFocus(true);
				return;
			}
			// The download object and its listener are made once, on the first valid submit, and
			// every later press reuses them.
			if(checkDownload == null)
			{
				checkDownload = new DataDownload();
				checkDownload.addDownloadListener(new DataDownloadListener() {
					public void onDownloadStart(Object tag) {
						checkButton.setEnabled(false);
						startRefresh();
					}
					public void onDownloadCompleted(int result, Object data, int type, Object tag) {
						// The default hint comes from the generic result table, indexed by result;
						// only Result_Succeed with a GiftCardCheck swaps it for the server message.
						String hintString = DataDownload.ResultStrings[result];
						// This turns false only when the relogin dialog was actually shown, so the
						// message isn't repeated as a hint.
						boolean showHint = true;
						if(result == DataDownload.Result_Succeed && data instanceof GiftCardCheck)
						{
							GiftCardCheck check = (GiftCardCheck)data;
							if(check.result.isSucceed())
							{
								if(parentPage!=null && parentPage instanceof MyGiftcardPage)
								{
									((MyGiftcardPage)parentPage).refreshGiftcard(check.giftcard);
								}
								// The parent is updated before onBack clears the box and leaves
								// the page.
								onBack();
							}
							else if(check.result.isLogExpired())
							{
								if(getCurrentForm() == self && !MessageBox.isShow)
								{
									int msg = MessageBox.Show("您的登录信息已过期", "重新登录", "取消");
									if(msg == MessageBox.OK)
									{
										LogPage.Show(self, true);
									}
									showHint = false;
								}
							}
							// For any parsed GiftCardCheck, success included, the server message
							// replaces the generic text.
							hintString = check.result.msg;
						}
						if(showHint)
						{
							showHint(hintString);
						}
						// Whatever the outcome, the button is re-enabled and the refresh stopped,
						// undoing what onDownloadStart did.
						checkButton.setEnabled(true);
						endRefresh();
						repaint();
					}
					
				});
			}
			// Sends the user id, ticket and trimmed code; the outcome arrives through the listener
			// above.
			checkDownload.giftcardCheck(userInfo.userId, userInfo.ticket, code);
		}
	}
}
