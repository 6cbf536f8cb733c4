/*
 * Walks the buy flow with the account 13800000000, from a deal's buy form through the review page
 * to the order check. It covers delivery and invoice fields, quantity limits, gift cards and promo
 * codes, and the SMS code needed for a large order. The tests share one logged-in app opened once
 * per class, and their names fix the run order, so the z_ tests, which expire tickets, pay and
 * switch accounts, come last. The static helpers buy, next, review, orderCheck and count are also
 * called from other test classes.
 */
package com.alvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.alvatix.dialogs.MessageBox;
import com.alvatix.pages.BuyPage;
import com.alvatix.pages.BuyReviewPage;
import com.alvatix.pages.DealDetailPage;
import com.alvatix.pages.GiftCardPage;
import com.alvatix.pages.HomePage;
import com.alvatix.pages.OrderCheckPage;
import com.alvatix.utils.UserImages;
import com.sun.lwuit.Component;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J12-J14 with the ready account: the buy form, gift cards and promo codes, the order check. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class BuyTest {

	/**
	 * Runs once for the whole class, so every test starts from the state the previous one left.
	 */
	@BeforeClass
	public static void logIn() throws Exception {
		Phone.startIn("北京");
		Phone.logIn("13800000000");
		Phone.tapTab(0);
	}

	/** Back to today's deals, then the deal whose title shows the text, then its buy form. */
	static void buy(String deal) {
		// Going back to the home page first lets buy start from whatever page the previous test
		// ended on.
		while (!(Phone.form() instanceof HomePage))
			Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.tapTab(0);
		Phone.waitForText("回到顶部");
		// Deals come in pages, so 查看更多 is tapped until the deal's title shows up.
		while (!Phone.shows(deal))
			Phone.tap("查看更多");
		Phone.tap(deal);
		Phone.waitFor(DealDetailPage.class);
		Phone.waitForText("商家信息");
		Phone.tapIcon(UserImages.DEALDETAIL_BUY_NORMAL_IMAGE);
		Phone.waitFor(BuyPage.class);
		Phone.waitForText("使用代金券");
	}

	/** 下一步 with the form as it is, then the hint it gives. */
	static void next(String hint) {
		Phone.tap("下一步");
		Phone.waitForText(hint);
	}

	static void review() {
		Phone.tap("下一步");
		Phone.waitFor(BuyReviewPage.class);
		// The buy button stays disabled until the review page's pay check has finished, so tapping
		// earlier would do nothing.
		Phone.waitUntil("the pay check", () -> Phone.find("确定购买").isEnabled());
	}

	static void orderCheck() {
		Phone.tap("确定购买");
		Phone.waitFor(OrderCheckPage.class);
		Phone.waitForText("共需支付");
	}

	/**
	 * Counts exact matches only, so a text that merely contains the phrase is not counted.
	 */
	static long count(String text) {
		return Phone.texts().stream().filter(text::equals).count();
	}

	/** The last component that shows exactly the text, such as the second of two buttons. */
	static Component last(Container c, String text) {
		// Searches depth first, and a later match overwrites an earlier one, so the result is the
		// last match in that order, or null if none is found.
		Component found = null;
		for (int i = 0; i < c.getComponentCount(); i++) {
			Component child = c.getComponentAt(i);
			// Only Label and its subclasses count, since their text is read through getText.
			if (child instanceof Label && text.equals(((Label) child).getText()))
				found = child;
			else if (child instanceof Container && last((Container) child, text) != null)
				found = last((Container) child, text);
		}
		return found;
	}

	/**
	 * The delivery and invoice fields must reach the review page as chosen, and the order check
	 * must add the shipping.
	 */
	@Test
	public void j12_deliveryAndInvoiceFormGoesToTheReview() {
		buy("进口坚果礼");
		assertTrue(Phone.shows("(购买2件以上免运费)"));
		Phone.tap("坚果礼盒大号");
		Phone.tap("公司");
		Phone.tap("只双休日、假日送货");
		Phone.type("配送其他说明", "下午送");
		Phone.tap("需要发票");
		Phone.type("发票抬头:*", "示例公司");
		// An invoice title without a type is refused with this hint.
		next("请选择发票类型");
		// The type picker is the second child of the row holding the label.
		Component type = Phone.find("发票类型:*").getParent().getComponentAt(1);
		Phone.tap(type);
		Phone.tap("服务费");
		Phone.waitFor(BuyPage.class);
		review();
		assertTrue(Phone.shows("坚果礼盒大号"));
		assertTrue(Phone.shows("北京市 海淀区"));
		assertFalse(Phone.shows("北京市 朝阳区"));
		assertTrue(Phone.shows("发货时间: 只双休日/假日送货"));
		assertTrue(Phone.shows("配送其他说明: 下午送"));
		assertTrue(Phone.shows("发票抬头: 示例公司"));
		assertTrue(Phone.shows("发票类型: 服务费"));
		assertFalse(Phone.shows("获取验证码"));
		orderCheck();
		// shipping for one box and the invoice's delivery fee
		assertTrue(Phone.shows("商品总价: ￥139"));
		// 139 for the goods plus 20 shipping gives the 159 total.
		assertTrue(Phone.shows("运费: ￥20"));
		assertTrue(Phone.shows("共需支付: ￥159"));
		assertTrue(Phone.shows("提交"));
	}

	@Test
	public void j12_quantitiesKeepTheirLimits() {
		buy("红汤火锅");
		// Both capped options show their cap.
		assertEquals(2, count("5件封顶"));
		// With no option chosen, the form asks for at least one.
		next("请至少选择一个套餐");
		Phone.tap("六人餐");
		Phone.type("六人餐", "4");
		// Four of 六人餐 is already over that option's cap.
		next("购买数量超过封顶数量");
		Phone.type("六人餐", "1");
		// One alone is below the deal's minimum total of 2.
		next("购买总数量低于起购数量2");
		Phone.tap("三人餐");
		Phone.type("三人餐", "0");
		// A chosen option with count 0 asks for a quantity rather than being skipped.
		next("请输入购买数量");
		Phone.type("三人餐", "5");
		Phone.tap("四人餐");
		Phone.type("四人餐", "3");
		// 5 + 3 + 1 = 9 items go over the total cap of 8.
		next("购买总数量超过封顶数量8");

		// A deal without options has a single 数量 field: 1 is below the minimum of 2, and 11 is
		// above the cap of 10.
		buy("奶茶饮品2杯");
		assertTrue(Phone.shows("2件起购,10件封顶"));
		Phone.type("数量:", "1");
		next("购买数量低于起购数量");
		Phone.type("数量:", "11");
		next("购买数量超过封顶数量");

		// A sold-out deal still offers its options, but the form requires one to be picked.
		buy("一碗拉面");
		assertTrue(Phone.shows("已卖光"));
		next("请选择一个套餐");
		Phone.tap("叉烧拉面套餐");
		Phone.type("叉烧拉面套餐", "5");
		next("购买数量超过封顶数量");
		Phone.type("叉烧拉面套餐", "4");
		review();
		assertTrue(Phone.shows("数量:4"));
	}

	/**
	 * A promo code adds a card to the list, and the chosen 20-yuan card follows the order to the
	 * check.
	 */
	@Test
	public void j13_promoCodeBecomesACardForTheOrder() {
		buy("烧烤四人套餐");
		Phone.tap("使用代金券");
		Phone.waitFor(GiftCardPage.class);
		Phone.waitForText("20元|");
		// Three cards plus the 不使用代金券 row.
		assertEquals(4, Phone.texts().stream().filter(t -> t.contains("元|") || t.equals("不使用代金券")).count());
		Phone.tap("确定");
		// Tapping 确定 with an empty code shows the hint a second time beside the field's own hint.
		Phone.waitUntil("the hint", () -> count("请输入糯米优惠码") == 2);
		Phone.type("请输入糯米优惠码", "nosuch");
		Phone.tap("确定");
		Phone.waitForText("优惠码无效");
		Phone.type("nosuch", "welcome10");
		Phone.tap("确定");
		Phone.waitForText("兑换成功，获得10元代金券");
		// The redeemed 10-yuan card raises the count of card rows to four.
		assertEquals(4, Phone.texts().stream().filter(t -> t.contains("元|")).count());
		Phone.tap("20元|");
		// The dialog holds two 确定 buttons: the first redeems a code, and the last confirms the
		// chosen card.
		Phone.tap(last(Phone.form(), "确定"));
		Phone.waitFor(BuyPage.class);
		assertTrue(Phone.shows("(本次使用￥20)"));
		review();
		assertTrue(Phone.shows("金额：20元"));
		orderCheck();
		assertTrue(Phone.shows("代金券金额: ￥20"));
		// 129 is what is left to pay after the 20-yuan card.
		assertTrue(Phone.shows("共需支付: ￥129"));
	}

	@Test
	public void j14_bigOrderNeedsTheSmsCode() {
		buy("红汤火锅");
		Phone.tap("三人餐");
		Phone.type("三人餐", "2");
		Phone.tap("四人餐");
		review();
		assertTrue(Phone.shows("数量:2"));
		// This order is large enough that buying asks for an SMS code first.
		Phone.tap("确定购买");
		Phone.waitForText("请输入验证码");
		Phone.tap("获取验证码");
		Phone.waitForText("验证码已经下发");
		Phone.type("验证码", Phone.server.lastSmsCode("13800000000"));
		orderCheck();
		// both options with their counts reached the server
		assertTrue(Phone.shows("商品总价: ￥514"));
		// 514 for the goods minus the 200 balance leaves 314 to pay.
		assertTrue(Phone.shows("账户余额: ￥200"));
		assertTrue(Phone.shows("￥314"));
		assertTrue(Phone.shows("去付款"));
	}

	@Test
	public void j14_smsCodeRequestOfflineSaysSo() {
		buy("红汤火锅");
		Phone.tap("三人餐");
		Phone.type("三人餐", "2");
		Phone.tap("四人餐");
		review();
		// With the network off, the code request must fail visibly.
		Phone.online(false);
		try {
			Phone.tap("获取验证码");
			Phone.waitForText("网络连接失败");
			assertFalse(Phone.shows("验证码已经下发"));
		} finally {
			// Turning the network back on in finally keeps the tests that run later online even if
			// this one fails.
			Phone.online(true);
		}
	}

	@Test
	public void z_reloginKeepsTheBuyPagesGoing() throws Exception {
		buy("烧烤四人套餐");
		// Expired tickets make the next server call show the "login expired" prompt, and 重新登录 must
		// carry on to the page that was asked for.
		LoginTest.expireTickets();
		Phone.tap("使用代金券");
		LoginTest.logInAgainFromThePrompt();
		Phone.waitFor(GiftCardPage.class);
		Phone.waitForText("20元|");
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(BuyPage.class);
		Phone.waitForText("使用代金券");
		review();
		LoginTest.expireTickets();
		Phone.tap("确定购买");
		LoginTest.logInAgainFromThePrompt();
		Phone.waitFor(OrderCheckPage.class);
		Phone.waitForText("共需支付");
		Phone.pause(1000);
		// After the pause the order check must still be the current page, not replaced by a later
		// navigation.
		assertTrue(Phone.form() instanceof OrderCheckPage);
	}

	@Test
	public void z_secondAccountWithoutAddressesIsToldToAddOne() {
		// a paid delivery order leaves its buy form behind the payment page
		buy("有机大米5kg");
		review();
		orderCheck();
		Phone.tap("提交");
		Phone.waitForText("支付成功");
		Phone.tap("返回团购主页");
		// The e-mail account has no delivery addresses, so 下一步 must show the message box.
		Phone.switchTo("buyer@shop.example");
		buy("新疆红枣1kg");
		Phone.tap("下一步");
		Phone.waitFor(MessageBox.class);
		assertTrue(Phone.shows("您需要先到网站添加地址"));
		Phone.tap("确定");
		Phone.waitFor(BuyPage.class);
	}

	/** The e-mail account's 10 cards make 11 rows: the 11th is shown by 更多. */
	@Test
	public void zz_theCardShownByMoreIsTheOneUsed() {
		// The previous test left the buy page open, so the test backs up to the home page before
		// switching accounts.
		while (!(Phone.form() instanceof HomePage))
			Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.switchTo("buyer@shop.example");
		buy("手工水饺1斤");
		Phone.tap("使用代金券");
		Phone.waitFor(GiftCardPage.class);
		// Ten cards and the 不使用代金券 row make eleven, so the 1-yuan card appears only after 更多.
		Phone.tap("更多");
		Phone.tap("1元|");
		// The card picked from the rows shown by 更多 must be the one the buy page reports.
		Phone.tap(last(Phone.form(), "确定"));
		Phone.waitFor(BuyPage.class);
		assertTrue(Phone.shows("(本次使用￥1)"));
	}
}
