/*
 * Covers two flows on one app, run in name order. In the first, a voucher request while logged out
 * leads to the log-in page and then back to the voucher, whose SMS send checks the phone number
 * and a daily download limit. In the second, the test joins a lottery once and is refused on a
 * second try. The second test starts from the voucher detail page where the first ended.
 */
package com.alvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.alvatix.dialogs.MessageBox;
import com.alvatix.pages.DealDetailPage;
import com.alvatix.pages.HomePage;
import com.alvatix.pages.JoinLotteryPage;
import com.alvatix.pages.JoinLotterySucceedPage;
import com.alvatix.pages.LogPage;
import com.alvatix.pages.LotteryListPage;
import com.alvatix.pages.VoucherDetailPage;
import com.alvatix.pages.VoucherDownloadPage;
import com.alvatix.utils.UserImages;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J6 (getting a voucher by SMS, which asks to log in first), then J17 (joining a lottery). */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LotteryAndVoucherTest {

	/**
	 * Only the city is chosen here, so the voucher test begins logged out.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.startIn("北京");
	}

	/**
	 * Opens the SMS download page from the voucher detail and waits for the voucher's title.
	 */
	private static void download() {
		Phone.tapIcon(UserImages.VOUCHERDETAIL_DOWNLOAD_NORMAL_IMAGE);
		Phone.waitFor(VoucherDownloadPage.class);
		Phone.waitForText("【优惠券】舒心养生馆");
	}

	/**
	 * Taps 发送 and waits for the server's answer or the check's message.
	 */
	private static void send(String answer) {
		Phone.tap("发送");
		Phone.waitForText(answer);
	}

	/**
	 * A logged-out download asks to log in first and then returns to the voucher.
	 */
	@Test
	public void j06_voucherBySmsAfterLogin() {
		Phone.tapTab(1);
		Phone.tap("舒心养生馆");
		Phone.waitFor(VoucherDetailPage.class);
		Phone.tapIcon(UserImages.VOUCHERDETAIL_DOWNLOAD_NORMAL_IMAGE);
		Phone.waitFor(MessageBox.class);
		assertTrue(Phone.shows("您还没有登录"));
		Phone.tap("立即登录");
		Phone.waitFor(LogPage.class);
		Phone.type("邮箱/手机号", "13800000000");
		Phone.type("请输入密码", "test1234");
		Phone.tap("登录");
		// After logging in, the app comes back to the voucher page that asked.
		Phone.waitFor(VoucherDetailPage.class);

		download();
		// The field is filled in with the account's phone, so clearing it tests the empty case.
		Phone.type("13800000000", "");
		Phone.tap("发送");
		// The hint appears twice: once as the field's hint and once as the message.
		Phone.waitUntil("the hint", () -> BuyTest.count("请输入接收短信的手机号") == 2);
		Phone.type("请输入接收短信的手机号", "1391234567");
		// Ten digits fail the phone check.
		send("请输入正确的手机号");
		Phone.type("1391234567", "13912345678");
		// The first successful send of the day.
		send("发送成功");
		Phone.tap("确定");
		Phone.waitFor(VoucherDetailPage.class);

		download();
		assertTrue(Phone.shows("13800000000"));
		send("发送成功");
		Phone.tap("确定");
		download();
		// The third download is refused, since two sends have already worked today.
		send("每个账号每天只能下载同一张优惠券2次");
		Phone.tap("取消");
		Phone.waitFor(VoucherDetailPage.class);
	}

	/**
	 * Each join must show exactly one phone field filled in with the account's number, then the
	 * result, the lottery number 10350001 and the nickname.
	 */
	private static void join(String result) {
		Phone.tapIcon(UserImages.DEALDETAIL_LOTTERY_NORMAL_IMAGE);
		Phone.waitFor(JoinLotteryPage.class);
		// A single phone row shows the form was not built twice on a second visit.
		assertEquals(1, BuyTest.count("手机号码:*"));
		assertTrue(Phone.shows("13800000000"));
		Phone.tap("参与抽奖");
		Phone.waitFor(JoinLotterySucceedPage.class);
		assertTrue(Phone.shows(result));
		assertTrue(Phone.shows("10350001"));
		assertTrue(Phone.shows("小团"));
	}

	/**
	 * The voucher test left the user logged in, so joining needs no log-in step.
	 */
	@Test
	public void j17_joinALotteryOnce() {
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(HomePage.class);
		Phone.tapTab(0);
		Phone.waitForText("回到顶部");
		// The lottery deal may be on a later page of the list.
		while (!Phone.shows("0元抽奖！价值299元"))
			Phone.tap("查看更多");
		Phone.tap("0元抽奖！价值299元");
		Phone.waitFor(DealDetailPage.class);
		Phone.waitForText("抽奖规则");
		join("恭喜您，抽奖成功");
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(DealDetailPage.class);
		// A second try from the same deal is refused with a message instead of a second number.
		join("抱歉，您已参加过本次抽奖");
		Phone.tap("查看我的糯米");
		Phone.waitFor(LotteryListPage.class);
		// The lottery list has the number given at the first join.
		Phone.waitForText("抽奖号:10350001");
	}
}
