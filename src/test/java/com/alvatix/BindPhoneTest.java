/*
 * Drives the app to bind a phone number during a purchase, for an e-mail account that has no
 * phone. First it checks that the log-in page ticks 记住登录状态 again each time it is shown, then it
 * logs in, opens a deal's buy form, and is sent to the binding page by a phone that passes the
 * check. There the test gets refusals for a missing and a wrong code before binding with the code
 * the server sent, and returns to the buy form.
 */
package com.alvatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.alvatix.pages.BindingPhonePage;
import com.alvatix.pages.BuyPage;
import com.alvatix.pages.BuyReviewPage;
import com.alvatix.pages.DealDetailPage;
import com.alvatix.pages.FindCitysPage;
import com.alvatix.pages.HomePage;
import com.alvatix.pages.LogPage;
import com.alvatix.utils.UserImages;
import com.sun.lwuit.Container;
import com.sun.lwuit.Label;
import com.sun.lwuit.TextArea;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.TextBox;

import org.junit.Test;

/**
 * J13b from the buy page of an e-mail account without a phone; before it, the log-in page's
 * 记住登录状态 shown as it is.
 */
public class BindPhoneTest {

	/**
	 * Taps the button and waits for the refusal message, so each failing case costs two lines.
	 */
	private static void refused(String button, String message) {
		Phone.tap(button);
		Phone.waitForText(message);
	}

	@Test
	public void bindTheTypedPhoneThenGoOn() throws Exception {
		Phone.start();
		Phone.waitFor(FindCitysPage.class);
		Phone.tap("北京");
		Phone.waitFor(HomePage.class);
		Phone.tapTab(2);
		Phone.tap("登录");
		Phone.waitFor(LogPage.class);
		Label remember = (Label) Phone.find("记住登录状态");
		Phone.tap(remember);
		// Tapping the ticked box clears its icon; the later check shows a fresh visit ticks it
		// again.
		assertSame(UserImages.ALVATIX_UNCHECKED_ICON_IMAGE, remember.getIcon());
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(HomePage.class);
		Phone.tap("登录");
		Phone.waitFor(LogPage.class);
		// the page ticks it again on every show, and shows so
		assertSame(UserImages.ALVATIX_CHECKED_ICON_IMAGE, remember.getIcon());
		Phone.type("邮箱/手机号", "buyer@shop.example");
		Phone.type("请输入密码", "test1234");
		Phone.tap("登录");
		Phone.waitFor(HomePage.class);
		Phone.waitForText("退出登录");

		Phone.tapTab(0);
		Phone.tap("手工水饺1斤");
		Phone.waitFor(DealDetailPage.class);
		Phone.tapIcon(UserImages.DEALDETAIL_BUY_NORMAL_IMAGE);
		Phone.waitFor(BuyPage.class);
		// An empty phone field must stop the form before anything is sent.
		refused("下一步", "请输入手机号");
		// the phone field has no hint: it is the one beside its label
		final TextArea phone = (TextArea) ((Container) ((Container) Phone.find("手机号码:*").getParent())
				.getComponentAt(1)).getComponentAt(0);
		// Tapping the text area hands input to the device's own TextBox editor, so the test waits
		// for that editor to become the current screen.
		Phone.tap(phone);
		Phone.waitUntil("the phone's editor", () -> Phone.screen().getCurrent() instanceof TextBox);
		TextBox editor = (TextBox) Phone.screen().getCurrent();
		editor.setString("12345");
		// Firing the editor's OK command puts the typed text back into the form's field.
		Phone.screen().commandAction(Phone.command(editor, Command.OK), editor);
		Phone.waitUntil("the typed phone", () -> phone.getText().equals("12345"));
		// Five digits fail the eleven-digit phone check.
		refused("下一步", "请输入正确的手机号");
		// The field is found by the text it now shows, "12345", and replaced with a valid number.
		Phone.type("12345", "13700000000");
		Phone.tap("下一步");

		Phone.waitFor(BindingPhonePage.class);
		assertTrue(Phone.shows("13700000000"));
		refused("绑定", "请输入验证码");
		refused("获取验证码", "验证码获取成功，请注意查收");
		String code = Phone.server.lastSmsCode("13700000000");
		// Picks whichever of the two codes differs from the one really sent, so the first bind
		// always gets a wrong code.
		Phone.type("输入验证码", code.equals("111111") ? "222222" : "111111");
		refused("绑定", "验证码错误");
		Phone.type("输入验证码", code);
		Phone.tap("绑定");
		Phone.waitFor(BuyPage.class);
		// After binding, the form reloads for the new phone, and the single label shows that it is
		// not built twice.
		Phone.waitForText("更新成功");
		// the form reloaded for the bound phone is built once
		assertEquals(1, Phone.texts().stream().filter(t -> t.equals("手机号码:*")).count());
		Phone.tap("下一步");
		Phone.waitFor(BuyReviewPage.class);
	}
}
