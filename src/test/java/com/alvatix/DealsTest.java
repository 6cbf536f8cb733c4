/*
 * Browses today's deals of 北京: paging and scrolling the list, filtering by catalog, and a deal's
 * detail page with its countdown, call, address and share tabs. It also checks that a countdown
 * past its end marks the deal as ended, how prices are formatted, and a city with no deals. The
 * methods share one app and run in name order, so each starts on the page the previous one left.
 */
package com.alvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvatix.clientinfo.ClientInfo;
import com.alvatix.dialogs.CatalogMoreDialog;
import com.alvatix.pages.AddressListPage;
import com.alvatix.pages.DealDetailPage;
import com.alvatix.pages.FindCitysPage;
import com.alvatix.pages.HomePage;
import com.alvatix.pages.PhoneListPage;
import com.alvatix.usercontrol.ImageControl;
import com.alvatix.utils.Methods;
import com.alvatix.utils.UserImages;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J3, J4, J30, J31, J32: today's deals of 北京 and a deal's detail. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DealsTest {

	/**
	 * 人购买 ends each deal row, so its first appearance means the list has loaded.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.startIn("北京");
		Phone.waitForText("人购买");
	}

	/**
	 * Each deal row shows one text ending in 人购买, so counting those counts the rows.
	 */
	private static int rows() {
		int rows = 0;
		for (String text : Phone.texts())
			if (text.endsWith("人购买"))
				rows++;
		return rows;
	}

	@Test
	public void a_browseByCatalogAndPage() {
		// The first page shows 10 rows, and each 查看更多 adds up to 10 more: 10, 20, 30, then 35.
		Phone.waitUntil("10 rows", () -> rows() == 10);
		// 35 deals: ten more from the first download, then ten and five more from deallist/byids
		Phone.tap("查看更多");
		Phone.waitUntil("20 rows", () -> rows() == 20);
		// Every picture must finish loading before the next page is requested.
		Phone.waitUntil("their pictures", () -> Phone.all(ImageControl.class).stream().allMatch(c -> c.getImage() != null));
		Phone.tap("查看更多");
		Phone.waitUntil("30 rows", () -> rows() == 30);
		Phone.tap("查看更多");
		Phone.waitUntil("35 rows", () -> rows() == 35);
		// After the last five rows there is nothing more, so the button goes away.
		assertFalse(Phone.shows("查看更多"));
		Phone.tap("回到顶部");
		// Back at the top, the first deal sits within the top 200 pixels.
		Phone.waitUntil("the top", () -> Phone.find("仅售2.03元").getAbsoluteY() < 200);

		Phone.tap("美食");
		Phone.waitUntil("美食 deals", () -> Phone.shows("饺子") && !Phone.shows("证件照"));
		Phone.tap("生活");
		// 生活 opens a dialog that lists the remaining catalogs.
		CatalogMoreDialog dialog = Phone.waitFor(CatalogMoreDialog.class);
		assertTrue(Phone.texts().containsAll(java.util.Arrays.asList("生活", "网购", "旅游", "其他", "取消")));
		Phone.tap("旅游");
		Phone.waitUntil("旅游 deals", () -> Phone.form() instanceof HomePage && Phone.shows("度假"));
	}

	@Test
	public void b_dealDetailWithCountdownTabsAndCalls() {
		Phone.tap("全部");
		Phone.tap("仅售2.03元");
		Phone.waitFor(DealDetailPage.class);
		Phone.waitForText("套餐内容");
		assertTrue(Phone.shows("￥2.03"));
		assertTrue(Phone.shows("折扣:4.5折"));
		// the deal ends 13 days and some hours from now
		Phone.waitUntil("13 days", () -> Phone.texts().contains("13"));
		assertTrue(Phone.shows("支持  \"7天退款\""));

		Phone.tapTab(0);
		Phone.waitFor(PhoneListPage.class);
		Phone.tap("电话:010-65863966");
		// The hyphen is dropped from the number before the call is made.
		Phone.waitUntil("a call", () -> Phone.requests().contains("tel:01065863966"));
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(DealDetailPage.class);
		Phone.tapTab(1);
		Phone.waitFor(AddressListPage.class);
		assertTrue(Phone.shows("北京市丰台区新华街229号"));
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(DealDetailPage.class);
		Phone.tapTab(2);
		// The share opens an SMS whose body is built from the deal's title, value, shop and price.
		Phone.waitUntil("the share", () -> Phone.requests().contains("sms:?body=推荐一个团购：仅售2.03元！价值4.5元的手工水饺1斤，饺子之家，现价2.03元。"));
		Phone.tap("示例客服:4000-123-456");
		Phone.waitUntil("the service call", () -> Phone.requests().contains("tel:4000123456"));
	}

	/**
	 * Moving the client clock forward 20 days puts it past the deal's 13-day end.
	 */
	@Test
	public void c_endedCountdownFetchesTheEndTime() {
		// the clock runs past the end: the deal shows as ended once dealendtime answered
		ClientInfo.timeRelativeError += 20L * 24 * 3600 * 1000;
		// 20 days is 1,728,000,000 ms, and the L suffix keeps the whole product in long
		// arithmetic.
		Phone.waitForText("已结束");
		Phone.waitUntil("the ended button", () -> Phone.findIconShown(UserImages.DEALDETAIL_BUY_END_IMAGE));
		// Undoing the shift leaves the clock right for the tests after this one.
		ClientInfo.timeRelativeError -= 20L * 24 * 3600 * 1000;
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(HomePage.class);
	}

	/**
	 * Prices print without trailing zeros, so 12.0 gives "12" and 0.5 gives "0.5".
	 */
	@Test
	public void d_pricesShowAsSent() {
		assertEquals("2.03", Methods.formatPrice(2.03));
		assertEquals("4.02", Methods.formatPrice(4.02));
		assertEquals("12", Methods.formatPrice(12.0));
		assertEquals("0.5", Methods.formatPrice(0.5));
		// 12.3456 rounds to three decimal places, giving 12.346.
		assertEquals("12.346", Methods.formatPrice(12.3456));
	}

	/**
	 * 拉萨 has no deals, so the home page shows the empty message instead of rows.
	 */
	@Test
	public void e_emptyCity() {
		Phone.tap("北京");
		Phone.waitFor(FindCitysPage.class);
		Phone.tap("拉萨");
		Phone.waitFor(HomePage.class);
		Phone.waitForText("该城市暂时没有团购信息");
	}
}
