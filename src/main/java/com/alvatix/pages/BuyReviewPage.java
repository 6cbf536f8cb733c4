/*
 * Shows a read-only review of an order before purchase: deal title, shipping fee and its
 * free-shipping thresholds, each selected option's price and count, gift card, delivery and
 * invoice details. One page instance is reused. Show points it at a parent, setContent rebuilds
 * the order sections, and then the page is shown. After rebuilding, checkValidateCode totals the
 * price and sends it through DataDownload.payCheck. The reply decides whether a verification-code
 * row is appended, and onNext requires that code before handing the deal and order to
 * OrderCheckPage.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.ClientInfo;
import com.alvatix.clientinfo.OrderCheckInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.DealPreview;
import com.alvatix.data.PayCheckResult;
import com.alvatix.data.ResultInfo;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.ContentContainer;
import com.alvatix.usercontrol.LabelGroup;
import com.alvatix.usercontrol.TextBox;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Display;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

// 订单确认
public class BuyReviewPage extends BasePage {
	/**
	 * Created on the first Show and reused by every later call, so each visit must overwrite the
	 * previous order's fields and components in setContent.
	 */
	private static BuyReviewPage _BuyReviewPage = null;

	/**
	 * The order is parent, then content, then show. Because setContent clears and rebuilds
	 * innerContainer, a second Show with another order replaces the earlier view rather than
	 * adding to it.
	 */
	public static void Show(BasePage parentPage, DealPreview dealPreview,
			OrderCheckInfo orderCheckInfo) {
		if (_BuyReviewPage == null)
			_BuyReviewPage = new BuyReviewPage();
		_BuyReviewPage.setParent(parentPage);
		_BuyReviewPage.setContent(dealPreview, orderCheckInfo);
		_BuyReviewPage.show();
	}

	/**
	 * Indexed directly by orderCheckInfo.deliverytype in both the delivery and invoice sections of
	 * setContent, so the rendered text depends on that value being 0, 1 or 2.
	 */
	public static final String[] deliveryTypeStrings = { "只工作日送货",
			"只双休日/假日送货", "工作日/双休日/假日均可送货" };

	/**
	 * Set together with _orderCheckInfo by setContent and read by onNext, checkValidateCode and
	 * the download listeners; null means no order has been given yet.
	 */
	private DealPreview _dealPreview = null;

	private OrderCheckInfo _orderCheckInfo = null;

	private Button nextButton = null;

	private Container scrollContainer = null;
	private Container innerContainer = null;

	/**
	 * Only created in addValidateView when the server asks for a check; onNext reads it only when
	 * needCheck is true.
	 */
	private TextBox validateTextBox;
	private Button validateButton = null;

	/**
	 * Builds the fixed frame once: a bottom bar holding the confirm button, a heading label at the
	 * top and a scrollable region between them, all placed by absolute coordinates. Only
	 * innerContainer changes per order.
	 */
	private BuyReviewPage() {
		setTitle("购买");
		hideRefreshIcon();

		// With a CoordinateLayout, every child added below is positioned by its own setX and setY
		// calls rather than by flow.
		mainContainer.setLayout(new CoordinateLayout(mainContainer
				.getPreferredW(), mainContainer.getPreferredH()));

		nextButton = UserInterface.createBigButton("确定购买");
		nextButton.addActionListener(new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent evt) {
				onNext();
			}
		});
		Container nextContainer = new Container();
		mainContainer.addComponent(nextContainer);
		nextContainer.setPreferredW(mainContainer.getPreferredW());
		// The extra 10 pixels leave 5 above and 5 below the button, matching the setY(5) further
		// down.
		nextContainer.setPreferredH(nextButton.getPreferredH() + 10);
		nextContainer.setLayout(new CoordinateLayout(nextContainer
				.getPreferredW(), nextContainer.getPreferredH()));
		nextContainer.addComponent(nextButton);
		nextContainer.setX(0);
		// Anchors the bar to the bottom edge: for a main height of 800 and a bar of 70 it sits at
		// y = 730.
		nextContainer.setY(mainContainer.getPreferredH()
				- nextContainer.getPreferredH());
		nextContainer.getStyle().setBgImage(UserImages.ALVATIX_TITLEBAR_BG_IMAGE);
		// Centres the button: for a bar 480 wide and a button 300 wide, x = (480 - 300) / 2 = 90.
		nextButton.setX((nextContainer.getPreferredW() - nextButton
				.getPreferredW()) / 2);
		nextButton.setY(5);

		Label chooseLabel = new Label("您选择了");
		mainContainer.addComponent(chooseLabel);
		chooseLabel.getStyle().setFont(UserInterface.FONT_BUTTONTEXT);
		chooseLabel.getStyle().setBgImage(
				UserImages.FINDCITYSPAGE_ALLCITY_BG_IMAGE);
		// The label takes the exact size of its background image, and that height is used below to
		// offset the scroll region.
		chooseLabel.setPreferredW(UserImages.FINDCITYSPAGE_ALLCITY_BG_IMAGE
				.getWidth());
		chooseLabel.setPreferredH(UserImages.FINDCITYSPAGE_ALLCITY_BG_IMAGE
				.getHeight());
		chooseLabel.getStyle().setAlignment(Component.CENTER);
		chooseLabel.getStyle().setFgColor(0xffffff);

		// 中间可滚屏的容器
		scrollContainer = new Container();
		scrollContainer.setPreferredW(mainContainer.getPreferredW());
		// The scroll region gets the height left over after the heading and the bottom bar: 800 -
		// 50 - 70 = 680 in the example above.
		scrollContainer.setPreferredH(mainContainer.getPreferredH()
				- chooseLabel.getPreferredH() - nextContainer.getPreferredH());
		scrollContainer.setLayout(new CoordinateLayout(scrollContainer
				.getPreferredW(), scrollContainer.getPreferredH()));
		mainContainer.addComponent(scrollContainer);
		scrollContainer.setScrollableY(true);
		scrollContainer.setX(0);
		// Placing it right under the heading makes the three pieces stack with no overlap.
		scrollContainer.setY(chooseLabel.getPreferredH());

		// Holds every per-order section, and is the only container cleared by setContent and
		// onBack.
		innerContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		scrollContainer.addComponent(innerContainer);
		innerContainer.getStyle().setPadding(Component.BOTTOM, 5);
	}

	/**
	 * Both fields are assigned before the null check. If either argument is null, the previous
	 * order's components stay on screen and no price check is sent.
	 */
	private void setContent(DealPreview dealPreview,
			OrderCheckInfo orderCheckInfo) {
		_dealPreview = dealPreview;
		_orderCheckInfo = orderCheckInfo;
		if (_dealPreview == null || _orderCheckInfo == null)
			return;

		// Scrolls back to the top so a reused page does not open at the previous order's scroll
		// position.
		scrollContainer.setScrollY(0);
		innerContainer.removeAll();

		// The width of the unit-price prefix in the option font. It indents the free-shipping
		// hints so they line up after the prefix, and it narrows the option-name width to 340 -
		// hintLeft.
		int hintLeft = UserInterface.FONT_OPTION.stringWidth("单价:");

		// Collects the title, shipping and option rows, which end up in a single ContentContainer
		// added at the end of this block.
		Container optionsContent = new Container(new BoxLayout(
				BoxLayout.Y_AXIS));
		// 团购名称
		if (dealPreview.middleTitle != null) {
			// The split width of 325 is slightly smaller than the 330 given to the LabelGroup that
			// draws the pieces.
			Vector middleTitleVector = Methods.splitString(
					dealPreview.middleTitle, UserInterface.FONT_NORMAL, 0, 325);
			LabelGroup middleTitleGroup = new LabelGroup(middleTitleVector,
					UserInterface.FONT_NORMAL, 0x62778A, 330, 25);
			optionsContent.addComponent(middleTitleGroup);
			middleTitleGroup.getStyle().setMargin(Component.LEFT, 5);

			// 分隔线
			Label spLabel = new Label();
			optionsContent.addComponent(spLabel);
			spLabel.getStyle().setBgColor(0x919191);
			spLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
			spLabel.getStyle().setMargin(Component.BOTTOM, 15);
			spLabel.setPreferredW(348);
			spLabel.setPreferredH(1);
		}

		Container optionContainer = new Container(new BoxLayout(
				BoxLayout.Y_AXIS));
		optionsContent.addComponent(optionContainer);
		optionContainer.getStyle().setMargin(Component.LEFT, 10);

		// 运费
		if (orderCheckInfo.ship != null && orderCheckInfo.ship > 0) {
			Container shipContainer = new Container(new BoxLayout(
					BoxLayout.Y_AXIS));
			optionContainer.addComponent(shipContainer);
			Label shipLabel = new Label("运费:￥"
					+ Methods.formatPrice(orderCheckInfo.ship));
			shipContainer.addComponent(shipLabel);
			shipLabel.getStyle().setFont(UserInterface.FONT_OPTION);

			// The item-count hint and the amount hint are checked independently, so both appear
			// when both thresholds are positive.
			if (orderCheckInfo.shipFreeStart != null
					&& orderCheckInfo.shipFreeStart > 0) {
				Label shipFreeStartLabel = new Label("(购买"
						+ orderCheckInfo.shipFreeStart + "件以上免运费)");
				shipContainer.addComponent(shipFreeStartLabel);
				shipFreeStartLabel.getStyle().setFont(UserInterface.FONT_OPTION);
				shipFreeStartLabel.getStyle().setFgColor(0x8A9FB6);
				shipFreeStartLabel.getStyle().setMargin(Component.LEFT, hintLeft);
			}

			if (orderCheckInfo.freeShopCost != null
					&& orderCheckInfo.freeShopCost > 0) {
				Label freeShopCostLabel = new Label("(购买"
						+ Methods.formatPrice(orderCheckInfo.freeShopCost)
						+ "元以上免运费)");
				shipContainer.addComponent(freeShopCostLabel);
				freeShopCostLabel.getStyle().setFont(UserInterface.FONT_OPTION);
				freeShopCostLabel.getStyle().setFgColor(0x8A9FB6);
				freeShopCostLabel.getStyle().setMargin(Component.LEFT, hintLeft);
			}
		}

		// optionsCount is only assigned inside the condition, after the list has been found
		// non-null.
		int optionsCount;
		// 每个选项
		if (orderCheckInfo.selectedOptions != null
				&& (optionsCount = orderCheckInfo.selectedOptions.size()) > 0) {
			for (int i = 0; i < optionsCount; i++) {
				OrderCheckInfo.SelectedOption selectedOption = (OrderCheckInfo.SelectedOption) orderCheckInfo.selectedOptions
						.elementAt(i);

				// Stays 0 for an option without a name. Otherwise it becomes the bullet icon's
				// width, so the price and count rows line up with the name text after the icon.
				int priceLeftMargin = 0;

				// 选项名称
				if (selectedOption.dealOptionName != null) {
					Container nameContainer = new Container(new BoxLayout(
							BoxLayout.X_AXIS));
					optionContainer.addComponent(nameContainer);
					nameContainer.getStyle().setMargin(Component.TOP, 5);

					Label nameTitleLabel = new Label(UserImages.ICON_POINT_IMAGE);
					nameContainer.addComponent(nameTitleLabel);
					nameTitleLabel.setPreferredW(nameTitleLabel
							.getPreferredW());
					nameTitleLabel.setPreferredH(25);

					// The width left for the name is 340 minus the prefix width measured in
					// hintLeft.
					Vector dealOptionNameVector = Methods
							.splitString(selectedOption.dealOptionName,
									UserInterface.FONT_NORMAL, 0, 340
											- hintLeft);
					LabelGroup dealOptionNameGroup = new LabelGroup(
							dealOptionNameVector, UserInterface.FONT_NORMAL,
							0x62778A, 340 - hintLeft, 25);
					nameContainer.addComponent(dealOptionNameGroup);
					priceLeftMargin = nameTitleLabel.getPreferredW();
				}

				// 选项价格
				if (selectedOption.price != null) {
					Container priceContainer = new Container(new BoxLayout(
							BoxLayout.X_AXIS));
					optionContainer.addComponent(priceContainer);
					priceContainer.getStyle().setMargin(Component.LEFT, priceLeftMargin);
					Label priceLabel = new Label("单价:￥"
							+ Methods.formatPrice(selectedOption.price));
					priceContainer.addComponent(priceLabel);
					priceLabel.getStyle().setFont(UserInterface.FONT_OPTION);
				}

				// 选项数量
				if (selectedOption.count != null) {
					Container numberContainer = new Container(new BoxLayout(
							BoxLayout.X_AXIS));
					optionContainer.addComponent(numberContainer);
					numberContainer.getStyle().setMargin(Component.LEFT, priceLeftMargin);
					Label numberLabel = new Label("数量:"
							+ selectedOption.count);
					numberContainer.addComponent(numberLabel);
					numberLabel.getStyle().setFont(UserInterface.FONT_OPTION);
				}
			}
		}

		// Added even when the order has no title, shipping or options, in which case it wraps an
		// empty container.
		ContentContainer optionsContentContainer = new ContentContainer(
				optionsContent, 0, 0);
		innerContainer.addComponent(optionsContentContainer);
		optionsContentContainer.getStyle().setMargin(Component.TOP, 5);

		// 代金券
		if (orderCheckInfo.giftcard != null) {
			Container giftCardContent = new Container(new BoxLayout(
					BoxLayout.Y_AXIS));

			Label giftCardTitleLabel = new Label("使用代金券");
			giftCardContent.addComponent(giftCardTitleLabel);
			giftCardTitleLabel.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
			giftCardTitleLabel.getStyle().setMargin(Component.LEFT, 5);

			// 分隔线
			Label spLabel = new Label();
			giftCardContent.addComponent(spLabel);
			spLabel.getStyle().setBgColor(0x919191);
			spLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
			spLabel.getStyle().setMargin(Component.BOTTOM, 15);
			spLabel.setPreferredW(348);
			spLabel.setPreferredH(1);

			// The card's toString output is split at the same \r\n sequence passed to splitString,
			// so any line breaks it contains show up as separate rows.
			String giftCardString = orderCheckInfo.giftcard.toString();
			Vector giftCardVector = Methods.splitString(giftCardString,
					UserInterface.FONT_SMALL, 0, 330, "\r\n");
			LabelGroup giftCardGroup = new LabelGroup(giftCardVector,
					UserInterface.FONT_NORMAL, 0x62778A, 25);
			giftCardContent.addComponent(giftCardGroup);
			giftCardGroup.getStyle().setMargin(Component.LEFT, 10);

			ContentContainer giftCardContentContainer = new ContentContainer(
					giftCardContent, 0, 0);
			innerContainer.addComponent(giftCardContentContainer);
			giftCardContentContainer.getStyle().setMargin(Component.TOP, 5);
		}

		// 配送类型
		if (orderCheckInfo.deliverytype != null && orderCheckInfo.isDelivery != null
				&& orderCheckInfo.isDelivery.booleanValue()) {
			Container deliveryContent = new Container(new BoxLayout(
					BoxLayout.Y_AXIS));

			Label deliveryTitleLabel = new Label("配送信息");
			deliveryContent.addComponent(deliveryTitleLabel);
			deliveryTitleLabel.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
			deliveryTitleLabel.getStyle().setMargin(Component.LEFT, 5);

			// 分隔线
			Label spLabel = new Label();
			deliveryContent.addComponent(spLabel);
			spLabel.getStyle().setBgColor(0x919191);
			spLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
			spLabel.getStyle().setMargin(Component.BOTTOM, 15);
			spLabel.setPreferredW(348);
			spLabel.setPreferredH(1);

			// Postcode and phone are each left out entirely when null or whitespace. The \r\n
			// between parts matches the separator given to splitString below.
			String addresses = "配送地址: "
					+ orderCheckInfo.name
					+ ", "
					+ orderCheckInfo.area
					+ ""
					+ orderCheckInfo.address
					+ "\r\n"
					+ (Methods.isNullOrWhitespace(orderCheckInfo.postcode) ? ""
							: ("邮编: " + orderCheckInfo.postcode + "\r\n"))
					+ (Methods.isNullOrWhitespace(orderCheckInfo.phone) ? ""
							: ("电话: " + orderCheckInfo.phone));

			Vector addressedVector = Methods.splitString(addresses,
					UserInterface.FONT_NORMAL, 0, 330, "\r\n");
			LabelGroup addressedGroup = new LabelGroup(addressedVector,
					UserInterface.FONT_NORMAL, 0x62778A, 25);
			deliveryContent.addComponent(addressedGroup);
			addressedGroup.getStyle().setMargin(Component.LEFT, 10);

			// Looks the type up in the shared deliveryTypeStrings array by its numeric value.
			String type = "发货时间: "
					+ deliveryTypeStrings[orderCheckInfo.deliverytype];
			Vector typeVector = Methods.splitString(type,
					UserInterface.FONT_NORMAL, 0, 330, "\r\n");
			LabelGroup typeGroup = new LabelGroup(typeVector,
					UserInterface.FONT_NORMAL, 0x62778A, 25);
			deliveryContent.addComponent(typeGroup);
			typeGroup.getStyle().setMargin(Component.LEFT, 10);
			typeGroup.getStyle().setMargin(Component.TOP, 10);

			if (!Methods.isNullOrWhitespace(orderCheckInfo.other)) {
				String other = "配送其他说明: " + orderCheckInfo.other;
				Vector otherVector = Methods.splitString(other,
						UserInterface.FONT_NORMAL, 0, 330, "\r\n");
				LabelGroup otherGroup = new LabelGroup(otherVector,
						UserInterface.FONT_NORMAL, 0x62778A, 25);
				deliveryContent.addComponent(otherGroup);
				otherGroup.getStyle().setMargin(Component.LEFT, 10);
				otherGroup.getStyle().setMargin(Component.TOP, 10);
			}

			ContentContainer diliveryContentContainer = new ContentContainer(
					deliveryContent, 0, 0);
			innerContainer.addComponent(diliveryContentContainer);
			diliveryContentContainer.getStyle().setMargin(Component.TOP, 5);
		}

		// 配送发票
		if (orderCheckInfo.isElong != null && orderCheckInfo.isElong.booleanValue()
				&& orderCheckInfo.needinvoice != null && orderCheckInfo.needinvoice.booleanValue()) {
			Container invoiceContent = new Container(new BoxLayout(
					BoxLayout.Y_AXIS));

			Label invoiceTitleLabel = new Label("配送发票");
			invoiceContent.addComponent(invoiceTitleLabel);
			invoiceTitleLabel.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
			invoiceTitleLabel.getStyle().setMargin(Component.LEFT, 5);

			// 分隔线
			Label spLabel = new Label();
			invoiceContent.addComponent(spLabel);
			spLabel.getStyle().setBgColor(0x919191);
			spLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
			spLabel.getStyle().setMargin(Component.BOTTOM, 15);
			spLabel.setPreferredW(348);
			spLabel.setPreferredH(1);

			String title = "发票抬头: " + orderCheckInfo.invoicetitle;
			Vector titleVector = Methods.splitString(title,
					UserInterface.FONT_NORMAL, 0, 330, "\r\n");
			LabelGroup titleGroup = new LabelGroup(titleVector,
					UserInterface.FONT_NORMAL, 0x62778A, 25);
			invoiceContent.addComponent(titleGroup);
			titleGroup.getStyle().setMargin(Component.LEFT, 10);

			Label typeLabel = new Label("发票类型: "
					+ ClientInfo.invoiceTypeStrings[orderCheckInfo.invoicetype]);
			invoiceContent.addComponent(typeLabel);
			typeLabel.getStyle().setMargin(Component.LEFT, 10);

			String addresses = "配送地址: "
					+ orderCheckInfo.name
					+ ", "
					+ orderCheckInfo.area
					+ ""
					+ orderCheckInfo.address
					+ "\r\n"
					+ (Methods.isNullOrWhitespace(orderCheckInfo.postcode) ? ""
							: ("邮编: " + orderCheckInfo.postcode + "\r\n"))
					+ (Methods.isNullOrWhitespace(orderCheckInfo.phone) ? ""
							: ("电话: " + orderCheckInfo.phone));

			Vector addressedVector = Methods.splitString(addresses,
					UserInterface.FONT_NORMAL, 0, 330, "\r\n");
			LabelGroup addressedGroup = new LabelGroup(addressedVector,
					UserInterface.FONT_NORMAL, 0x62778A, 25);
			invoiceContent.addComponent(addressedGroup);
			addressedGroup.getStyle().setMargin(Component.LEFT, 10);
			addressedGroup.getStyle().setMargin(Component.TOP, 10);

			String type = "配送时间: "	+ deliveryTypeStrings[orderCheckInfo.deliverytype];
			Vector typeVector = Methods.splitString(type,
					UserInterface.FONT_NORMAL, 0, 330, "\r\n");
			LabelGroup typeGroup = new LabelGroup(typeVector,
					UserInterface.FONT_NORMAL, 0x62778A, 25);
			invoiceContent.addComponent(typeGroup);
			typeGroup.getStyle().setMargin(Component.LEFT, 10);
			typeGroup.getStyle().setMargin(Component.TOP, 10);

			if (!Methods.isNullOrWhitespace(orderCheckInfo.other)) {
				String other = "备注: " + orderCheckInfo.other;
				Vector otherVector = Methods.splitString(other,
						UserInterface.FONT_NORMAL, 0, 330, "\r\n");
				LabelGroup otherGroup = new LabelGroup(otherVector,
						UserInterface.FONT_NORMAL, 0x62778A, 25);
				invoiceContent.addComponent(otherGroup);
				otherGroup.getStyle().setMargin(Component.LEFT, 10);
				otherGroup.getStyle().setMargin(Component.TOP, 10);
			}

			ContentContainer invoiceContentContainer = new ContentContainer(
					invoiceContent, 0, 0);
			innerContainer.addComponent(invoiceContentContainer);
			invoiceContentContainer.getStyle().setMargin(Component.TOP, 5);
		}

		// Runs after all sections exist, so the verification row that the reply may append lands
		// below them at the end of innerContainer.
		checkValidateCode();
	}
	
	/**
	 * Drops this order's components before the base navigation; System.gc only requests a
	 * collection.
	 */
	protected void onBack() {
		innerContainer.removeAll();
		System.gc();
		super.onBack();
	}

	/**
	 * nextButton is disabled while the price check is running, so this normally sees needCheck as
	 * set by the latest reply. An empty code stops here with a hint and leaves the page open.
	 */
	private void onNext() {
		if (_orderCheckInfo == null || _dealPreview == null)
			return;

		if (_orderCheckInfo.needCheck) {
			_orderCheckInfo.checkCode = validateTextBox.getText();
			if(_orderCheckInfo.checkCode == null || _orderCheckInfo.checkCode.length() == 0){
				showHint("请输入验证码");
				return;
			}
		}
		// Passes this page as the parent, with the same order object whose checkCode was just
		// filled in.
		OrderCheckPage.Show(self, _dealPreview, _orderCheckInfo);
	}

	// 检查验证码
	private void checkValidateCode() {
		// Total = sum of price × count, plus shipping unless waived. Example: 20 × 2 + 15 × 1 =
		// 55, plus ship 10 gives 65. With shipFreeStart 2 and 3 items bought, the fee is removed
		// again, giving 55.
		double price = 0;
		int shipCount = 0;
		Vector vector = _orderCheckInfo.selectedOptions;
		if (vector != null && vector.size() > 0) {
			for (int i = 0; i < vector.size(); i++) {
				OrderCheckInfo.SelectedOption option = (OrderCheckInfo.SelectedOption) vector.elementAt(i);
				// A missing price or count adds nothing, as the display loop in setContent skips
				// such fields.
				if (option.price != null && option.count != null)
					price += option.price * option.count;
				if (option.count != null)
					shipCount += option.count;
			}
		}
		if (_orderCheckInfo.ship != null && _orderCheckInfo.ship > 0) {
			price += _orderCheckInfo.ship;
			if (_orderCheckInfo.shipFreeStart != null
					&& _orderCheckInfo.shipFreeStart > 0) {
				// The comparison is strict: buying exactly shipFreeStart items still pays the fee.
				// The amount threshold is consulted only when no positive item threshold is set.
				if (shipCount > _orderCheckInfo.shipFreeStart) {
					price -= _orderCheckInfo.ship;
				}
			} else {
				// price already includes the shipping fee at this point, so it is taken off for the
				// comparison: goods 95 + ship 10 does not reach a threshold of 100.
				if (_orderCheckInfo.freeShopCost != null
						&& _orderCheckInfo.freeShopCost > 0
						&& price - _orderCheckInfo.ship > _orderCheckInfo.freeShopCost) {
					price -= _orderCheckInfo.ship;
				}
			}
		}
		// A new DataDownload per check, with listener attached; the total is sent boxed as a
		// Double.
		DataDownload dataDownload = new DataDownload();
		dataDownload.addDownloadListener(listener);
		dataDownload.payCheck(_orderCheckInfo, new Double(price));
	}

	/**
	 * Brackets the price check: refresh shown and confirm disabled at the start, then restored at
	 * the end whatever the outcome.
	 */
	private DataDownloadListener listener = new DataDownloadListener() {
		@Override
		public void onDownloadStart(Object tag) {
			startRefresh();
			showRefreshIcon();
			nextButton.setEnabled(false);
		}

		@Override
		public void onDownloadCompleted(int result, Object data, int type,
				Object tag) {
			// Any reply other than a PayCheckResult with needCheck equal to 1, including a failed
			// request or null data, leaves needCheck false, so onNext proceeds without a code.
			boolean needCheck = false;
			if (data != null && data instanceof PayCheckResult) {
				PayCheckResult payCheckResult = (PayCheckResult) data;
				if (payCheckResult.needCheck == 1) {
					needCheck = true;
				}
			}

			_orderCheckInfo.needCheck = needCheck;
			addValidateView();

			nextButton.setEnabled(true);
			hideRefreshIcon();
			endRefresh();
		}
	};

	/**
	 * Appends the code section only when needed. Each call creates a fresh text box and button and
	 * stores them in the fields, so onNext and getValidateCode work with the latest row.
	 */
	private void addValidateView() {
		if (_orderCheckInfo.needCheck) {
			Container validateContent = new Container(new BoxLayout(
					BoxLayout.Y_AXIS));

			Label validateTitleLabel = new Label("验证码");
			validateContent.addComponent(validateTitleLabel);
			validateTitleLabel.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
			validateTitleLabel.getStyle().setMargin(Component.LEFT, 5);

			// 分隔线
			Label spLabel = new Label();
			validateContent.addComponent(spLabel);
			spLabel.getStyle().setBgColor(0x919191);
			spLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
			spLabel.getStyle().setMargin(Component.BOTTOM, 15);
			spLabel.setPreferredW(348);
			spLabel.setPreferredH(1);

			Container validateContainer = new Container(new BoxLayout(
					BoxLayout.X_AXIS));
			validateContainer.getStyle().setMargin(Component.LEFT, 10);

			validateTextBox = new TextBox(true);
			validateContainer.addComponent(validateTextBox);

			validateButton = UserInterface.createButton("获取验证码");
			validateButton.getStyle().setMargin(Component.LEFT, 10);
			validateButton.setPreferredH(48);
			validateButton.addActionListener(new ActionListener() {
				@Override
				public void actionPerformed(ActionEvent evt) {
					getValidateCode();
				}
			});
			validateContainer.addComponent(validateButton);
			
			validateContent.addComponent(validateContainer);
			
			ContentContainer validateContentContainer = new ContentContainer(validateContent, 0, 0);
			innerContainer.addComponent(validateContentContainer);
			validateContentContainer.getStyle().setMargin(Component.TOP, 5);
			
			// Repaints so the row appended after the reply becomes visible.
			repaint();
		}
	}

	/**
	 * Starts the countdown on the current button before sending payCheckPost with the whole order.
	 * The downloader and its listener are set up only once, so repeated taps do not stack
	 * listeners.
	 */
	private void getValidateCode() {
		ValidateThread validateThread = new ValidateThread(validateButton);
		validateThread.start();
		
		if (validateCodeDownload == null) {
			validateCodeDownload = new DataDownload();
			validateCodeDownload.addDownloadListener(validateCodeListener);
		}
		validateCodeDownload.payCheckPost(_orderCheckInfo);
	}

	/**
	 * Counts down from 30 to 0 on the button text, one step per second, then enables the button
	 * again. The thread keeps the button it was started for, so a later order's button is left
	 * alone, and changes it on the UI thread.
	 */
	private static class ValidateThread extends Thread {
		/**
		 * Fixed at construction; the countdown never looks at validateButton again.
		 */
		private final Button button;

		private ValidateThread(Button button) {
			this.button = button;
		}

		public void run() {
			// Thirty-one updates, from 30 down to 0, about 31 seconds before the button is reset
			// and enabled.
			for (int s = 30; s >= 0; s--) {
				show(s + "秒", false);
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt only prints the trace; the loop carries on with the next
					// second.
					e.printStackTrace();
				}
			}
			show("获取验证码", true);
		}

		private void show(final String text, final boolean enabled) {
			// Each update is queued through callSerially, so this thread only schedules the change
			// and never touches the button itself.
			Display.getInstance().callSerially(new Runnable() {
				public void run() {
					button.setEnabled(enabled);
					button.setText(text);
				}
			});
		}
	}

	/**
	 * Created on the first code request and reused afterwards.
	 */
	private DataDownload validateCodeDownload = null;

	/**
	 * Reply to the request for a code: "sent" only when the server reports success; otherwise its
	 * message, or the text of the failed request, is shown.
	 */
	private DataDownloadListener validateCodeListener = new DataDownloadListener() {

		@Override
		public void onDownloadCompleted(int result, Object data, int type,
				Object tag) {
			hideRefreshIcon();
			endRefresh();
			
			// ResultStrings is indexed by the result code and gives the default text. It is
			// replaced only when the request succeeded and returned a ResultInfo.
			String hintString = DataDownload.ResultStrings[result];
			if (result == DataDownload.Result_Succeed && data instanceof ResultInfo)
				hintString = ((ResultInfo) data).isSucceed() ? "验证码已经下发" : ((ResultInfo) data).msg;
			// Shown for every reply, success or not, after the refresh indicator has been stopped.
			showHint(hintString);
			repaint();
		}

		@Override
		public void onDownloadStart(Object tag) {
			startRefresh();
			showRefreshIcon();
		}

	};
}
