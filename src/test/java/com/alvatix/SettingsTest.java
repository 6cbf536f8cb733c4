/*
 * Drives one app session, started once for the class, through the 我的 tab's update check, service
 * call, about page, feedback and picture-loading setting. The tests run in name order and share
 * that session, so each one begins on the screen the one before left. Every test after the first
 * ends back on the home page. The first leaves tab 2 showing, and the others use it without
 * switching tabs.
 */
package com.alvatix;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvatix.dialogs.MessageBox;
import com.alvatix.pages.AboutPage;
import com.alvatix.pages.FeedbackPage;
import com.alvatix.pages.FindCitysPage;
import com.alvatix.pages.HomePage;
import com.alvatix.pages.SettingsPage;
import com.alvatix.usercontrol.ImageControl;
import com.alvatix.utils.UserImages;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** J28, J29, J30, J26, J27 and J32 from the 我的 tab. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class SettingsTest {

	/**
	 * Runs once, before any test; the server's latest version is set before a city is chosen, so
	 * the app's first refresh already sees it.
	 */
	@BeforeClass
	public static void start() throws Exception {
		Phone.start();
		// 1.1.0 is newer than the app's own v1.0.0, as checked in b, so an update offer is
		// expected.
		Phone.server.setLatestVersion("1.1.0", false);
		Phone.waitFor(FindCitysPage.class);
		Phone.tap("北京");
	}

	@Test
	public void a_updateOfferedAfterStartAndOnRequest() {
		// the first deals refresh sends onstart, whose answer offers the newer version
		Phone.waitFor(MessageBox.class);
		assertTrue(Phone.shows("最新版本:1.1.0"));
		Phone.tap("暂不更新");
		Phone.waitFor(HomePage.class);
		Phone.tapTab(2);
		Phone.tap("检查更新");
		Phone.waitFor(MessageBox.class);
		Phone.tap("立即更新");
		// Choosing to update is seen only as a request the app hands to the platform, one starting
		// with the shop address.
		Phone.waitUntil("the update page", () -> Phone.requests().stream().anyMatch(r -> r.startsWith("http://m.shop.example/")));
		// With the server's latest equal to the app's own version, the second check must report
		// that no update exists.
		Phone.server.setLatestVersion("1.0.0", false);
		Phone.waitFor(HomePage.class);
		Phone.tap("检查更新");
		Phone.waitForText("已经是最新版本");
	}

	@Test
	public void b_aboutAndServiceCall() {
		Phone.tap("客服:400-000-0000");
		Phone.waitUntil("the service call", () -> Phone.requests().contains("tel:4000123456"));
		Phone.tap("关于");
		Phone.waitFor(AboutPage.class);
		// The version text must end with v1.0.0 followed by a build date in four-two-two digit
		// form.
		assertTrue(Phone.texts().stream().anyMatch(t -> t.matches(".*v1\\.0\\.0 \\(build \\d{4}-\\d{2}-\\d{2}\\)")));
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(HomePage.class);
	}

	@Test
	public void c_feedback() {
		Phone.tap("反馈");
		Phone.waitFor(FeedbackPage.class);
		// Submitting with nothing typed must give the empty-text message before a real submission
		// is tried.
		Phone.tap("提交");
		Phone.waitForText("意见、建议不能为空");
		Phone.type("", "希望多一些美食团购");
		Phone.tap("提交");
		Phone.waitForText("反馈成功，谢谢您的宝贵意见");
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(HomePage.class);
	}

	@Test
	public void d_picturesWaitForATapWhenSetSo() {
		Phone.tap("设置");
		Phone.waitFor(SettingsPage.class);
		// Turns pictures off, and the cache is then cleared so no stored picture can show without
		// a tap.
		Phone.tap("默认不加载图片");
		Phone.tap("清空缓存");
		Phone.waitFor(MessageBox.class);
		Phone.tap("确定");
		Phone.waitForText("缓存清空完成");
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(HomePage.class);
		Phone.tapTab(0);
		Phone.waitForText("人购买");
		// The pause gives pictures time to arrive if they were going to, so a null image
		// afterwards means it was held back.
		Phone.pause(2000);
		ImageControl first = Phone.first(ImageControl.class);
		assertNull(first.getImage());
		Phone.tap(first);
		Phone.waitUntil("the tapped picture", () -> first.getImage() != null);

		Phone.tapTab(2);
		Phone.tap("设置");
		Phone.waitFor(SettingsPage.class);
		// The same switch turns pictures back on, leaving the setting as the class found it.
		Phone.tap("默认不加载图片");
		Phone.tapIcon(UserImages.ALVATIX_BACK_IMAGE);
		Phone.waitFor(HomePage.class);
		Phone.tapTab(0);
		Phone.tap("美食");
		Phone.waitUntil("the pictures", () -> Phone.first(ImageControl.class) != null && Phone.first(ImageControl.class).getImage() != null);
	}
}
