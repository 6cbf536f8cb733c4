/*
 * Builds a feedback form with a suggestion box, an optional email field, a centred submit button
 * and a block of other contact labels, and sends the entered text through a DataDownload request.
 * Show lazily creates one shared instance, so typed text and the request object last between
 * visits until onBack clears both text areas. onSubmit checks that the suggestion is non-empty,
 * creates the DataDownload once with the page's listener, and passes the suggestion, the email and
 * the user id if there is one. The listener drives the refresh indicator and the button's enabled
 * state around each request.
 */
package com.alvatix.pages;

import com.alvatix.connect.DataDownload;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.ContentContainer;
import com.alvatix.usercontrol.LabelGroup;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;
import com.sun.lwuit.plaf.Style;

public class FeedbackPage extends BasePage {
	private static FeedbackPage _FeedbackPage = null;
	
	/**
	 * Reuses the single instance, but sets the parent on every call so going back returns to
	 * whichever page opened it most recently.
	 */
	public static void Show(BasePage parentPage) {
		if (_FeedbackPage == null) {
			_FeedbackPage = new FeedbackPage();
		}		
		
		_FeedbackPage.setParent(parentPage);
		_FeedbackPage.show();
	}
	
	private final int Label_Height = 30;
	private final String[] hintStrings = { "谢谢您反馈的意见、建议(500字内)" };
	private final String[] yourEmailStrings = { "您的邮箱（选填）" };
	private final String[] otherStrings = {
	"您也可以通过如下方式向我们反馈", "信息:", "优选群:123456789", "优选微博:", "http://social.example/youxuan", "优选邮箱:help@youxuan.example" };
	
	private TextArea suggestionTextArea = null;
	private TextArea emailTextArea = null;
	private Button submitButton = null;
	private DataDownload submitDownload = null;
	
	private FeedbackPage() {
		super();
		
		self.setTitle("反馈");
		
		// The refresh icon stays hidden until a submission starts; onDownloadStart shows it and
		// each completion hides it again.
		hideRefreshIcon();	
		
		
		mainContainer.setLayout(new BoxLayout(BoxLayout.Y_AXIS));
		Container hintContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		mainContainer.addComponent(hintContainer);
		hintContainer.getStyle().setMargin(Component.TOP, 10);
		hintContainer.addComponent(new LabelGroup(hintStrings, UserInterface.FONT_FEEDBACK, 0x5c758d, Label_Height));
		
		suggestionTextArea = new TextArea();
		suggestionTextArea.setPreferredW(344);
		suggestionTextArea.setPreferredH(155);
		// Caps input at 500 characters, the same limit the hint label states.
		suggestionTextArea.setMaxSize(500);
		// With wrapping by space turned off, lines can break at any character, which suits Chinese
		// text that has no spaces.
		suggestionTextArea.setWrapBySpace(false);
		// The same colour, font, no border and transparent background go on each style returned,
		// so the box keeps one look across its states.
		Style[] styles = UserInterface.getComponentStyles(suggestionTextArea);
		for (int i=0; i<styles.length; i++) {
			styles[i].setFgColor(0x62778a);
			styles[i].setFont(UserInterface.FONT_NORMAL);
			styles[i].setBorder(null);
			styles[i].setBgTransparency(UserInterface.TRANSPARENCY_ZERO);
		}
		
		ContentContainer suggestionContainer = new ContentContainer(suggestionTextArea, 0, 0);
		hintContainer.addComponent(suggestionContainer);
		suggestionContainer.getStyle().setMargin(Component.TOP, 5);
		
		Container yourEmailContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		mainContainer.addComponent(yourEmailContainer);
		yourEmailContainer.getStyle().setMargin(Component.TOP, 10);
		yourEmailContainer.addComponent(new LabelGroup(yourEmailStrings, UserInterface.FONT_FEEDBACK, 0x5c758d, Label_Height));
		
		emailTextArea = UserInterface.createTextArea();
		emailTextArea.setPreferredW(344);		
		ContentContainer emailContainer = new ContentContainer(emailTextArea, 0, 0);
		yourEmailContainer.addComponent(emailContainer);
		emailContainer.getStyle().setMargin(Component.TOP, 5);		
		
		submitButton = UserInterface.createBigButton("提交");
		submitButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent evt) {
				onSubmit();
			}
		});
		// A CoordinateLayout as wide as the display and as tall as the button lets the button be
		// placed by absolute x; for example, width 360 and button 200 give x = (360 - 200) / 2 =
		// 80.
		Container submitContainer = new Container(new CoordinateLayout(UserInterface.DISPLAY_WIDTH, submitButton.getPreferredH()));
		submitContainer.setPreferredW(UserInterface.DISPLAY_WIDTH);
		submitContainer.setPreferredH(submitButton.getPreferredH());
		submitContainer.addComponent(submitButton);
		submitButton.setX((submitContainer.getPreferredW() - submitButton.getPreferredW()) / 2);
		submitButton.setY(0);
		
		submitContainer.getStyle().setMargin(Component.TOP, 10);
		submitContainer.getStyle().setMargin(Component.BOTTOM, 10);
		
		mainContainer.addComponent(submitContainer);
		
		mainContainer.addComponent(new LabelGroup(otherStrings, UserInterface.FONT_FEEDBACK, 0x5c758d, Label_Height));		
	}

	private void onSubmit() {
		// An empty suggestion only shows a hint and sends nothing; the email may be empty.
		if (Methods.isNullOrEmpty(suggestionTextArea.getText())) {
			showHint("意见、建议不能为空");
			return;
		}
		
		// The downloader is created once, and the listener is added only here, so repeated submits
		// never register it twice.
		if (submitDownload == null) {
			submitDownload = new DataDownload();
			submitDownload.addDownloadListener(listener);
		}
		
		// userId stays null when clientInfo has no user, and the feedback is then sent without
		// one.
		String userId = null;
		if (clientInfo.getUserInfo() != null)
			userId = clientInfo.getUserInfo().userId.toString();
			
		submitDownload.feedback(suggestionTextArea.getText(), emailTextArea.getText(), userId );
	}
	
	private DataDownloadListener listener = new DataDownloadListener() {

		public void onDownloadStart(Object tag) {
			startRefresh();	
			showRefreshIcon();
			// Disabled while the request runs so a second tap cannot send the same feedback twice;
			// every completion branch except Result_Cancelled re-enables it.
			submitButton.setEnabled(false);
			
		}
		
		/**
		 * 下载结束事件
		 * @param result : 下载结果，详见：DataDownload.ResultStrings数组
		 * @param data : 下载结果结构体
		 * @param type : 下载的数据类型
		 * @param tag : 下载的事件的Tag
		 */
		public void onDownloadCompleted(int result, Object data, int type, Object tag) {
			
			
			// Type_Feedback is the feedback response; any other type leaves the page through onBack.
			if (type == DataDownload.Type_Feedback) {
				if (result == DataDownload.Result_Succeed) {
					showHint("反馈成功，谢谢您的宝贵意见");
					submitButton.setEnabled(true);
				} else if (result != DataDownload.Result_Cancelled) {
					// The result code indexes ResultStrings to get the message shown for a
					// failure.
					showHint(DataDownload.ResultStrings[result]);
					submitButton.setEnabled(true);
				}
			} else {
				onBack();		
				submitButton.setEnabled(true);
			}
			// The refresh state is cleared on every completion, cancelled ones included.
			hideRefreshIcon();
			endRefresh();
		}
	};
	
	/**
	 * Both areas are cleared before the base back handling, because the same instance is shown
	 * again on the next Show.
	 */
	protected void onBack() {
		suggestionTextArea.setText(null);
		emailTextArea.setText(null);
		
		super.onBack();
	}
}
