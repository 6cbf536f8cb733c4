/*
 * Singleton page that reports the outcome of joining a lottery. The private constructor builds a
 * fixed layout once, and the static Show refills its four value labels on every call before
 * displaying the page. Show sets the result text and colour from the result's success flag, then
 * fills in the lottery code and the signed-in user's phone and name. It then raises a refresh flag
 * on the home page. Two bottom buttons lead back to the main page or to the unended lottery list.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.ClientInfo;
import com.alvatix.clientinfo.UserInfo;
import com.alvatix.data.JoinLotteryResult;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.ContentContainer;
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

public class JoinLotterySucceedPage extends BasePage {

	/**
	 * Created lazily on the first Show and reused afterwards, so the labels keep the previous
	 * call's values whenever result or the user info is null.
	 */
	private static JoinLotterySucceedPage _JoinLotterySucceedPage = null;

	/**
	 * Used both as the vertical spacing around separators and as the horizontal inset of each row
	 * and of the content card.
	 */
	private final int TOP_MARGIN = 15;

	/**
	 * result may be null, in which case only the phone and nickname rows are refreshed; parentPage
	 * is applied through setParent before anything else.
	 */
	public static void Show(BasePage parentPage, JoinLotteryResult result) {
		if (_JoinLotterySucceedPage == null)
			_JoinLotterySucceedPage = new JoinLotterySucceedPage();

		_JoinLotterySucceedPage.setParent(parentPage);

		// Green for success, red when the user has already taken part; the text is rewritten on
		// each call because the page instance is reused.
		if (result != null) {
			if (_JoinLotterySucceedPage.resultLabel != null) {
				if (result.result.isSucceed()) {
					_JoinLotterySucceedPage.resultLabel.setText("恭喜您，抽奖成功");
					_JoinLotterySucceedPage.resultLabel.getStyle().setFgColor(0x62de74);
				} else {
					_JoinLotterySucceedPage.resultLabel.setText("抱歉，您已参加过本次抽奖");
					_JoinLotterySucceedPage.resultLabel.getStyle().setFgColor(0xff5858);
				}
			}

			// result.code is expected to be non-null here, since toString is called on it
			// directly.
			if (_JoinLotterySucceedPage.passwordLabel != null)
				_JoinLotterySucceedPage.passwordLabel.setText(result.code.toString());

		}

		UserInfo userInfo = clientInfo.getUserInfo();

		if (userInfo != null) {
			if (_JoinLotterySucceedPage.phoneLabel != null)
				_JoinLotterySucceedPage.phoneLabel.setText(userInfo.phone);

			if (_JoinLotterySucceedPage.nicknameLabel != null)
				_JoinLotterySucceedPage.nicknameLabel.setText(userInfo.name);
		}

		_JoinLotterySucceedPage.show();

		// The refresh flag is set only when the main page is a HomePage; other main page types are
		// left untouched.
		if (MainPage instanceof HomePage) {
			((HomePage) MainPage).needRefreshUserInfo_MyAlvatix = true;
		}

	}

	private Label resultLabel = null;
	private Label passwordLabel = null;
	private Label phoneLabel = null;
	private Label nicknameLabel = null;

	private JoinLotterySucceedPage() {
		super();

		setTitle("抽奖结果");

		hideRefreshIcon();

		// A coordinate layout sized to the container's preferred size lets the content card and
		// the bottom button bar be placed by absolute x and y.
		mainContainer.setLayout(new CoordinateLayout(mainContainer.getPreferredW(), mainContainer.getPreferredH()));

		Container content = new Container(new BoxLayout(BoxLayout.Y_AXIS));

		resultLabel = new Label("恭喜您，抽奖成功");
		content.addComponent(resultLabel);
		resultLabel.getStyle().setFont(UserInterface.FONT_FEEDBACK);
		resultLabel.getStyle().setAlignment(Component.CENTER);

		// A one-pixel-high, half-transparent grey label serves as a horizontal rule; this first
		// one spans display width minus 10, and the later ones are narrower by both side margins,
		// e.g. 10 + 15 + 15 = 40 pixels less than the display width.
		Label spLabel = new Label();
		content.addComponent(spLabel);
		spLabel.getStyle().setBgColor(0x919191);
		spLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
		spLabel.getStyle().setMargin(Component.TOP, TOP_MARGIN);
		spLabel.getStyle().setMargin(Component.BOTTOM, TOP_MARGIN);
		spLabel.setPreferredW(UserInterface.DISPLAY_WIDTH - 10);
		spLabel.setPreferredH(1);

		Container passwordContainer = new Container(new BorderLayout());
		content.addComponent(passwordContainer);
		passwordContainer.getStyle().setMargin(Component.LEFT, TOP_MARGIN);
		passwordContainer.getStyle().setMargin(Component.RIGHT, TOP_MARGIN);

		Label passwordTitleLabel = new Label("抽奖号：");
		passwordTitleLabel.getStyle().setFont(UserInterface.FONT_NORMAL);
		passwordContainer.addComponent(BorderLayout.WEST, passwordTitleLabel);

		passwordLabel = new Label();
		passwordLabel.getStyle().setFont(UserInterface.FONT_NORMAL);
		passwordContainer.addComponent(BorderLayout.EAST, passwordLabel);

		spLabel = new Label();
		content.addComponent(spLabel);
		spLabel.getStyle().setBgColor(0x919191);
		spLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
		// The four-value setMargin gives 15 to every side, so inner rules are indented and also
		// spaced 15 pixels above and below.
		spLabel.getStyle().setMargin(TOP_MARGIN, TOP_MARGIN, TOP_MARGIN, TOP_MARGIN);
		spLabel.setPreferredW(UserInterface.DISPLAY_WIDTH - 10 - TOP_MARGIN - TOP_MARGIN);
		spLabel.setPreferredH(1);

		Container phoneContainer = new Container(new BorderLayout());
		content.addComponent(phoneContainer);
		phoneContainer.getStyle().setMargin(Component.LEFT, TOP_MARGIN);
		phoneContainer.getStyle().setMargin(Component.RIGHT, TOP_MARGIN);

		Label phoneTitleLabel = new Label("联系手机：");
		phoneTitleLabel.getStyle().setFont(UserInterface.FONT_NORMAL);
		phoneContainer.addComponent(BorderLayout.WEST, phoneTitleLabel);

		phoneLabel = new Label();
		phoneLabel.getStyle().setFont(UserInterface.FONT_NORMAL);
		phoneContainer.addComponent(BorderLayout.EAST, phoneLabel);

		spLabel = new Label();
		content.addComponent(spLabel);
		spLabel.getStyle().setBgColor(0x919191);
		spLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
		spLabel.getStyle().setMargin(TOP_MARGIN, TOP_MARGIN, TOP_MARGIN, TOP_MARGIN);
		spLabel.setPreferredW(UserInterface.DISPLAY_WIDTH - 10 - TOP_MARGIN - TOP_MARGIN);
		spLabel.setPreferredH(1);

		Container nicknameContainer = new Container(new BorderLayout());
		content.addComponent(nicknameContainer);
		nicknameContainer.getStyle().setMargin(Component.LEFT, TOP_MARGIN);
		nicknameContainer.getStyle().setMargin(Component.RIGHT, TOP_MARGIN);

		Label nicknameTitleLabel = new Label("抽奖人：");
		nicknameTitleLabel.getStyle().setFont(UserInterface.FONT_NORMAL);
		nicknameContainer.addComponent(BorderLayout.WEST, nicknameTitleLabel);

		nicknameLabel = new Label();
		nicknameLabel.getStyle().setFont(UserInterface.FONT_NORMAL);
		nicknameContainer.addComponent(BorderLayout.EAST, nicknameLabel);

		// The rows are wrapped in a ContentContainer that sits 5 pixels below the top of the
		// coordinate layout.
		ContentContainer contentContainer = new ContentContainer(content, TOP_MARGIN, TOP_MARGIN);

		mainContainer.addComponent(contentContainer);
		contentContainer.setY(5);

		Button moreButton = UserInterface.createBigButton("返回团购主页");
		moreButton.setPreferredW(176);
		moreButton.setPreferredH(55);
		moreButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {

				if (MainPage != null)
					MainPage.show();
			}

		});

		// Margins go on each style that UserInterface.getComponentStyles returns, so the 5-pixel
		// top and bottom spacing applies to the button in all of those styles.
		Style[] s = UserInterface.getComponentStyles(moreButton);

		for (int n = 0; n < s.length; n++) {
			s[n].setMargin(Component.TOP, 5);
			s[n].setMargin(Component.BOTTOM, 5);
		}

		Button toLotteryPageButton = UserInterface.createBigButton("查看我的糯米");
		toLotteryPageButton.setPreferredW(176);
		toLotteryPageButton.setPreferredH(55);
		toLotteryPageButton.addActionListener(new ActionListener() {

			@Override
			public void actionPerformed(ActionEvent evt) {
				// Opens the lottery list on the unended index with MainPage as parent, whichever
				// page opened this one.
				LotteryListPage.Show(MainPage, ClientInfo.Lottery_Unend_Index, true);
			}

		});

		s = UserInterface.getComponentStyles(toLotteryPageButton);

		for (int n = 0; n < s.length; n++) {
			s[n].setMargin(Component.TOP, 5);
			s[n].setMargin(Component.BOTTOM, 5);
		}

		// The bar is as wide as the main container and 10 pixels taller than a button, and its y
		// places it flush with the bottom; e.g. a 400-high container gives y = 400 - 65 = 335.
		Container moreContainer = new Container(new BorderLayout());
		mainContainer.addComponent(moreContainer);
		moreContainer.setPreferredW(mainContainer.getPreferredW());
		moreContainer.setPreferredH(moreButton.getPreferredH() + 10);
		moreContainer.addComponent(BorderLayout.WEST, moreButton);
		moreContainer.addComponent(BorderLayout.EAST, toLotteryPageButton);
		moreContainer.setX(0);
		moreContainer.setY(mainContainer.getPreferredH() - moreContainer.getPreferredH());
		moreContainer.getStyle().setBgImage(UserImages.ALVATIX_TITLEBAR_BG_IMAGE);
	}

}
