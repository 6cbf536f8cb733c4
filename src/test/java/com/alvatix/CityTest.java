/*
 * Changes the city in two ways, from the home page title and from Settings, then cancels the exit
 * prompt on the home page. The methods share one running app and run in name order, so each one
 * starts in the city the one before it chose: 北京, then 上海, then 广州.
 */
package com.alvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvatix.dialogs.MessageBox;
import com.alvatix.pages.FindCitysPage;
import com.alvatix.pages.HomePage;
import com.alvatix.pages.LogPage;
import com.alvatix.pages.SettingsPage;
import com.alvatix.utils.UserImages;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J2 from the home page's title and from Settings, and J33 on the home page's first tab. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class CityTest {

	/**
	 * The district 丰台区 appearing shows the deals for 北京 have loaded.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.startIn("北京");
		// Waiting for this district keeps the first tap from landing before the home page is
		// filled.
		Phone.waitForText("丰台区");
	}

	@Test
	public void a_changeCityFromTheTitle() {
		Phone.tap("北京");
		Phone.waitFor(FindCitysPage.class);
		Phone.type("城市名称或拼音", "xyz");
		Phone.tapIcon(UserImages.FINDCITYSPAGE_SEARCH_ICON_IMAGE);
		Phone.waitForText("没有符合条件的城市");
		assertFalse(Phone.shows("上海"));
		// Clearing the search text brings back the full city list.
		Phone.type("xyz", "");
		Phone.tapIcon(UserImages.FINDCITYSPAGE_SEARCH_ICON_IMAGE);
		Phone.tap("上海");
		Phone.waitFor(HomePage.class);
		Phone.waitForText("徐汇区");
		// The title now shows the new city.
		assertTrue(Phone.shows("上海"));
	}

	@Test
	public void b_changeCityFromSettings() {
		Phone.tapTab(2);
		Phone.tap("设置");
		Phone.waitFor(SettingsPage.class);
		// Settings shows the city 上海 chosen by the previous test.
		assertTrue(Phone.shows("(上海)"));
		Phone.tap("城市切换");
		Phone.waitFor(FindCitysPage.class);
		Phone.tap("广州");
		// Picking a city from Settings returns to Settings, not to the home page.
		Phone.waitFor(SettingsPage.class);
		Phone.waitForText("(广州)");
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(HomePage.class);
		Phone.tapTab(0);
		Phone.waitForText("越秀区");
	}

	@Test
	public void c_cancelledExitKeepsTheHomePageWorking() {
		// The home page still reacts to a later login after the cancelled exit.
		Phone.tapIcon(UserImages.ALVATIX_EXIT_IMAGE);
		Phone.waitFor(MessageBox.class);
		Phone.tap("取消");
		Phone.waitFor(HomePage.class);
		// the home page still hears of a login made afterwards
		Phone.tapTab(2);
		Phone.tap("登录");
		Phone.waitFor(LogPage.class);
		Phone.type("邮箱/手机号", "13800000000");
		Phone.type("请输入密码", "test1234");
		Phone.tap("登录");
		Phone.waitFor(HomePage.class);
		Phone.waitForText("退出登录");
		// The account number is shown once, so the summary is not added twice.
		assertEquals(1, Phone.texts().stream().filter(t -> t.equals("13800000000")).count());
	}
}
