/*
 * Drives the account screens of a logged-in user through Phone's taps and typing, and checks what
 * each screen shows. call() uses the server's own client API to create recharges and a new account
 * outside the app. The tests run in name order on one app session that is started once. Each test
 * but the last returns to HomePage so the next can start there. Server state carries forward: the
 * recharges paid in c_ raise the balance that d_ expects, and e_ leaves the session logged in as a
 * different account.
 */
package com.alvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvatix.dialogs.MessageBox;
import com.alvatix.pages.AddressesPage;
import com.alvatix.pages.BalancePage;
import com.alvatix.pages.CheckGiftcardPage;
import com.alvatix.pages.HomePage;
import com.alvatix.pages.MyGiftcardPage;
import com.alvatix.pages.RechargePage;
import com.alvatix.pages.RechargeResultPage;
import com.alvatix.utils.UserImages;

import java.io.InputStream;
import java.net.URL;
import java.util.Scanner;

import org.json.JSONObject;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J22-J25 from the 我的 tab: gift cards and promo codes, addresses, transaction records, recharge. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class MyAccountTest {

	/**
	 * Runs once per class, not per test, so each test inherits the screen and login the previous
	 * one left.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.startIn("北京");
		Phone.logIn("13800000000");
	}

	/** Asks the server stand-in directly, as another phone or the web site would. */
	static JSONObject call(String pathAndQuery) throws Exception {
		// The \\A delimiter matches only at the start of input, so next() returns the whole
		// response body, which is then parsed as one JSON object. An empty body makes next() throw
		// NoSuchElementException, and a body that is not JSON makes the constructor throw.
		try (InputStream in = new URL("http://m.shop.example/client/" + pathAndQuery).openStream()) {
			return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
		}
	}

	static long count(String text) {
		// Counts whole-text matches, unlike Phone.shows, which accepts any text containing the
		// given one, so a text shown twice counts 2.
		return Phone.texts().stream().filter(t -> t.equals(text)).count();
	}

	@Test
	public void a_giftCardsAndPromoCode() {
		Phone.tap("我的代金券");
		Phone.waitFor(MyGiftcardPage.class);
		Phone.waitForText("金　　额：50元");
		assertTrue(Phone.shows("使用条件：满300元可用") && Phone.shows("金　　额：20元") && Phone.shows("无金额限制"));
		Phone.tap("已使用");
		Phone.waitForText("金　　额：5元");
		// Only one used card may be without a minimum amount; a second such card would raise the
		// count.
		assertEquals(1, count("使用条件：无金额限制"));
		Phone.tap("已过期");
		Phone.waitForText("金　　额：15元");
		Phone.tapIcon(UserImages.ICON_CHECK_GIFTCARD_IMAGE);
		Phone.waitFor(CheckGiftcardPage.class);
		Phone.tap("确定");
		// The wait needs two exact matches; one match alone does not end it.
		Phone.waitUntil("the empty-code hint", () -> count("请输入糯米优惠码") == 2);
		Phone.type("请输入糯米优惠码", "gift5");
		Phone.tap("确定");
		Phone.waitFor(MyGiftcardPage.class);
		Phone.waitForText("金　　额：50元");
		// texts() follows drawing order, so the first amount text on the list must read 5元.
		assertEquals("金　　额：5元", Phone.texts().stream().filter(t -> t.startsWith("金")).findFirst().get());
		MyShopTest.back();
		Phone.waitFor(HomePage.class);
	}

	@Test
	public void b_addresses() {
		Phone.tap("我的地址");
		Phone.waitFor(AddressesPage.class);
		Phone.waitForText("王小团 光明路18号院3号楼2单元501");
		assertTrue(Phone.shows("(已设置为默认地址)") && Phone.shows("公司") && Phone.shows("010-62001234 100080"));
		MyShopTest.back();
		Phone.waitFor(HomePage.class);
	}

	@Test
	public void c_transactionRecordsAndMore() throws Exception {
		// six recharges paid elsewhere make eleven records
		String ticket = Main.clientInfo.getUserInfo().ticket;
		// Each call opens a recharge order of 1, and markPaid settles it on the server without the
		// app taking part.
		for (int i = 0; i < 6; i++)
			Phone.server.markPaid(call("account/recharge?userid=10001&amount=1&ticket=" + ticket).get("orderId").toString());
		// an expired login: 取消, then 重新登录 from the refresh's prompt lists the records once
		LoginTest.expireTickets();
		Phone.tap("交易记录");
		Phone.waitFor(MessageBox.class);
		Phone.tap("取消");
		Phone.waitFor(BalancePage.class);
		Phone.tapIcon(UserImages.ALVATIX_REFRESH_IMAGE);
		LoginTest.logInAgainFromThePrompt();
		Phone.waitForText("退款：意式披萨双人餐");
		// The pause gives any further navigation time to happen, so the check below would see a
		// screen that left BalancePage after the records loaded.
		Phone.pause(1500);
		assertTrue(Phone.form() instanceof BalancePage);
		assertEquals(10, count("消费:"));
		assertTrue(Phone.shows("收入") && Phone.shows("支出") && Phone.shows("￥36") && Phone.shows("￥200"));
		Phone.tap("查看更多");
		// Only after 查看更多 does an eleventh record appear, and the button must be gone once it has.
		Phone.waitUntil("the eleventh record", () -> count("消费:") == 11);
		assertTrue(Phone.shows("￥300") && !Phone.shows("查看更多"));
		MyShopTest.back();
		Phone.waitFor(HomePage.class);
	}

	@Test
	public void d_rechargeStaysUnpaidUntilPaid() {
		Phone.tap("余额");
		Phone.waitFor(RechargePage.class);
		Phone.tap("去充值");
		// The hint first shows and then goes away; both waits are needed so the next attempt's
		// hint can be told apart from this one.
		Phone.waitUntil("the empty-amount hint", () -> count("请输入充值金额") == 1);
		Phone.waitUntil("the hint gone", () -> count("请输入充值金额") == 0);
		// An empty field name matches the first text field, since every string contains the empty
		// string.
		Phone.type("", "-");
		Phone.tap("去充值");
		Phone.waitUntil("the hint for no amount", () -> count("请输入充值金额") == 1);
		// The field is now found by the "-" it holds.
		Phone.type("-", "50");
		Phone.tap("去充值");
		Phone.waitFor(RechargeResultPage.class);
		String prefix = "http://m.shop.example/client/pay/recharge?orderId=";
		// The billing URL reaches requests() through the emulator's message listener, so it may
		// arrive after the result page. Everything after the prefix is taken as the order id
		// below.
		Phone.waitUntil("the billing page", () -> Phone.requests().stream().anyMatch(r -> r.startsWith(prefix)));
		String page = Phone.requests().stream().filter(r -> r.startsWith(prefix)).findFirst().get();
		Phone.tap("查询充值结果");
		Phone.waitForText("尚未支付");
		assertFalse(Phone.shows("恭喜您，充值成功"));
		Phone.server.markPaid(page.substring(prefix.length()));
		Phone.tap("查询充值结果");
		Phone.waitForText("恭喜您，充值成功");
		// 256 includes the six recharges of 1 paid in c_ as well as this 50, so this test relies
		// on c_ having run first.
		assertTrue(Phone.shows("50元") && Phone.texts().contains("256元"));
		Phone.tap("返回我的糯米");
		Phone.waitFor(HomePage.class);
		Phone.waitForText("￥256");
	}

	@Test
	public void e_emptyListsOfANewAccount() throws Exception {
		JSONObject user = call("register?username=13900000001&password=test1234&nickname=new&cityid=1");
		String id = "userid=" + user.get("userId") + "&ticket=" + user.get("ticket");
		// Activation needs the code the server last recorded for that number.
		call("active?" + id + "&code=" + Phone.server.lastSmsCode("13900000001"));
		Phone.tap("退出登录");
		Phone.waitFor(MessageBox.class);
		Phone.tap("确定");
		Phone.logIn("13900000001");
		Phone.tap("我的地址");
		Phone.waitForText("您暂时未添加任何地址信息");
		MyShopTest.back();
		Phone.tap("交易记录");
		Phone.waitForText("您暂时没有消费记录");
	}
}
