/*
 * Shows an order-check screen that asks the server to price an order, then displays the totals,
 * what the account balance leaves to pay, and a button that moves on to payment. One page object
 * is reused: each Show call gives it a new parent and order, clears the old content and starts a
 * fresh check through a shared DataDownload. The anonymous listener gets the result, builds the
 * detail view via showDetail, and enables the button. The button stays disabled until a check
 * succeeds. A login change starts the check again with the new ticket.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.OrderCheckInfo;
import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.DealPreview;
import com.alvatix.data.OrderCheckResult;
import com.alvatix.data.ResultInfo;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.ContentContainer;
import com.alvatix.usercontrol.LabelGroup;
import com.alvatix.utils.Methods;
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

public class OrderCheckPage extends BasePage{
	
    private static OrderCheckPage _OrderCheckPage=null;
    /**
     * Later calls reuse the same instance, so content from an earlier order is cleared in
     * setContent rather than by creating a new page.
     */
    public static void Show(BasePage parentPage,DealPreview dealPreview,OrderCheckInfo orderCheckInfo)
    {
        if(_OrderCheckPage==null)
            _OrderCheckPage=new OrderCheckPage();
        _OrderCheckPage.setParent(parentPage);
        _OrderCheckPage.setContent(dealPreview, orderCheckInfo);
        _OrderCheckPage.show();
    }

    /**
     * Set by each setContent call, and read again when the check is repeated after a login change.
     */
    private OrderCheckInfo _orderCheckInfo=null;
    /**
     * Stays null until a check returns a result, and onNext does nothing while it is null.
     */
    private OrderCheckResult _orderCheckResult=null;
    
    private Button nextButton=null;
    private Container scrollContainer=null;
    private Container innerContainer=null;
    private Label alvatixLogoLabel=null;
    
    /**
     * All positions are absolute, in pixels, through CoordinateLayout. The logo sits centred at y
     * 150. The button bar is pinned to the bottom, with its height the button's plus 10. The
     * scroll area fills the height that is left above that bar.
     */
    private OrderCheckPage()
    {
        setTitle("购买");
        hideRefreshIcon();
        mainContainer.setLayout(new CoordinateLayout(mainContainer.getPreferredW(),mainContainer.getPreferredH()));
        
        nextButton=UserInterface.createBigButton("去付款");
        nextButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                onNext();
            }
        });
        
        alvatixLogoLabel=UserInterface.createAlvatixLogoLabel();
        mainContainer.addComponent(alvatixLogoLabel);
        alvatixLogoLabel.setX((mainContainer.getPreferredW()-alvatixLogoLabel.getPreferredW())/2);
        alvatixLogoLabel.setY(150);
        
        Container nextContainer=new Container();
        // The button stays disabled until a check succeeds, and onDownloadStart disables it again
        // for each new request.
        nextButton.setEnabled(false);
        mainContainer.addComponent(nextContainer);
        nextContainer.setPreferredW(mainContainer.getPreferredW());
        nextContainer.setPreferredH(nextButton.getPreferredH()+10);
        nextContainer.setLayout(new CoordinateLayout(nextContainer.getPreferredW(),nextContainer.getPreferredH()));
        nextContainer.addComponent(nextButton);
        nextContainer.setX(0);
        nextContainer.setY(mainContainer.getPreferredH()-nextContainer.getPreferredH());
        nextContainer.getStyle().setBgImage(UserImages.ALVATIX_TITLEBAR_BG_IMAGE);
        nextButton.setX((nextContainer.getPreferredW()-nextButton.getPreferredW())/2);
        nextButton.setY(5);
        
        scrollContainer=new Container();
        scrollContainer.setPreferredW(mainContainer.getPreferredW());
        scrollContainer.setPreferredH(mainContainer.getPreferredH()-nextContainer.getPreferredH());
        scrollContainer.setLayout(new CoordinateLayout(scrollContainer.getPreferredW(),scrollContainer.getPreferredH()));
        mainContainer.addComponent(scrollContainer);
        scrollContainer.setScrollableY(true);
        
        // Holds the result sections built by showDetail, so it alone is emptied when the page is
        // refreshed or closed.
        innerContainer=new Container(new BoxLayout(BoxLayout.Y_AXIS));
        scrollContainer.addComponent(innerContainer);
        innerContainer.getStyle().setPadding(Component.BOTTOM, 5);
    }
    
    private void setContent(DealPreview dealPreview,OrderCheckInfo orderCheckInfo)
    {
        _orderCheckInfo=orderCheckInfo;
        
        // Returns the page to its loading look: no sections, the logo shown as a placeholder, and
        // the button hidden. Then it starts the request. showDetail later removes the logo and
        // shows the button.
        innerContainer.removeAll();
        if(!mainContainer.contains(alvatixLogoLabel))mainContainer.addComponent(alvatixLogoLabel);
        nextButton.setVisible(false);
        
        // Reset so that an amount from the previous order cannot reach onNext before the new
        // result arrives.
        needPay=0;
        onRefresh();
    }

    /**
     * Amount the user still has to pay after the balance. It is never negative, and a value of 0
     * means the balance covers the order.
     */
    private double needPay=0;
    private void showDetail(OrderCheckResult orderCheckResult)
    {
        _orderCheckResult=orderCheckResult;
        // With a null result the page keeps its loading look, and the stored result becomes null,
        // so the button does nothing.
        if(orderCheckResult==null)return;
        
        // Carries the delivery flag from the request on the result, because the result is what
        // onNext hands to the next page.
        _orderCheckResult.tag=_orderCheckInfo.isDelivery;
        
        if(mainContainer.contains(alvatixLogoLabel))mainContainer.removeComponent(alvatixLogoLabel);

        // Missing amounts count as 0, and the difference is clamped at 0 before it is scaled back
        // down. For example, neededpay 30 and balance 12.5 give 30000 - 12500 = 17500, so needPay
        // becomes 17.5. With neededpay 10 and balance 20, max(0, -10000) gives 0.
        needPay=Math.max(0,(orderCheckResult.neededpay==null?0:orderCheckResult.neededpay.doubleValue()*1000)-(orderCheckResult.balance==null?0:orderCheckResult.balance.doubleValue()*1000));
        needPay=needPay/1000;
        
        
        Container resultContent=new Container(new BoxLayout(BoxLayout.Y_AXIS));
        // The do/while(false) runs exactly once and only scopes the local labels of this section.
        do
        {
            Label resultTitleLabel=new Label("订单结算");
            resultContent.addComponent(resultTitleLabel);
            resultTitleLabel.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
            resultTitleLabel.getStyle().setMargin(Component.LEFT,5);

            // A 1-pixel-high, 348-pixel-wide grey label serves as a horizontal divider under the
            // title.
            Label spLabel=new Label();
            resultContent.addComponent(spLabel);
            spLabel.getStyle().setBgColor(0x919191);
            spLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
            spLabel.getStyle().setMargin(Component.BOTTOM,15);
            spLabel.setPreferredW(348);
            spLabel.setPreferredH(1);
            
            if(orderCheckResult.totalPrice!=null)
            {
                Label totalPriceLabel=new Label("商品总价: ￥" + Methods.formatPrice(orderCheckResult.totalPrice));
                resultContent.addComponent(totalPriceLabel);
                totalPriceLabel.getStyle().setFont(UserInterface.FONT_OPTION);
                totalPriceLabel.getStyle().setMargin(Component.LEFT,10);
            }
            // Delivery and voucher lines appear only for positive amounts. Total, amount due and
            // balance appear whenever they are present, even when they are zero.
            if(orderCheckResult.deliveryPrice!=null && orderCheckResult.deliveryPrice>0)
            {
                Label deliveryPriceLabel=new Label("运费: ￥" + Methods.formatPrice(orderCheckResult.deliveryPrice));
                resultContent.addComponent(deliveryPriceLabel);
                deliveryPriceLabel.getStyle().setFont(UserInterface.FONT_OPTION);
                deliveryPriceLabel.getStyle().setMargin(Component.LEFT,10);
            }
            if(orderCheckResult.giftworth!=null && orderCheckResult.giftworth>0)
            {
                Label giftWorthLabel=new Label("代金券金额: ￥" + Methods.formatPrice(orderCheckResult.giftworth));
                resultContent.addComponent(giftWorthLabel);
                giftWorthLabel.getStyle().setFont(UserInterface.FONT_OPTION);
                giftWorthLabel.getStyle().setMargin(Component.LEFT,10);
            }
            if(orderCheckResult.neededpay!=null)
            {
                Label neededpayLabel=new Label("共需支付: ￥" + Methods.formatPrice(orderCheckResult.neededpay));
                resultContent.addComponent(neededpayLabel);
                neededpayLabel.getStyle().setFont(UserInterface.FONT_OPTION);
                neededpayLabel.getStyle().setMargin(Component.LEFT,10);
            }
            
            Label spLabel2=new Label();
            resultContent.addComponent(spLabel2);
            spLabel2.getStyle().setBgColor(0x919191);
            spLabel2.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
            spLabel2.setPreferredW(348);
            spLabel2.setPreferredH(1);
            
            if(orderCheckResult.balance!=null)
            {
                Label balanceLabel=new Label("账户余额: ￥" + Methods.formatPrice(orderCheckResult.balance));
                resultContent.addComponent(balanceLabel);
                balanceLabel.getStyle().setFont(UserInterface.FONT_OPTION);
                balanceLabel.getStyle().setMargin(Component.LEFT,10);
            }

            // The highlighted remainder row is added only when the balance does not cover the
            // order.
            if(needPay>0)
            {
                Container needPayContainer=new Container(new BoxLayout(BoxLayout.X_AXIS));
                {
                	resultContent.addComponent(needPayContainer);
                	needPayContainer.getStyle().setMargin(Component.LEFT,10);
                	Label titleLabel=new Label("还需支付:");
                	needPayContainer.addComponent(titleLabel);
                	titleLabel.getStyle().setFont(UserInterface.FONT_OPTION);
                	Label valueLabel=new Label("￥" + Methods.formatPrice(needPay));
                	needPayContainer.addComponent(valueLabel);
                	valueLabel.getStyle().setFont(UserInterface.FONT_OPTION);
                	valueLabel.getStyle().setFgColor(0xec6738);
                }
            }
            
        }while(false);
        
        ContentContainer resultContentContainer=new ContentContainer(resultContent,0,0);
        innerContainer.addComponent(resultContentContainer);
        resultContentContainer.getStyle().setMargin(Component.TOP,5);
        
        
        // The payment section appears when money is still owed, when an invoice field is set, or
        // when no delivery type is given. If none of these holds, only the totals section is
        // shown.
        if(needPay>0 || _orderCheckInfo.needinvoice!=null || _orderCheckInfo.deliverytype==null)
        {
	        Container payContent=new Container(new BoxLayout(BoxLayout.Y_AXIS));
	        do
	        {
	            // The title names the external payment method when money is owed, and balance
	            // payment otherwise.
	            Label payTitleLabel=new Label(needPay>0?"支付宝手机付款":"糯米余额付款");
	            payContent.addComponent(payTitleLabel);
	            payTitleLabel.getStyle().setFont(UserInterface.FONT_MESSAGEBOX);
	            payTitleLabel.getStyle().setMargin(Component.LEFT,5);
	            
	            // In the case where only the invoice field is set, the title appears without a
	            // divider.
	            if(needPay>0 || _orderCheckInfo.deliverytype==null)
	            {
	                Label spLabel=new Label();
	                payContent.addComponent(spLabel);
	                spLabel.getStyle().setBgColor(0x919191);
	                spLabel.getStyle().setBgTransparency(UserInterface.TRANSPARENCY_HALF);
	                spLabel.getStyle().setMargin(Component.BOTTOM,5);
	                spLabel.setPreferredW(348);
	                spLabel.setPreferredH(1);
	            }
	
	            if(needPay>0)
	            {
	                Container hintContainer=new Container(new BoxLayout(BoxLayout.X_AXIS));
	                {
	                	payContent.addComponent(hintContainer);
	                	hintContainer.getStyle().setMargin(Component.LEFT,5);
	                	hintContainer.getStyle().setMargin(Component.TOP,10);
		                String[] hintStrings=new String[]{
		                     "注:目前手机站仅支持支付宝付款"//目前只开通支付宝手机付款
		                    };
		                LabelGroup hintGroup=new LabelGroup(hintStrings, UserInterface.FONT_OPTION, 0x8a9fb6, 20);
		                hintContainer.addComponent(hintGroup);
	                }
	            }

	             // The phone notice needs a logged-in user, since it reads the phone number from
	             // the client's user info. It is shown only when the order is not marked for
	             // delivery, which includes a null flag.
	             if((_orderCheckInfo.isDelivery==null || !_orderCheckInfo.isDelivery) && clientInfo.getUserInfo()!=null)
	             {
	            	 Container hintContainer=new Container(new BoxLayout(BoxLayout.X_AXIS));
		             {
		            	 payContent.addComponent(hintContainer);
		                 hintContainer.getStyle().setMargin(Component.LEFT,5);
		                 hintContainer.getStyle().setMargin(Component.TOP,10);
		                 String hintString="团购成功后,糯米券将发送到手机: "
		                     + clientInfo.getUserInfo().phone
		                     + ",请注意查收。";
		                 // The sentence is split against width 335 so the LabelGroup can show it
		                 // as several labels.
		                 Vector hintVector=Methods.splitString(hintString, UserInterface.FONT_OPTION, 0, 335);
		                 			
		                 LabelGroup hintGroup=new LabelGroup(hintVector, UserInterface.FONT_OPTION, 0x62778a, 20);
		                 hintContainer.addComponent(hintGroup);
		             }
	             }
	        }while(false);
	
	        ContentContainer payContentContainer=new ContentContainer(payContent,0,15);
	        innerContainer.addComponent(payContentContainer);
	        payContentContainer.getStyle().setMargin(Component.TOP,5);
        }
        
        
        // The button text tells apart paying externally from simply submitting an order the
        // balance already covers.
        nextButton.setText(needPay>0?"去付款":"提交");
        nextButton.setVisible(true);
    }
    
    protected void onBack()
    {
        // Stops a running order check before the content is cleared and the page is left.
        if(dataDownload!=null && dataDownload.isDownloading())dataDownload.cancel();
        innerContainer.removeAll();
        System.gc();
        super.onBack();
    }
    
    private DataDownload dataDownload=null;
    /**
     * The DataDownload and its listener are created on the first call only, so repeated refreshes
     * never register the listener twice. When there is no order, nothing is requested.
     */
    private void onRefresh()
    {
        if(_orderCheckInfo!=null)
        {
            if(dataDownload==null)
            {
                dataDownload=new DataDownload();
                dataDownload.addDownloadListener(listener);
            }
            
            dataDownload.orderCheck(_orderCheckInfo);
        }
    }
    
    /**
     * A login change can alter the balance and the amount owed, so the page is reset and the
     * order checked again, with the new login's ticket.
     */
    protected void onUserInfoChanged(UserInfo newUserInfo)
    {
        if(_orderCheckInfo!=null && newUserInfo!=null)
            _orderCheckInfo.ticket=newUserInfo.ticket;
        // Passes null for the deal preview, because setContent only uses the order info.
        setContent(null,_orderCheckInfo);
    }

    private DataDownloadListener listener=new DataDownloadListener() {
        public void onDownloadStart(Object tag) {
            startRefresh();
            showRefreshIcon();
            nextButton.setEnabled(false);
        }
        // Result_Succeed together with an OrderCheckResult is the only path that shows details. Any
        // other outcome shows the generic string from ResultStrings for that code.
        public void onDownloadCompleted(int result, Object data, int type, Object tag) {
            // The generic text for the result code is the default hint, and it is replaced by the
            // server message on success.
            String hintString=DataDownload.ResultStrings[result];
            boolean showHint=true;
            // A successful transfer still needs the server's own result to succeed before details
            // are shown. Any other data type falls through to the generic hint.
            if(result==DataDownload.Result_Succeed && data instanceof OrderCheckResult)
            {
                ResultInfo resultInfo=((OrderCheckResult)data).result;
                if(resultInfo.isSucceed())
                {
                    showDetail((OrderCheckResult)data);
                    hintString=resultInfo.msg;
                    nextButton.setEnabled(true);
                }
                else if(resultInfo.isLogExpired())
                {
                	// The dialog appears only while this page is on screen and no other message
                	// box is open. In other cases showHint stays true and the generic hint is
                	// shown.
                	if(getCurrentForm()==self && !MessageBox.isShow)
                	{
	                    if(MessageBox.Show("您的登录信息已过期", "重新登录","取消")
	                        ==MessageBox.OK)
	                        LogPage.Show(self,true);
                    // The re-login dialog replaces the hint, so no hint follows it.
                    showHint=false;
                	}
                }
                else
                {
                	//显示错误信息，并关闭页面
                	if(getCurrentForm()==self && !MessageBox.isShow)
                	{
                		// A null msg shows as "null". The page closes after the user confirms the
                		// error.
                		MessageBox.Show(resultInfo.msg + ",下单失败", "确定",null, UserInterface.FONT_NORMAL);
                		onBack();
                	}
                }
            }
            // The refresh indicator is cleared on every outcome, including failures and the case
            // where the page has just been closed.
            hideRefreshIcon();
            endRefresh();
            if(showHint)showHint(hintString);
            repaint();
        }
    };
    
    private void onNext()
    {
        if(_orderCheckResult==null)return;
        // The last argument is true when the balance covers everything, that is when needPay is 0.
        PayResultPage.Show(self, _orderCheckResult, needPay<=0);
    }
    
}
