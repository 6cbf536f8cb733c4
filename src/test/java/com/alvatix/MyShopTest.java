/*
 * Walks the coupon, post-order and lottery screens of the logged-in account from the home page. It
 * checks their fields, their tabs, the SMS text each shares, and how they behave without a
 * network. Tests run in name order on one app session, so a_ must end on the coupon list where b_
 * begins, while the other tests come back to HomePage. Each offline step wraps Phone.online(false)
 * in try/finally so the network returns even when an assertion fails. The last test adds coupons
 * through MyAccountTest.call and pages through them. It then clears a static field of
 * AlvatixRecord by reflection and builds a new ClientInfo to read back what was stored for each
 * status.
 */
package com.alvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvatix.clientinfo.ClientInfo;
import com.alvatix.data.Coupon;
import com.alvatix.data.Lottery;
import com.alvatix.data.PostOrder;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.pages.AddressListPage;
import com.alvatix.pages.CouponDetailPage;
import com.alvatix.pages.CouponListPage;
import com.alvatix.pages.HomePage;
import com.alvatix.pages.LotteryDetailPage;
import com.alvatix.pages.LotteryListPage;
import com.alvatix.pages.PhoneListPage;
import com.alvatix.pages.PostOrderDetailPage;
import com.alvatix.pages.PostOrderListPage;
import com.alvatix.pages.TextPage;
import com.alvatix.record.AlvatixRecord;
import com.alvatix.utils.UserImages;

import java.lang.reflect.Field;
import java.net.URLEncoder;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J18-J21 from the 我的 tab of the ready account: coupons, QR codes, post orders, lotteries. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MyShopTest {

	/**
	 * Opens the app once for the class, so each test starts on the screen the previous one left.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.startIn("北京");
		Phone.logIn("13800000000");
	}

	/**
	 * Only taps the back icon and does not wait; each caller follows it with a wait for the page
	 * it expects.
	 */
	static void back() {
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
	}

	/**
	 * Whole-text match: Phone.shows("2天") would also accept a text such as "12天", which this
	 * rejects.
	 */
	static boolean showsExactly(String text) {
		return Phone.texts().contains(text);
	}

	@Test
	public void a_couponsByStatusAndDetail() {
		Phone.tap("糯米券");
		Phone.waitFor(CouponListPage.class);
		// Waiting for one code lets the list fill in before the other codes are checked with plain
		// shows().
		Phone.waitForText("418205736921");
		assertTrue(Phone.shows("562019384712") && Phone.shows("730184926350"));
		// bought 2, 6 and 10 days ago
		assertTrue(showsExactly("2天") && showsExactly("6天") && showsExactly("10天"));
		Phone.tap("418205736921");
		Phone.waitFor(CouponDetailPage.class);
		Phone.waitForText("套餐内容");
		assertTrue(Phone.shows("(未使用)") && Phone.shows("￥88") && Phone.shows("原价:￥168"));
		assertTrue(Phone.shows("折扣:5.2折") && Phone.shows("特色亮点") && Phone.shows("消费提示"));
		// Tab 0 opens the phone list and tab 1 the address list. Tab 2 hands an sms: URL to the
		// phone, which is seen only through Phone.requests().
		Phone.tapTab(0);
		Phone.waitFor(PhoneListPage.class);
		Phone.waitForText("010-61441955");
		back();
		Phone.waitFor(CouponDetailPage.class);
		Phone.tapTab(1);
		Phone.waitFor(AddressListPage.class);
		Phone.waitForText("北京市丰台区光明路20号");
		back();
		Phone.waitFor(CouponDetailPage.class);
		Phone.tapTab(2);
		Phone.waitUntil("the share SMS", () -> Phone.requests().contains("sms:?body=我买了团购：仅售88元！价值168元的双人海鲜自助晚餐，海鲜自助餐厅"));
		back();
		Phone.tap("快到期");
		Phone.waitForText("904718263514");
		assertTrue(Phone.shows("离到期"));
		Phone.tap("已使用");
		Phone.waitForText("意式披萨双人餐");
		// The used tab must not keep the unused coupon from the first tab.
		assertFalse(Phone.shows("418205736921"));
		Phone.tap("意式披萨双人餐");
		Phone.waitFor(CouponDetailPage.class);
		Phone.waitForText("215837460918");
		assertTrue(Phone.shows("(已使用)"));
		back();
		// The test ends on the list because b_ starts here, not on HomePage.
		Phone.waitFor(CouponListPage.class);
	}

	@Test
	public void b_qrCouponSendsItsCodePlainOneShowsIt() {
		Phone.tap("未使用");
		Phone.tap("新购买");
		Phone.tap("562019384712");
		Phone.waitFor(CouponDetailPage.class);
		// On this coupon, tapping the code on the detail page sends it by SMS. The next coupon
		// shows its code in a dialog instead.
		Phone.tap("562019384712");
		Phone.waitForText("二维码已发送到手机13800000000");
		back();
		Phone.tap("730184926350");
		Phone.waitFor(CouponDetailPage.class);
		Phone.tap("显示详细");
		Phone.waitFor(MessageBox.class);
		assertTrue(Phone.shows("730184926350"));
		Phone.tap("确定");
		Phone.waitFor(CouponDetailPage.class);
		back();
		Phone.waitFor(CouponListPage.class);
	}

	@Test
	public void c_offlineDetailKeepsNoOtherCouponsShop() {
		Phone.tap("快到期");
		Phone.waitForText("904718263514");
		// From here the app's requests go to a closed port until online(true).
		Phone.online(false);
		try {
			Phone.tap("904718263514");
			Phone.waitFor(CouponDetailPage.class);
			// The detail page still opens and shows the failure notice. Its tab 0 then reports
			// missing data instead of opening the phone list.
			Phone.waitForText("网络连接失败");
			Phone.tapTab(0);
			Phone.waitFor(MessageBox.class);
			assertTrue(Phone.shows("未获取到数据"));
			Phone.tap("确定");
		} finally {
			// Without this restore, a failed assertion would leave every later test offline.
			Phone.online(true);
		}
		Phone.waitFor(CouponDetailPage.class);
		back();
		// Detail to list, then list to home.
		back();
		Phone.waitFor(HomePage.class);
	}

	@Test
	public void d_postOrdersBothTabsAndDetail() {
		Phone.tap("邮递单");
		Phone.waitFor(PostOrderListPage.class);
		Phone.waitForText("有机大米5kg");
		Phone.tap("已发货");
		Phone.tap("新疆红枣1kg");
		Phone.waitFor(PostOrderDetailPage.class);
		Phone.waitForText("付款总额：98元");
		assertTrue(Phone.shows("购买信息：新疆红枣1kg") && Phone.shows("购买数量：2") && Phone.shows("49元"));
		assertTrue(Phone.shows("王小团 13800000000") && Phone.shows("订单编号：8001") && Phone.shows("购买时间："));
		// The note about changing the delivery address must be absent for this shipped order; the
		// unshipped one below shows it.
		assertFalse(Phone.shows("您可以在主站修改快递地址"));
		Phone.waitForText("商家信息");
		Phone.tapTab(0);
		Phone.waitFor(PhoneListPage.class);
		Phone.waitForText("枣园直销店（西城店）");
		back();
		back();
		Phone.tap("未发货");
		Phone.online(false);
		try {
			Phone.tap("有机大米5kg");
			Phone.waitFor(PostOrderDetailPage.class);
			Phone.waitForText("网络连接失败");
			assertTrue(Phone.shows("订单运费：12元") && Phone.shows("付款总额：47元") && Phone.shows("您可以在主站修改快递地址"));
			Phone.tapTab(0);
			Phone.waitFor(MessageBox.class);
			assertTrue(Phone.shows("未获取到数据"));
			Phone.tap("确定");
		} finally {
			Phone.online(true);
		}
		Phone.waitFor(PostOrderDetailPage.class);
		back();
		back();
		Phone.waitFor(HomePage.class);
	}

	@Test
	public void e_lotteriesAndTheResult() {
		Phone.tap("抽奖");
		Phone.waitFor(LotteryListPage.class);
		Phone.waitForText("0元抽奖：话剧门票");
		assertTrue(Phone.shows("抽奖号:10430001"));
		Phone.tap("0元抽奖：话剧门票");
		Phone.waitFor(LotteryDetailPage.class);
		Phone.waitForText("活动详情");
		assertTrue(Phone.shows("(未结束)") && Phone.shows("10430001"));
		Phone.tapTab(0);
		// Tab 0 of an unfinished lottery must leave the page as it is. The pause gives a wrong
		// navigation time to happen before the check.
		Phone.pause(300);
		assertTrue(Phone.form() instanceof LotteryDetailPage);
		back();
		Phone.tap("已结束");
		Phone.waitForText("0元抽奖：电影双人票");
		Phone.online(false);
		try {
			Phone.tap("0元抽奖：电影双人票");
			Phone.waitFor(LotteryDetailPage.class);
			Phone.waitForText("网络连接失败");
			// Even offline, the finished lottery shows its status and number, but its first tab
			// cannot fetch the result.
			assertTrue(Phone.shows("(已结束)") && Phone.shows("10360001"));
			Phone.tapTab(0);
			Phone.waitFor(MessageBox.class);
			assertTrue(Phone.shows("未获取到数据"));
			Phone.tap("确定");
		} finally {
			Phone.online(true);
		}
		Phone.waitFor(LotteryDetailPage.class);
		// Once the network is back, refresh loads the rules, and tab 0 then opens the result page
		// with the winning number.
		Phone.tapIcon(UserImages.ALVATIX_REFRESH_IMAGE);
		Phone.waitForText("抽奖规则");
		Phone.tapTab(0);
		Phone.waitFor(TextPage.class);
		assertTrue(Phone.shows("抽奖结果") && Phone.shows("中奖抽奖号：10360001"));
		back();
		Phone.tapTab(1);
		Phone.waitUntil("the share SMS", () -> Phone.requests().contains("sms:?body=我参加了抽奖：0元抽奖！价值120元的电影双人票"));
		back();
		back();
		Phone.waitFor(HomePage.class);
	}

	@Test
	public void f_couponPagesAndTheListsKeptPerStatusAfterARestart() throws Exception {
		// three orders of six coupons bought elsewhere make 21 new coupons
		String id = "userid=10001&ticket=" + Main.clientInfo.getUserInfo().ticket;
		// The option list is JSON with quotes and brackets, so it is URL-encoded before going into
		// the query.
		String option = URLEncoder.encode("[{\"dealOptionId\":101801,\"count\":6}]", "UTF-8");
		// ordercheck returns an orderId, which paybybalance then pays from the balance; each of
		// the three rounds buys six of the option.
		for (int i = 0; i < 3; i++)
			MyAccountTest.call("paybybalance?" + id + "&orderid="
					+ MyAccountTest.call("ordercheck?" + id + "&dealid=1018&selectedOption=" + option).get("orderId"));
		Phone.tap("糯米券");
		Phone.waitFor(CouponListPage.class);
		Phone.tapIcon(UserImages.ALVATIX_REFRESH_IMAGE);
		// Refresh fetches the new coupons, and the list grows in steps. The two taps on 查看更多 must
		// bring the count to 20 and then 21, after which the button is gone.
		Phone.waitUntil("the first ten", () -> MyAccountTest.count("消费码:") == 10 && Phone.shows("查看更多"));
		Phone.tap("查看更多");
		Phone.waitUntil("ten more from the first page", () -> MyAccountTest.count("消费码:") == 20);
		Phone.tap("查看更多");
		Phone.waitUntil("the last one from the server", () -> MyAccountTest.count("消费码:") == 21);
		assertTrue(Phone.shows("730184926350") && !Phone.shows("查看更多"));

		// Setting this static field to null drops the record object the running app holds, so the
		// ClientInfo built next starts without it, as after a restart.
		Field record = AlvatixRecord.class.getDeclaredField("_AlvatixRecord");
		record.setAccessible(true);
		record.set(null, null);
		ClientInfo restarted = new ClientInfo();
		restarted.init();
		// The count for status 0 holds all 21 coupons while its stored list holds 20.
		assertEquals(21, restarted.getCouponCount(0));
		assertEquals(20, restarted.getCouponInfo(0).size());
		// Statuses 1 and 3 hold the expiring and used coupons seen in a_. The post order 8001 is
		// the shipped one opened in d_, and the two lottery numbers are the unfinished and
		// finished ones from e_.
		assertEquals("904718263514", ((Coupon) restarted.getCouponInfo(1).elementAt(0)).password);
		assertEquals("215837460918", ((Coupon) restarted.getCouponInfo(3).elementAt(0)).password);
		assertEquals(Long.valueOf(8002), ((PostOrder) restarted.getPostOrderInfo(0).elementAt(0)).postorderId);
		assertEquals(Long.valueOf(8001), ((PostOrder) restarted.getPostOrderInfo(1).elementAt(0)).postorderId);
		assertEquals("10430001", ((Lottery) restarted.getLotteryInfo(0).elementAt(0)).password);
		assertEquals("10360001", ((Lottery) restarted.getLotteryInfo(1).elementAt(0)).password);
	}
}
