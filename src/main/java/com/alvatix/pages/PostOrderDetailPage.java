/*
 * Shows the detail page for one mail order, reusing a single page instance that each Show call
 * refills. setContent rebuilds the delivery text, a preview with image, price labels, sale count
 * and purchase time, and an empty detail area. It first shows any deal cached in clientInfo for
 * the order's dealId, then calls onRefresh to download a fresh one. The download listener caches
 * the result and passes it to showDeal, which fills the price labels and adds the detail sections.
 * The bottom tabs open the deal's phone list, address list or an SMS share, and onBack cancels the
 * download and drops the built content.
 */
package com.alvatix.pages;

import com.alvatix.connect.DataDownload;
import com.alvatix.data.Deal;
import com.alvatix.data.PostOrder;
import com.alvatix.data.PostOrderOption;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.ButtonClickedListener;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.listener.SelectionChangedListener;
import com.alvatix.usercontrol.ContentContainer;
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
import com.sun.lwuit.Image;
import com.sun.lwuit.Label;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

/**
 * 我的邮递单详细页
 */
public class PostOrderDetailPage extends BasePage
{
    
    private static PostOrderDetailPage _PostOrderDetailPage = null;
    /**
     * Builds the page on the first call only; later calls reuse it. setContent runs before show,
     * so the page already holds the new order's content when it appears.
     */
    public static void Show(BasePage parentPage, PostOrder postOrder) {
        if (_PostOrderDetailPage == null) {
            _PostOrderDetailPage = new PostOrderDetailPage();
        }
        _PostOrderDetailPage.setContent(postOrder);
        _PostOrderDetailPage.setParent(parentPage);
        _PostOrderDetailPage.show();
    }
    
    /**
     * 滚动容器
     */
    private Container scrollContainer;
    /**
     * 滚动内容对象容器
     */
    private Container innerContainer;
    /**
     * 数据源信息
     */
    private PostOrder _postOrder;
    /**
     * Stays null until showDeal runs for the current order. The phone and address tabs check it to
     * choose between a "no data yet" message and opening a business list.
     */
    private Deal _deal;
    /**
     * 图片及价格区域的标签
     */
    private Label currentPriceLabel;
    /**
     * setContent recreates these price labels on every call and onBack sets them to null. showDeal
     * writes into whichever labels the latest setContent built.
     */
    private Label discountLabel;
    private Label marketPriceLabel;
    private Label saleCountLabel;
    /**
     * 配送信息及预览信息的容器
     */
    private Container optionsContainer;
    private Container sampleContainer;
    /**
     * 详细信息容器
     */
    private Container detailContainer;
    private final int labelWidthWithIcon = 330;
    /**
     * Text width for lines without an icon. A line with an icon is 330 wide, minus the icon and
     * the 5-pixel gap set in createLabel, which leaves 325 minus the icon width. Both kinds of
     * line therefore wrap at the same text width.
     */
    private final int labelWidth = 325 - UserImages.ICON_POINT_IMAGE.getWidth();
    private final int labelHeight = 30;

    private PostOrderDetailPage() {
        super();
        
        // ===================================================================
        // 初始化界面成员
        scrollContainer = null;
        innerContainer = null;
        _postOrder = null;
        _deal = null;
        currentPriceLabel = null;
        discountLabel = null;
        marketPriceLabel = null;
        saleCountLabel = null;
        optionsContainer = null;
        sampleContainer = null;
        detailContainer = null;        
        dealDownload = null;
        // ===================================================================
            
        setTitle("我的邮递单");
        // Children of mainContainer are placed by absolute coordinates, so the tab bar can be
        // pinned to the bottom edge with setX and setY.
        mainContainer.setLayout(new CoordinateLayout(mainContainer.getPreferredW(),
                mainContainer.getPreferredH()));
        // ===================================================================
        // 底部选项卡，设在下面
        TabControl tabControl = new TabControl(
                UserImages.DETAIL_TAB_BG_IMAGE, 
                UserImages.DETAIL_TABS_IMAGES, 
                false);
        tabControl.setX(0);
        // Bottom-aligns the tab bar using its full preferred height.
        tabControl.setY(mainContainer.getPreferredH() - tabControl.getPreferredH());
        // ===================================================================
        // 添加滚动区域，它的高度为剩余高度
        scrollContainer = new Container();
        scrollContainer.setPreferredW(mainContainer.getPreferredW());
        // Subtracts the tab's click height rather than its preferred height. Where the two differ,
        // the scroll area reaches under the upper part of the tab bar.
        scrollContainer.setPreferredH(mainContainer.getPreferredH() - tabControl.getClickHeight());
        scrollContainer.setLayout(new CoordinateLayout(scrollContainer.getPreferredW(),
                scrollContainer.getPreferredH()));
        mainContainer.addComponent(scrollContainer);
        scrollContainer.setScrollableY(true);
        // 用于显示内容的容器
        innerContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        scrollContainer.addComponent(innerContainer);

        // The content stacks vertically in a fixed order: delivery info, preview, detail sections,
        // then the customer-service button. setContent and showDeal refill only the first three
        // containers, so the service button stays last.
        innerContainer.getStyle().setPadding(Component.BOTTOM, 10);
        // 配送信息
        optionsContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        innerContainer.addComponent(optionsContainer);
        //已选择信息
        sampleContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        innerContainer.addComponent(sampleContainer);
        // 详细信息
        detailContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        innerContainer.addComponent(detailContainer);
        //客服容器
        ItemButton serviceButton
                = new ItemButton(ItemButton.TYPE_WHOLE, "示例客服:4000-000-000", UserImages.ICON_PHONE_IMAGE, false);
        // The service button dials the service phone directly and does not depend on the current
        // order.
        serviceButton.addClickedListener(new ButtonClickedListener() {
            public void onClicked(Object sender) {
                // 直接拨打客服电话
                PhoneFunction.callAlvatixServicePhone();
            }
        });
        ItemButton[] itemButtons = new ItemButton[] {serviceButton};
        Container serviceContainer = new ItemButtonGroup(itemButtons);
        innerContainer.addComponent(serviceContainer);
        serviceContainer.getStyle().setMargin(Component.TOP, 5);
        
        // The tab bar is added after the scroll area, so it is painted over it where the two
        // overlap.
        mainContainer.addComponent(tabControl);
        // ===================================================================
        // 添加选项事件处理
        tabControl.addChangedListener(new SelectionChangedListener() {
            // Tab index 0 opens phones, 1 opens addresses and 2 shares. Any other index does
            // nothing.
            public void onChanged(int index) {
                switch (index) {
                case 0:
                    onPhoneClicked();
                    break;
                case 1:
                    onAddressClicked();
                    break;
                case 2:
                    onShareClicked();
                    break;
                }
            }
        });
    }

    /**
     * Resets the scroll position and _deal before the null check, so a null order still clears the
     * deal. The early return then leaves the previously built containers in place.
     */
    private void setContent(PostOrder postOrder) {
        scrollContainer.setScrollY(0);
        _postOrder = postOrder;
        _deal = null;
        if (postOrder == null) {
            return;
        }
        // 清空之前的内容
        optionsContainer.removeAll();
        sampleContainer.removeAll();
        detailContainer.removeAll();
        //1，配送信息
        Container deliveryContentContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        if(postOrder.options!=null){
            // Each option's text is split into lines that fit labelWidth minus 5, with "\r\n" as a
            // forced break. Only the first line of an option gets the bullet icon. Continuation
            // lines go through createLabel without an icon, which indents them to line up with the
            // text after the bullet.
            for(int i = 0;i<postOrder.options.size();i++){
                PostOrderOption option = (PostOrderOption)postOrder.options.elementAt(i);
                Vector optionVector = Methods.splitString(option.toString(), UserInterface.FONT_NORMAL,
                        0, labelWidth - 5, "\r\n");
                if (optionVector != null) {
                    for (int j = 0; j < optionVector.size(); j++) {
    
                        Label optionLabel = createLabel((j == 0) ? UserImages.ICON_POINT_IMAGE : null,
                                (String) optionVector.elementAt(j));
                        deliveryContentContainer.addComponent(optionLabel);
                    }
                }
            }
        }
        //2，邮寄信息，和postorderoption的基本信息
        String otherString = (Methods.isNullOrWhitespace(postOrder.postAddress) ? ""
                        : "邮寄信息：\r\n" + postOrder.postAddress)
                + (postOrder.buyTimeCalendar == null ? ""
                        : "\r\n购买时间：" + CalendarFormat.toYMD(postOrder.buyTimeCalendar))
                + (postOrder.postorderId == null ? "" : "\r\n订单编号：" + postOrder.postorderId)
                + ((postOrder.deliveryPrice == null || postOrder.deliveryPrice.doubleValue() <= 0) ? ""
                        : "\r\n订单运费：" + Methods.formatPrice(postOrder.deliveryPrice) + "元")
                + (postOrder.price == null ? "" : "\r\n付款总额：" + Methods.formatPrice(postOrder.price) + "元");

        Vector otherVector = Methods.splitString(otherString, UserInterface.FONT_NORMAL,
                0, labelWidth - 5, "\r\n");
        if (otherVector != null) {
            for (int i = 0; i < otherVector.size(); i++) {
                Label otherLabel = createLabel(null, (String) otherVector.elementAt(i));
                // Only the first summary line gets a top margin, which sets the block apart from
                // the option lines above it.
                if (i == 0) {
                    otherLabel.getStyle().setMargin(Component.TOP, 10);
                }
                deliveryContentContainer.addComponent(otherLabel);
            }
        }

        // canEditAddress is a nullable Boolean, and null is treated as false. When it is true, a
        // 1-pixel-high, 348-wide half-transparent divider and an orange centred hint are added
        // below the summary.
        if (postOrder.canEditAddress != null && postOrder.canEditAddress) {
            Label spLabel = new Label();// 添加一条横线
            deliveryContentContainer.addComponent(spLabel);
            spLabel.getStyle().setBgColor(0x919191);
            spLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
            spLabel.getStyle().setMargin(Component.TOP, 15);
            // setMargin(Component.TOP, 15) has already set the top margin; this line also sets the bottom
            // margin so the divider is padded on both sides.
            spLabel.getStyle().setMargin(Component.BOTTOM, 15);
            spLabel.setPreferredW(348);
            spLabel.setPreferredH(1);
            Label editAddressHintLabel = new Label("您可以在主站修改快递地址");
            deliveryContentContainer.addComponent(editAddressHintLabel);
            editAddressHintLabel.getStyle().setFgColor(0xEC6738);
            editAddressHintLabel.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
            editAddressHintLabel.getStyle().setAlignment(Component.CENTER);
        }
        Container deliveryContainer = new ContentContainer("配送信息", deliveryContentContainer);
        optionsContainer.addComponent(deliveryContainer);
        
        /**
         * 已选择信息
         */
        Container previewContainer = new Container(new BoxLayout(BoxLayout.Y_AXIS));
        previewContainer.getStyle().setPadding(Component.LEFT, 10);
        previewContainer.getStyle().setPadding(Component.RIGHT, 10);
        
        // 中间标题
        if (postOrder.middleTitle != null) {
            // Unlike the delivery text, this split passes no separator and uses a fixed width of
            // 330.
            Vector middleTitleVector = Methods.splitString(postOrder.middleTitle,UserInterface.FONT_NORMAL, 0, 330);
            LabelGroup middleTitleGroup
                    = new LabelGroup(middleTitleVector, UserInterface.FONT_NORMAL, 0x62778A, 330, 25);
            
            previewContainer.addComponent(middleTitleGroup);
            middleTitleGroup.getStyle().setMargin(Component.LEFT, 10);
            middleTitleGroup.getStyle().setMargin(Component.TOP, 10);
        }
        //图片，团购价
        int imagePriceWidth = 340;
        int imagePriceHeight = 99;
        // 图片及价格区域的容器
        Container imagePriceContainer
                = new Container(new CoordinateLayout(imagePriceWidth, imagePriceHeight));
        imagePriceContainer.setPreferredW(imagePriceWidth);
        imagePriceContainer.setPreferredH(imagePriceHeight);
        previewContainer.addComponent(imagePriceContainer);
        imagePriceContainer.getStyle().setMargin(Component.TOP, 5);
        imagePriceContainer.getStyle().setMargin(Component.LEFT, 10);
        //      图片区域
        ImageControl image = new ImageControl(imagePriceHeight * 5 / 3, imagePriceHeight);
        imagePriceContainer.addComponent(image);
        image.setX(0);
        image.setY(0);
        image.setImage(postOrder.image, true);
        // 右边价格区域
        Container priceContainer
                = new Container(
                        new CoordinateLayout(imagePriceWidth
                                - image.getPreferredW() - 20, imagePriceHeight));
        priceContainer.setPreferredW(imagePriceWidth
                - image.getPreferredW() - 20);
        priceContainer.setPreferredH(imagePriceHeight);
        imagePriceContainer.addComponent(priceContainer);
        // The price column starts 20 pixels right of the image and takes the width left of the
        // 340-pixel area.
        priceContainer.setX(image.getPreferredW() + 20);
        priceContainer.setY(0);
//右边的几个标签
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
        discountLabel.setY(priceContainer.getPreferredH() - discountLabel.getPreferredH());
        discountLabel.setEndsWith3Points(false);

        marketPriceLabel = new Label();
        marketPriceLabel.setText("原价:￥");
        marketPriceLabel.getStyle().setFont(UserInterface.FONT_SMALL);
        priceContainer.addComponent(marketPriceLabel);
        marketPriceLabel.setX(0);
        marketPriceLabel.setY(priceContainer.getPreferredH()
                - discountLabel.getPreferredH() - marketPriceLabel.getPreferredH());
        marketPriceLabel.setEndsWith3Points(false);

        // 人已购买
        Container saleCountContainer = new Container();
        previewContainer.addComponent(saleCountContainer);

        saleCountContainer.setPreferredW(350);
        saleCountContainer.setPreferredH(30);
        saleCountContainer.setLayout(new CoordinateLayout(saleCountContainer.getPreferredW(), saleCountContainer.getPreferredH()));
        saleCountContainer.getStyle().setMargin(Component.TOP, 5);
        // 人已购买
        saleCountLabel = new Label("人已购买");
        saleCountLabel.getStyle().setFont(UserInterface.FONT_STATIC_WORD);
        saleCountContainer.addComponent(saleCountLabel);
        // The label is centred in the 350 by 30 box. A 120-pixel-wide label gets x = (350 - 120) /
        // 2 = 115. showDeal recomputes x after changing the text, because the width changes.
        saleCountLabel.setX((saleCountContainer.getPreferredW() - saleCountLabel.getPreferredW()) / 2);
        saleCountLabel.setY((saleCountContainer.getPreferredH() - saleCountLabel.getPreferredH()) / 2);
        saleCountLabel.setEndsWith3Points(false);
        //购买时间
        Container endTimeContainer = new Container();
        previewContainer.addComponent(endTimeContainer);

        endTimeContainer.setPreferredW(350);
        // The row is as high as the countdown background image. The purchase-time label uses that
        // image as its background, sized to it and centred horizontally.
        endTimeContainer.setPreferredH(UserImages.DEALDETAIL_COUNT_DOWN_BG_IMAGE.getHeight());
        endTimeContainer.setLayout(new CoordinateLayout(endTimeContainer.getPreferredW(), endTimeContainer.getPreferredH()));
        endTimeContainer.getStyle().setMargin(Component.TOP, 5);
        Label buyTimeLabel = new Label("购买时间:"
                + CalendarFormat.toYMD(postOrder.buyTimeCalendar));
        endTimeContainer.addComponent(buyTimeLabel);
        buyTimeLabel.getStyle().setAlignment(Component.CENTER);
        buyTimeLabel.getStyle().setFont(UserInterface.FONT_SMALL);
        buyTimeLabel.getStyle().setFgColor(0xffffff);
        buyTimeLabel.setPreferredW(UserImages.DEALDETAIL_COUNT_DOWN_BG_IMAGE.getWidth());
        buyTimeLabel.setPreferredH(UserImages.DEALDETAIL_COUNT_DOWN_BG_IMAGE.getHeight());
        buyTimeLabel.getStyle().setBgImage(UserImages.DEALDETAIL_COUNT_DOWN_BG_IMAGE);
        buyTimeLabel.setX((endTimeContainer.getPreferredW() - buyTimeLabel.getPreferredW()) / 2);
        buyTimeLabel.setY(0);

        ContentContainer previewContentContainer = new ContentContainer(
                previewContainer, UserImages.USERCONTAINER_PREVIEW_BOTTOM_IMAGE, 0, 15);
        sampleContainer.addComponent(previewContentContainer);
        previewContentContainer.getStyle().setMargin(Component.TOP, 5);
        
        
        // Shows the cached deal at once if clientInfo has one for this dealId. onRefresh then
        // requests fresh data, and showDeal runs again when the data arrives.
        Deal deal = clientInfo.getDealDetail(postOrder.dealId);
        if (deal != null) {
            showDeal(deal);
        }
        
        // ===========================
        // 先显示缓存数据，再下载最新数据
        onRefresh();

    }

    /**
     * 当按下刷新按钮的时候调用，通过此方法更新界面。
     */
    protected void onRefreshClicked() {
        onRefresh();
    }

    private DataDownload dealDownload = null;
    /**
     * Does nothing without an order or a dealId. The downloader is created once and keeps the same
     * listener. A later refresh cancels the request still running before starting the new one, so
     * only one request is active at a time.
     */
    private void onRefresh() {
        if (_postOrder == null || _postOrder.dealId == null){
            return;
        }
        if (dealDownload == null) {
            dealDownload = new DataDownload();
            dealDownload.addDownloadListener(listener);
        } else {
            dealDownload.cancel();
        }
        dealDownload.postOrderDetail(_postOrder.dealId);
    }
    
    private DataDownloadListener listener = new DataDownloadListener() {
        public void onDownloadStart(Object tag) {
            startRefresh();
        }

        public void onDownloadCompleted(int result, Object data, int handleType,
                Object tag) {
            // The hint text is looked up by using the result code as an index into ResultStrings.
            String hintString = DataDownload.ResultStrings[result];

            // DataDownload reports Result_Succeed as success; only a Deal payload is cached and shown,
            // so any other payload type leaves the page unchanged.
            if (result == DataDownload.Result_Succeed) {// 请求成功
                if (data instanceof Deal) {
                    // The deal is cached under the order's dealId, so the next setContent for the
                    // same deal can show it before any download finishes.
                    clientInfo.setDealDetail(_postOrder.dealId, data);
                    showDeal((Deal) data);
                    try {
                        // Pauses 800 milliseconds on the calling thread before repainting the
                        // whole page. An interruption only prints the stack trace, and the repaint
                        // still follows.
                        Thread.sleep(800);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    self.repaint();
                }
            }
            // Result_Cancelled skips the hint and leaves the refresh indicator running, so the previous
            // request's completion does not end the refresh that replaced it.
            if (result != DataDownload.Result_Cancelled) {
                showHint(hintString);
                endRefresh();
            }
        }
    };

    /**
     * 当按下后退键的时候调用。
     */
    protected void onBack() {
        // 取消下载
        if (dealDownload != null) {
            // Cancelling here makes the listener receive Result_Cancelled, which skips the hint.
            // endRefresh is therefore called directly on the next line.
            dealDownload.cancel();
        }
        endRefresh();
        // The single page instance outlives the back navigation, so the built content and label
        // references are dropped here. The next Show rebuilds them through setContent.
        optionsContainer.removeAll();
        sampleContainer.removeAll();
        detailContainer.removeAll();
    
        // 清除对自身对象的控件引用
        currentPriceLabel = null;
        discountLabel = null;
        marketPriceLabel = null;
        saleCountLabel = null;
        System.gc();

        super.onBack();
    }

    /**
     * 显示团购详细信息
     */
    private void showDeal(Deal deal) {
        // Only non-null fields overwrite the labels. A deal without, for example, a discount keeps
        // the "折扣:" placeholder, or whatever an earlier call had set.
        if (deal == null) {
            return;
        }
        try {
            // Set before any label is touched, so the tab actions see the deal even if a later
            // step throws.
            _deal = deal;
            // 当前价格
            if (deal.currentPrice != null) {
                currentPriceLabel.setText("￥" + Methods.formatPrice(deal.currentPrice));
            }
    
            // 折扣
            if (deal.discount != null) {
                discountLabel.setText("折扣:" + deal.discount + "折");
            }
    
            // 原价
            if (deal.marketPrice != null) {
                marketPriceLabel.setText("原价:￥" + Methods.formatPrice(deal.marketPrice));
            }
    
            // 已售数量
            if (deal.saleCount != null) {
                saleCountLabel.setText(deal.saleCount + "人已购买");
                // Uses the parent container's width instead of the fixed 350, so the label is
                // centred in whatever container holds it.
                Container saleCountContainer = saleCountLabel.getParent();
                if(saleCountContainer!=null){
                    saleCountLabel.setX((saleCountContainer.getPreferredW() - saleCountLabel.getPreferredW())/2);
                }
            }
         // 刷新容器
            repaint();
            
            // Cleared before the sections are added, so showing a cached deal and then the
            // downloaded one does not duplicate the sections.
            detailContainer.removeAll();

            /**
             * 套餐内容
             */
            if (!Methods.isNullOrWhitespace(deal.setMeal)) {
                // Sections are added in a fixed order: set meal, highlights, consumer tips,
                // business info. A section whose text is null or blank is skipped.
                Container setMealContainer = new ContentContainer("套餐内容", deal.setMeal);
                
                detailContainer.addComponent(setMealContainer);
                repaint();
            }
            
            /**
             * 特色亮点
             */
            if (!Methods.isNullOrWhitespace(deal.highlights)) {
                Container highlightsContainer = new ContentContainer("特色亮点", deal.highlights);
                
                detailContainer.addComponent(highlightsContainer);
                repaint();
            }
    
            /**
             * 消费提示
             */
            if (!Methods.isNullOrWhitespace(deal.consumerTips)) {
                Container consumerTipsContainer = new ContentContainer("消费提示", deal.consumerTips);
                detailContainer.addComponent(consumerTipsContainer);
                repaint();
            }
    
            /**
             * 商家信息
             */
            if (!Methods.isNullOrWhitespace(deal.businessInfo)) {
                Container businessContainer = new ContentContainer("商家信息", deal.businessInfo);
                detailContainer.addComponent(businessContainer);
                repaint();
            }

        } catch (Exception e) {
        }
    }

    /**
     * Has three outcomes: no deal yet, a deal with at least one business, and a deal with no
     * businesses. A message box appears only when this page is the current form and no other box
     * is open, so boxes never stack.
     */
    private void onPhoneClicked() {
        if (_deal == null) {
            if (getCurrentForm() == self
                    && !MessageBox.isShow) {
                MessageBox.Show("未获取到数据，请稍后重试...",
                        "确定", null);
            }
        } else if (_deal.business != null && _deal.business.size() > 0) {
            PhoneListPage.Show(self, _deal.business);
        } else {
            if (getCurrentForm() == self
                    && !MessageBox.isShow) {
                MessageBox.Show("商家暂未提供电话信息",
                        "确定", null);
            }
        }
    }

    /**
     * Works the same way as onPhoneClicked, but opens the address list and uses an
     * address-specific empty message.
     */
    private void onAddressClicked() {
        if (_deal == null) {
            if (getCurrentForm() == self
                    && !MessageBox.isShow) {
                MessageBox.Show("未获取到数据，请稍后重试...",
                        "确定", null);
            }
        } else if (_deal.business != null && _deal.business.size() > 0) {
            AddressListPage.Show(self, _deal.business);
        } else {
            if (getCurrentForm() == self
                    && !MessageBox.isShow) {
                MessageBox.Show("商家暂未提供地址信息",
                        "确定", null);
            }
        }
    }

    /**
     * Sends the order's share text through the phone's SMS function. When there is no order or the
     * text is null or blank, the tap does nothing.
     */
    private void onShareClicked() {
        if(_postOrder!=null&&!Methods.isNullOrWhitespace(_postOrder.share)){
            PhoneFunction.callSendSMS(_postOrder.share);
        }
    }

    /**
     * With an icon, the label gets a 10-pixel left margin and a 5-pixel gap after the icon.
     * Without one, it gets a margin of 15 plus the icon width, which is 10 + icon + 5, so the text
     * starts at the same x either way. Every label is 30 pixels high.
     */
    private Label createLabel(Image icon, String text) {
        Label label = new Label(text);
        if (icon == null) {
            label.getStyle().setMargin(Component.LEFT, 15 + UserImages.ICON_POINT_IMAGE.getWidth());
            label.setPreferredW(labelWidth);
        } else {
            label.setIcon(icon);
            label.setGap(5);
            label.getStyle().setMargin(Component.LEFT, 10);
            label.setPreferredW(labelWidthWithIcon);
        }
        label.setPreferredH(labelHeight);
        return label;
    }
}
