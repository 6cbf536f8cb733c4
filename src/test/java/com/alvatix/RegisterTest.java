/*
 * Walks the registration form through each refusal, one rule at a time, then registers. It leaves
 * activation, logs out and logs in again, then activates after trying an empty code, a wrong code
 * and a resend. It starts its own app and has a single test, so no method order is needed.
 */
package com.alvatix;

import static org.junit.Assert.assertTrue;

import com.alvatix.dialogs.MessageBox;
import com.alvatix.pages.ActivePage;
import com.alvatix.pages.HomePage;
import com.alvatix.pages.LogPage;
import com.alvatix.pages.RegisterPage;
import com.alvatix.utils.UserImages;

import org.junit.Test;

/**
 * J8 with each check, then a log-in of the account not yet active, which opens J9: the code from
 * the server, its resend after 20 s, a wrong code.
 */
public class RegisterTest {

	/**
	 * Checks only that the message appears; the page itself is checked by the waits that follow.
	 */
	private static void refused(String button, String message) {
		Phone.tap(button);
		Phone.waitForText(message);
	}

	@Test
	public void registerThenActivateAfterLoggingInAgain() throws Exception {
		Phone.startIn("北京");
		Phone.tapTab(2);
		Phone.tap("注册");
		Phone.waitFor(RegisterPage.class);
		refused("注册", "手机号不能为空");
		// Ten digits, one short of the number typed next.
		Phone.type("手机号", "1390000000");
		refused("注册", "请输入正确的手机号");
		Phone.type("手机号", "13900000001");
		refused("注册", "昵称不能为空");
		// Seventeen characters, one over the 16 allowed.
		Phone.type("昵称", "abcdefghijklmnopq");
		refused("注册", "昵称不能超过16个字符");
		Phone.type("昵称", "a_b");
		refused("注册", "昵称由中文/英文/数字组成");
		Phone.type("昵称", "新用户1");
		refused("注册", "密码不能为空");
		Phone.type("请输入密码", "abcd123");
		refused("注册", "密码最少8位");
		Phone.type("请输入密码", "abcd1234");
		Phone.type("请再次输入密码", "abcd12345");
		refused("注册", "两次密码输入不一致");
		Phone.type("请再次输入密码", "abcd1234");
		Phone.tap("注册");
		Phone.waitFor(ActivePage.class);
		Phone.waitForText("20秒后可重新获取");
		assertTrue(Phone.shows("13900000001"));
		// Read now so the wrong code below is sure to differ from it.
		String sent = Phone.server.lastSmsCode("13900000001");

		// back without activating, log out, log in again: activation opens
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(HomePage.class);
		assertTrue(Phone.shows("新用户1"));
		Phone.tap("退出登录");
		Phone.waitFor(MessageBox.class);
		Phone.tap("确定");
		Phone.waitFor(HomePage.class);
		Phone.tap("登录");
		Phone.waitFor(LogPage.class);
		// Only the password is typed; the account field is left as it stands.
		Phone.type("请输入密码", "abcd1234");
		Phone.tap("登录");
		Phone.waitFor(ActivePage.class);
		refused("激活", "请输入验证码");
		// Picks whichever of the two codes the server did not send, so the code is always wrong.
		Phone.type("输入验证码", sent.equals("111111") ? "222222" : "111111");
		refused("激活", "验证码错误");
		// waitUntil allows 20 s counted from this call, while the countdown began when the
		// activation page opened.
		Phone.waitUntil("the resend button", () -> Phone.find("获取验证码").isEnabled());
		Phone.tap("获取验证码");
		Phone.waitForText("验证码获取成功，请注意查收");
		Phone.type("输入验证码", Phone.server.lastSmsCode("13900000001"));
		Phone.tap("激活");
		Phone.waitFor(HomePage.class);
		Phone.waitForText("邮递单");
		assertTrue(Phone.texts().containsAll(java.util.Arrays.asList("13900000001", "新用户1", "0", "￥0")));
	}
}
