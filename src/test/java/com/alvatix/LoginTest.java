package com.alvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alvatix.connect.ImageCache;
import com.alvatix.dialogs.MessageBox;
import com.alvatix.pages.AddressesPage;
import com.alvatix.pages.DealDetailPage;
import com.alvatix.pages.HomePage;
import com.alvatix.pages.LogPage;
import com.alvatix.pages.MyGiftcardPage;
import com.alvatix.usercontrol.ImageControl;
import com.alvatix.utils.UserImages;
import com.sun.lwuit.Label;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;


/**
 * J7 from a "not logged in" prompt (checks, captcha), J11 (summary, refresh, silent re-login),
 * the "login expired" prompt's 重新登录 (job 6) and J10.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LoginTest {
	/** what the server stand-in writes to its console, where the captcha's digits are */
	static final ByteArrayOutputStream console = new ByteArrayOutputStream();

	/** Every ticket the server gave out stops working. */
	static void expireTickets() {
		Phone.server.expireTickets();
	}

	static void logInAgainFromThePrompt() {
		Phone.waitFor(MessageBox.class);
		assertTrue(Phone.shows("您的登录信息已过期"));
		Phone.tap("重新登录");
	}

	@Test
	public void logInFromAPromptSeeTheSummaryAndLogOut() throws Exception {
		// System.out is split so the captcha digits the server prints can be read. Output still
		// reaches the real console.
		final PrintStream out = System.out;
		System.setOut(new PrintStream(new OutputStream() {
			public void write(int b) {
				out.write(b);
				// Server threads write while the test reads, so both lock the buffer.
				synchronized (console) {
					console.write(b);
				}
			}
		}, true));
		Phone.startIn("北京");
		// an exit answered with 取消 keeps the home page up to date
		Phone.tapIcon(UserImages.ALVATIX_EXIT_IMAGE);
		Phone.waitFor(MessageBox.class);
		Phone.tap("取消");
		Phone.waitFor(HomePage.class);

		Phone.tap("手工水饺1斤");
		Phone.waitFor(DealDetailPage.class);
		Phone.tapIcon(UserImages.DEALDETAIL_BUY_NORMAL_IMAGE);
		Phone.waitFor(MessageBox.class);
		assertTrue(Phone.shows("您还未登录账号"));
		Phone.tap("立即登录");
		Phone.waitFor(LogPage.class);
		Phone.tap("登录");
		Phone.waitForText("邮箱/手机号不能为空");
		Phone.type("邮箱/手机号", "13800000000");
		Phone.tap("登录");
		Phone.waitForText("密码不能为空");
		Phone.type("请输入密码", "test4321");
		Phone.tap("登录");
		Phone.waitForText("用户名或密码错误");
		// the captcha row, its picture decoded from the reply's codeData
		Phone.waitForText("请输入验证码");
		// The captcha picture is the second component of the row around the field.
		Label picture = (Label) Phone.find("请输入验证码").getParent().getParent().getComponentAt(1);
		assertEquals(96, picture.getIcon().getWidth());
		assertEquals(36, picture.getIcon().getHeight());
		Phone.tap("登录");
		Phone.waitForText("验证码不能为空");
		// The correct password must be typed before the captcha is.
		Phone.type("请输入密码", "test1234");
		Matcher captcha;
		synchronized (console) {
			// Without MULTILINE, $ matches only at the end of the text. So the captcha line must
			// be the last thing printed.
			captcha = Pattern.compile("Captcha for 13800000000: (\\d+)\\s*$").matcher(console.toString());
		}
		assertTrue(captcha.find());
		Phone.type("请输入验证码", captcha.group(1));
		Phone.tap("登录");
		// back on the page that asked
		Phone.waitFor(DealDetailPage.class);
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(HomePage.class);

		// J11: the summary, and its refresh
		Phone.tapTab(2);
		Phone.waitForText("退出登录");
		assertTrue(Phone.texts().containsAll(java.util.Arrays.asList("13800000000", "小团", "4", "1", "￥200")));
		Phone.tapIcon(UserImages.ALVATIX_REFRESH_IMAGE);
		Phone.waitForText("更新成功");
		// job 6: the prompt's 重新登录 comes back to the page, which shows its list
		Phone.waitFor(HomePage.class);
		expireTickets();
		Phone.tap("我的地址");
		logInAgainFromThePrompt();
		Phone.waitFor(AddressesPage.class);
		Phone.waitForText("光明路18号院3号楼2单元501");
		// The pause lets a late answer arrive. The addresses page must still be shown after it.
		Phone.pause(1500);
		assertTrue(Phone.form() instanceof AddressesPage);
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		// an expired ticket on refresh: a silent login with the saved password, on this page
		expireTickets();
		Phone.pause(3000);
		Phone.tapIcon(UserImages.ALVATIX_REFRESH_IMAGE);
		Phone.waitForText("更新成功");
		// its refresh icon comes back once that log-in has ended
		Phone.tapIcon(UserImages.ALVATIX_REFRESH_IMAGE);
		assertTrue(Phone.form() instanceof HomePage);
		Phone.tap("我的代金券");
		Phone.waitFor(MyGiftcardPage.class);
		Phone.waitForText("金　　额：50元");
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(HomePage.class);
		expireTickets();
		Phone.tap("我的代金券");
		logInAgainFromThePrompt();
		Phone.waitFor(MyGiftcardPage.class);
		Phone.waitForText("金　　额：50元");
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);

		// J10
		Phone.waitFor(HomePage.class);
		Phone.tap("退出登录");
		Phone.waitFor(MessageBox.class);
		assertTrue(Phone.shows("确定要注销?"));
		Phone.tap("取消");
		Phone.waitFor(HomePage.class);
		assertTrue(Phone.shows("13800000000"));
		Phone.tap("退出登录");
		Phone.waitFor(MessageBox.class);
		Phone.tap("确定");
		Phone.waitFor(HomePage.class);
		Phone.waitForText("注册");
		assertTrue(Phone.shows("登录"));
		assertTrue(!Phone.shows("退出登录"));
	}

	/** J11 after J10: an avatar still on its way for the last account is not shown for the next. */
	@Test
	public void theNextAccountSeesItsOwnAvatar() {
		// Holding pictures keeps the first account's avatar downloading across the switch.
		Phone.server.holdPictures(true);
		Phone.logIn("buyer@shop.example");
		final ImageControl avatar = Phone.first(ImageControl.class);
		final String held = avatar.getUrl();
		Phone.switchTo("13800000000");
		Phone.server.holdPictures(false);
		Phone.waitUntil("the held picture", () -> ImageCache.getImage(held) != null);
		Phone.pause(500);
		// Once the held picture arrives, the control shows the image of its own current URL, not
		// the held one.
		assertSame(ImageCache.getImage(avatar.getUrl()), avatar.getImage());
	}
}
