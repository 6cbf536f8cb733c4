/*
 * Shows the signed-in user's post orders split into two catalogs chosen with a
 * CatalogSelectorControl, with the page kept as a single reused instance. Each catalog builds its
 * scroll container, list, logo label and more/top button the first time it is selected, and all
 * per-catalog arrays share the catalog index. A refresh shows the cached orders from clientInfo at
 * once and then asks the server for the first 20. "More" pages through the cache 10 at a time
 * before asking the server for 10 more. The two download listeners read the request tag as the
 * catalog index, update the cache and the list, and clear the downloading flag that drives the
 * refresh indicator.
 */
package com.alvatix.pages;

import com.alvatix.clientinfo.ClientInfo;
import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.DataDownload;
import com.alvatix.data.FindMyAlvatixInfo;
import com.alvatix.data.PostOrder;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.listener.ListBoxClickedListener;
import com.alvatix.listener.SelectionChangedListener;
import com.alvatix.usercontrol.CatalogSelectorControl;
import com.alvatix.usercontrol.ListBox;
import com.alvatix.usercontrol.ListBoxItem;
import com.alvatix.usercontrol.MoreTopButton;
import com.alvatix.usercontrol.postorderlistpage.PostOrderListBoxItem;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.geom.Dimension;
import com.sun.lwuit.layouts.BoxLayout;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class PostOrderListPage extends BasePage{

	/*********************************************************************************/
	/***************************** Static Variables **********************************/
	/*********************************************************************************/
	private static PostOrderListPage _PostOrderListPage = null;
	
	/**
	 * 显示页面
	 * @param parentPage
	 * @param showIndex 在逢用Catalogs中的序号，0 为 未发货，1 为已发货
	 */
	public static void Show(BasePage parentPage, int showIndex, boolean needRefresh){
		// The instance is created once and reused, so the built lists, flags and cached orders
		// stay in place between visits.
		if (_PostOrderListPage == null)
			_PostOrderListPage = new PostOrderListPage();
		
		_PostOrderListPage.setParent(parentPage);
		
		// Forcing a refresh marks every catalog stale, so the catalog shown next is reloaded.
		if (needRefresh)
			for (int i = 0; i < _PostOrderListPage.userChanged.length; i++)
				_PostOrderListPage.userChanged[i] = true;
		
		// An out-of-range showIndex leaves the current selection unchanged.
		if (showIndex >= 0 && showIndex < ClientInfo.Delivery_All_Index.length)
			_PostOrderListPage.postedSelectorControl.setSelectedIndex(showIndex);
		
		_PostOrderListPage.show();
	}
	
	public static void Show(BasePage parentPage){
		// Opens on the unposted catalog and reloads only catalogs already marked stale.
		Show(parentPage, ClientInfo.Delivery_Unpost_Index, false);
	}

	/*********************************************************************************/
	/****************************** Class Variables **********************************/
	/*********************************************************************************/
	private Container[] scrollContainers = null;
	/**
	 * All arrays here are indexed by catalog position; the component slots stay null until that
	 * catalog is first selected.
	 */
	private Container[] innerContainers = null;
	private ListBox[] listBoxs = null;
	/**
	 * True when the catalog's list must be reloaded on the next show or selection; cleared when a
	 * refresh download starts.
	 */
	private boolean[] userChanged = null;
	/**
	 * True while a download for the catalog is in flight, used to restore the loading state when
	 * the user switches back.
	 */
	private boolean[] downloading = null;
	private Label[] alvatixLogoLabels = null;
	private MoreTopButton[] moreTopButtons = null;
	private CatalogSelectorControl postedSelectorControl = null;
	
	/**
	 * Set when a login prompt is cancelled, so the next onShowCompleted skips the reload.
	 */
	private boolean showByHideMessageBox = false;
	
	/*********************************************************************************/
	/****************************** Class Construct **********************************/
	/*********************************************************************************/
	private PostOrderListPage(){
		super();

		self.setTitle("我的邮递单");
		
		sendListenerWhenHidden = true;

		scrollContainers = new Container[ClientInfo.Delivery_All_Index.length];
		innerContainers = new Container[ClientInfo.Delivery_All_Index.length];
		listBoxs = new ListBox[ClientInfo.Delivery_All_Index.length];
		userChanged = new boolean[ClientInfo.Delivery_All_Index.length];
		downloading = new boolean[ClientInfo.Delivery_All_Index.length];
		alvatixLogoLabels = new Label[ClientInfo.Delivery_All_Index.length];
		moreTopButtons = new MoreTopButton[ClientInfo.Delivery_All_Index.length];
		for (int i = 0; i < ClientInfo.Delivery_All_Index.length; i++){
			userChanged[i] = downloading[i] = false;
		}
		
		// Every selection change, including the first, goes through onPostedCatalogSelectChanged,
		// which is where the per-catalog views get built.
		postedSelectorControl = new CatalogSelectorControl(ClientInfo.Delivery_AllCatalogNames, 4);
		mainContainer.addComponent(postedSelectorControl);
		postedSelectorControl.setX(0);
		postedSelectorControl.setY(0);
		postedSelectorControl.addChangedListener(new SelectionChangedListener() {
			public void onChanged(int index) {
				onPostedCatalogSelectChanged(index);
			}
		});
	}
	
	/*********************************************************************************/
	/******************************** Class Events ***********************************/
	/*********************************************************************************/
	protected void onShowCompleted() {
		// Any exception here, for instance from a catalog whose list has not been built yet, is
		// ignored and the show goes on.
		if (!showByHideMessageBox){
			try{
				int index = postedSelectorControl.getSelectedIndex();
				if (userChanged[index]){
					onRefresh(index);
				}
			}catch(Exception e){}
		}else
			// Cleared on the show it skips, so the skip applies to one show only; a box the reload
			// opens sets it for the show after.
			showByHideMessageBox = false;
	}
	
	/**
	 *当用户信息发生改变时
	 */
	protected void onUserInfoChanged(UserInfo newUserInfo) {
		// Only the lists are cleared here; each catalog is reloaded when it is next shown or
		// selected.
		for (int i = 0; i < userChanged.length; i++){
			userChanged[i] = true;
			if (listBoxs[i] != null){
				listBoxs[i].removeAll();
			}
		}
		System.gc();
	}
	
	/**
	 * 当用户需要刷新时
	 */
	protected void onRefreshClicked() {
		try{
			// Starts a download without clearing the list, so the current orders stay visible
			// until the result arrives.
			int index = postedSelectorControl.getSelectedIndex();
			dataDownloadRefresh(index);
		}catch(Exception e){}
	}
	
	/*********************************************************************************/
	/****************************** Control Events ***********************************/
	/*********************************************************************************/
	/**
	 * 当用户点击ListItem转入订单详情
	 * @param postOrder
	 */
	private void selectedOrder(PostOrder postOrder){
		PostOrderDetailPage.Show(self, postOrder);
	}

	/**
	 * 当用户点击选择栏目时
	 * @param index
	 */
	private void onPostedCatalogSelectChanged(int index){
		// Assumes exactly two catalogs: selecting 1 gives otherIndex 0, and selecting 0 gives 1.
		int otherIndex = index == 0 ? 1 : 0;//另一个ID
		// The selected catalog still has a request in flight, so the refresh indicator is restored
		// for it; an idle one ends the indicator the other catalog's request left running.
		if (downloading[index])
			startRefresh();
		else
			endRefresh();
		
		// The first selection of a catalog builds its views and loads it.
		if (scrollContainers[index] == null){
			int usedWidth = mainContainer.getPreferredW();
			// The list area fills the page below the selector: for a 600-pixel page and a 60-pixel
			// selector it is 540 high and starts at y 60.
			int usedHeight = mainContainer.getPreferredH() - postedSelectorControl.getPreferredH();
			scrollContainers[index] = new Container(new CoordinateLayout(usedWidth, usedHeight));
			scrollContainers[index].setPreferredW(usedWidth);
			scrollContainers[index].setPreferredH(usedHeight);
			scrollContainers[index].setX(0);
			scrollContainers[index].setY(postedSelectorControl.getPreferredH());
			scrollContainers[index].setScrollableY(true);
			
			alvatixLogoLabels[index] = UserInterface.createAlvatixLogoLabel();
			scrollContainers[index].addComponent(alvatixLogoLabels[index]);
			// Centres the logo: a 480-wide display and a 200-wide label give x = 140.
			alvatixLogoLabels[index].setX((UserInterface.DISPLAY_WIDTH - alvatixLogoLabels[index].getPreferredW()) / 2);
			alvatixLogoLabels[index].setY(200);
			
			if (innerContainers[index] == null){
				innerContainers[index] = new Container(new BoxLayout(BoxLayout.Y_AXIS));
				innerContainers[index].setX(0);
				innerContainers[index].setY(0);
				scrollContainers[index].addComponent(innerContainers[index]);
				listBoxs[index] = new ListBox();
				innerContainers[index].addComponent(listBoxs[index]);
				
				listBoxs[index].addClickedListener(new ListBoxClickedListener() {
					public void onClicked(Object itemObject) {
						if (itemObject instanceof PostOrder){
							selectedOrder((PostOrder) itemObject);
						}
					}
				});
			}
			onRefresh(index);
		}
		
		// Only one catalog's container is attached at a time; the other is detached but kept with
		// its content.
		if (scrollContainers[otherIndex] != null && mainContainer.contains(scrollContainers[otherIndex]))
			mainContainer.removeComponent(scrollContainers[otherIndex]);
		
		if (!mainContainer.contains(scrollContainers[index]))
			mainContainer.addComponent(scrollContainers[index]);
		
		// A catalog that was built earlier but has gone stale is reloaded on return.
		if (userChanged[index]){
			onRefresh(index);
		}
		
		repaint();
	}

	/**
	 * 当用户需要刷新时
	 * @param index
	 */
	private void onRefresh(int index){
		// Shows the cached orders at once when there are any, otherwise the logo with scrolling
		// off; in both cases a fresh download follows.
		listBoxs[index].removeAll();
		Vector orders = clientInfo.getPostOrderInfo(index);
		
		if (orders != null){
			alvatixLogoLabels[index].setVisible(false);
			repaint();					
			showRefresh(orders, index);
		}else{
			removeMoreTopButton(index);
			scrollContainers[index].setScrollableY(false);
			alvatixLogoLabels[index].setVisible(true);
			repaint();
		}
		dataDownloadRefresh(index);
	}
	
	/**
	 * 当用户需要更多时
	 * @param index
	 */
	private void onMore(int index){
		// With 20 cached orders and 10 listed, the next 10 come from the cache; with 20 cached and
		// 20 listed, 10 more are requested from server position 20.
		Vector orders = clientInfo.getPostOrderInfo(index);
		if (orders != null){
			int count = orders.size();
			int listCount = listBoxs[index].getCount();
			if(count > listCount){
				showMore(orders, index);
			}else{
				dataDownloadMore(index, count, 10);
			}
		}
	}

	/*********************************************************************************/
	/********************************* Functions *************************************/
	/*********************************************************************************/
	/**
	 * 显示订单列表
	 */
	private void showRefresh(Vector orderList, int index){
		// Silently ignores a missing list or a catalog index outside the arrays.
		if (orderList == null || index < 0 || index >= ClientInfo.Delivery_All_Index.length)
			return;
		
		removeMoreTopButton(index);
		alvatixLogoLabels[index].setVisible(false);
		listBoxs[index].removeAll();

		int length = orderList.size();
		// A refresh lists at most the first 10 orders, even when the cache holds more.
		for (int i = 0; i < Math.min(10, length); i++){
			PostOrder order = (PostOrder) orderList.elementAt(i);
			ListBoxItem item = new PostOrderListBoxItem(order);
			listBoxs[index].addItem(item);
		}
		
		// Scrolls back to the top, since the list was rebuilt from the start.
		scrollContainers[index].setScrollY(0);
		
		// An empty result shows a hint text for either catalog and turns off scrolling. For any
		// other index the hint is null.
		if (listBoxs[index].getCount() == 0){
			String hintString = null;
			if (index == ClientInfo.Delivery_Unpost_Index)
				hintString = "没有未发货的邮递单";
			else if (index == ClientInfo.Delivery_Posted_Index)
				hintString = "没有已发货的邮递单";
			
			listBoxs[index].showHint(hintString);
			scrollContainers[index].setScrollableY(false);
		}else{
			scrollContainers[index].setScrollableY(true);
		}
		
		scrollContainers[index].setScrollSize(null);
		addMoreTopButton(index);
		repaint();
	}
	
	/**
	 * 显示更多订单
	 */
	private void showMore(Vector orderList, int index){
		// Appends to the existing list rather than rebuilding it.
		if (orderList == null || index < 0 || index >= ClientInfo.Delivery_All_Index.length)
			return;
		
		removeMoreTopButton(index);
		
		int length = orderList.size();
		int start = listBoxs[index].getCount();
		// Adds the next block of up to 10: with 10 listed and 25 cached, items 10 to 19 are added.
		for (int i = start; i < Math.min(length, start + 10); i++){
			PostOrder order = (PostOrder) orderList.elementAt(i);
			ListBoxItem item = new PostOrderListBoxItem(order);
			listBoxs[index].addItem(item);
		}
		scrollContainers[index].setScrollSize(null);
		addMoreTopButton(index);
		repaint();
	}

	/*********************************************************************************/
	/******************************** Data Download **********************************/
	/*********************************************************************************/
	/**
	 * 后台刷新
	 */
	private void dataDownloadRefresh(int index) {
		// Without a login, the prompt appears only while this page is in front and no other box is
		// open; otherwise the request is dropped.
		UserInfo userInfo = clientInfo.getUserInfo();
		if (userInfo == null){
			if (getCurrentForm() != self || MessageBox.isShow)
				return;
			
			int choice = MessageBox.Show("您还没有登录", "立即登录", "取消");
			
			if (choice == MessageBox.OK){
				LogPage.Show(self);
			}else{
				// Cancelling sets the flag so that re-showing the page after the box closes does
				// not trigger another request and another prompt.
				showByHideMessageBox = true;
				repaint();
			}
		}else{
			DataDownload dataDownload = new DataDownload();
			dataDownload.addDownloadListener(refreshDownloadListener);
			// A refresh always asks for the first 20 orders; the listener replaces the cached list
			// with the result.
			dataDownload.postOrderAll(userInfo.userId, userInfo.ticket, 
										0, 20, index);
		}
	}

	/**
	 * 后台更多
	 */
	private void dataDownloadMore(int index ,int start, int offset){
		// Uses the same login prompt as dataDownloadRefresh, but a success here appends to the
		// cache instead of replacing it.
		UserInfo userInfo = clientInfo.getUserInfo();
		if (userInfo == null){
			if (getCurrentForm() != self || MessageBox.isShow)
				return;
			
			int choice = MessageBox.Show("您还没有登录", "立即登录", "取消");
			
			if (choice == MessageBox.OK){
				LogPage.Show(self);
			}else{
				showByHideMessageBox = true;
				repaint();
			}
		}else{
			DataDownload dataDownload = new DataDownload();
			dataDownload.addDownloadListener(moreDownloadListener);
			dataDownload.postOrderAll(userInfo.userId, userInfo.ticket, 
										start, offset, index);
		}
	}

	/**
	 * 移除更多Button
	 */
	private void removeMoreTopButton(int index){
		scrollContainers[index].setScrollSize(null);
		// The button sits at the end of the inner container, so it is taken out before items are
		// added after it.
		if (moreTopButtons[index] != null && innerContainers[index].contains(moreTopButtons[index]))
			innerContainers[index].removeComponent(moreTopButtons[index]);
	}
	
	/**
	 * 添加 moreTopButtons 
	 */
	private void addMoreTopButton(int index){
		// Created once per catalog; if a download is already running, it starts in the loading
		// state.
		if (moreTopButtons[index] == null) {
			moreTopButtons[index] = new MoreTopButton();
			if (downloading[index]) {
				moreTopButtons[index].setIsLoading(true);
			}
			moreTopButtons[index].addTopListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					// "Top" scrolls the catalog back to its first order; "More" pages on through
					// onMore.
					scrollContainers[index].setScrollY(0);
				}
			});
			moreTopButtons[index].addMoreListener(new ActionListener() {
				public void actionPerformed(ActionEvent evt) {
					onMore(index);
				}
			});
		}

		// Top is offered when the content is taller than the visible area; More is offered when
		// the server reports more orders than are listed.
		boolean needAddTop = false, needAddMore = false;
		if (scrollContainers[index].getScrollDimension().getHeight() > scrollContainers[index].getPreferredH())
			needAddTop = true;
		if (clientInfo.getPostOrderCount(index) > listBoxs[index].getCount())
			needAddMore = true;
		
		if (needAddMore || needAddTop){
			if (!innerContainers[index].contains(moreTopButtons[index])){
				int scrollAbledH = scrollContainers[index].getScrollDimension().getHeight();
				// While the button is being added, the scroll size is enlarged by the button's
				// height so it can be reached below the list.
				Dimension d = new Dimension(UserInterface.DISPLAY_WIDTH, scrollAbledH + moreTopButtons[index].getPreferredH());
				innerContainers[index].addComponent(moreTopButtons[index]);
				scrollContainers[index].setScrollSize(d);
			}
			moreTopButtons[index].showButton(needAddTop, needAddMore);
		}
		scrollContainers[index].setScrollSize(null);
	}
	
	/**
	 * 下载刷新监听器
	 */
	private DataDownloadListener refreshDownloadListener = new DataDownloadListener() {
		public void onDownloadStart(Object tag) {
			// Starts the indicator whatever the tag is; clearing userChanged here keeps a show
			// during the download from starting a second refresh.
			startRefresh();
			if (tag != null && tag instanceof Integer){
				int index = ((Integer)tag).intValue();
				try{
					downloading[index] = true;
					userChanged[index] = false;
					// The catch covers a catalog whose more/top button has not been created yet.
					moreTopButtons[index].setIsLoading(true);
				}catch(Exception e){}
			}
		}
		public void onDownloadCompleted(int result, Object data, int type,
				Object tag) {
			int index = -1;
			// The default hint is the result's text; it is replaced by the server message when the
			// server reports a failure.
			String hintText = DataDownload.ResultStrings[result];
			boolean showHint = true;
			if (tag != null && tag instanceof Integer){
				index = ((Integer)tag).intValue();
				// The downloading flag is cleared for every result, including cancelled ones.
				downloading[index] = false;
				// Only Result_Succeed with a FindMyAlvatixInfo carries order data. A successful refresh
				// replaces the cached list for that catalog.
				if (result == DataDownload.Result_Succeed && data instanceof FindMyAlvatixInfo){
					FindMyAlvatixInfo info = (FindMyAlvatixInfo) data;
					if (info.result.isSucceed()){
						clientInfo.setPostOrderInfo(info, index);
						showRefresh(clientInfo.getPostOrderInfo(index), index);
					}else if (info.result.isLogExpired()){
						if (getCurrentForm() == self && !MessageBox.isShow){
							int choice = MessageBox.Show("您的登录信息已过期", "重新登录", "取消");
							if (choice == MessageBox.OK){
								// Choosing to log in again opens the login page with its second
								// argument set to true.
								LogPage.Show(self, true);
							}else{
								showByHideMessageBox = true;
								// A cancelled re-login leaves the catalog stale, so it is reloaded
								// on a later show, and no error hint is shown.
								userChanged[index] = true;
								showHint = false;
							}
						}
					}else
						hintText = info.result.msg;
				}
				
				// Result_Cancelled never shows a hint. Otherwise the result text, or the server message,
				// is shown with the catalog name.
				if (showHint && result != DataDownload.Result_Cancelled)
					showHint(hintText + "(" + ClientInfo.Delivery_AllCatalogNames[index] + "邮递单)");
				
				if (moreTopButtons[index] != null)
					moreTopButtons[index].setIsLoading(false);
				
				// The indicator is ended only when the finished request belongs to the catalog in
				// view; for the other catalog, the indicator is handled by
				// onPostedCatalogSelectChanged.
				if (postedSelectorControl.getSelectedIndex() == index)
					endRefresh();
				
				repaint();
			}
		}
	};

	/**
	 * 下载更多监听器
	 */
	private DataDownloadListener moreDownloadListener = new DataDownloadListener() {
		public void onDownloadStart(Object tag) {
			// Unlike a refresh, loading more leaves userChanged as it is.
			startRefresh();
			if (tag != null && tag instanceof Integer){
				int index = ((Integer)tag).intValue();
				try{
					downloading[index] = true;
					moreTopButtons[index].setIsLoading(true);
				}catch(Exception e){}
			}
		}
		public void onDownloadCompleted(int result, Object data, int type,
				Object tag) {
			int index = -1;
			String hintText = DataDownload.ResultStrings[result];
			boolean showHint = true;
			if (tag != null && tag instanceof Integer){
				index = ((Integer)tag).intValue();
				downloading[index] = false;
				if (result == DataDownload.Result_Succeed && data instanceof FindMyAlvatixInfo){
					FindMyAlvatixInfo info = (FindMyAlvatixInfo) data;
					if (info.result.isSucceed()){
						// Appends the downloaded page to the cached orders and lists the next
						// block from them.
						clientInfo.addPostOrderInfo(info, index);
						showMore(clientInfo.getPostOrderInfo(index), index);
					}else if (info.result.isLogExpired()){
						if (getCurrentForm() == self && !MessageBox.isShow){
							int choice = MessageBox.Show("您的登录信息已过期", "重新登录", "取消");
							if (choice == MessageBox.OK){
								LogPage.Show(self, true);
							}else
								showHint = false;
						}
					}else
						hintText = info.result.msg;
				}
				
				if (showHint && result != DataDownload.Result_Cancelled)
					showHint(hintText + "(" + ClientInfo.Delivery_AllCatalogNames[index] + ")");
				
				if (moreTopButtons[index] != null)
					moreTopButtons[index].setIsLoading(false);
				
				// As with refresh, the indicator is ended only for the catalog currently selected.
				if (postedSelectorControl.getSelectedIndex() == index)
					endRefresh();
				
				repaint();
			}
		}
	};
}
