/*
 * Collects a phone number and joins the lottery for one deal. Show reuses a single page instance,
 * stores the deal and rebuilds the form through setContent before showing it. Joining checks the
 * phone number. If it differs from the account's bound phone, the user is sent to
 * BindingPhonePage; otherwise a joinLottery request is sent. The shared listener disables the
 * button while the request runs, opens JoinLotterySucceedPage on success, offers re-login when the
 * login has expired, and shows a hint. onBack drops the form and the references to it.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.DealPreview;
import com.alvatix.data.JoinLotteryResult;
import com.alvatix.data.ResultInfo;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.ContentContainer;
import com.alvatix.usercontrol.LabelGroup;
import com.alvatix.usercontrol.TextBox;
import com.alvatix.utils.Methods;
import com.alvatix.utils.PhoneFunction;
import com.alvatix.utils.UserImages;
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

import java.util.Vector;

public class JoinLotteryPage extends BasePage
{
	/**
	 * Created on the first Show and then reused, so setContent must rebuild the form for each
	 * deal.
	 */
	private static JoinLotteryPage _JoinLotteryPage = null;
	public static void Show(BasePage parentPage, DealPreview dealPreview) {
		if(_JoinLotteryPage == null) {
			_JoinLotteryPage = new JoinLotteryPage();
		}
		// The form is built before show() so the page never appears with the previous deal's
		// content.
		_JoinLotteryPage.setContent(dealPreview);
		_JoinLotteryPage.setParent(parentPage);
		_JoinLotteryPage.show();
	}
	
	private Container container = null;
	private TextBox phoneTextBox = null;
	private Container content = null;
	private ContentContainer contentContainer = null;
	private Button joinButton = null;
	private DealPreview _dealPreview = null;
	
	private JoinLotteryPage() {
		super();
		
		setTitle("抽奖");
		
		hideRefreshIcon();
		
		// Absolute layout: the form fills the page and the join bar is placed by explicit
		// coordinates.
		mainContainer.setLayout(new CoordinateLayout(mainContainer.getPreferredW(), mainContainer.getPreferredH()));
		
		container = new Container(new CoordinateLayout(mainContainer.getPreferredW(), mainContainer.getPreferredH()));
		mainContainer.addComponent(container);
		container.setPreferredW(mainContainer.getPreferredW());
		container.setPreferredH(mainContainer.getPreferredH());
		
		joinButton = UserInterface.createBigButton("参与抽奖");
		joinButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onJoinLottery();
			}
		});
		Container joinContainer = new Container();
		mainContainer.addComponent(joinContainer);
		joinContainer.setPreferredW(mainContainer.getPreferredW());
		joinContainer.setPreferredH(joinButton.getPreferredH() + 10);
		joinContainer.setLayout(new CoordinateLayout(joinContainer.getPreferredW(), joinContainer.getPreferredH()));
		joinContainer.addComponent(joinButton);
		joinContainer.setX(0);
		// The bar is pinned to the bottom: its height is the button height plus 10, and the button
		// at y 5 leaves 5 pixels above and below.
		joinContainer.setY(mainContainer.getPreferredH() - joinContainer.getPreferredH());
		joinContainer.getStyle().setBgImage(UserImages.ALVATIX_TITLEBAR_BG_IMAGE);
		
		// Centred horizontally in the bar.
		joinButton.setX((joinContainer.getPreferredW() - joinButton.getPreferredW() ) / 2);
		joinButton.setY(5);
	}
	
	protected void onBack() {
		
		container.removeAll();
		// With the text box gone, onJoinLottery treats the input as empty until setContent builds
		// a new form.
		phoneTextBox = null;
		content = null;
		contentContainer = null;
		
		System.gc();
		
		super.onBack();
	}
	
	private void setContent(DealPreview dealPreview) {
		_dealPreview = dealPreview;
		// A null deal builds nothing; after an onBack the page is then empty, and a join just asks
		// for a phone number.
		if(dealPreview == null) return;
		
		// A join leaves this page forward, without onBack, so the last content may still be here.
		container.removeAll();
		content = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		
		if(!Methods.isNullOrWhitespace(dealPreview.middleTitle)) {
			// The title is wrapped into lines that fit 345 pixels in the normal font.
			Vector middleTitleVector = Methods.splitString(dealPreview.middleTitle, UserInterface.FONT_NORMAL, 0, 345);
			LabelGroup middleTitleGroup = new LabelGroup(middleTitleVector, UserInterface.FONT_NORMAL, 0x62778A, 30);
			content.addComponent(middleTitleGroup);
			
			Label spLabel = new Label();
			content.addComponent(spLabel);
			spLabel.getStyle().setBgColor(0x919191);
			spLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
			spLabel.getStyle().setMargin(Component.TOP, 15);
			spLabel.getStyle().setMargin(Component.BOTTOM, 15);
			spLabel.setPreferredW(middleTitleGroup.getPreferredW());
			spLabel.setPreferredH(1);
		}
		
		Container phoneContainer = new Container(new BorderLayout());
		phoneContainer.getStyle().setMargin(5, 0, 5, 5);
		Label phoneLabel = new Label("手机号码:*");
		phoneContainer.addComponent(BorderLayout.WEST, phoneLabel);
		phoneLabel.getStyle().setFont(UserInterface.FONT_STATIC_WORD);
		
		UserInfo userInfo = clientInfo.getUserInfo();
		phoneTextBox = new TextBox(TextArea.PHONENUMBER);
		if(userInfo != null) {
			phoneTextBox.setText(userInfo.phone);
			// the bound phone stays fixed when the account itself is logged in by that phone number
			phoneTextBox.setEnabled(Methods.isNullOrWhitespace(phoneTextBox.getText()) || !PhoneFunction.isPhoneNumber(userInfo.userName));
		}
		phoneContainer.addComponent(BorderLayout.CENTER, phoneTextBox);
		phoneContainer.setPreferredH(phoneContainer.getPreferredH());
		phoneContainer.setPreferredW(330);
		content.addComponent(phoneContainer);
		
		Label hintLabel = new Label("抽中大奖后通过手机号和您联系");
		content.addComponent(hintLabel);
		hintLabel.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
		hintLabel.getStyle().setFgColor(0x8A9FB6);
		
		contentContainer = new ContentContainer(content, 0, 15);
		container.addComponent(contentContainer);
		contentContainer.setY(5);
	}
	
	private void onJoinLottery() {
		// A null text box (no deal, so no content) counts as empty input: the hint is shown and
		// there is no box to focus.
		String phoneText = phoneTextBox == null ? null : phoneTextBox.getText();
		if(Methods.isNullOrWhitespace(phoneText)) {
			showHint("请输入手机号");
			if(phoneTextBox != null) phoneTextBox.setFocus(true);
			return;
		} else if(!PhoneFunction.isPhoneNumber(phoneText)) {
			showHint("请输入正确的手机号");
			phoneTextBox.setFocus(true);
			return;
		}
		
		UserInfo userInfo = clientInfo.getUserInfo();
		// Without a logged-in user or a deal, a valid number does nothing at all.
		if(userInfo != null && _dealPreview != null) {
			// A number different from the bound phone goes to the binding page with the typed
			// number, and no request is sent.
			if(!Methods.equals(userInfo.phone, phoneText)) {
				BindingPhonePage.Show(self, phoneText);
				
				return;
			}
			
			// Each tap uses a new downloader, but all of them share the one listener below.
			DataDownload dataDownload = new DataDownload();
			dataDownload.addDownloadListener(listener);
			dataDownload.joinLottery(userInfo.userId, userInfo.ticket, _dealPreview.dealId);
		}
	}
	
	/**
	 * One listener for every join request; it brackets the request with the refresh state and the
	 * disabled button.
	 */
	private DataDownloadListener listener = new DataDownloadListener() {
		public void onDownloadStart(Object tag) {
			startRefresh();
			showRefreshIcon();
			joinButton.setEnabled(false);
		}
		
		public void onDownloadCompleted(int result, Object data, int type, Object tag) {
			String hintString = DataDownload.ResultStrings[result];
			boolean showHint = true;
			if(result == DataDownload.Result_Succeed && data instanceof JoinLotteryResult) {
				ResultInfo resultInfo = ((JoinLotteryResult)data).result;
				if(resultInfo.isSucceed()) {
					// The success page is opened with this page's parent as its parent, not this
					// page.
					JoinLotterySucceedPage.Show(parentPage, (JoinLotteryResult)data);
				}
				else if(resultInfo.isLogExpired()) {
					if(getCurrentForm() == self && !MessageBox.isShow) {
						if(MessageBox.Show("您的登录信息已过期", "重新登录", "取消") == MessageBox.OK) {
							LogPage.Show(self, true);
						}
						showHint = false;
					}
				} else {
					// A succ value of -1 also opens the success page, and the server's message is
					// still shown as the hint.
					if(resultInfo.succ.intValue() == -1) {
							JoinLotterySucceedPage.Show(parentPage, (JoinLotteryResult)data);
					}
					hintString = resultInfo.msg;
				}
			}
			// These steps run on every completion, so the button and the refresh icon are always
			// restored.
			joinButton.setEnabled(true);
			hideRefreshIcon();
			endRefresh();
			if(showHint) {
				showHint(hintString);
			}
			repaint();
		}
	};
}
