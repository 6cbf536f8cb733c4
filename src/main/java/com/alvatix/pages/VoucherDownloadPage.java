/*
 * Lets a signed-in user have a voucher's SMS text sent to a phone number. One shared page instance
 * is built on the first Show and reused after that. Each Show rebinds the parent page and voucher,
 * then refills the message text and the phone field before display. Pressing send checks the login
 * and the number, then asks a DataDownload to send; its listener locks the input controls and runs
 * the refresh icon until the result arrives. Cancel and back both abort an unfinished send first.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.ResultInfo;
import com.alvatix.data.VoucherPreview;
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
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;
import com.sun.lwuit.plaf.Border;
import com.sun.lwuit.plaf.Style;

public class VoucherDownloadPage extends BasePage
{
	/**
	 * One page is shared by every Show call, so fields such as the pending download outlive each
	 * visit.
	 */
	private static VoucherDownloadPage _VoucherDownloadPage = null;
	public static void Show(BasePage parentPage,VoucherPreview voucherPreview)
	{
		if(_VoucherDownloadPage == null)
		{
			_VoucherDownloadPage = new VoucherDownloadPage();
		}
		
		// Parent and content are reset on every call, so the same instance serves each voucher.
		// setContent also overwrites the phone field with the signed-in user's number.
		_VoucherDownloadPage.setParent(parentPage);
		_VoucherDownloadPage.setContent(voucherPreview);
		
		_VoucherDownloadPage.show();
	}
	
	private TextArea smsContentTextArea = null;
	private TextBox phoneTextBox = null;
	private Button sendButton = null;
	
	/**
	 * The voucher being sent; onSend does nothing while this is null.
	 */
	private VoucherPreview _voucherPreview = null;
	/**
	 * Created on the first valid send and reused after that, so the listener is registered only
	 * once.
	 */
	private DataDownload sendDownload = null;
	
	private VoucherDownloadPage()
	{
		setTitle("优惠券下载");
		hideRefreshIcon();
		
		// The coordinate layout is sized to the main container's preferred size, and the content
		// block is then placed absolutely at y = 5 below.
		mainContainer.setLayout(new CoordinateLayout(mainContainer.getPreferredW(),mainContainer.getPreferredH()));
		
		//设置内容
		Container content = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		
		//短信内容
		{
			Label smsTitle = new Label("短信内容:");
			content.addComponent(smsTitle);
			smsTitle.getStyle().setFont(UserInterface.FONT_STATIC_WORD);
			
			// A read-only, scrollable preview of the SMS text. Its round border and greyed text
			// colour are applied to every style state that getComponentStyles returns.
			smsContentTextArea = new TextArea();
			smsContentTextArea.setEditable(false);
			smsContentTextArea.setPreferredW(330);
			smsContentTextArea.setPreferredH(160);
			smsContentTextArea.setScrollVisible(true);
			
			Style[] styles = UserInterface.getComponentStyles(smsContentTextArea);
			for(int i = 0;i < styles.length;i++)
			{
				Style style = styles[i];
				style.setBorder(Border.createRoundBorder(10, 10, UserInterface.COLOR_DISABLED_FG));
				style.setFgColor(UserInterface.COLOR_DISABLED_FG);
			}
			
			content.addComponent(smsContentTextArea);
		}
		
		//发送到
		{
			Label sendToTitle = new Label("发送到:");
			content.addComponent(sendToTitle);
			sendToTitle.getStyle().setFont(UserInterface.FONT_STATIC_WORD);
			sendToTitle.getStyle().setMargin(Component.TOP, 5);
			
			phoneTextBox = new TextBox(TextArea.PHONENUMBER);
			content.addComponent(phoneTextBox);
			phoneTextBox.setHint("请输入接收短信的手机号");
			
			String[] hintStrings = new String[2];
			hintStrings[0] = "同一账户每天限制下载";
			hintStrings[1] = "2条同一张优惠券";
			LabelGroup hintGroup = new LabelGroup(hintStrings,UserInterface.FONT_SMALL,UserInterface.COLOR_LOWLIGHT,phoneTextBox.getPreferredW(),25);
			
			content.addComponent(hintGroup);
			hintGroup.setAlignment(Component.CENTER);
		}
		
		//按钮
		{
			Container buttonContainer = new Container(new BorderLayout());
			
			sendButton = UserInterface.createButton("发送");
			Button cancelButton = UserInterface.createButton("取消");
			
			sendButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt)
				{
					onSend();
				}
			});
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt)
				{
					onCancel();
				}
			});
			
			buttonContainer.addComponent(BorderLayout.WEST,sendButton);
			buttonContainer.addComponent(BorderLayout.EAST,cancelButton);
			
			content.addComponent(buttonContainer);
			buttonContainer.getStyle().setMargin(Component.LEFT, 5);
			buttonContainer.getStyle().setMargin(Component.RIGHT, 5);
			buttonContainer.getStyle().setMargin(Component.TOP, 30);
		}
		
		ContentContainer contentContainer = new ContentContainer(content,10,25);
		mainContainer.addComponent(contentContainer);
		contentContainer.setY(5);
	}
	
	private void setContent(VoucherPreview voucherPreview)
	{
		_voucherPreview = voucherPreview;
		
		if(voucherPreview != null)
		{
			smsContentTextArea.setText(voucherPreview.smsContent);
		}
		
		// Fills the field with the logged-in user's phone, or clears it when nobody is signed in.
		if(clientInfo.getUserInfo() != null)
		{
			phoneTextBox.setText(clientInfo.getUserInfo().phone);
		}
		else
		{
			phoneTextBox.setText("");
		}
	}
	
	/**
	 * Keeps the phone field in step when the user signs in or out; a number typed by hand is
	 * replaced.
	 */
	protected void onUserInfoChanged(UserInfo newUserInfo)
	{
		if(newUserInfo == null)
		{
			phoneTextBox.setText("");
		}
		else
		{
			phoneTextBox.setText(newUserInfo.phone);
		}
	}
	
	protected void onBack()
	{
		// A send still in progress is cancelled before the page returns to its parent.
		if(sendDownload != null && sendDownload.isDownloading())
		{
			sendDownload.cancel();
		}
		
		super.onBack();
	}
	
	private void onSend()
	{
		if(_voucherPreview == null)
		{
			return;
		}
		
		UserInfo userInfo = clientInfo.getUserInfo();
		if(userInfo == null)
		{
			// The login prompt appears only when this page is the visible form and no other
			// message box is open. MessageBox.Show returns the button chosen, and OK opens the
			// login page.
			if(getCurrentForm() == self && ! MessageBox.isShow)
			{
				if(MessageBox.Show("您还没有登录", "立即登录", "取消") == MessageBox.OK)
				{
					LogPage.Show(self);
				}
			}
			return;
		}
		
		String phone = phoneTextBox.getText();
		
		// An empty phone number is checked first, then the format through PhoneFunction. Either
		// failure shows a hint, puts focus back in the field and sends nothing.
		if(Methods.isNullOrEmpty(phone))
		{
			showHint("请输入接收短信的手机号");
			
			phoneTextBox.setFocus(true);
			return;
		}
		else if(! PhoneFunction.isPhoneNumber(phone))
		{
			showHint("请输入正确的手机号");
			
			phoneTextBox.setFocus(true);
			return;
		}
		
		if(sendDownload == null)
		{
			sendDownload = new DataDownload();
			sendDownload.addDownloadListener(listener);
		}
		// The request carries the user's id and ticket with the voucher id and the target number;
		// the result comes back through the listener below.
		sendDownload.voucherSendSms(userInfo.userId,userInfo.ticket,_voucherPreview.voucherId,phone);
	}
	
	/**
	 * The first press aborts a send in progress; a press with nothing pending leaves the page.
	 */
	private void onCancel()
	{
		if(sendDownload != null && sendDownload.isDownloading())
		{
			sendDownload.cancel();
		}
		else
		{
			onBack();
		}
	}
	
	private DataDownloadListener listener = new DataDownloadListener() {
		public void onDownloadStart(Object tag)
		{
			// Start of a send: input is locked and the refreshing indicator shown until
			// completion.
			setSending(true);
			
			startRefresh();
			showRefreshIcon();
		}
		public void onDownloadCompleted(int result,Object data,int type,Object tag)
		{
			// The default hint is the text for the result code, indexed directly by result.
			String hintString = DataDownload.ResultStrings[result];
			
			//下载成功
			if(result == DataDownload.Result_Succeed && data != null && data instanceof ResultInfo)
			{
				// A success code with a ResultInfo payload lets the server's own verdict decide.
				// It gives either a confirmation followed by a return to the parent page, a
				// re-login prompt for an expired login, or the server's message as a hint.
				ResultInfo resultInfo = (ResultInfo)data;
				if(resultInfo.isSucceed())
				{
					if(getCurrentForm() == self && ! MessageBox.isShow)
					{
						MessageBox.Show("发送成功", "确定", null);
						
						parentPage.show();
					}
				}
				else if(resultInfo.isLogExpired())
				{
					if(getCurrentForm() == self && ! MessageBox.isShow)
					{
						if(MessageBox.Show("您的登录信息已过期", "重新登录", "取消") == MessageBox.OK)
						{
							LogPage.Show(self,true);
						}
					}
				}
				else
				{
					hintString = resultInfo.msg;
					showHint(hintString);
				}
			}
			
			//已取消
			if(result != DataDownload.Result_Cancelled &&
					result != DataDownload.Result_Succeed)
			{
				// Reached for failures other than cancellation. A cancelled request, or a success
				// whose payload is not a ResultInfo, shows no hint here.
				showHint(hintString);
			}
			
			// Controls are re-enabled and the refresh indicator stopped for every outcome,
			// including cancellation.
			setSending(false);
			
			hideRefreshIcon();
			
			endRefresh();
		}
	};
	
	private void setSending(boolean isSending)
	{
		// The cancel button is not touched, so it stays usable to abort a send.
		phoneTextBox.setEnabled(! isSending);
		sendButton.setEnabled(! isSending);
		
		repaint();
	}
}
