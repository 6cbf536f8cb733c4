/*
 * Shows a city picker made of a search box on a title-bar image, a title label, a logo shown when
 * nothing matches, and a scrollable city list, all placed with CoordinateLayout. Cities come from
 * the clientInfo cache; when it is empty the constructor requests the full list, and the download
 * listener stores the result back in clientInfo and redraws. showCityList rebuilds the list from
 * citys, filtering by substring. The search button calls it only when the key changes. Tapping a
 * city stores it in clientInfo and returns to the parent page, or to the home page when there is
 * none.
 */
package com.alvatix.pages;

import com.alvatix.connect.DataDownload;
import com.alvatix.data.City;
import com.alvatix.data.FindCitys;
import com.alvatix.listener.DataDownloadListener;
import com.alvatix.listener.ListBoxClickedListener;
import com.alvatix.usercontrol.Button;
import com.alvatix.usercontrol.ListBox;
import com.alvatix.usercontrol.findcityspage.CityListBoxItem;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserImages;
import com.alvatix.utils.UserInterface;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextArea;
import com.sun.lwuit.events.ActionEvent;
import com.sun.lwuit.events.ActionListener;
import com.sun.lwuit.layouts.CoordinateLayout;

import java.util.Vector;

public class FindCitysPage extends BasePage {
	private static FindCitysPage s_FindCitysPage = null;
	/**
	 * The constructor runs once, so the cache check happens only on the first Show; after that the
	 * list changes only through search or the refresh button.
	 */
	public static void Show(BasePage parentPage) {
		if (s_FindCitysPage == null) {
			s_FindCitysPage = new FindCitysPage();
		}
		
		s_FindCitysPage.setParent(parentPage);
		s_FindCitysPage.show();
	}
	
	private Container searchContainer = null;
	private int searchBgWidth = UserInterface.DISPLAY_WIDTH;
	/**
	 * The search bar takes the height of its background image so the image fills it exactly.
	 */
	private int searchBgHeight = UserImages.ALVATIX_TITLEBAR_BG_IMAGE.getHeight();
	private TextArea searchTextArea = null;
	// 上次的搜索词
	private String lastSearchKey = null;
	// 全部城市标题
	private Label allCityTitleLabel = null;
	// logo
	private Label alvatixLogoLabel = null;
	
	
	private Container citysContainer = null;
	private ListBox cityListBox = null;
	
	private Vector citys = null;
	
	private FindCitysPage() {
		super();
		setTitle("选择城市");
		
		mainContainer.setLayout(new CoordinateLayout(mainContainer.getPreferredW(), mainContainer.getPreferredH()));
		// search bg
		Container searchBgContainer = new Container(new CoordinateLayout(searchBgWidth, searchBgHeight));
		mainContainer.addComponent(searchBgContainer);
		searchBgContainer.setPreferredW(searchBgWidth);
		searchBgContainer.setPreferredH(searchBgHeight);
		searchBgContainer.setX(0);
		searchBgContainer.setY(0);
		searchBgContainer.getStyle().setBgImage(UserImages.ALVATIX_TITLEBAR_BG_IMAGE);
		
		// search
		searchContainer = new Container(new CoordinateLayout(searchBgWidth - 20, searchBgHeight - 10));
		searchBgContainer.addComponent(searchContainer);
		searchContainer.setPreferredW(searchBgWidth - 20);
		searchContainer.setPreferredH(searchBgHeight - 10);
		searchContainer.setX(10);
		searchContainer.setY(5);
		searchContainer.getStyle().setBgImage(UserImages.FINDCITYSPAGE_SEARCHBOX_BG_IMAGE);
		
		Button searchButton = UserInterface.createIconOnlyButton(UserImages.FINDCITYSPAGE_SEARCH_ICON_IMAGE, null);
		searchContainer.addComponent(searchButton);
		searchButton.setPreferredW(searchContainer.getPreferredH());
		searchButton.setPreferredH(searchContainer.getPreferredH());
		// The button is a square as tall as the box, 10 px from its right edge; a box 340 wide and
		// 40 high gives x = 340 - 40 - 10 = 290.
		searchButton.setX(searchContainer.getPreferredW() - searchButton.getPreferredW() - 10);
		searchButton.setY(0);
		
		searchButton.addActionListener(new ActionListener() {
			
			public void actionPerformed(ActionEvent evt) {
				String keyString = searchTextArea.getText();
				// Tapping again with unchanged text does nothing; a new key rebuilds the list and
				// scrolls back to the top.
				if (!Methods.equals(keyString, lastSearchKey)) {
					lastSearchKey = keyString;
					showCityList(keyString);
					citysContainer.setScrollY(0);
				}
			}
		});
		
		searchTextArea = UserInterface.createTextArea();
		searchContainer.addComponent(searchTextArea);
		searchTextArea.setMaxSize(20);
		// The text area ends 5 px before the button and is centred vertically in the box.
		searchTextArea.setPreferredW(searchButton.getX() - 5);
		searchTextArea.setX(5);
		searchTextArea.setY((searchContainer.getPreferredH() - searchTextArea.getPreferredH()) / 2);		
		searchTextArea.setHint("城市名称或拼音");
		
		// all citys
		allCityTitleLabel = new Label("全部城市");
		mainContainer.addComponent(allCityTitleLabel);
		allCityTitleLabel.getStyle().setPadding(Component.LEFT, 20);
		allCityTitleLabel.getStyle().setFont(UserInterface.FONT_STATIC_WORD);
		allCityTitleLabel.getStyle().setBgImage(UserImages.FINDCITYSPAGE_ALLCITY_BG_IMAGE);
		allCityTitleLabel.getStyle().setFgColor(0xffffff);
		allCityTitleLabel.setPreferredW(UserInterface.DISPLAY_WIDTH);
		allCityTitleLabel.setPreferredH(UserImages.FINDCITYSPAGE_ALLCITY_BG_IMAGE.getHeight());
		allCityTitleLabel.setX(0);
		allCityTitleLabel.setY(searchBgHeight);
		
		// logo
		alvatixLogoLabel = UserInterface.createAlvatixLogoLabel();
		mainContainer.addComponent(alvatixLogoLabel);
		alvatixLogoLabel.setX((UserInterface.DISPLAY_WIDTH - alvatixLogoLabel.getPreferredW()) / 2);
		// The logo is centred in the space below the title; with main height 500, search bar 50,
		// title 30 and logo 100, y = 80 + (500 - 50 - 30 - 100) / 2 = 240.
		alvatixLogoLabel.setY(searchBgHeight + allCityTitleLabel.getPreferredH() + 
				(mainContainer.getPreferredH() - searchBgHeight - allCityTitleLabel.getPreferredH() - alvatixLogoLabel.getPreferredH()) / 2);
		
		// citys
		citysContainer = new Container(new CoordinateLayout(UserInterface.DISPLAY_WIDTH, UserInterface.DISPLAY_HEIGHT - searchBgHeight - allCityTitleLabel.getPreferredH()));
		mainContainer.addComponent(citysContainer);
		citysContainer.setPreferredW(UserInterface.DISPLAY_WIDTH);
		citysContainer.setPreferredH(mainContainer.getPreferredH() - searchBgHeight - allCityTitleLabel.getPreferredH());
		citysContainer.setX(0);
		citysContainer.setY(searchBgHeight + allCityTitleLabel.getPreferredH());
		// Only this container scrolls; the search bar and title stay fixed above it.
		citysContainer.setScrollableY(true);
		
		cityListBox = new ListBox();
		citysContainer.addComponent(cityListBox);
		cityListBox.setX(0);
		cityListBox.setY(0);
		cityListBox.addClickedListener(new ListBoxClickedListener() {

			public void onClicked(Object itemObject) {
				// Only City items react to a click.
				if (itemObject instanceof City) {
					City city = (City) itemObject;
					selectedCity(city);
				}			
			}
		});
		
		citys = clientInfo.getCitys();
		if (citys != null) {
			showCityList(null);
		} else {
			onRefreshCitys();
		}
		
	}
	
	/**
	 * The refresh button always downloads the full list again, even when a cached copy exists.
	 */
	protected void onRefreshClicked() {
		onRefreshCitys();
	}
	
	private void onRefreshCitys() {
		// Each refresh uses a new DataDownload that shares the page's listener.
		DataDownload dataDownload = new DataDownload();
		dataDownload.addDownloadListener(downloadListener);
        dataDownload.cityAll();
	}
	
	private DataDownloadListener downloadListener = new DataDownloadListener() {
		
		public void onDownloadStart(Object tag) {
			startRefresh();
		}
		
		/**
		 * 下载结束事件
		 * @param result : 下载结果，详见：DataDownload.ResultStrings数组
		 * @param data : 下载结果结构体
		 * @param type : 下载的数据类型
		 * @param tag : 下载的事件的Tag
		 */
		public void onDownloadCompleted(int result, Object data, int type, Object tag) {

			// The hint is looked up for every result, success included, and shown after endRefresh
			// when it is not null.
			String hintText = DataDownload.ResultStrings[result];
			if (result == DataDownload.Result_Succeed) {
				// The list is replaced only for Type_CityAll with FindCitys data; any other payload
				// leaves the current list untouched.
				if (data instanceof FindCitys && type == DataDownload.Type_CityAll) {					
					clientInfo.setFindCitys((FindCitys) data);
					citys = ((FindCitys) data).citys;
					showCityList(null);
					citysContainer.setScrollY(0);
				}
			}
			
			self.endRefresh();
			if (hintText != null) self.showHint(hintText);			
		}
	};
	
	/**
	 * The city is stored before navigating, so the page shown next can read it from clientInfo.
	 */
	private void selectedCity(City city) {
		clientInfo.setCity(city);
		
		if (parentPage == null) {
			HomePage.Show();
		} else {
			parentPage.show();
		}
	}
	
	private void showCityList(String key) {
		// Items are cleared first so each call replaces the list instead of appending to it.
		cityListBox.removeAll();

		if (citys != null) {
			int size = citys.size();
			if (size > 0) {
				City city;
				for (int i=0; i<size; ++i) {
					city = (City) citys.elementAt(i);
					
					// A null or empty key matches every city; otherwise a city matches when its
					// name, URL or short name contains the key as a case-sensitive substring, so
					// "bei" matches a cityUrl of "beijing".
					if (Methods.isNullOrEmpty(key)
							|| (city.cityName != null && city.cityName.indexOf(key) > -1)
							|| (city.cityUrl != null && city.cityUrl.indexOf(key) > -1)
							|| (city.shortName != null && city.shortName.indexOf(key) > -1)) {
						CityListBoxItem item = new CityListBoxItem(city);
						cityListBox.addItem(item);
					}
				}
			}
		}
		
		// An empty result shows the logo and sets a "no cities" title whose wording depends on
		// whether a key was given.
		if (cityListBox.getCount() == 0) {
			alvatixLogoLabel.setVisible(true);
			allCityTitleLabel.setText(Methods.isNullOrEmpty(key) ? "没有城市" : "没有符合条件的城市");
		} else {
			alvatixLogoLabel.setVisible(false);
			allCityTitleLabel.setText(Methods.isNullOrEmpty(key) ? "全部城市" : "全部符合条件的城市");
		}
		
		// The whole page is repainted so the rebuilt list, the title text and the logo visibility
		// show together.
		repaint();
	}

}
