/*
 * Shows one coupon's detail page: its consumption code, price block, sale count, expiry and the
 * deal's text sections, with a bottom tab bar for merchant phone, address and sharing. One page
 * instance is reused, and Show refills it for each coupon through setContent, which draws a cached
 * Deal at once if there is one and then starts a network refresh. The two download listeners call
 * back into the page: the deal listener caches the result and fills the labels that setContent
 * built, and the QR listener handles the code request started by tapping the title. Tab actions
 * read _deal, so they stay unavailable until some deal has been shown for the current coupon.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.Coupon;
import com.alvatix.data.Deal;
import com.alvatix.data.ResultInfo;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.ButtonClickedListener;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.listener.SelectionChangedListener;
import com.alvatix.usercontrol.ContentContainer;
import com.alvatix.usercontrol.DetailTitleContainer;
import com.alvatix.usercontrol.ImageControl;
import com.alvatix.usercontrol.ItemButton;
import com.alvatix.usercontrol.ItemButtonGroup;
import com.alvatix.usercontrol.LabelGroup;
import com.alvatix.usercontrol.TabControl;
import com.alvatix.utils.CalendarFormat;
import com.alvatix.utils.Methods;
import com.alvatix.utils.PhoneFunction;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class CouponDetailPage extends BasePage {

	/**
	 * Single shared instance, created on the first Show and kept for every later coupon.
	 */
	private static CouponDetailPage _CouponDetailPage = null;

	/**
	 * setContent runs before setParent and show, so the page is already rebuilt for the new coupon
	 * when it appears.
	 */
	public static void Show(BasePage parentPage, Coupon coupon, boolean hadUsed) {
		if (_CouponDetailPage == null) {
			_CouponDetailPage = new CouponDetailPage();
		}

		_CouponDetailPage.setContent(coupon, hadUsed);

		_CouponDetailPage.setParent(parentPage);

		_CouponDetailPage.show();
	}

	private Container scrollContainer = null;
	private Container innerContainer = null;
	private Coupon _coupon = null;
	private Deal _deal = null;

	private DetailTitleContainer titleContainer = null;
	private Label currentPriceLabel = null;
	private Label discountLabel = null;
	private Label marketPriceLabel = null;
	private Label endTimeLabel = null;
	private Label saleCountLabel = null;
	private Container sampleContainer = null;
	private Container detailContainer = null;

	private DataDownload dealDownload = null;
	private DataDownload qrcodeDownload = null;

	private CouponDetailPage() {
		setTitle("我的糯米券");

		// Fixed coordinate layout: the tab bar is pinned to the bottom edge, and the scroll area
		// fills the height above it.
		mainContainer.setLayout(new CoordinateLayout(mainContainer
				.getPreferredW(), mainContainer.getPreferredH()));

		TabControl tabControl = new TabControl(
				UserImages.DETAIL_TAB_BG_IMAGE,
				UserImages.DETAIL_TABS_IMAGES, false);

		tabControl.setX(0);
		tabControl.setY(mainContainer.getPreferredH()
				- tabControl.getPreferredH());

		scrollContainer = new Container();
		scrollContainer.setPreferredW(mainContainer.getPreferredW());
		// The height subtracts the tab's click height, not its full preferred height, so the
		// scroll area can reach under the tab background image.
		scrollContainer.setPreferredH(mainContainer.getPreferredH()
				- tabControl.getClickHeight());
		scrollContainer.setLayout(new CoordinateLayout(scrollContainer
				.getPreferredW(), scrollContainer.getPreferredH()));
		mainContainer.addComponent(scrollContainer);
		scrollContainer.setScrollableY(true);

		// innerContainer holds, in order, the preview (sampleContainer), the deal text sections
		// (detailContainer) and the service button; setContent and showDeal refill only the first
		// two.
		innerContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		scrollContainer.addComponent(innerContainer);
		innerContainer.getStyle().setPadding(Component.BOTTOM, 10);

		sampleContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		innerContainer.addComponent(sampleContainer);

		detailContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		innerContainer.addComponent(detailContainer);

		ItemButton serviceButton = new ItemButton(
				ItemButton.TYPE_WHOLE,
				"糯米客服:4000-000-000",
				UserImages.ICON_PHONE_IMAGE,
				false);
		serviceButton.addClickedListener(new ButtonClickedListener() {

			public void onClicked(Object sender) {
				PhoneFunction.callAlvatixServicePhone();
			}

		});

		ItemButton[] itemButtons = { serviceButton };

		Container serviceContainer = new ItemButtonGroup(itemButtons);
		innerContainer.addComponent(serviceContainer);
		serviceContainer.getStyle().setMargin(Component.TOP, 5);

		mainContainer.addComponent(tabControl);

		// Tab index 0 opens phones, 1 opens addresses, 2 shares; any other index is ignored.
		tabControl.addChangedListener(new SelectionChangedListener() {

			public void onChanged(int index) {
				switch (index) {
				case 0: // 查看商家电话
					onPhoneClicked();
					break;
				case 1: // 查看商家地址
					onAddressClicked();
					break;
				case 2: // 分享
					onShareClicked();
					break;
				}
			}

		});
	}

	/**
	 * Rebuilds the preview for a new coupon. The scroll position returns to the top and _deal is
	 * cleared, so tab actions do not use the previous coupon's deal. A null coupon returns before
	 * the containers are emptied.
	 */
	private void setContent(Coupon coupon, boolean hadUsed) {
		scrollContainer.setScrollY(0);

		_coupon = coupon;
		_deal = null;
		if (coupon == null)
			return;

		sampleContainer.removeAll();
		detailContainer.removeAll();

		Container previewContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		previewContainer.getStyle().setPadding(Component.LEFT, 10);
		previewContainer.getStyle().setPadding(Component.RIGHT, 10);

		// The title is tappable when isAlvatixPassword is explicitly false or isQRCode is
		// explicitly true; a null Boolean counts as neither. For example, isAlvatixPassword null
		// with isQRCode true gives true, and both null gives false.
		boolean canClick = (coupon.isAlvatixPassword != null && !coupon.isAlvatixPassword.booleanValue()
				|| coupon.isQRCode != null && coupon.isQRCode.booleanValue());
		String clickHint = (coupon.isQRCode != null && coupon.isQRCode.booleanValue()) ? coupon.password : "显示详细";

		titleContainer = new DetailTitleContainer(
				"消费码", coupon.password,
				hadUsed ? UserInterface.COLOR_LOWLIGHT : UserInterface.COLOR_HINT,
				hadUsed ? "已使用" : "未使用",
				canClick, clickHint);
		previewContainer.addComponent(titleContainer);
		titleContainer.getStyle().setMargin(Component.LEFT, 5);
		titleContainer.getStyle().setMargin(Component.RIGHT, 5);
		titleContainer.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent evt) {
				// Taps are ignored while another form is on top or a message box is open.
				if (getCurrentForm() != self
						|| MessageBox.isShow)
					return;

				if (_coupon.isQRCode != null
						&& _coupon.isQRCode.booleanValue()) {
					// The QR download object is created lazily on the first tap and then reused,
					// so its listener is attached only once.
					if (qrcodeDownload == null) {
						qrcodeDownload = new DataDownload();
						qrcodeDownload
								.addDownloadListener(qrCodeListener);
					}

					// While one QR request is running, further taps only show a wait hint. No
					// request is sent when there is no logged-in user info.
					if (!qrcodeDownload.isDownloading()) {
						UserInfo userInfo = clientInfo.getUserInfo();
						if (userInfo != null)
							qrcodeDownload
									.getQRCode(
											userInfo.userId,
											userInfo.ticket,
											_coupon.couponId,
											userInfo.phone);
					} else {
						showHint("请稍候...");
					}
				} else {
					// Coupons that are not QR codes show their password in a message box instead.
					MessageBox.Show(
							_coupon.password, "确定", null, UserInterface.FONT_NORMAL);
				}
				self.repaint();
			}

		});

		if (coupon.middleTitle != null) {
			Vector middleTitleVector = Methods
					.splitString(
							coupon.middleTitle, UserInterface.FONT_NORMAL, 0, 330);

			LabelGroup middleTitleGroup = new LabelGroup(
					middleTitleVector, UserInterface.FONT_NORMAL, UserInterface.COLOR_CONTENT_FG, 330, 25);
			previewContainer.addComponent(middleTitleGroup);
			middleTitleGroup.getStyle().setMargin(Component.LEFT, 10);
			middleTitleGroup.getStyle().setMargin(Component.TOP, 10);
		}

		int imagePriceWidth = 340;
		int imagePriceHeight = 99;

		Container imagePriceContainer = new Container(new CoordinateLayout(imagePriceWidth, imagePriceHeight));
		imagePriceContainer.setPreferredW(imagePriceWidth);
		imagePriceContainer.setPreferredH(imagePriceHeight);
		previewContainer.addComponent(imagePriceContainer);
		imagePriceContainer.getStyle().setMargin(Component.TOP, 5);
		imagePriceContainer.getStyle().setMargin(Component.LEFT, 10);

		// The image takes 165 of the 340 px row; the price block starts at x = 185 and gets the
		// 340 - 165 - 20 = 155 px left.
		ImageControl image = new ImageControl(165, imagePriceHeight);
		imagePriceContainer.addComponent(image);
		image.setX(0);
		image.setY(0);
		image.setImage(coupon.image, true);

		Container priceContainer = new Container(new CoordinateLayout(imagePriceWidth
				- image.getPreferredW() - 20, imagePriceHeight));
		priceContainer.setPreferredW(imagePriceWidth - image.getPreferredW()
				- 20);
		priceContainer.setPreferredH(imagePriceHeight);
		imagePriceContainer.addComponent(priceContainer);
		priceContainer.setX(image.getPreferredW() + 20);
		priceContainer.setY(0);

		// The three price labels start with placeholder text, and showDeal fills them in later.
		// They are kept in fields for that reason.
		currentPriceLabel = new Label();
		currentPriceLabel.setText("￥");
		currentPriceLabel.getStyle().setFont(UserInterface.FONT_LARGE);
		priceContainer.addComponent(currentPriceLabel);
		currentPriceLabel.setX(0);
		currentPriceLabel.setY(0);
		currentPriceLabel.setEndsWith3Points(false);

		discountLabel = new Label();
		discountLabel.setText("折扣:");
		discountLabel.getStyle().setFont(UserInterface.FONT_SMALL);
		priceContainer.addComponent(discountLabel);
		discountLabel.setX(0);
		// The discount sits on the bottom edge, and the market price sits directly above it. For
		// example, with 20 px labels in the 99 px block, discount y = 79 and market price y = 59.
		discountLabel.setY(priceContainer.getPreferredH()
				- discountLabel.getPreferredH());
		discountLabel.setEndsWith3Points(false);

		marketPriceLabel = new Label();
		marketPriceLabel.setText("原价:￥");
		marketPriceLabel.getStyle().setFont(UserInterface.FONT_SMALL);
		priceContainer.addComponent(marketPriceLabel);
		marketPriceLabel.setX(0);
		marketPriceLabel.setY(priceContainer.getPreferredH()
				- discountLabel.getPreferredH()
				- marketPriceLabel.getPreferredH());
		marketPriceLabel.setEndsWith3Points(false);

		Container saleCountContainer = new Container();
		previewContainer.addComponent(saleCountContainer);
		saleCountContainer.setPreferredW(350);
		saleCountContainer.setPreferredH(30);
		saleCountContainer.setLayout(new CoordinateLayout(saleCountContainer
				.getPreferredW(), saleCountContainer.getPreferredH()));
		saleCountContainer.getStyle().setMargin(Component.TOP, 5);

		saleCountLabel = new Label(" ");
		saleCountLabel.getStyle().setFont(UserInterface.FONT_STATIC_WORD);
		saleCountContainer.addComponent(saleCountLabel);
		// Centred in the 350 px row: a 100 px label gets x = (350 - 100) / 2 = 125. showDeal
		// centres it again after it changes the text.
		saleCountLabel.setX((saleCountContainer.getPreferredW() - saleCountLabel
				.getPreferredW()) / 2);
		saleCountLabel.setY((saleCountContainer.getPreferredH() - saleCountLabel
				.getPreferredH()) / 2);
		saleCountLabel.setEndsWith3Points(false);

		// The expiry row appears only for unused coupons.
		if (!hadUsed) {
			Container endTimeContainer = new Container();
			previewContainer.addComponent(endTimeContainer);
			endTimeContainer.setPreferredW(350);
			endTimeContainer.setPreferredH(UserImages.DEALDETAIL_COUNT_DOWN_BG_IMAGE
					.getHeight());
			endTimeContainer.setLayout(new CoordinateLayout(endTimeContainer
					.getPreferredW(), endTimeContainer.getPreferredH()));
			endTimeContainer.getStyle().setMargin(Component.TOP, 5);

			endTimeLabel = new Label("到期时间:"
					+ CalendarFormat.toYMD(coupon.expireTimeCalendar));
			endTimeContainer.addComponent(endTimeLabel);
			endTimeLabel.getStyle().setAlignment(Component.CENTER);
			endTimeLabel.getStyle().setFont(UserInterface.FONT_SMALL);
			endTimeLabel.getStyle().setFgColor(0xffffff);
			endTimeLabel.setPreferredW(UserImages.DEALDETAIL_COUNT_DOWN_BG_IMAGE
					.getWidth());
			endTimeLabel.setPreferredH(UserImages.DEALDETAIL_COUNT_DOWN_BG_IMAGE
					.getHeight());
			endTimeLabel
					.getStyle()
					.setBgImage(UserImages.DEALDETAIL_COUNT_DOWN_BG_IMAGE);
			endTimeLabel
					.setX((endTimeContainer.getPreferredW() - endTimeLabel
							.getPreferredW()) / 2);
			endTimeLabel.setY(0);
		}

		ContentContainer previewContentContainer = new ContentContainer(
				previewContainer,
				UserImages.USERCONTAINER_PREVIEW_BOTTOM_IMAGE,
				0, 15);
		sampleContainer.addComponent(previewContentContainer);
		previewContentContainer.getStyle().setMargin(Component.TOP, 5);

		// show the cached deal first, if any
		Deal deal = clientInfo.getDealDetail(coupon.dealId);
		if (deal != null)
			showDeal(deal);

		onRefresh();
	}

	protected void onRefreshClicked() {
		onRefresh();
	}

	/**
	 * Does nothing when there is no coupon or deal id. A request already running is cancelled
	 * before the new one starts, so only the latest response feeds the page.
	 */
	private void onRefresh() {
		if (_coupon == null || _coupon.dealId == null)
			return;

		if (dealDownload == null) {
			dealDownload = new DataDownload();
			dealDownload.addDownloadListener(listener);
		} else {
			dealDownload.cancel();
		}

		dealDownload.couponDetail(_coupon.dealId);
	}

	/**
	 * Cancels both downloads, clears the built content and drops the label references before
	 * leaving. The title's action listener is removed as well.
	 */
	protected void onBack() {
		if (dealDownload != null)
			dealDownload.cancel();

		endRefresh();

		sampleContainer.removeAll();

		detailContainer.removeAll();

		if (titleContainer != null)
			titleContainer.clearActionListener();
		titleContainer = null;

		currentPriceLabel = null;
		discountLabel = null;
		marketPriceLabel = null;
		saleCountLabel = null;
		endTimeLabel = null;

		if (qrcodeDownload != null && qrcodeDownload.isDownloading())
			qrcodeDownload.cancel();

		System.gc();

		super.onBack();
	}

	private DataDownloadListener listener = new DataDownloadListener() {

		public void onDownloadStart(Object tag) {
			startRefresh();
		}

		public void onDownloadCompleted(int result, Object data, int type,
				Object tag) {
			// ResultStrings is indexed directly by the result code.
			String hintString = DataDownload.ResultStrings[result];

			// Only Result_Succeed with a Deal payload is treated as success; the deal is cached under
			// the coupon's dealId so the next Show of any coupon for the same deal can draw it at
			// once from setContent.
			if (result == DataDownload.Result_Succeed
					&& data instanceof Deal) {
				clientInfo.setDealDetail(_coupon.dealId, data);
				showDeal((Deal) data);

				try {
					// Blocks the calling thread for 800 ms before the repaint.
					Thread.sleep(800);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				self.repaint();
			}

			// Result_Cancelled is left alone here: no hint and no endRefresh, so the refresh indicator
			// keeps running for that outcome.
			if (result != DataDownload.Result_Cancelled) {
				showHint(hintString);
				endRefresh();
			}
		}

	};

	/**
	 * Unlike the deal listener, this one shows a hint on start rather than calling startRefresh,
	 * but on completion it still calls endRefresh.
	 */
	private DataDownloadListener qrCodeListener = new DataDownloadListener() {

		public void onDownloadStart(Object tag) {
			showHint("请稍候...");
		}

		public void onDownloadCompleted(int result, Object data, int type,
				Object tag) {
			String hintString = DataDownload.ResultStrings[result];
			boolean showHint = true;

			// A successful ResultInfo either signals an expired login or supplies the server
			// message, which replaces the generic result text as the hint.
			if (result == DataDownload.Result_Succeed
					&& data instanceof ResultInfo) {
				ResultInfo resultInfo = (ResultInfo) data;
				if (resultInfo.isLogExpired()) {
					// 如果当前页面显示 && MessageBox不显示
					// 则显示MessageBox，询问用户是否要重新登录
					if (getCurrentForm() == self
							&& !MessageBox.isShow
							&& MessageBox.Show("您的登录信息已过期",
									"重新登录", "取消") == MessageBox.OK)
						// 跳转到登录页面
						LogPage.Show(self, true);
					// 登录已过期时不显示Hint，也不结束刷新
					showHint = false;
				} else {
					hintString = resultInfo.msg;
				}
			}

			if (result != DataDownload.Result_Cancelled
					&& showHint == true) {
				showHint(hintString);
				endRefresh();
			}
		}

	};

	/**
	 * Applies a deal to the labels built by setContent and rebuilds the text sections. Null fields
	 * keep the placeholder text. Sections are added in a fixed order (set meal, highlights, tips,
	 * merchant info), and only when their text is not blank. Any exception is swallowed, which can
	 * leave the page partly updated.
	 */
	private void showDeal(Deal deal) {
		if (deal == null)
			return;

		try {
			// _deal is set before any label is touched, so tab actions work even if a later step
			// throws.
			_deal = deal;

			if (deal.currentPrice != null)
				currentPriceLabel.setText("￥"
						+ Methods.formatPrice(deal.currentPrice));

			if (deal.discount != null)
				discountLabel.setText("折扣:" + deal.discount + "折");

			if (deal.marketPrice != null)
				marketPriceLabel.setText("原价:￥"
						+ Methods.formatPrice(deal.marketPrice));

			if (deal.saleCount != null) {
				saleCountLabel.setText(deal.saleCount + "人已购买");
				// Re-centres the sale count, because its new text changes the label width. This is
				// skipped when the label is not attached to a parent.
				Container saleCountContainer = saleCountLabel.getParent();
				if (saleCountContainer != null) {
					saleCountLabel.setX((saleCountContainer.getPreferredW() - saleCountLabel
							.getPreferredW()) / 2);
				}
			}

			repaint();

			detailContainer.removeAll();

			if (!Methods.isNullOrWhitespace(deal.setMeal)) {
				Container setMealContainer = new ContentContainer("套餐内容",
						deal.setMeal);
				detailContainer.addComponent(setMealContainer);

				repaint();
			}

			if (!Methods.isNullOrWhitespace(deal.highlights)) {
				Container highlightsContainer = new ContentContainer("特色亮点",
						deal.highlights);
				detailContainer.addComponent(highlightsContainer);

				repaint();
			}

			if (!Methods.isNullOrWhitespace(deal.consumerTips)) {
				Container consumerTipsContainer = new ContentContainer("消费提示",
						deal.consumerTips);
				detailContainer.addComponent(consumerTipsContainer);

				repaint();
			}

			if (!Methods.isNullOrWhitespace(deal.businessInfo)) {
				Container businessContainer = new ContentContainer("商家信息",
						deal.businessInfo);
				detailContainer.addComponent(businessContainer);

				repaint();
			}
		} catch (Exception exception) {
		}
	}

	/**
	 * Without a loaded deal, or when the deal has no business entries, this only shows a message.
	 * The message appears only when the page is in front with no message box open.
	 */
	private void onPhoneClicked() {
		if (_deal == null) {
			if (getCurrentForm() == self
					&& !MessageBox.isShow)
				MessageBox.Show("未获取到数据，请稍后重试...",
						"确定", null);
			return;
		}
		// Opens the phone list only when the deal has at least one business entry.
		if (_deal.business != null && _deal.business.size() > 0) {
			PhoneListPage.Show(self, _deal.business);
		} else {
			if (getCurrentForm() == self
					&& !MessageBox.isShow)
				MessageBox.Show("商家暂未提供电话信息",
						"确定", null);
		}
	}

	/**
	 * Same guards as onPhoneClicked, but opens the address list.
	 */
	private void onAddressClicked() {
		if (_deal == null) {
			if (getCurrentForm() == self
					&& !MessageBox.isShow)
				MessageBox.Show("未获取到数据，请稍后重试...",
						"确定", null);
			return;
		}
		if (_deal.business != null && _deal.business.size() > 0) {
			AddressListPage.Show(self, _deal.business);
		} else {
			if (getCurrentForm() == self
					&& !MessageBox.isShow)
				MessageBox.Show("商家暂未提供地址信息",
						"确定", null);
		}
	}

	/**
	 * Does nothing when the coupon has no share text; otherwise that text goes out through the SMS
	 * sender.
	 */
	private void onShareClicked() {
		if (_coupon != null && !Methods.isNullOrWhitespace(_coupon.share)) {
			PhoneFunction.callSendSMS(_coupon.share);
		}
	}

}
