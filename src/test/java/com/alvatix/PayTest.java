package com.alvatix;

import static org.junit.Assert.assertTrue;

import com.alvatix.pages.CouponListPage;
import com.alvatix.pages.HomePage;
import com.alvatix.pages.PayResultPage;
import com.alvatix.pages.PostOrderListPage;
import com.alvatix.utils.UserImages;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J15 and J16 with the ready account (balance 200): paying from the balance, then online. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class PayTest {

	@BeforeClass
	public static void logIn() throws Exception {
		BuyTest.logIn();
	}

	private static void buyOne(String deal) {
		BuyTest.buy(deal);
		BuyTest.review();
		BuyTest.orderCheck();
	}

	@Test
	public void j15_balancePaysForACouponAndAPostOrder() {
		// The balance goes 200 − 149 = 51, then 51 − 47 = 4 after the rice.
		buyOne("烧烤四人套餐");
		// the login has expired by then: paying goes on after the re-login
		LoginTest.expireTickets();
		Phone.tap("提交");
		LoginTest.logInAgainFromThePrompt();
		Phone.waitFor(PayResultPage.class);
		Phone.waitForText("支付成功");
		assertTrue(Phone.shows("支付总金额: ￥149"));
		assertTrue(Phone.shows("账户余额: ￥51"));
		Phone.tap("查看我的糯米");
		Phone.waitFor(CouponListPage.class);
		Phone.waitForText("仅售149元");

		buyOne("有机大米5kg");
		assertTrue(Phone.shows("运费: ￥12"));
		assertTrue(Phone.shows("共需支付: ￥47"));
		Phone.tap("提交");
		Phone.waitForText("账户余额: ￥4");
		Phone.tap("查看我的糯米");
		Phone.waitFor(PostOrderListPage.class);
		Phone.waitForText("有机大米");
	}

	@Test
	public void j16_shortBalanceGoesToTheOnlinePaymentPage() {
		// j16 starts from the post-order list that j15 left open.
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(HomePage.class);
		// the summary is refreshed after a payment; the order pages behind stay quiet
		Phone.tapTab(2);
		Phone.waitForText("￥4");
		buyOne("证件照拍摄");
		// 25 is more than the balance of 4, so 去付款 has to go to online payment.
		assertTrue(Phone.shows("￥25"));
		Phone.tap("去付款");
		Phone.waitFor(PayResultPage.class);
		Phone.waitForText("查询支付结果");
		// The pay page must be the last URL the app handed to the phone.
		String url = Phone.requests().get(Phone.requests().size() - 1);
		assertTrue(url, url.startsWith("http://m.shop.example/client/pay/alipay?"));
		// the third order of this run: none was placed again behind the user's back
		assertTrue(url, url.contains("orderId=900003"));
		Phone.tap("查询支付结果");
		Phone.waitForText("尚未支付");
		assertTrue(Phone.shows("查询支付结果"));
		// Until the order is marked paid, the query must keep answering 尚未支付.
		Phone.server.markPaid("900003");
		Phone.tap("查询支付结果");
		Phone.waitForText("支付成功");
	}
}
