/*
 * Shows the detail screen for one deal preview as a single reused form: Show builds the page once
 * and then refills it for each preview through setContent. setContent rebuilds the preview block
 * (title, image, prices, countdown, buy button, sale count) and fills the detail sections from the
 * clientInfo cache, or starts a request on the shared DataDownload, whose listener caches the
 * result and hands it to showDeal or showLotteryDeal. The countdown's start and end callbacks
 * switch the buy button's icons and enabled state, and an end caused by time running out asks for
 * a fresh end time. onBack cancels any download and drops the per-deal components so the next Show
 * starts from empty containers.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.ClientInfo;
import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.City;
import com.alvatix.data.Deal;
import com.alvatix.data.DealEndTime;
import com.alvatix.data.DealPreview;
import com.alvatix.data.LotteryDeal;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.ButtonClickedListener;
import com.alvatix.listener.CountDownEndListener;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.listener.SelectionChangedListener;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.ContentContainer;
import com.alvatix.usercontrol.ImageControl;
import com.alvatix.usercontrol.ItemButton;
import com.alvatix.usercontrol.ItemButtonGroup;
import com.alvatix.usercontrol.LabelGroup;
import com.alvatix.usercontrol.TabControl;
import com.alvatix.usercontrol.dealdetail.CountDownLabel;
import com.alvatix.utils.Methods;
import com.alvatix.utils.PhoneFunction;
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

import java.util.Vector;

public class DealDetailPage extends BasePage {
	/**
	 * One instance is shared by every Show call. It is built lazily on first use and kept
	 * afterwards, so per-deal fields set by setContent stay until onBack clears them.
	 */
	private static DealDetailPage _DealDetailPage = null;
	public static void Show(BasePage parentPage, DealPreview dealPreview) {
		if (_DealDetailPage == null) {
			_DealDetailPage = new DealDetailPage();
		}
		// setContent runs before setParent and show, so the form already holds the new preview
		// when it appears.
		_DealDetailPage.setContent(dealPreview);
		_DealDetailPage.setParent(parentPage);
		_DealDetailPage.show();
	}
	
	private Container scrollContainer = null;
	private Container innerContainer = null;
	/**
	 * The preview currently on screen. Download callbacks, the countdown listener, the buy
	 * listener and the tab handlers all read it, so it must be set before any of them can fire.
	 */
	private DealPreview _dealPreview = null;
	private CountDownLabel countDownLabel = null;
	private Button buyButton = null;
	private Label saleCountLabel = null;
	private ContentContainer previewContentContainer = null;
	private Container previewContainer = null;
	private Container blueContainer = null;
	private Container sampleContainer = null;
	private Container detailContainer = null;
	/**
	 * One downloader serves the page, and it is created on first need. onRefresh cancels any
	 * running request before starting a new one, so only the latest detail request stays live.
	 */
	private DataDownload dealDownload = null;
	
	/**
	 * Builds the parts that stay fixed across deals: a scrollable area above a tab bar pinned to
	 * the bottom, holding sampleContainer for the preview block, detailContainer for text
	 * sections, and a service phone row. Only sampleContainer and detailContainer are emptied and
	 * refilled per deal.
	 */
	private DealDetailPage(){
		setTitleFont(UserInterface.FONT_TITLEBAR);
		
		//Set the layout
		mainContainer.setLayout(new CoordinateLayout(mainContainer.getPreferredW(),mainContainer.getPreferredH()));
		
		//Create Tab Control
		TabControl tabControl = new TabControl(UserImages.DETAIL_TAB_BG_IMAGE,UserImages.DETAIL_TABS_IMAGES,false);
		tabControl.setX(0);
		// Pins the tab bar to the bottom edge: y is the main height minus the tab's own preferred
		// height.
		tabControl.setY(mainContainer.getPreferredH()-tabControl.getPreferredH());

		//Create the Container
		scrollContainer = new Container();
		scrollContainer.setPreferredW(mainContainer.getPreferredW());
		// The scroll area is shortened by the tab's click height, not its full preferred height.
		// For example, a main height of 600 and a click height of 80 give 520.
		scrollContainer.setPreferredH(mainContainer.getPreferredH() - tabControl.getClickHeight());
		scrollContainer.setLayout(new CoordinateLayout(scrollContainer.getPreferredW(),scrollContainer.getPreferredH()));
		mainContainer.addComponent(scrollContainer);
		scrollContainer.setScrollableY(true);
				
		//Create the Inner Container
		innerContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		scrollContainer.addComponent(innerContainer);
		innerContainer.getStyle().setPadding(Component.BOTTOM,10);
		
		//Create sample container
		sampleContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		innerContainer.addComponent(sampleContainer);
		
		//Create detail container
		detailContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		innerContainer.addComponent(detailContainer);
		
		//Phone
		ItemButton serviceButton = new ItemButton(ItemButton.TYPE_WHOLE, "示例客服:4000-123-456", UserImages.ICON_PHONE_IMAGE,false);
		serviceButton.addClickedListener(new ButtonClickedListener() {
			public void onClicked(Object sender) {
				PhoneFunction.callAlvatixServicePhone();
			}
		});
		ItemButton[] itemButtons = {serviceButton};
		Container serviceContainer = new ItemButtonGroup(itemButtons);
		innerContainer.addComponent(serviceContainer);
		serviceContainer.getStyle().setMargin(Component.TOP,5);
		
		//Add the tab control
		mainContainer.addComponent(tabControl);
		
		// Tab indexes 0, 1 and 2 call the phone, address and share handlers. Any other index is
		// ignored, and the selected index is not stored.
		tabControl.addChangedListener(new SelectionChangedListener() {
			public void onChanged(int index) {
				switch(index) {
				case 0://Phone
					onPhoneClicked();
					break;
				case 1://Address
					onAddressClicked();
					break;
				case 2://Share
					onShareClicked();
					break;
				}				
			}
			
		});
		
	}
	
	/**
	 * Keeps the title at the new city's short name. A null city leaves the title unchanged.
	 */
	protected void onCityChanged(City newCity){
		if(newCity!=null){
			setTitle(newCity.shortName);
		}
	}
	
	protected void onRefreshClicked(){
		onRefresh();
	}
	
	/**
	 * Refills the page for one preview. It resets the scroll and stores the preview; for a
	 * non-null preview it rebuilds the preview block and the detail area from scratch. Detail
	 * content comes from the clientInfo cache when present, otherwise onRefresh downloads it. For
	 * a null preview it returns early and leaves the previous components in place.
	 */
	private void setContent(DealPreview dealPreview) {
		City city = clientInfo.getCity();
		if(city!=null){
			self.setTitle(city.shortName);
		}
		
		//Reset the scrolling
		scrollContainer.setScrollY(0);
		
		// Stored before the null check, so later callbacks see this call's preview, even if it is
		// null, and not the previous one.
		_dealPreview = dealPreview;		
		if(dealPreview ==null) return;
		
		//Clear the container
		sampleContainer.removeAll();
		detailContainer.removeAll();

		//Create the preview container
		previewContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		previewContainer.getStyle().setPadding(Component.LEFT,10);
		previewContainer.getStyle().setPadding(Component.RIGHT,10);
							
		if(dealPreview.middleTitle!=null){
			// Methods.splitString breaks the middle title into a Vector of pieces for a width of
			// 325 in the normal font, and LabelGroup displays those pieces in that font and
			// colour.
			Vector middleTitleVector = Methods.splitString(dealPreview.middleTitle, UserInterface.FONT_NORMAL, 0, 325);
			LabelGroup middleTitleGroup = new LabelGroup(middleTitleVector,UserInterface.FONT_NORMAL, 0x62778A,330,25);
			previewContainer.addComponent(middleTitleGroup);
			middleTitleGroup.getStyle().setMargin(Component.LEFT,10);
		}
		
		// The image and the price column sit side by side inside a fixed 340 by 99 box.
		int imagePriceWidth = 340;
		int imagePriceHeight = 99;
		Container imagePriceContainer = new Container(new CoordinateLayout(imagePriceWidth,imagePriceHeight));
		imagePriceContainer.setPreferredW(imagePriceWidth);
		imagePriceContainer.setPreferredH(imagePriceHeight);
		previewContainer.addComponent(imagePriceContainer);
		imagePriceContainer.getStyle().setMargin(Component.TOP,5);
		imagePriceContainer.getStyle().setMargin(Component.LEFT,10);
		
		//Image
		ImageControl image = new ImageControl(165, imagePriceHeight);
		imagePriceContainer.addComponent(image);
		image.setX(0);
		image.setY(0);
		image.setImage(dealPreview.image,true);
		
		//Price
		Container priceContainer = new Container(new CoordinateLayout(
				imagePriceWidth- image.getPreferredW()- 20,imagePriceHeight));
		// The price column gets what remains after the image and a 20-pixel gap. If the image
		// keeps its 165 width, the column is 340 - 165 - 20 = 155 wide and starts at x = 185.
		priceContainer.setPreferredW(imagePriceWidth- image.getPreferredW() - 20);
		priceContainer.setPreferredH(imagePriceHeight);
		imagePriceContainer.addComponent(priceContainer);
		priceContainer.setX(image.getPreferredW()+20);
		priceContainer.setY(0);
		
		Label currentPriceLabel = new Label();
		currentPriceLabel.setText("￥" + Methods.formatPrice(dealPreview.currentPrice));
		currentPriceLabel.getStyle().setFont(UserInterface.FONT_LARGE);
		priceContainer.addComponent(currentPriceLabel);
		currentPriceLabel.setX(0);
		currentPriceLabel.setY(0);
		
		Label discountLabel = new Label();
		
		discountLabel.setText("折扣:" + dealPreview.discount + "折");
		discountLabel.getStyle().setFont(UserInterface.FONT_SMALL);
		priceContainer.addComponent(discountLabel);
		discountLabel.setX(0);
		// The discount line is pinned to the bottom of the price column and the current price
		// stays at the top. The market price sits directly above the discount: y = 99 - discount
		// height - market price height.
		discountLabel.setY(priceContainer.getPreferredH()-discountLabel.getPreferredH());
		
		Label marketPriceLabel = new Label();
		marketPriceLabel.setText("原价:￥" + Methods.formatPrice(dealPreview.marketPrice));
		marketPriceLabel.getStyle().setFont(UserInterface.FONT_SMALL);
		priceContainer.addComponent(marketPriceLabel);
		marketPriceLabel.setX(0);
		marketPriceLabel.setY(priceContainer.getPreferredH()-discountLabel.getPreferredH()-marketPriceLabel.getPreferredH());
		
		
		//Light blue
		int blueWidth = UserImages.USERCONTAINER_LIGHTBLUE_IMAGE.getWidth();
		// The blue box is filled in order with the countdown row, the buy button and the sale
		// count label. showDeal relies on this count of three to tell whether refund rows have
		// been added yet.
		blueContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
		previewContainer.addComponent(blueContainer);
		blueContainer.getStyle().setMargin(Component.TOP,5);
		blueContainer.getStyle().setMargin(Component.LEFT,5);
		blueContainer.getStyle().setMargin(Component.RIGHT,5);
		blueContainer.getStyle().setPadding(Component.TOP,5);
		blueContainer.getStyle().setPadding(Component.BOTTOM,5);
		blueContainer.getStyle().setBgImage(UserImages.USERCONTAINER_LIGHTBLUE_IMAGE);
		
		//CountDown
		Container countDownContainer = new Container(new BorderLayout());
		blueContainer.addComponent(countDownContainer);
		countDownLabel = new CountDownLabel();
		countDownContainer.addComponent(BorderLayout.WEST,countDownLabel);
		// Centres the countdown within the blue image's width with a left margin of (blueWidth -
		// labelWidth) / 2, clamped at 0. For example, a 300-wide image and a 200-wide label give
		// 50.
		countDownContainer.getStyle().setMargin(Component.LEFT,Math.max(0,(blueWidth-countDownLabel.getPreferredW())/2));
		
		// A new label and a new listener are made on each setContent call, and onBack clears the
		// listener from the old label.
		countDownLabel.addEndListener(new CountDownEndListener() {			
			public void onStart() {
				// Only a disabled button is changed. It gets its lottery or buy icons back from
				// the current preview's type, so a button disabled by an earlier end looks right
				// again.
				if(buyButton!=null && !buyButton.isEnabled()){
					if(_dealPreview!=null && _dealPreview.isLottery!=null && _dealPreview.isLottery){
						buyButton.setIcon(UserImages.DEALDETAIL_LOTTERY_NORMAL_IMAGE);
						buyButton.setPressedIcon(UserImages.DEALDETAIL_LOTTERY_PRESSED_IMAGE);
					}
					else{
						buyButton.setIcon(UserImages.DEALDETAIL_BUY_NORMAL_IMAGE);
						buyButton.setPressedIcon(UserImages.DEALDETAIL_BUY_PRESSED_IMAGE);
					}
					buyButton.setEnabled(true);
				}
				
			}
			
			// Disables the button and removes its pressed icon. Lottery deals always get the
			// lottery end icon. For other deals, the corrected time (local clock plus
			// ClientInfo.timeRelativeError) decides: past endTime means time ran out, otherwise
			// the sold-out icon is shown.
			public void onEnd(boolean isTimeEnd) {
				if(buyButton!=null){
					buyButton.setEnabled(false);
					buyButton.setPressedIcon(null);
					if(_dealPreview.isLottery!=null && _dealPreview.isLottery){
						buyButton.setIcon(UserImages.DEALDETAIL_LOTTERY_END_IMAGE);
					}
					else{
						long currentTime = System.currentTimeMillis()+ClientInfo.timeRelativeError;
						if(currentTime>_dealPreview.endTime){
							buyButton.setIcon(UserImages.DEALDETAIL_BUY_END_IMAGE);
						}
						else{
							buyButton.setIcon(UserImages.DEALDETAIL_SOLD_OUT_IMAGE);
						}
					}
					
				}
				// Only an end caused by time asks the server for a new end time. The answer
				// reaches the countdown through onDownloadCompleted.
				if(isTimeEnd){
					onRefreshEndTime();
				}
			}
			
		});
	
		
		//Buy Button
		if(dealPreview.isLottery!=null && dealPreview.isLottery){
			// A null isLottery counts as a regular deal, which is the same rule used everywhere on
			// this page.
			buyButton = UserInterface.createIconOnlyButton(UserImages.DEALDETAIL_LOTTERY_NORMAL_IMAGE,
					UserImages.DEALDETAIL_LOTTERY_PRESSED_IMAGE);
		}
		else{
			buyButton = UserInterface.createIconOnlyButton(UserImages.DEALDETAIL_BUY_NORMAL_IMAGE,
					UserImages.DEALDETAIL_BUY_PRESSED_IMAGE);
		}
		blueContainer.addComponent(buyButton);
		// buyActionListener is one shared instance, so onBack can remove it from the button by
		// reference.
		buyButton.addActionListener(buyActionListener);
		
		
		//Sale count
		saleCountLabel = new Label();
		// The text is the count followed by a fixed four-character suffix. showDeal and
		// showLotteryDeal parse the count back by cutting those four characters: a 7-character
		// text keeps substring(0, 3), for example "120". The suffix must therefore stay exactly
		// four characters long.
		saleCountLabel.setText(dealPreview.saleCount + "人已购买");
		saleCountLabel.getStyle().setFont(UserInterface.FONT_STATIC_WORD);
		blueContainer.addComponent(saleCountLabel);
		// Fixes the height at its current preferred value, then widens the label to the blue image
		// width so the centre alignment spans the whole box.
		saleCountLabel.setPreferredH(saleCountLabel.getPreferredH());
		saleCountLabel.setPreferredW(blueWidth);
		saleCountLabel.getStyle().setAlignment(Component.CENTER);
		
		//Add the preview
		previewContentContainer = 
			new ContentContainer(previewContainer ,UserImages.USERCONTAINER_PREVIEW_BOTTOM_IMAGE,0,0);
		sampleContainer.addComponent(previewContentContainer);
		previewContentContainer.getStyle().setMargin(Component.TOP,5);
		
		//Set the label with the end time
		if(dealPreview.soldOut!=null && dealPreview.soldOut){
			// A sold-out preview passes null instead of its end time. showDeal and end-time
			// downloads make the same choice.
			countDownLabel.setText(null);
		}
		else{
			countDownLabel.setText(dealPreview.endTime);
		}
		
		if(dealPreview.isLottery!=null && dealPreview.isLottery){
			//Check for lottery deal
			LotteryDeal lotteryDeal = clientInfo.getLotteryDealDetail(dealPreview.dealId);
			// A cached lottery detail is shown at once. Otherwise a download starts, and the
			// listener fills the detail area when it completes.
			if(lotteryDeal!=null){
				showLotteryDeal(lotteryDeal);
			}
			else{
				onRefresh();
			}
		}
		else{
			//Check for deal
			Deal deal = clientInfo.getDealDetail(dealPreview.dealId);
			if(deal!=null){
				showDeal(deal);
			}
			else{
				onRefresh();
			}
		}		
	}
	
	/**
	 * With no user info it offers login. An activated user goes to the join-lottery or buy page
	 * for the current preview. A user whose actived flag is null or false is offered activation.
	 * Each prompt appears only while this page is the current form and no message box is open, and
	 * only the OK choice navigates.
	 */
	private ActionListener buyActionListener = new ActionListener(){
		public void actionPerformed(ActionEvent evt) {
			UserInfo userInfo = clientInfo.getUserInfo();
			if(userInfo==null){
				if(getCurrentForm()==self && !MessageBox.isShow){
					if(MessageBox.Show("您还未登录账号", "立即登录", "取消")== MessageBox.OK){
						LogPage.Show(self);
					}
				}
			}
			else if(userInfo.actived!=null && userInfo.actived){
				if(_dealPreview!=null){
					if(_dealPreview.isLottery!=null && _dealPreview.isLottery){
						JoinLotteryPage.Show(self, _dealPreview);
					}
					else{
						BuyPage.Show(self, _dealPreview);
					}
				}				
			}
			else{
				if(getCurrentForm()==self && !MessageBox.isShow){
					if(MessageBox.Show("您还未激活账号", "立即激活", "取消")== MessageBox.OK){
						ActivePage.Show(self);
					}
				}
			}
		}
	};
	
	/**
	 * Expects a non-null _dealPreview. The downloader is created once and wired to the page's
	 * listener, and later calls cancel the running request first. Lottery previews fetch
	 * lotteryDetail; all others fetch dealDetail.
	 */
	private void onRefresh(){
		if(dealDownload==null){
			dealDownload = new DataDownload();
			dealDownload.addDownloadListener(listener);
		}
		else{
			dealDownload.cancel();
		}
		if(_dealPreview.isLottery!=null && _dealPreview.isLottery){
			dealDownload.lotteryDetail(_dealPreview.dealId);
		}
		else{
			dealDownload.dealDetail(_dealPreview.dealId);
		}
	}
	
	/**
	 * Unlike onRefresh, this never cancels anything. It skips the request while any download is
	 * running and does nothing for lottery deals, so a pending detail request takes priority over
	 * an end-time refresh.
	 */
	private void onRefreshEndTime(){
		if(dealDownload==null){
			dealDownload = new DataDownload();
			dealDownload.addDownloadListener(listener);
		}
		if(!dealDownload.isDownloading()){
			if(_dealPreview.isLottery==null || !_dealPreview.isLottery){
				dealDownload.dealEndTime(_dealPreview.dealId);
			}
		}
	}
	
	/**
	 * Cancels the download, stops the refresh indicator, empties both content containers, detaches
	 * the countdown and buy listeners, and nulls the per-deal references before calling System.gc
	 * and the parent's back handling. scrollContainer, innerContainer and _dealPreview are kept
	 * for the next Show.
	 */
	protected void onBack(){
		if(dealDownload!=null) dealDownload.cancel();
		endRefresh();
		
		sampleContainer.removeAll();
		detailContainer.removeAll();
		
		if(countDownLabel!=null){
			countDownLabel.clear();
			countDownLabel.clearEndListener();
		}
		countDownLabel = null;
		if(buyButton!=null){
			buyButton.removeActionListener(buyActionListener);
		}
		buyButton = null;
		saleCountLabel = null;
		previewContentContainer = null;
		previewContainer = null;
		blueContainer = null;
		System.gc();
		super.onBack();
	}
	
	
	/**
	 * onDownloadStart turns on the refresh indicator. onDownloadCompleted caches and shows
	 * successful data, and ends the indicator with a hint for every result except a cancel.
	 */
	private DataDownloadListener listener  = new DataDownloadListener() {		
		public void onDownloadStart(Object tag) {			
			startRefresh();
		}
		
		public void onDownloadCompleted(int result, Object data, int type, Object tag) {
			// result is used as an index into DataDownload.ResultStrings, so it must lie within
			// that array's bounds.
			String hintString = DataDownload.ResultStrings[result];
			
			// Result_Succeed is treated as success: the data is cached under the current preview's id
			// and then shown by its runtime type.
			if(result == DataDownload.Result_Succeed){
				//Save the data
				clientInfo.setDealDetail(_dealPreview.dealId, data);
				
				// The data is cached under the current preview's id whatever its type, end-time
				// results included. The three instanceof checks are independent, and the runtime
				// type decides which update runs.
				if(data instanceof Deal){
					showDeal((Deal)data);
				}
				if(data instanceof LotteryDeal){
					showLotteryDeal((LotteryDeal)data);
				}
				if(data instanceof DealEndTime){
					//Set the label with the end time
					if(_dealPreview.soldOut!=null && _dealPreview.soldOut){
						countDownLabel.setText(null);
					}
					else{
						countDownLabel.setText(((DealEndTime)data).endTime);
					}
				}
				
				//Repaint the screen
				self.repaint();
			}
			
			// Result_Cancelled shows no hint and keeps the refresh indicator running; every other result
			// ends the refresh.
			if(result!=DataDownload.Result_Cancelled){
				showHint(hintString);
				endRefresh();
			}
		}
		
	};
	
	/**
	 * Updates the existing preview block and rebuilds the detail sections. The sale count only
	 * ever rises: the label changes only when the downloaded count exceeds the shown one. Any
	 * exception, including a failed parse of the label text, ends the update at that step and is
	 * caught without action, so rows already added stay.
	 */
	private void showDeal(Deal deal) {
		if(deal==null) return;
		try{
			//If the sale count changes
			String saleCountText = saleCountLabel.getText();
			// Reads the shown count by cutting the four-character suffix. For example, a text of
			// length 6 gives substring(0, 2), which is parsed as an int.
			if(Integer.parseInt(saleCountText.substring(0, saleCountText.length()-4))<deal.saleCount){
				saleCountLabel.setText(deal.saleCount + "人已购买");
			}
			repaint();
			
			//Update the end time
			if(deal.endTime!=null && countDownLabel!=null){
				//Set the label with the end time
				if(_dealPreview.soldOut!=null && _dealPreview.soldOut){
					countDownLabel.setText(null);					
				}
				else{
					countDownLabel.setText(deal.endTime);					
				}
			}
			
			//Add the days refund
			if(blueContainer.getComponentCount()<=3){
				// The guard on the line above works because the blue box starts with three
				// children. Once a refund row is added the count exceeds three, so repeated calls
				// (cache first, then download) add refund rows only once. If both refund fields
				// are null, nothing is added and a later call may still add them. Afterwards the
				// outer container's centre height is recalculated from previewContainer's new
				// height.
				if(deal.daysRefund!=null){
					Container daysRefundContainer = UserInterface.createRefundContainer(true, deal.daysRefund);
					blueContainer.addComponent(daysRefundContainer);
					daysRefundContainer.getStyle().setMargin(Component.TOP,5);
					daysRefundContainer.getStyle().setMargin(Component.LEFT,Math.max(0,(blueContainer.getPreferredW()-daysRefundContainer.getPreferredW())/2));
				}
				//Add the expired refund
				if(deal.expiredRefund!=null){
					Container expiredRefundContainer = UserInterface.createRefundContainer(false, deal.expiredRefund);
					blueContainer.addComponent(expiredRefundContainer);
					expiredRefundContainer.getStyle().setMargin(Component.TOP,5);
					expiredRefundContainer.getStyle().setMargin(Component.LEFT,Math.max(0,(blueContainer.getPreferredW()-expiredRefundContainer.getPreferredW())/2));
				}
				
				//Recalculate the height of content container
				previewContentContainer.setCenterHeight(previewContainer.getPreferredH());
			}			
			
			//Clear the deal detail
			detailContainer.removeAll();
			
			//If there are set meals
			if(!Methods.isNullOrWhitespace(deal.setMeal)){
				//Add the setmeal
				Container setMealContainer = 
					new ContentContainer("套餐内容",deal.setMeal);
				// Sections appear in a fixed order (set meal, highlights, consumer tips, business
				// info), and each is added only when its text is not blank. detailContainer was
				// emptied first, so repeated calls replace the sections rather than append to
				// them.
				detailContainer.addComponent(setMealContainer);
				repaint();
			}
			
			//If deal highlights exist
			if(!Methods.isNullOrWhitespace(deal.highlights)){
				//Add the highlights
				Container highlightsContainer = 
					new ContentContainer("特色亮点",deal.highlights);
				detailContainer.addComponent(highlightsContainer);
				repaint();
			}
			
			//If consumer tips exists
			if(!Methods.isNullOrWhitespace(deal.consumerTips)){
				//Add the consumer tips
				Container consumerTipsContainer = 
					new ContentContainer("消费提示",deal.consumerTips);
				detailContainer.addComponent(consumerTipsContainer);
				repaint();
			}
			
			//If business info exists
			if(!Methods.isNullOrWhitespace(deal.businessInfo)){
				//Add the business info
				Container businessContainer = 
					new ContentContainer("商家信息",deal.businessInfo);
				detailContainer.addComponent(businessContainer);
				repaint();
				
			}

		}
		catch(Exception e){
			
		}
	}
	
	/**
	 * Uses the same rule as showDeal for the sale count and the swallowed exceptions, but never
	 * touches the countdown or refund rows. Its sections are game detail, highlights, rules and
	 * business info, in that order.
	 */
	private void showLotteryDeal(LotteryDeal lotteryDeal) {
		if(lotteryDeal==null) return;
		try{
			//If the sale count changes
			String saleCountText = saleCountLabel.getText();
			if(Integer.parseInt(saleCountText.substring(0, saleCountText.length()-4))<lotteryDeal.saleCount){
				saleCountLabel.setText(lotteryDeal.saleCount + "人已购买");
			}
			repaint();
			
			//Clear the deal detail			
			detailContainer.removeAll();
			
			//If there is game detail
			if(!Methods.isNullOrWhitespace(lotteryDeal.gameDetail)){
				//Add the game detail
				Container gameDetailContainer = 
					new ContentContainer("活动详情",lotteryDeal.gameDetail);
				detailContainer.addComponent(gameDetailContainer);
				repaint();
			}
			
			//If deal highlights exist
			if(!Methods.isNullOrWhitespace(lotteryDeal.highlights)){
				//Add the highlights
				Container highlightsContainer = 
					new ContentContainer("特色亮点",lotteryDeal.highlights);
				detailContainer.addComponent(highlightsContainer);
				repaint();
			}
			//If deal rules exist
			if(!Methods.isNullOrWhitespace(lotteryDeal.rule)){
				//Add the rules
				Container ruleContainer = 
					new ContentContainer("抽奖规则",lotteryDeal.rule);
				detailContainer.addComponent(ruleContainer);
				repaint();
			}
			//If business info exists
			if(!Methods.isNullOrWhitespace(lotteryDeal.businessInfo)){
				//Add the business info
				Container businessContainer = 
					new ContentContainer("商家信息",lotteryDeal.businessInfo);
				detailContainer.addComponent(businessContainer);
				repaint();
			}
		}
		catch(Exception e){
		}
	}
	
	
	private void onPhoneClicked() {
		// A null or empty business list shows an information box, only while this page is current
		// and no box is open. Otherwise the phone list page receives the whole business Vector.
		if(_dealPreview.business == null || _dealPreview.business.size()==0){
			if(getCurrentForm()==self && !MessageBox.isShow)
				MessageBox.Show("商家暂未提供电话信息", "确定", null);
		}
		else{
			PhoneListPage.Show(self, _dealPreview.business);
		}
	}
	
	private void onAddressClicked() {
		// Follows the same rule as onPhoneClicked but opens the address list page.
		if(_dealPreview.business ==null || _dealPreview.business.size()==0){
			if(getCurrentForm()==self && !MessageBox.isShow)
				MessageBox.Show("商家暂未提供地址信息", "确定", null);
		}
		else{
			AddressListPage.Show(self, _dealPreview.business);
		}
		
	}
	
	private void onShareClicked() {
		// The share text is sent by SMS only when it is not blank. Otherwise nothing happens and
		// no message is shown.
		if(_dealPreview!=null && !Methods.isNullOrWhitespace(_dealPreview.share)){
			PhoneFunction.callSendSMS(_dealPreview.share);
		}		
	}
	
}
