/*
 * Shows the details of one lottery entry on a single page that is built once and reused. The
 * static Show refills that page through setContent, then sets its parent and displays it.
 * setContent rebuilds the preview from the Lottery and shows any LotteryDeal already cached in
 * clientInfo. It then starts a download through onRefresh, and the listener caches the downloaded
 * deal and applies it with showLotteryDeal. The bottom tab bar opens the result text (tab 0) or
 * sends the share text by SMS (tab 1), and onBack cancels the download and drops the rebuilt
 * components.
 */
package com.alvatix.pages;

import com.alvatix.connect.DataDownload;
import com.alvatix.data.Lottery;
import com.alvatix.data.LotteryDeal;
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
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class LotteryDetailPage extends BasePage{
  
  /**
   * Created lazily by Show and reused for every later call, so fields keep their values between
   * showings until setContent or onBack resets them.
   */
  private static LotteryDetailPage _LotteryDetailPage = null;
  
  /**
   * hadEnded picks the title colour and status text, decides whether the result tab starts
   * enabled, and decides whether the end-time row is built; setContent runs before show so the
   * page is filled when it appears.
   */
  public static void Show(BasePage parentPage, Lottery lottery, boolean hadEnded){
    if(_LotteryDetailPage == null)
      _LotteryDetailPage = new LotteryDetailPage();
    
    _LotteryDetailPage.setContent(lottery, hadEnded);    
    _LotteryDetailPage.setParent(parentPage);
    _LotteryDetailPage.show();
  }
  
  
  /**
   * The tab bar is pinned to the bottom of mainContainer, and scrollContainer fills the space
   * above it.
   */
  private TabControl tabControl = null;
  private Container scrollContainer = null;
  private Container innerContainer = null;
  
  private Lottery _lottery = null;
  /**
   * Holds the last deal applied by showLotteryDeal; it is null until then, and showResult relies
   * on that to tell whether data has arrived.
   */
  private LotteryDeal _lotteryDeal = null;
  
  /**
   * These controls are recreated by each setContent, filled in later by showLotteryDeal, and set
   * to null by onBack.
   */
  private Label currentPriceLabel = null;
  private Label discountLabel = null;
  private Label marketPriceLabel = null;
  private Label endTimeLabel = null;
  private Label saleCountLabel = null;
  private ImageControl image = null;
  /**
   * sampleContainer holds the preview and is rebuilt per lottery; detailContainer holds the text
   * sections and is rebuilt per deal.
   */
  private Container sampleContainer = null;
  private Container detailContainer = null;
  
  /**
   * constructor
   */
  private LotteryDetailPage(){
    setTitle("我的抽奖单");
    
    // CoordinateLayout places children by their explicit x and y, so every child below sets its
    // own position.
    mainContainer.setLayout(new CoordinateLayout(mainContainer.getPreferredW(), mainContainer.getPreferredH()));
    
    tabControl = new TabControl(UserImages.LOTTERYDETAILTAB_TAB_BG_IMAGE, UserImages.LOTTERYDETAILTAB_TABS_IMAGE, false);
    tabControl.setX(0);
    // Bottom-aligns the tab bar: y is mainContainer height minus the tab bar height.
    tabControl.setY(mainContainer.getPreferredH() - tabControl.getPreferredH());
    tabControl.setDisabledImage(0, UserImages.LOTTERYDETAILTAB_RESULT_DISABLED_BG_IMAGE);
    
    scrollContainer = new Container();
    scrollContainer.setPreferredW(mainContainer.getPreferredW());
    scrollContainer.setPreferredH(mainContainer.getPreferredH() - tabControl.getClickHeight());
    scrollContainer.setLayout(new CoordinateLayout(scrollContainer.getPreferredW(), scrollContainer.getPreferredH()));

    // The scroll area is added before the tab bar, which is added at the end of the constructor,
    // so the tab bar is painted after it.
    mainContainer.addComponent(scrollContainer);
    
    scrollContainer.setScrollableY(true);

    innerContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    scrollContainer.addComponent(innerContainer);
    innerContainer.getStyle().setPadding(Component.BOTTOM, 10);
    
    sampleContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    // The preview section comes first, then the detail sections, then the service button, so the
    // service button always stays last.
    innerContainer.addComponent(sampleContainer);
    
    detailContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    innerContainer.addComponent(detailContainer);
   
    //phone
    ItemButton serviceButton = new ItemButton(ItemButton.TYPE_WHOLE, "示例客服:400-000-0000", UserImages.ICON_PHONE_IMAGE, false);
    serviceButton.addClickedListener(new ButtonClickedListener() {
      
      public void onClicked(Object sender) {
        // Tapping the service row starts a call to the service number.
        PhoneFunction.callAlvatixServicePhone();
      }
    });
    
    ItemButton[] itemButtons = new ItemButton[]{
        serviceButton
    };
    Container serviceContainer = new ItemButtonGroup(itemButtons);
    innerContainer.addComponent(serviceContainer);
    serviceContainer.getStyle().setMargin(Component.TOP, 5);
    
    mainContainer.addComponent(tabControl);
    tabControl.addChangedListener(new SelectionChangedListener(){
      
      public void onChanged(int index) {
        // Index 0 opens the draw result and index 1 shares; any other index does nothing.
        switch(index){
        case 0:
          showResult();
          break;
        case 1:
          onShareClicked();
          break;
        }
      }
    });

  }
  
  /**
   * Scrolls back to the top and clears the previous deal before anything else. For a null lottery
   * it returns early and leaves the old components in place; onRefresh then does nothing because
   * _lottery is null.
   */
  private void setContent(Lottery lottery, boolean hadEnded){
    
    scrollContainer.setScrollY(0);
    
    _lottery = lottery;
    _lotteryDeal = null;
    if(lottery == null){
      return;
    }
 
    if(tabControl != null){
      // The result tab starts enabled only for ended lotteries; showLotteryDeal can enable it
      // later when the deal carries a result.
      tabControl.setTabEnabled(0, hadEnded);
    }
    
    sampleContainer.removeAll();
    detailContainer.removeAll();
    
    final Container previewContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
    previewContainer.getStyle().setPadding(Component.LEFT, 10);
    previewContainer.getStyle().setPadding(Component.RIGHT, 10);
    
    // Ended entries get the grey colour and the ended text, while running entries get the orange
    // colour and the not-ended text.
    final DetailTitleContainer titleContainer = new DetailTitleContainer("抽奖号",
        lottery.password, hadEnded ? 0x8A9FB6 : 0xEC6738,
            hadEnded ? "已结束" : "未结束", false, null);
    previewContainer.addComponent(titleContainer);
    titleContainer.getStyle().setMargin(Component.LEFT, 5);
    titleContainer.getStyle().setMargin(Component.RIGHT, 5);
    
    
    if(lottery.middleTitle != null){
      // The middle title is split into lines that fit 330 pixels in the normal font, and those
      // lines are shown as a label group.
      Vector middleTitleVector = Methods.splitString(lottery.middleTitle, UserInterface.FONT_NORMAL, 0, 330);
      LabelGroup middleTitleGroup = new LabelGroup(middleTitleVector, UserInterface.FONT_NORMAL, 0x62778A, 330, 25);
      previewContainer.addComponent(middleTitleGroup);
      middleTitleGroup.getStyle().setMargin(Component.LEFT, 10);
      middleTitleGroup.getStyle().setMargin(Component.TOP, 10);
    }
    
    //image price
    {
      final int imagePriceWidth = 340;
      final int imagePriceHeight = 99;
      Container imagePriceContainer = new Container(new CoordinateLayout(imagePriceWidth, imagePriceHeight));
      imagePriceContainer.setPreferredW(imagePriceWidth);
      imagePriceContainer.setPreferredH(imagePriceHeight);
      
      previewContainer.addComponent(imagePriceContainer);
      imagePriceContainer.getStyle().setMargin(Component.TOP, 5);
      imagePriceContainer.getStyle().setMargin(Component.LEFT, 10);
      
      final  int imageWidth = 165;
      image = new ImageControl(imageWidth, imagePriceHeight);
      imagePriceContainer.addComponent(image);
      image.setX(0);
      image.setY(0);
      // Starts with the lottery's own image; showLotteryDeal replaces it with the deal's image
      // once a deal is known.
      image.setImage(lottery.image, true);
      
      // The price column takes what is left of the 340 width after the image and a 20 pixel gap:
      // 340 - 165 - 20 = 155.
      Container priceContainer = new Container(new CoordinateLayout(imagePriceWidth-image.getPreferredW()-20, imagePriceHeight));
      priceContainer.setPreferredW(imagePriceWidth-image.getPreferredW()-20);
      priceContainer.setPreferredH(imagePriceHeight);
      imagePriceContainer.addComponent(priceContainer);
      // The price column starts at 165 + 20 = 185 and ends at the container's 340.
      priceContainer.setX(image.getPreferredW()+20);
      priceContainer.setY(0);
      
      // Left empty here; it only gets text when a deal with a current price is applied.
      currentPriceLabel = new Label();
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
      // The discount label sits at the bottom of the 99-pixel column, and the market price label
      // is stacked directly above it.
      discountLabel.setY(priceContainer.getPreferredH() - discountLabel.getPreferredH());
      discountLabel.setEndsWith3Points(false);
      
      marketPriceLabel = new Label();
      marketPriceLabel.setText("原价:￥");
      marketPriceLabel.getStyle().setFont(UserInterface.FONT_SMALL);
      priceContainer.addComponent(marketPriceLabel);
      marketPriceLabel.setX(0);
      marketPriceLabel.setY(priceContainer.getPreferredH() - discountLabel.getPreferredH() - marketPriceLabel.getPreferredH());
      marketPriceLabel.setEndsWith3Points(false);
    }
    
    final Container saleCountContainer = new Container();
    previewContainer.addComponent(saleCountContainer);
    saleCountContainer.setPreferredW(350);
    saleCountContainer.setPreferredH(30);
    saleCountContainer.setLayout(new CoordinateLayout(saleCountContainer.getPreferredW(), saleCountContainer.getPreferredH()));
    saleCountContainer.getStyle().setMargin(Component.TOP, 5);
    // Starts as a single space so it has a non-zero size to center; showLotteryDeal centers it
    // again after changing its text.
    saleCountLabel = new Label(" ");
    saleCountLabel.getStyle().setFont(UserInterface.FONT_STATIC_WORD);
    saleCountContainer.addComponent(saleCountLabel);
    // Centered in the 350-wide row; for example, a label 100 wide gets x = (350 - 100) / 2 = 125.
    saleCountLabel.setX((saleCountContainer.getPreferredW() - saleCountLabel.getPreferredW())/2);
    saleCountLabel.setY((saleCountContainer.getPreferredH() - saleCountLabel.getPreferredH())/2);
    saleCountLabel.setEndsWith3Points(false);
    
    //end time
    if(! hadEnded){
      Container endTimeContainer = new Container();
      previewContainer.addComponent(endTimeContainer);
      endTimeContainer.setPreferredW(350);
      endTimeContainer.setPreferredH(UserImages.DEALDETAIL_COUNT_DOWN_BG_IMAGE.getHeight());
      endTimeContainer.setLayout(new CoordinateLayout(endTimeContainer.getPreferredW(), endTimeContainer.getPreferredH()));
      endTimeContainer.getStyle().setMargin(Component.TOP, 5);
      endTimeLabel = new Label(new StringBuffer("结束时间:").append(CalendarFormat.toYMD(lottery.endTimeCalendar)).toString());
      endTimeContainer.addComponent(endTimeLabel);
      endTimeLabel.getStyle().setAlignment(Label.CENTER);
      endTimeLabel.getStyle().setFont(UserInterface.FONT_SMALL);
      endTimeLabel.getStyle().setFgColor(0xffffff);
      // The label takes the size of the countdown background image so the image fills it, and it
      // is then centered in the 350-wide row.
      endTimeLabel.setPreferredW(UserImages.DEALDETAIL_COUNT_DOWN_BG_IMAGE.getWidth());
      endTimeLabel.setPreferredH(UserImages.DEALDETAIL_COUNT_DOWN_BG_IMAGE.getHeight());
      endTimeLabel.getStyle().setBgImage(UserImages.DEALDETAIL_COUNT_DOWN_BG_IMAGE);
      endTimeLabel.setX((endTimeContainer.getPreferredW() - endTimeLabel.getPreferredW())/2);
      endTimeLabel.setY(0);
    }
    
    ContentContainer previewContentContainer = new ContentContainer(
        previewContainer, UserImages.USERCONTAINER_PREVIEW_BOTTOM_IMAGE, 0, 15);
    sampleContainer.addComponent(previewContentContainer);
    previewContentContainer.getStyle().setMargin(Component.TOP, 5);
    
    // A deal already cached for this dealId is shown at once, and the download below still runs to
    // refresh it.
    LotteryDeal lotteryDeal = clientInfo.getLotteryDealDetail(lottery.dealId);
    
    if(lotteryDeal != null){
      showLotteryDeal(lotteryDeal);
    }
    
    onRefresh();
  }
  
  /* (non-Javadoc)
   * @see com.alvatix.pages.BasePage#onRefreshClicked()
   */
  protected void onRefreshClicked() {
    onRefresh();
  }
  
  /**
   * Needs a lottery with a dealId. A single DataDownload is reused: the first call creates it and
   * attaches the listener, and later calls cancel any request still running before issuing a new
   * one.
   */
  private void onRefresh(){
    if(_lottery == null || _lottery.dealId == null)
      return;
    
    if(dealDownload == null){
      dealDownload = new DataDownload();
      dealDownload.addDownloadListener(listener);
    }else{
      dealDownload.cancel();
    }
    
    dealDownload.lotteryDetail(_lottery.dealId);
  }
  
  /* (non-Javadoc)
   * @see com.alvatix.pages.BasePage#onBack()
   */
  protected void onBack() {
    // Stops any pending request first so its result cannot arrive after the page has been cleared.
    if(dealDownload != null)
      dealDownload.cancel();
    
    endRefresh();
    sampleContainer.removeAll();
    detailContainer.removeAll();
    if(image != null)
      image.stop();
    image = null;
    
    currentPriceLabel = null;
    discountLabel = null;
    marketPriceLabel = null;
    saleCountLabel = null;
    endTimeLabel = null;
    
    // Asks the VM to collect the components and controls that were just released.
    System.gc();
    
    // The page's own cleanup runs before the base class back handling.
    super.onBack();
  }
  
  private DataDownload dealDownload = null;
  private DataDownloadListener listener = new DataDownloadListener(){
    
    /* (non-Javadoc)
     * @see com.alvatix.listener.DataDownloadListener#onDownloadStart(java.lang.Object)
     */
    public void onDownloadStart(Object tag) {
      startRefresh();
    }
    
    /* (non-Javadoc)
     * @see com.alvatix.listener.DataDownloadListener#onDownloadCompleted(int, java.lang.Object, int, java.lang.Object)
     */
    public void onDownloadCompleted(int result, Object data,
        int type, Object tag) {
      
      // The result code is used as an index into ResultStrings, so it must lie within that array.
      String hintString = DataDownload.ResultStrings[result];

      // download succeeded
      if(result == DataDownload.Result_Succeed){
        
        // Only LotteryDeal data is applied; other data types still show the hint below.
        if(data instanceof LotteryDeal){
          // Cached so the next setContent for the same dealId can show it without waiting.
          clientInfo.setDealDetail(_lottery.dealId, data);
          
          showLotteryDeal((LotteryDeal) data);
          
          try {
            // Waits 800 ms on the callback's thread before repainting; an interruption is only
            // printed.
            Thread.sleep(800);
          } catch (InterruptedException e) {
            e.printStackTrace();
          }
          self.repaint();
        }
      }

      // download cancelled
      if(result != DataDownload.Result_Cancelled){
        showHint(hintString);
        endRefresh();
      }
    }
  };
  
  /**
   * Returns on null. Each field is applied only when it is non-null, so labels keep their earlier
   * text otherwise. Any exception stops the remaining updates without being reported.
   */
  private void showLotteryDeal(LotteryDeal lotteryDeal){
    if(lotteryDeal == null)
      return;
    try {
      _lotteryDeal = lotteryDeal;
      
      image.setImage(lotteryDeal.image, true);
      
      // A non-blank result enables the result tab even when the lottery was shown as running.
      if(! Methods.isNullOrWhitespace(lotteryDeal.result))
        tabControl.setTabEnabled(0, true);
      
      if(lotteryDeal.currentPrice != null){
        // Shows the formatted current price after a currency sign.
        currentPriceLabel.setText(new StringBuffer("￥").append(Methods.formatPrice(lotteryDeal.currentPrice)).toString());;
      } 
      
      if(lotteryDeal.discount != null){
        // Shows the discount value followed by the unit character.
        discountLabel.setText(new StringBuffer("折扣:").append(lotteryDeal.discount).append("折").toString());
      }
      
      if(lotteryDeal.market != null){
        marketPriceLabel.setText(new StringBuffer("原价:￥").append(Methods.formatPrice(lotteryDeal.market)).toString());
      }
      
      if(lotteryDeal.saleCount != null){
        saleCountLabel.setText(new StringBuffer().append(lotteryDeal.saleCount).append("人已购买").toString());
        // Centers the label again for its new width; in the 350-wide row, a width of 120 gives x =
        // 115.
        Container saleCountContainer = saleCountLabel.getParent();
        if(saleCountContainer != null)
          saleCountLabel.setX((saleCountContainer.getPreferredW() - saleCountLabel.getPreferredW())/2);
      }
      repaint();
      
      // Cleared first so applying a cached deal and then a downloaded one does not duplicate the
      // sections.
      detailContainer.removeAll();
      
      // Up to four sections are added in a fixed order (details, highlights, rules, business
      // info), each only when its text is not blank.
      if(! Methods.isNullOrWhitespace(lotteryDeal.gameDetail)){
        Container gameDetailContainer = new ContentContainer("活动详情", lotteryDeal.gameDetail);
        detailContainer.addComponent(gameDetailContainer);
        repaint();
      }
      
      if(! Methods.isNullOrWhitespace(lotteryDeal.highlights)){
        Container highlightsContainer = new ContentContainer("特色亮点", lotteryDeal.highlights);
        detailContainer.addComponent(highlightsContainer);
        repaint();
      }
      
      if(! Methods.isNullOrWhitespace(lotteryDeal.rule)){
        Container ruleContainer = new ContentContainer("抽奖规则", lotteryDeal.rule);
        detailContainer.addComponent(ruleContainer);
        repaint();
      }
      
      if(! Methods.isNullOrWhitespace(lotteryDeal.businessInfo)){
        Container businessContainer = new ContentContainer("商家信息", lotteryDeal.businessInfo);
        detailContainer.addComponent(businessContainer);
        repaint();
      }
      
    } catch (Exception e) {
    }
  }
  
  /**
   * Before any deal has arrived, shows a retry message, but only when this page is the current
   * form and no message box is already open. Otherwise it opens a text page with the deal's
   * result.
   */
  private void showResult(){
    if(_lotteryDeal == null){
      if(getCurrentForm() == self && ! MessageBox.isShow){
        MessageBox.Show("未获取到数据，请稍后重试...", "确定", null);
      }
    }else{
      TextPage.Show(self, "抽奖结果", _lotteryDeal.result);
    }
  }
  
  /**
   * Sends the lottery's share text by SMS only when that text is not blank.
   */
  private void onShareClicked(){
    if(_lottery == null)
      return;
    
    if(! Methods.isNullOrWhitespace(_lottery.share))
      PhoneFunction.callSendSMS(_lottery.share);
  }
}
