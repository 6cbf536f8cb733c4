/*
 * Builds and runs the purchase form for one deal. One shared page instance is filled from a
 * DealPreview and asks the server for the deal's buy details. When they arrive, it lays out
 * quantity inputs, a gift card row, delivery and invoice blocks and a phone box. Show calls
 * setContent, which clears the scroll area and calls onRefresh; the download listener then passes
 * the BuyDealResult to showDetail and enables the next button. onNext reads the controls back
 * through the fields showDetail stored, validates them and packs them into an OrderCheckInfo for
 * BuyReviewPage, so it depends on showDetail having run for the current result. onBack drops every
 * stored control, and a chosen gift card comes back through setGiftCard.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.ClientInfo;
import com.alvatix.clientinfo.OrderCheckInfo;
import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.BuyDealResult;
import com.alvatix.data.DealOption;
import com.alvatix.data.DealPreview;
import com.alvatix.data.GiftCard;
import com.alvatix.data.PostAddress;
import com.alvatix.data.ResultInfo;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.ButtonClickedListener;
import com.alvatix.listener.CheckButtonCheckedListener;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.listener.MoreListener;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.CheckButton;
import com.alvatix.usercontrol.ContentContainer;
import com.alvatix.usercontrol.ItemButton;
import com.alvatix.usercontrol.ItemButtonGroup;
import com.alvatix.usercontrol.LabelGroup;
import com.alvatix.usercontrol.ListPicker;
import com.alvatix.usercontrol.MultiRowButton;
import com.alvatix.usercontrol.MultiRowButtonGroup;
import com.alvatix.usercontrol.MultiRowCheckButton;
import com.alvatix.usercontrol.MultiRowRadioButton;
import com.alvatix.usercontrol.TextBox;
import com.alvatix.utils.Methods;
import com.alvatix.utils.PhoneFunction;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.TextField;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.BorderLayout;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

/**
 * Page reached only through Show; the private constructor and static instance mean one object
 * serves every deal, so all per-deal state lives in fields that setContent, showDetail and onBack
 * overwrite or clear.
 */
public class BuyPage extends BasePage {

	/*
	 * 以下为Page的固定成员，包括创建和调用方法
	 */

	private static BuyPage _BuyPage = null;

	/**
	 * 显示BuyPage
	 * 
	 * @param parentPage
	 *            将要返回的页面
	 * @param dealPreview
	 *            团购详情信息
	 */
	public static void Show(BasePage parentPage, DealPreview dealPreview) {
		// Created on first use and reused afterwards, so later calls keep the constructor's fixed
		// frame and only swap the deal content inside it.
		if (_BuyPage == null) {
			_BuyPage = new BuyPage();
		}
		// Cleared before setContent so a card chosen for an earlier deal is not carried into this
		// order; showDetail later builds a fresh gift button for the new result.
		_BuyPage.selectedGiftCard = null;
		// Starts the buy-details request before the page is shown; the controls appear only when
		// the listener's completion callback runs.
		_BuyPage.setContent(dealPreview);
		_BuyPage.setParent(parentPage);
		_BuyPage.show();
	}

	/**************************************/
	/*
	 * 以下为BuyPage
	 */

	private DealPreview _dealPreview = null;
	/**
	 * Latest successful server answer; onNext reads option list, flags, limits and addresses from
	 * it, and while it is null onNext does nothing.
	 */
	private BuyDealResult _BuyDealResult = null;

	/**
	 * Card wrapping content; its centre height has to be reset whenever options are added or the
	 * option group expands, otherwise the card keeps its old height.
	 */
	private ContentContainer contentContainer = null;
	private Container content = null;
	/**
	 * Created empty by setContent and filled by showDetail with price, shipping, limit and
	 * quantity controls.
	 */
	private Container optionsContainer = null;
	/**
	 * Receives the gift card row, then the delivery cards and the invoice card, in that order.
	 */
	private Container detailContainer = null;

	/**
	 * Enabled only after a successful download; disabled again by every setContent and at every
	 * download start.
	 */
	private Button nextButton = null;

	/**
	 * Scrolls vertically over everything above the pinned next bar; scrolled back to the top by
	 * each setContent.
	 */
	private Container scrollContainer = null;
	private Container innerContainer = null;

	private DataDownload dataDownload = null;

	/**
	 * One quantity box per option, in the same order as the result's option list, so onNext can
	 * take box i for option i; holds a single box when the deal has no option choice.
	 */
	private Vector numberTextBoxVector = null;
	private MultiRowButtonGroup optionsButtonGroup = null;
	/**
	 * Address choice read by onNext: the delivery block's group, or the invoice block's group when
	 * the deal has no delivery block, and null when the result has no addresses.
	 */
	private MultiRowButtonGroup addressesButtonGroup = null;
	/**
	 * Built only for delivery deals; its selected index becomes the order's delivery type.
	 */
	private MultiRowButtonGroup deliveryTypeButtonGroup = null;

	/**
	 * Note box whose text onNext copies into the order: the delivery block's box, or the invoice
	 * block's box when there is no delivery block.
	 */
	private TextBox descriptionTextBox = null;
	private CheckButton invoiceCheckButton = null;
	private TextBox invoiceTitleTextBox = null;
	private ListPicker invoiceTypeListPicker = null;
	/**
	 * Delivery time picker inside the invoice block, read only for invoice orders on deals without
	 * a delivery block.
	 */
	private ListPicker deliveryTypeListPicker = null;

	private TextBox phoneTextBox = null;

	/**
	 * invoiceContent keeps the check row at all times, while invoiceContainer holds title, type,
	 * time, address and note controls and is attached or detached as the check button changes.
	 */
	private Container invoiceContent = null;
	private Container invoiceContainer = null;
	private ContentContainer invoiceContentContainer = null;

	/**
	 * Rebuilt by each showDetail; setGiftCard writes the chosen card's value into its hint.
	 */
	private ItemButton giftItemButton = null;
	/**
	 * Card chosen on GiftCardPage and copied into the order by onNext; null means no card.
	 */
	private GiftCard selectedGiftCard = null;

	/**
	 * Lays out the fixed frame once: a bar pinned to the bottom holding the next button, and a
	 * scrollable area filling the remaining height above it.
	 */
	private BuyPage() {
		super();

		this.setTitle("购买");
		this.hideRefreshIcon();

		// CoordinateLayout lets the bar and scroll area be placed by absolute x and y instead of
		// flowing.
		mainContainer.setLayout(new CoordinateLayout(mainContainer
				.getPreferredW(), mainContainer.getPreferredH()));

		nextButton = UserInterface.createBigButton("下一步");
		nextButton.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent evt) {
				onNext();
			}
		});
		Container nextContainer = new Container();
		// Starts disabled because no buy details exist yet.
		nextButton.setEnabled(false);
		mainContainer.addComponent(nextContainer);
		nextContainer.setPreferredW(mainContainer.getPreferredW());
		// Bar height is the button height plus 10, which with the button at y 5 leaves 5 pixels
		// above and below it.
		nextContainer.setPreferredH(nextButton.getPreferredH() + 10);
		nextContainer.setLayout(new CoordinateLayout(nextContainer
				.getPreferredW(), nextContainer.getPreferredH()));
		nextContainer.addComponent(nextButton);
		nextContainer.setX(0);
		// Bottom aligned: for example a main height of 600 and a bar height of 60 put the bar at y
		// 540.
		nextContainer.setY(mainContainer.getPreferredH()
				- nextContainer.getPreferredH());
		nextContainer.getStyle().setBgImage(
				UserImages.ALVATIX_TITLEBAR_BG_IMAGE);
		// Centred horizontally by splitting the leftover width equally on both sides.
		nextButton.setX((nextContainer.getPreferredW() - nextButton
				.getPreferredW()) / 2);
		nextButton.setY(5);

		scrollContainer = new Container();
		scrollContainer.setPreferredW(mainContainer.getPreferredW());
		// Taking off the bar height keeps the scroll area from running under the bar.
		scrollContainer.setPreferredH(mainContainer.getPreferredH()
				- nextContainer.getPreferredH());
		scrollContainer.setLayout(new CoordinateLayout(scrollContainer
				.getPreferredW(), scrollContainer.getPreferredH()));
		mainContainer.addComponent(scrollContainer);
		scrollContainer.setScrollableY(true);

		// Vertical box that stacks the option card, the detail block and the phone card in the
		// order they are added.
		innerContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		scrollContainer.addComponent(innerContainer);
		innerContainer.getStyle().setPadding(Component.BOTTOM, 5);
	}

	/**
	 * Resets the scroll area to an empty option card and empty detail block for the given deal and
	 * starts the download that fills them; a null deal returns early with the next button disabled
	 * and the old controls still shown.
	 */
	private void setContent(DealPreview dealPreview) {
		// Disabled first so a press cannot submit the previous deal's result while the new one
		// loads.
		nextButton.setEnabled(false);

		_dealPreview = dealPreview;
		if (_dealPreview == null)
			return;

		scrollContainer.setScrollY(0);
		// Removes all controls of the previous deal from the screen; fields still point to them
		// until showDetail replaces them.
		innerContainer.removeAll();

		// 购买套餐选择
		content = new Container(new BoxLayout(BoxLayout.Y_AXIS));

		if (dealPreview.middleTitle != null) {
			// The middle title is wrapped to lines at most 325 pixels wide in the normal font
			// before being shown as a label group.
			Vector middleTitleVector = Methods.splitString(
					dealPreview.middleTitle, UserInterface.FONT_NORMAL, 0, 325);
			LabelGroup middleTitleGroup = new LabelGroup(middleTitleVector,
					UserInterface.FONT_NORMAL, 0x62778A, 330, 25);
			content.addComponent(middleTitleGroup);
			middleTitleGroup.getStyle().setMargin(Component.LEFT, 10);

			// One-pixel rule, 348 wide and half transparent, separating the title from the
			// options.
			Label spLabel = new Label();
			content.addComponent(spLabel);
			spLabel.getStyle().setBgColor(0x919191);
			spLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
			spLabel.getStyle().setMargin(Component.BOTTOM, 15);
			spLabel.setPreferredW(348);
			spLabel.setPreferredH(1);
		}

		optionsContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		content.addComponent(optionsContainer);
		optionsContainer.getStyle().setMargin(Component.LEFT, 5);

		// Built while optionsContainer is still empty, which is why showDetail has to set the
		// centre height after filling it.
		contentContainer = new ContentContainer(content, 0, 0);
		innerContainer.addComponent(contentContainer);
		contentContainer.getStyle().setMargin(Component.TOP, 5);

		// 详情（包括代金券、配送说明等）
		detailContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		innerContainer.addComponent(detailContainer);

		// Requests the buy details; the rest of the page comes from the listener.
		onRefresh();
	}

	/**
	 * Builds every input for the loaded result and keeps the controls in fields for onNext. Option
	 * and quantity controls go into optionsContainer, the gift, delivery and invoice cards into
	 * detailContainer, and the phone card is appended to innerContainer after detailContainer, so
	 * it appears last on screen.
	 */
	private void showDetail(BuyDealResult buyDealResult) {
		_BuyDealResult = buyDealResult;
		if (buyDealResult == null)
			return;

		if (numberTextBoxVector == null)
			numberTextBoxVector = new Vector();
		// Emptied so indexes restart at 0 and stay aligned with the new option list.
		numberTextBoxVector.removeAllElements();
		// An earlier deal's address list, kept when the page was not left by its back button,
		// must not stand in for this one's.
		addressesButtonGroup = null;

		// Width of the unit-price caption, used as the left indent of shipping and limit hints so
		// they line up after that caption.
		int hintLeft = UserInterface.FONT_OPTION.stringWidth("单价:");

		// 手机号码
		Container phoneContainer = new Container(new BorderLayout());
		phoneContainer.getStyle().setMargin(5, 0, 5, 5);
		Label phoneLabel = new Label("手机号码:*");
		phoneContainer.addComponent(BorderLayout.WEST, phoneLabel);
		phoneLabel.getStyle().setFont(UserInterface.FONT_STATIC_WORD);

		// Phone box prefilled with the stored phone of the logged-in user.
		UserInfo userInfo = clientInfo.getUserInfo();
		phoneTextBox = new TextBox(TextField.PHONENUMBER);
		if (userInfo != null) {
			phoneTextBox.setText(userInfo.phone);
			// Editable when no phone is stored or when the login name is not itself a phone
			// number; a user whose login name is a phone number and who has a stored phone gets a
			// locked box.
			phoneTextBox.setEnabled(Methods.isNullOrWhitespace(phoneTextBox.getText())
					|| !PhoneFunction.isPhoneNumber(userInfo.userName));
		}

		phoneContainer.addComponent(BorderLayout.CENTER, phoneTextBox);
		// Freezes the current preferred height before the width is forced to 330.
		phoneContainer.setPreferredH(phoneContainer.getPreferredH());
		phoneContainer.setPreferredW(330);
		ContentContainer phoneContentContainer = new ContentContainer(
				phoneContainer, 0, 0);
		innerContainer.addComponent(phoneContentContainer);
		phoneContentContainer.getStyle().setMargin(Component.TOP, 5);
		repaint();

		// 套餐
		if (buyDealResult.hasOption != null && buyDealResult.hasOption) {
			// Each option becomes a row button; the multiOption flag chooses check buttons,
			// allowing several options, or radio buttons, allowing one.
			if (buyDealResult.options != null) {
				boolean isMultiOption = buyDealResult.multiOption != null
						&& buyDealResult.multiOption.booleanValue();
				int count = buyDealResult.options.size();
				MultiRowButton[] multiRowButtons;
				if (isMultiOption)
					multiRowButtons = new MultiRowCheckButton[count];
				else
					multiRowButtons = new MultiRowRadioButton[count];

				// Shipping terms are taken from the first option only and shown once above all
				// option rows.
				DealOption firstOption = (DealOption) buyDealResult.options
						.firstElement();
				if (firstOption != null) {
					// Shipping lines appear only for a positive fee, and each free-shipping hint
					// also needs its own positive threshold; for example ship 10 with
					// shipFreeStart 3 shows the fee and the 3-item hint.
					if (firstOption.ship != null && firstOption.ship > 0) {
						Label shipLabel = new Label("运费:￥"
								+ Methods.formatPrice(firstOption.ship));
						optionsContainer.addComponent(shipLabel);
						shipLabel.getStyle().setFont(UserInterface.FONT_OPTION);
						if (firstOption.shipFreeStart != null
								&& firstOption.shipFreeStart.intValue() > 0) {
							Label shipFressStartLabel = new Label("(购买"
									+ firstOption.shipFreeStart + "件以上免运费)");
							optionsContainer.addComponent(shipFressStartLabel);
							shipFressStartLabel.getStyle().setFont(
									UserInterface.FONT_OPTION);
							shipFressStartLabel.getStyle()
									.setFgColor(0x8A9FB6);
							shipFressStartLabel.getStyle().setMargin(Component.LEFT,
									hintLeft);
						}
						if (firstOption.freeShopCost != null
								&& firstOption.freeShopCost > 0) {
							Label freeShopCostLabel = new Label("(购买"
									+ Methods
											.formatPrice(firstOption.freeShopCost)
									+ "元以上免运费)");
							optionsContainer.addComponent(freeShopCostLabel);
							freeShopCostLabel.getStyle().setFont(
									UserInterface.FONT_OPTION);
							freeShopCostLabel.getStyle().setFgColor(0x8A9FB6);
							freeShopCostLabel.getStyle().setMargin(Component.LEFT, hintLeft);
						}
					}
					repaint();
				}

				for (int i = 0; i < count; i++) {
					DealOption dealOption = (DealOption) buyDealResult.options
							.elementAt(i);
					// A sold-out option gets a disabled button and a disabled box with a sold-out
					// hint, but still takes its slot in numberTextBoxVector to keep indexes
					// aligned.
					boolean buttonEnabled = !(dealOption.soldout != null && dealOption.soldout
							.booleanValue());

					Container dealOptionContent = new Container(
							new BoxLayout(BoxLayout.Y_AXIS));

					Container priceNumberContainer = new Container(
							new BoxLayout(BoxLayout.X_AXIS));
					dealOptionContent.addComponent(priceNumberContainer);
					TextBox numberTextBox = new TextBox(true);
					numberTextBox.getStyle().setMargin(Component.LEFT, 5);
					Label priceLabel = new Label("￥"
							+ Methods.formatPrice(dealOption.optionPrice));
					priceNumberContainer.addComponent(priceLabel);
					priceLabel.getStyle().setFont(UserInterface.FONT_OPTION);
					priceNumberContainer.addComponent(numberTextBox);
					numberTextBoxVector.addElement(numberTextBox);

					if (!buttonEnabled) {
						numberTextBox.setEnabled(false);
						numberTextBox.setHint("已卖光");
					} else {
						numberTextBox.setConstraint(TextArea.NUMERIC);
						// A missing lowLimit counts as 1 and a missing limit as 0, meaning no cap;
						// the box starts at the lower limit.
						int lowLimit = dealOption.lowLimit == null ? 1
								: dealOption.lowLimit.intValue();
						int limit = dealOption.limit == null ? 0
								: dealOption.limit.intValue();
						numberTextBox.setText(String.valueOf(lowLimit));
						// Hint example: lowLimit 3 and limit 10 give "3件起购,10件封顶"; lowLimit 1 and
						// limit 0 leave the hint empty, so no label is added.
						String limitHint = "";
						if (lowLimit > 1)
							limitHint += lowLimit + "件起购";
						if (limit > 0)
							limitHint += (Methods.isNullOrEmpty(limitHint) ? ""
									: ",")
									+ limit + "件封顶";
						if (!Methods.isNullOrEmpty(limitHint)) {
							Label limitHintLabel = new Label(limitHint);
							dealOptionContent.addComponent(limitHintLabel);
							limitHintLabel.getStyle().setFont(
									UserInterface.FONT_OPTION);
							limitHintLabel.getStyle().setFgColor(0x8A9FB6);
						}
					}

					if (isMultiOption) {
						multiRowButtons[i] = new MultiRowCheckButton(
								dealOption.optionName, dealOptionContent);
					} else {
						multiRowButtons[i] = new MultiRowRadioButton(
								dealOption.optionName, dealOptionContent);
					}

					multiRowButtons[i].setEnabled(buttonEnabled);
				}

				// The more listener lets the option card grow with the group.
				optionsButtonGroup = new MultiRowButtonGroup(multiRowButtons,
						true);
				optionsButtonGroup.addMoreListener(optionMoreListener);
				optionsContainer.addComponent(optionsButtonGroup);
				repaint();
			}
		} else {
			// Without an option choice the first option supplies the single price, shipping terms
			// and limits, and exactly one quantity box is added.
			DealOption dealOption = null;
			if (buyDealResult.options != null)
				dealOption = (DealOption) buyDealResult.options.firstElement();
			if (dealOption != null) {
				Label priceLabel = new Label("单价:￥"
						+ Methods.formatPrice(dealOption.optionPrice));
				optionsContainer.addComponent(priceLabel);
				priceLabel.getStyle().setFont(UserInterface.FONT_OPTION);
				if (dealOption.ship != null && dealOption.ship > 0) {
					Label shipLabel = new Label("运费:￥"
							+ Methods.formatPrice(dealOption.ship));
					optionsContainer.addComponent(shipLabel);
					shipLabel.getStyle().setFont(UserInterface.FONT_OPTION);
					repaint();
					if (dealOption.shipFreeStart != null
							&& dealOption.shipFreeStart.intValue() > 0) {
						Label shipFreeStartLabel = new Label("(购买"
								+ dealOption.shipFreeStart + "件以上免运费)");
						optionsContainer.addComponent(shipFreeStartLabel);
						shipFreeStartLabel.getStyle().setFont(
								UserInterface.FONT_OPTION);
						shipFreeStartLabel.getStyle().setFgColor(0x8A9FB6);
						shipFreeStartLabel.getStyle().setMargin(Component.LEFT, hintLeft);
						repaint();
					}
					if (dealOption.freeShopCost != null
							&& dealOption.freeShopCost > 0) {
						Label freeShopCostLabel = new Label("(购买"
								+ Methods.formatPrice(dealOption.freeShopCost)
								+ "元以上免运费)");
						optionsContainer.addComponent(freeShopCostLabel);
						freeShopCostLabel.getStyle().setFont(
								UserInterface.FONT_OPTION);
						freeShopCostLabel.getStyle().setFgColor(0x8A9FB6);
						freeShopCostLabel.getStyle().setMargin(Component.LEFT, hintLeft);
						repaint();
					}
				}

				Container numberContainer = new Container(new BoxLayout(
						BoxLayout.X_AXIS));
				optionsContainer.addComponent(numberContainer);
				Label numberTitleLabel = new Label("数量:");
				numberContainer.addComponent(numberTitleLabel);
				numberTitleLabel.getStyle().setFont(UserInterface.FONT_OPTION);
				TextBox numberTextBox = new TextBox(true);
				numberContainer.addComponent(numberTextBox);
				numberTextBoxVector.addElement(numberTextBox);

				// Same sold-out handling and limit defaults as the per-option rows, with the hint
				// indented under the caption.
				if (dealOption.soldout != null && dealOption.soldout) {
					numberTextBox.setEnabled(false);
					numberTextBox.setHint("已卖光");
				} else {
					numberTextBox.setConstraint(TextArea.NUMERIC);
					int lowLimit = dealOption.lowLimit == null ? 1
							: dealOption.lowLimit.intValue();
					int limit = dealOption.limit == null ? 0
							: dealOption.limit.intValue();
					numberTextBox.setText(String.valueOf(lowLimit));
					String limitHint = "";
					if (lowLimit > 1)
						limitHint += lowLimit + "件起购";
					if (limit > 0)
						limitHint += (Methods.isNullOrEmpty(limitHint) ? ""
								: ",") + limit + "件封顶";
					if (!Methods.isNullOrEmpty(limitHint)) {
						Label limitHintLabel = new Label(limitHint);
						optionsContainer.addComponent(limitHintLabel);
						limitHintLabel.getStyle().setFont(
								UserInterface.FONT_OPTION);
						limitHintLabel.getStyle().setFgColor(0x8A9FB6);
						limitHintLabel.getStyle().setMargin(Component.LEFT, hintLeft);
					}
				}

				repaint();
			}
		}
		// Resizes the option card to its filled content; without it the card keeps the height it
		// had when setContent built it empty.
		contentContainer.setCenterHeight(content.getPreferredH());
		repaint();

		// 使用代金券
		giftItemButton = new ItemButton(ItemButton.TYPE_WHOLE, "使用代金券", null, true, " ");
		giftItemButton.addClickedListener(giftcardClickedListener);
		ItemButton[] itemButtons = new ItemButton[] { giftItemButton };
		ItemButtonGroup itemButtonGroup = new ItemButtonGroup(itemButtons);
		detailContainer.addComponent(itemButtonGroup);
		itemButtonGroup.getStyle().setMargin(Component.TOP, 5);

		// 配送
		if (buyDealResult.delivery != null && buyDealResult.delivery) {
			// 地址
			Container deliveryContent = new Container(new BoxLayout(
					BoxLayout.Y_AXIS));
			// Delivery deals get three cards: address choice, delivery time and a free note.
			deliveryContent.getStyle().setMargin(Component.LEFT, 5);
			Label deliveryTitleLabel = new Label("配送信息");
			deliveryContent.addComponent(deliveryTitleLabel);
			deliveryTitleLabel.getStyle().setFont(
					UserInterface.FONT_MESSAGEBOX);
			deliveryTitleLabel.getStyle().setMargin(Component.LEFT, 5);
			Label spLabel = new Label();
			deliveryContent.addComponent(spLabel);
			spLabel.getStyle().setBgColor(0x919191);
			spLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
			spLabel.getStyle().setMargin(Component.BOTTOM, 15);
			spLabel.setPreferredW(348);
			spLabel.setPreferredH(1);

			PostAddress address;
			int addressCount;
			// Each address becomes a radio button and the first is preselected, so onNext gets an
			// index whenever the group exists.
			if (buyDealResult.addresses != null
					&& (addressCount = buyDealResult.addresses.size()) > 0) {
				MultiRowRadioButton[] addressButtons = new MultiRowRadioButton[addressCount];
				for (int i = 0; i < addressCount; i++) {
					address = (PostAddress) buyDealResult.addresses
							.elementAt(i);
					// Label example: title T, name N, area A, address S, postcode P, phone H give
					// "T\r\nN A S\r\nP H "; a null part is skipped together with its separator.
					String title = (address.title == null ? "" : address.title
							+ "\r\n")
							+ (address.name == null ? "" : address.name + " ")
							+ (address.area == null ? "" : address.area + " ")
							+ (address.address == null ? "" : address.address
									+ "\r\n")
							+ (address.postcode == null ? ""
									: address.postcode + " ")
							+ (address.phone == null ? "" : address.phone + " ");
					addressButtons[i] = new MultiRowRadioButton(title, null);
				}
				addressesButtonGroup = new MultiRowButtonGroup(addressButtons);
				deliveryContent.addComponent(addressesButtonGroup);
				addressesButtonGroup.getStyle().setMargin(Component.LEFT, 5);
				addressesButtonGroup.setSelectedIndex(0);
			} else {
				// With no addresses only a hint is shown and addressesButtonGroup stays null,
				// which onNext reports with a message box.
				Label addressHint = new Label("请先到网站上新建地址");
				deliveryContent.addComponent(addressHint);
				addressHint.getStyle().setAlignment(Label.CENTER);
				addressHint.getStyle().setFgColor(0xEC6738);
				addressHint.getStyle().setFont(UserInterface.FONT_OPTION);
			}
			ContentContainer deliveryContentContainer = new ContentContainer(
					deliveryContent, 0, 0);
			detailContainer.addComponent(deliveryContentContainer);
			deliveryContentContainer.getStyle().setMargin(Component.TOP, 5);
			repaint();

			// 配送时间
			Container deliveryTypeContent = new Container(new BoxLayout(
					BoxLayout.Y_AXIS));
			deliveryTypeContent.getStyle().setMargin(Component.LEFT, 5);
			Label deliveryTypeTitleLabel = new Label("送货时间");
			deliveryTypeContent.addComponent(deliveryTypeTitleLabel);
			deliveryTypeTitleLabel.getStyle().setFont(
					UserInterface.FONT_MESSAGEBOX);
			deliveryTypeTitleLabel.getStyle().setMargin(Component.LEFT, 5);
			Label spLabel1 = new Label();
			deliveryTypeContent.addComponent(spLabel1);
			spLabel1.getStyle().setBgColor(0x919191);
			spLabel1.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
			spLabel1.getStyle().setMargin(Component.BOTTOM, 15);
			spLabel1.setPreferredW(348);
			spLabel1.setPreferredH(1);
			// One radio per entry of ClientInfo.deliveryTypeStrings with the first preselected;
			// its index is sent as the delivery type.
			MultiRowRadioButton[] deliveryTypeButtons = new MultiRowRadioButton[ClientInfo.deliveryTypeStrings.length];
			for (int i = 0; i < deliveryTypeButtons.length; i++) {
				deliveryTypeButtons[i] = new MultiRowRadioButton(
						ClientInfo.deliveryTypeStrings[i], null);
			}
			deliveryTypeButtonGroup = new MultiRowButtonGroup(deliveryTypeButtons);
			deliveryTypeContent.addComponent(deliveryTypeButtonGroup);
			deliveryTypeButtonGroup.getStyle().setMargin(Component.LEFT, 5);
			deliveryTypeButtonGroup.setSelectedIndex(0);
			ContentContainer deliveryTypeContentContainer = new ContentContainer(
					deliveryTypeContent, 0, 0);
			detailContainer.addComponent(deliveryTypeContentContainer);
			deliveryTypeContentContainer.getStyle().setMargin(Component.TOP, 5);
			repaint();

			// 配送其他说明
			Container otherContent = new Container(new BoxLayout(
					BoxLayout.Y_AXIS));
			otherContent.getStyle().setMargin(Component.LEFT, 5);
			Label otherTitleLabel = new Label("配送其他说明");
			otherContent.addComponent(otherTitleLabel);
			otherTitleLabel.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
			otherTitleLabel.getStyle().setMargin(Component.LEFT, 5);
			// This text is sent as the order's "other" note, also when the invoice block below is
			// built.
			descriptionTextBox = new TextBox();
			otherContent.addComponent(descriptionTextBox);
			descriptionTextBox.getStyle().setMargin(Component.LEFT, 5);
			descriptionTextBox.getStyle().setMargin(Component.RIGHT, 5);
			ContentContainer otherContentContainer = new ContentContainer(
					otherContent, 0, 0);
			detailContainer.addComponent(otherContentContainer);
			otherContentContainer.getStyle().setMargin(Component.TOP, 5);
			repaint();
		}

		// The invoice block. Its address list and note box fill the same fields as the delivery
		// block only when there is no delivery block, whose controls onNext reads otherwise.
		if (buyDealResult.elong != null && buyDealResult.elong) {
			// Decides whether this card's address group and note box take over the shared fields.
			boolean isDelivery = buyDealResult.delivery != null && buyDealResult.delivery;
			invoiceContent = new Container(new BoxLayout(BoxLayout.Y_AXIS));
			invoiceContent.getStyle().setMargin(Component.LEFT, 5);
			Container invoiceCheckButtonContainer = new Container(
					new BorderLayout());
			invoiceContent.addComponent(invoiceCheckButtonContainer);
			invoiceCheckButtonContainer.getStyle().setMargin(Component.LEFT, 5);
			invoiceCheckButton = new CheckButton("需要发票");
			invoiceCheckButtonContainer.addComponent(BorderLayout.WEST,
					invoiceCheckButton);
			invoiceCheckButton
					.addCheckedListener(new CheckButtonCheckedListener() {
						// Attaches or detaches the invoice details and then resizes the card to
						// the new content height; the contains checks keep a repeated event from
						// adding twice or removing something absent.
						public void onChanged(boolean isChecked) {
							if (isChecked) {
								if (!invoiceContent.contains(invoiceContainer)) {
									invoiceContent.addComponent(invoiceContainer);
								}
							} else {
								if (invoiceContent.contains(invoiceContainer)) {
									invoiceContent
											.removeComponent(invoiceContainer);
								}
							}
							invoiceContentContainer
									.setCenterHeight(invoiceContent
											.getPreferredH());
							self.repaint();
						}
					});

			// Fixed hint text only; the fee is not added to the order on this page.
			Label invoiceHintLabel = new Label("(配送费:￥10)");
			invoiceCheckButtonContainer.addComponent(BorderLayout.CENTER,
					invoiceHintLabel);
			invoiceHintLabel.getStyle().setFont(UserInterface.FONT_OPTION);
			invoiceHintLabel.setPreferredH(invoiceHintLabel.getPreferredH());
			// Gives the hint the row's remaining width: 340 minus the check button's width.
			invoiceHintLabel.setPreferredW(340 - invoiceCheckButton
					.getPreferredW());

			// Built complete but attached only while the check button is checked, so the card
			// starts collapsed.
			invoiceContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));

			Label spLabel = new Label();
			invoiceContainer.addComponent(spLabel);
			spLabel.getStyle().setBgColor(0x919191);
			spLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
			spLabel.getStyle().setMargin(Component.BOTTOM, 15);
			spLabel.setPreferredW(348);
			spLabel.setPreferredH(1);
			Container invoiceTitleContainer = new Container(
					new BorderLayout());
			invoiceContainer.addComponent(invoiceTitleContainer);
			invoiceTitleContainer.getStyle().setMargin(Component.LEFT, 5);
			invoiceTitleContainer.getStyle().setMargin(Component.RIGHT,
					5);
			Label invoiceTitleLabel = new Label("发票抬头:*");
			invoiceTitleContainer.addComponent(BorderLayout.WEST,
					invoiceTitleLabel);
			invoiceTitleLabel.getStyle().setFont(UserInterface.FONT_OPTION);

			invoiceTitleTextBox = new TextBox();
			invoiceTitleContainer.addComponent(BorderLayout.CENTER,
					invoiceTitleTextBox);
			invoiceTitleContainer
					.setPreferredH(invoiceTitleContainer.getPreferredH());
			invoiceTitleContainer.setPreferredW(330);

			Container invoiceTypeContainer = new Container(new BoxLayout(
					BoxLayout.X_AXIS));
			invoiceContainer.addComponent(invoiceTypeContainer);
			invoiceTypeContainer.getStyle().setMargin(Component.LEFT, 5);
			invoiceTypeContainer.getStyle().setMargin(Component.TOP, 5);
			Label invoiceTypeLabel = new Label("发票类型:*");
			invoiceTypeContainer.addComponent(invoiceTypeLabel);
			invoiceTypeLabel.getStyle().setFont(UserInterface.FONT_OPTION);

			// No index is set on this picker; onNext rejects the invoice while it reports -1.
			invoiceTypeListPicker = new ListPicker("发票类型",
					ClientInfo.invoiceTypeStrings, true);
			invoiceTypeContainer.addComponent(invoiceTypeListPicker);
			
			Container deliveryTypeContainer = new Container(
					new BorderLayout());
			invoiceContainer.addComponent(deliveryTypeContainer);
			deliveryTypeContainer.getStyle().setMargin(5, 0, 5, 5);
			Label deliveryTypeLabel = new Label("配送时间:*");
			deliveryTypeContainer.addComponent(BorderLayout.WEST,
					deliveryTypeLabel);
			deliveryTypeLabel.getStyle().setFont(UserInterface.FONT_OPTION);

			// The index chosen here is the delivery type when an invoice is requested for a deal
			// without the delivery block.
			deliveryTypeListPicker = new ListPicker("配送时间",
					BuyReviewPage.deliveryTypeStrings);
			deliveryTypeContainer.addComponent(BorderLayout.CENTER,
					deliveryTypeListPicker);
			deliveryTypeListPicker.setSelectedIndex(0);
			
			deliveryTypeContainer
					.setPreferredH(deliveryTypeContainer.getPreferredH());
			deliveryTypeContainer.setPreferredW(330);
			// Picker width is the row's 330 less the label width and a 4-pixel gap.
			deliveryTypeListPicker.resetWidth(deliveryTypeContainer.getPreferredW() - deliveryTypeLabel.getPreferredW()
					- 4);

			PostAddress address;
			int addressCount;
			if (buyDealResult.addresses != null
					&& (addressCount = buyDealResult.addresses.size()) > 0) {
				MultiRowRadioButton[] addressButtons = new MultiRowRadioButton[addressCount];
				for (int i = 0; i < addressCount; i++) {
					address = (PostAddress) buyDealResult.addresses
							.elementAt(i);
					String title = (address.title == null ? "" : address.title
							+ "\r\n")
							+ (address.name == null ? "" : address.name + " ")
							+ (address.area == null ? "" : address.area + " ")
							+ (address.address == null ? "" : address.address
									+ "\r\n")
							+ (address.postcode == null ? ""
									: address.postcode + " ")
							+ (address.phone == null ? "" : address.phone + " ");
					addressButtons[i] = new MultiRowRadioButton(title, null);
				}
				// Selection of index 0 holds here as well.
				MultiRowButtonGroup invoiceAddressesButtonGroup = new MultiRowButtonGroup(addressButtons);
				invoiceContainer.addComponent(invoiceAddressesButtonGroup);
				invoiceAddressesButtonGroup.getStyle().setMargin(Component.LEFT, 5);
				invoiceAddressesButtonGroup.setSelectedIndex(0);
				if (!isDelivery)
					addressesButtonGroup = invoiceAddressesButtonGroup;
			} else {
				Label addressHint = new Label("请先到网站上新建地址");
				invoiceContainer.addComponent(addressHint);
				addressHint.getStyle().setAlignment(Label.CENTER);
				addressHint.getStyle().setFgColor(0xEC6738);
				addressHint.getStyle().setFont(UserInterface.FONT_OPTION);
			}

			Container invoiceDescriptionContainer = new Container(
					new BorderLayout());
			invoiceContainer.addComponent(invoiceDescriptionContainer);
			invoiceDescriptionContainer.getStyle().setMargin(5, 0, 5, 5);
			Label invoiceDescriptionLabel = new Label("备注:");
			invoiceDescriptionContainer.addComponent(BorderLayout.WEST,
					invoiceDescriptionLabel);
			invoiceDescriptionLabel.getStyle().setFont(
					UserInterface.FONT_OPTION);

			TextBox invoiceDescriptionTextBox = new TextBox();
			invoiceDescriptionContainer.addComponent(BorderLayout.CENTER,
					invoiceDescriptionTextBox);
			if (!isDelivery)
				descriptionTextBox = invoiceDescriptionTextBox;
			invoiceDescriptionContainer
					.setPreferredH(invoiceDescriptionContainer
							.getPreferredH());
			invoiceDescriptionContainer.setPreferredW(330);

			invoiceContentContainer = new ContentContainer(
					invoiceContent, 0, 0);
			detailContainer.addComponent(invoiceContentContainer);
			invoiceContentContainer.getStyle().setMargin(Component.TOP, 5);
			repaint();
		}

		repaint();
	}

	/**
	 * Cancels a running download and drops every control and reference built for the deal, so the
	 * reused instance holds nothing of it when shown again; super.onBack then performs the return.
	 */
	protected void onBack() {
		if (dataDownload != null && dataDownload.isDownloading())
			dataDownload.cancel();
		innerContainer.removeAll();
		content = null;
		optionsContainer = null;
		contentContainer = null;
		detailContainer = null;
		if (giftItemButton != null)
			giftItemButton.clearClickedListener();
		giftItemButton = null;
		selectedGiftCard = null;
		if (numberTextBoxVector != null)
			numberTextBoxVector.removeAllElements();
		phoneTextBox = null;
		if (optionsButtonGroup != null) {
			optionsButtonGroup.removeAll();
			optionsButtonGroup.clearMoreListener();
		}
		optionsButtonGroup = null;
		if (deliveryTypeButtonGroup != null) {
			deliveryTypeButtonGroup.removeAll();
		}
		deliveryTypeButtonGroup = null;
		descriptionTextBox = null;
		invoiceContent = null;
		invoiceCheckButton = null;
		invoiceContainer = null;
		deliveryTypeListPicker = null;
		if (addressesButtonGroup != null)
			addressesButtonGroup.removeAll();
		addressesButtonGroup = null;
		descriptionTextBox = null;
		invoiceContentContainer = null;
		// Asks the VM to reclaim the controls just released.
		System.gc();
		super.onBack();
	}

	/**
	 * Starts the buy-details request only when a user is logged in and a deal is set; otherwise
	 * nothing loads and the next button stays disabled.
	 */
	private void onRefresh() {
		UserInfo userInfo = clientInfo.getUserInfo();
		if (userInfo != null && _dealPreview != null) {
			// Created once and kept, with the same listener registered for all later requests.
			if (dataDownload == null) {
				dataDownload = new DataDownload();
				dataDownload.addDownloadListener(listener);
			}
			dataDownload.buy(userInfo.userId, userInfo.ticket,
					_dealPreview.dealId);
		}
	}

	/**
	 * Rebuilds and reloads after a login change, since the request carries the user's id and
	 * ticket.
	 */
	protected void onUserInfoChanged(UserInfo newUserInfo) {
		setContent(_dealPreview);
	}

	/**
	 * Opens the gift card chooser with this page as parent; the choice returns through
	 * setGiftCard.
	 */
	private ButtonClickedListener giftcardClickedListener = new ButtonClickedListener() {
		public void onClicked(Object sender) {
			GiftCardPage.Show(self);
		}
	};

	private DataDownloadListener listener = new DataDownloadListener() {
		public void onDownloadStart(Object tag) {
			// Disables next while a request is in flight, so a press cannot use a stale result.
			startRefresh();
			showRefreshIcon();
			nextButton.setEnabled(false);
		}

		// Result_Succeed with a BuyDealResult is the only case that fills the page. Any other code
		// only shows its text from ResultStrings.
		public void onDownloadCompleted(int result, Object data, int type,
				Object tag) {
			// Text for the transport result code; it is shown as a hint at the end unless the
			// login prompt was displayed.
			String hintString = DataDownload.ResultStrings[result];
			boolean showHint = true;
			// The status inside the result decides: success fills the page and enables next, an
			// expired login offers to log in again, and any other status shows the server message
			// and leaves the page.
			if (result == DataDownload.Result_Succeed && data instanceof BuyDealResult) {
				ResultInfo resultInfo = ((BuyDealResult) data).result;
				if (resultInfo.isSucceed()) {
					showDetail((BuyDealResult) data);
					nextButton.setEnabled(true);
				} else if (resultInfo.isLogExpired()) {
					if (getCurrentForm() == self && !MessageBox.isShow) {
						if (MessageBox.Show("您的登录信息已过期", "重新登录", "取消") == MessageBox.OK)
							LogPage.Show(self, true);
						// Suppressed only when the prompt was actually shown, which needs this
						// page on screen and no other message box open.
						showHint = false;
					}
				} else {
					if (getCurrentForm() == self && !MessageBox.isShow) {
						MessageBox.Show(resultInfo.msg, "确定", null,
								UserInterface.FONT_NORMAL);
						onBack();
					}
				}
			}
			// Runs for every outcome so the refresh indicator always ends.
			hideRefreshIcon();
			endRefresh();
			if (showHint)
				showHint(hintString);
			repaint();
		}
	};

	/**
	 * Validates the form and packs it into an OrderCheckInfo, stopping at the first problem with a
	 * hint and, for quantity errors, focus and scrolling on the offending box. Checks run as
	 * quantities, invoice fields, address presence, then phone; the order reaches BuyReviewPage
	 * only if all pass and the phone matches the stored one.
	 */
	private void onNext() {
		if (_BuyDealResult != null && _dealPreview != null) {
			hideHint();

			OrderCheckInfo orderCheckInfo = new OrderCheckInfo();
			// Flags are copied so the review page knows which blocks applied.
			orderCheckInfo.isDelivery = _BuyDealResult.delivery;
			orderCheckInfo.isElong = _BuyDealResult.elong;

			if (_BuyDealResult.hasOption != null && _BuyDealResult.hasOption) {
				boolean isMultiOption = _BuyDealResult.multiOption != null
						&& _BuyDealResult.multiOption.booleanValue();
				int count = _BuyDealResult.options.size();
				if (isMultiOption) {
					// Checked state per option, indexed like the option list and
					// numberTextBoxVector.
					boolean[] checkedState = optionsButtonGroup
							.getCheckedState();
					boolean hadSelectedOption = false;
					int selectedCount = 0;
					for (int i = 0; i < count; i++) {
						if (checkedState[i]) {
							hadSelectedOption = true;

							DealOption dealOption = (DealOption) _BuyDealResult.options
									.elementAt(i);
							TextBox numberTextBox = (TextBox) numberTextBoxVector
									.elementAt(i);
							if (dealOption != null && numberTextBox != null) {
								try {
									// parseInt throws on an empty box or non-digits, which the
									// catch turns into the same hint as a zero quantity.
									int number = Integer
											.parseInt(numberTextBox.getText());
									if (number <= 0) {
										showHint("请输入购买数量");
										numberTextBox.setFocus(true);
										scrollContainer.scrollRectToVisible(0, 0,
												0, 0, numberTextBox);
										return;
									} else if (dealOption.lowLimit != null
											&& dealOption.lowLimit.intValue() > 0
											&& number < dealOption.lowLimit
													.intValue()) {
										showHint("购买数量低于起购数量");
										numberTextBox.setFocus(true);
										scrollContainer.scrollRectToVisible(0, 0,
												0, 0, numberTextBox);
										return;
									} else if (dealOption.limit != null
											&& dealOption.limit.intValue() > 0
											&& number > dealOption.limit
													.intValue()) {
										showHint("购买数量超过封顶数量");
										numberTextBox.setFocus(true);
										scrollContainer.scrollRectToVisible(0, 0,
												0, 0, numberTextBox);
										return;
									}
									// Quantities of all checked options are summed for the
									// deal-wide limits checked after the loop.
									selectedCount += number;
									OrderCheckInfo.SelectedOption selectedOption = orderCheckInfo.new SelectedOption();
									selectedOption.dealOptionName = dealOption.optionName;
									selectedOption.dealOptionId = dealOption.dealOptionId;
									selectedOption.price = dealOption.optionPrice;
									selectedOption.count = new Integer(number);
									if (orderCheckInfo.selectedOptions == null)
										orderCheckInfo.selectedOptions = new Vector();
									orderCheckInfo.selectedOptions
											.addElement(selectedOption);
								} catch (Exception e) {
									showHint("请输入购买数量");
									numberTextBox.setFocus(true);
									scrollContainer.scrollRectToVisible(0, 0, 0, 0,
											numberTextBox);
									return;
								}
							}
						}
					}
					if (!hadSelectedOption) {
						showHint("请至少选择一个套餐");
						return;
					} else {
						// Deal-wide limits where 0 means none: for example options with 2 and 3
						// items sum to 5, which is rejected when the deal limit is 4.
						int lowLimit = _BuyDealResult.lowLimit == null ? 0
								: _BuyDealResult.lowLimit.intValue();
						int limit = _BuyDealResult.limit == null ? 0
								: _BuyDealResult.limit.intValue();
						if (lowLimit > 0 && selectedCount < lowLimit) {
							showHint("购买总数量低于起购数量" + lowLimit);
							return;
						} else if (limit > 0 && selectedCount > limit) {
							showHint("购买总数量超过封顶数量" + limit);
							return;
						}
					}
				} else {
					// -1 means no radio is selected.
					int selectedIndex = optionsButtonGroup.getSelectedIndex();
					if (selectedIndex == -1) {
						showHint("请选择一个套餐");
						return;
					}
					DealOption dealOption = (DealOption) _BuyDealResult.options
							.elementAt(selectedIndex);
					TextBox numberTextBox = (TextBox) numberTextBoxVector
							.elementAt(selectedIndex);
					if (dealOption != null && numberTextBox != null) {
						try {
							int number = Integer
									.parseInt(numberTextBox.getText());
							if (number <= 0) {
								showHint("请输入购买数量");
								numberTextBox.setFocus(true);
								scrollContainer.scrollRectToVisible(0, 0, 0, 0,
										numberTextBox);
								return;
							} else if (dealOption.lowLimit != null
									&& number < dealOption.lowLimit.intValue()) {
								showHint("购买数量低于起购数量");
								numberTextBox.setFocus(true);
								scrollContainer.scrollRectToVisible(0, 0, 0, 0,
										numberTextBox);
								return;
							} else if (dealOption.limit != null
									&& dealOption.limit.intValue() > 0
									&& number > dealOption.limit.intValue()) {
								showHint("购买数量超过封顶数量");
								numberTextBox.setFocus(true);
								scrollContainer.scrollRectToVisible(0, 0, 0, 0,
										numberTextBox);
								return;
							}
							OrderCheckInfo.SelectedOption selectedOption = orderCheckInfo.new SelectedOption();
							selectedOption.dealOptionName = dealOption.optionName;
							selectedOption.dealOptionId = dealOption.dealOptionId;
							selectedOption.price = dealOption.optionPrice;
							selectedOption.count = new Integer(number);
							// A single chosen option gives a fresh one-entry list.
							orderCheckInfo.selectedOptions = new Vector();
							orderCheckInfo.selectedOptions
									.addElement(selectedOption);
						} catch (Exception e) {
							showHint("请输入购买数量");
							numberTextBox.setFocus(true);
							scrollContainer.scrollRectToVisible(0, 0, 0, 0,
									numberTextBox);
							return;
						}
					}
				}
			} else {
				DealOption dealOption = null;
				if (_BuyDealResult.options != null)
					dealOption = (DealOption) _BuyDealResult.options
							.firstElement();
				if (dealOption != null && numberTextBoxVector != null) {
					TextBox numberTextBox = (TextBox) numberTextBoxVector
							.firstElement();
					if (numberTextBox != null) {
						try {
							int number = Integer
									.parseInt(numberTextBox.getText());
							if (number <= 0) {
								showHint("请输入购买数量");
								numberTextBox.setFocus(true);
								scrollContainer.scrollRectToVisible(0, 0, 0, 0,
										numberTextBox);
								return;
							} else if (dealOption.lowLimit != null
									&& number < dealOption.lowLimit.intValue()) {
								showHint("购买数量低于起购数量");
								numberTextBox.setFocus(true);
								scrollContainer.scrollRectToVisible(0, 0, 0, 0,
										numberTextBox);
								return;
							} else if (dealOption.limit != null
									&& dealOption.limit.intValue() > 0
									&& number > dealOption.limit.intValue()) {
								showHint("购买数量超过封顶数量");
								numberTextBox.setFocus(true);
								scrollContainer.scrollRectToVisible(0, 0, 0, 0,
										numberTextBox);
								return;
							}
							OrderCheckInfo.SelectedOption selectedOption = orderCheckInfo.new SelectedOption();
							// No option name, since the deal offers no option choice.
							selectedOption.dealOptionName = null;
							selectedOption.dealOptionId = dealOption.dealOptionId;
							selectedOption.price = dealOption.optionPrice;
							selectedOption.count = new Integer(number);
							orderCheckInfo.selectedOptions = new Vector();
							orderCheckInfo.selectedOptions
									.addElement(selectedOption);
						} catch (Exception e) {
							showHint("请输入购买数量");
							numberTextBox.setFocus(true);
							scrollContainer.scrollRectToVisible(0, 0, 0, 0,
									numberTextBox);
							return;
						}
					}
				}
			}

			// Invoice title and type are required only when the check button exists and is
			// checked.
			if (invoiceCheckButton != null && invoiceCheckButton.isChecked()) {
				if (Methods.isNullOrWhitespace(invoiceTitleTextBox.getText())) {
					showHint("请填写发票抬头");
					invoiceTitleTextBox.setFocus(true);
					return;
				} else if (invoiceTypeListPicker.getSelectedIndex() == -1) {
					showHint("请选择发票类型");
					invoiceTypeListPicker.setFocus(true);
					return;
				}
			}

			boolean hadAddress = false;
			// An address is needed for a delivery deal, or for an invoice requested on an elong
			// deal.
			if ((_BuyDealResult.delivery != null && _BuyDealResult.delivery)
					|| (_BuyDealResult.elong != null && _BuyDealResult.elong && invoiceCheckButton != null && invoiceCheckButton
							.isChecked())) {
				hadAddress = true;
				if (addressesButtonGroup == null) {
					if (getCurrentForm() == self && !MessageBox.isShow) {
						MessageBox.Show("您需要先到网站添加地址", "确定", null);
						return;
					}
				}
			}

			// User id and ticket go into the order only when logged in.
			if (clientInfo.getUserInfo() != null) {
				orderCheckInfo.userId = clientInfo.getUserInfo().userId;
				orderCheckInfo.ticket = clientInfo.getUserInfo().ticket;
			}

			if (_dealPreview != null)
				orderCheckInfo.dealid = _dealPreview.dealId;
			if (clientInfo.getCity() != null)
				orderCheckInfo.cityid = clientInfo.getCity().cityId;

			if (hadAddress) {
				// Uses the shared address group. When both the delivery and invoice blocks exist,
				// the former's selection is read.
				PostAddress address = (PostAddress) _BuyDealResult.addresses
						.elementAt(addressesButtonGroup.getSelectedIndex());
				orderCheckInfo.addressid = address.addressId;
				orderCheckInfo.name = address.name;
				orderCheckInfo.area = address.area;
				orderCheckInfo.areaCode = address.areaCode;
				orderCheckInfo.address = address.address;
				// Null when no note box was built for this result.
				orderCheckInfo.other = descriptionTextBox == null ? null
						: descriptionTextBox.getText();
				orderCheckInfo.postcode = address.postcode;
				orderCheckInfo.phone = address.phone;
			}

			if (_BuyDealResult.delivery != null && _BuyDealResult.delivery) {
				// Index of the delivery time radio, counting from 0.
				orderCheckInfo.deliverytype = new Integer(deliveryTypeButtonGroup
						.getSelectedIndex());
				// Shipping terms again come from the first option, matching what the page
				// displayed.
				DealOption firstOption = (DealOption) _BuyDealResult.options
						.firstElement();
				if (firstOption != null) {
					orderCheckInfo.ship = firstOption.ship;
					orderCheckInfo.shipFreeStart = firstOption.shipFreeStart;
					orderCheckInfo.freeShopCost = firstOption.freeShopCost;
				}
			}

			if (_BuyDealResult.elong != null && _BuyDealResult.elong
					&& invoiceCheckButton != null && invoiceCheckButton.isChecked()) {
				// Invoice title is copied as typed and the type is the picker index.
				orderCheckInfo.needinvoice = new Boolean(true);
				orderCheckInfo.invoicetitle = invoiceTitleTextBox.getText();
				orderCheckInfo.invoicetype = new Integer(invoiceTypeListPicker
						.getSelectedIndex());
				// A delivery deal keeps the delivery time chosen in the delivery block above.
				if (_BuyDealResult.delivery == null || !_BuyDealResult.delivery)
					orderCheckInfo.deliverytype = new Integer(deliveryTypeListPicker
							.getSelectedIndex());
			}

			// Phone is checked last, after every other field passed.
			String phoneText = phoneTextBox == null ? null : phoneTextBox
					.getText();
			if (Methods.isNullOrWhitespace(phoneText)) {
				showHint("请输入手机号");
				phoneTextBox.setFocus(true);
				innerContainer.scrollRectToVisible(0, 0, 0, 0, phoneTextBox);
				return;
			}
			
			if (!PhoneFunction.isPhoneNumber(phoneText)) {
				showHint("请输入正确的手机号");
				phoneTextBox.setFocus(true);
				innerContainer.scrollRectToVisible(0, 0, 0, 0, phoneTextBox);
				return;
			}
			
			UserInfo userInfo = clientInfo.getUserInfo();
			// A phone differing from the stored one sends the user to bind it first, and the order
			// is not passed on.
			if (userInfo != null && !Methods.equals(userInfo.phone, phoneText)){
				BindingPhonePage.Show(self, phoneText);
				return;
			}

			// The chosen card, or null, rides along to the review page.
			orderCheckInfo.giftcard = selectedGiftCard;
			BuyReviewPage.Show(self, _dealPreview, orderCheckInfo);
		}
	}

	/**
	 * 选择代金券后的回调
	 * @param card 选择的代金券
	 */
	public void setGiftCard(GiftCard card) {
		// Stores the card for onNext and shows its value in the gift row; null clears the hint. If
		// no gift button exists yet, only the field changes.
		selectedGiftCard = card;
		if (giftItemButton != null) {
			if (selectedGiftCard == null)
				giftItemButton.setHintText(null);
			else
				giftItemButton.setHintText("(本次使用￥"
						+ Methods.formatPrice(selectedGiftCard.worth) + ")");
		}
	}

	/**
	 * 套餐更多按钮调用的回调函数
	 */
	private MoreListener optionMoreListener = new MoreListener() {
		// Keeps the option card's height in step when the option group changes size.
		public void onMore(Object sender) {
			contentContainer.setCenterHeight(content.getPreferredH());
		}
	};
}
