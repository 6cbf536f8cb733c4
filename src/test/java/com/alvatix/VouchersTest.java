/*
 * Walks 北京's vouchers from the list to one voucher's detail and the pages linked from it, then
 * checks a detail that cannot be fetched. Rows are counted by their download-count text, so paging
 * is checked by counts, and a share is seen as a recorded request. The last part turns the network
 * off and back on.
 */
package com.alvatix;

import static org.junit.Assert.assertTrue;

import com.alvatix.pages.AddressListPage;
import com.alvatix.pages.BusinessListPage;
import com.alvatix.pages.HomePage;
import com.alvatix.pages.PhoneListPage;
import com.alvatix.pages.TextPage;
import com.alvatix.pages.VoucherDetailPage;
import com.alvatix.utils.UserImages;

import org.junit.Test;

/** J5 and the detail part of J6: the vouchers of 北京 and one voucher's detail. */
public class VouchersTest {

	/**
	 * Counts the texts beginning with 下载次数, one for each voucher row shown; the waits below poll
	 * it until it reaches the expected number.
	 */
	private static int rows() {
		int rows = 0;
		for (String text : Phone.texts())
			if (text.startsWith("下载次数"))
				rows++;
		return rows;
	}

	@Test
	public void browseVouchersAndOpenOne() throws Exception {
		Phone.startIn("北京");
		Phone.tapTab(1);
		// Each 查看更多 adds up to ten rows: 10, then 20, then only the 4 left, giving 24.
		Phone.waitUntil("10 hot vouchers", () -> rows() == 10);
		Phone.tap("查看更多");
		Phone.waitUntil("20 hot vouchers", () -> rows() == 20);
		Phone.tap("查看更多");
		Phone.waitUntil("all 24 hot vouchers", () -> rows() == 24);
		// Switching to 最新 starts again from a first page of 10.
		Phone.tap("最新");
		Phone.waitUntil("10 newest vouchers", () -> rows() == 10);

		Phone.tap("舒心养生馆：消费满30元");
		Phone.waitFor(VoucherDetailPage.class);
		Phone.waitForText("编号:Q135042");
		assertTrue(Phone.shows("商家名称:舒心养生馆"));
		assertTrue(Phone.shows("凭本券到店消费满30元立减5元"));
		assertTrue(Phone.shows("不与其他优惠同享"));

		Phone.tap("支持店面");
		Phone.waitFor(BusinessListPage.class);
		Phone.waitForText("舒心养生馆");
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.tap("免责申明");
		Phone.waitFor(TextPage.class);
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(VoucherDetailPage.class);
		Phone.tapTab(0);
		Phone.waitFor(PhoneListPage.class);
		Phone.waitForText("电话:010-61041185");
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(VoucherDetailPage.class);
		Phone.tapTab(1);
		Phone.waitFor(AddressListPage.class);
		Phone.waitForText("北京市西城区长青路174号");
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(VoucherDetailPage.class);
		Phone.tapTab(2);
		// Tab 2 shares through an sms: request whose body names the shop.
		Phone.waitUntil("the share", () -> Phone.requests().stream().anyMatch(r -> r.startsWith("sms:?body=") && r.contains("舒心养生馆")));

		// another voucher whose detail cannot be fetched shows no shop of the last one
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(HomePage.class);
		// Going offline before opening the second voucher makes its detail fetch fail.
		Phone.online(false);
		Phone.tap("红汤火锅：消费满80元立");
		Phone.waitFor(VoucherDetailPage.class);
		Phone.waitForText("网络连接失败");
		Phone.tapTab(0);
		// With no detail fetched, the phone tab must show the no-data text and not the previous
		// voucher's 010-61041185.
		Phone.waitForText("未获取到数据，请稍后重试...");
		Phone.online(true);
	}
}
