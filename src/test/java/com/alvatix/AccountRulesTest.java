/*
 * Checks the low-level rules that log-in, register, activation and binding depend on, all without
 * the phone screen: Base64 decoding of server data, UTF-8 percent-encoding of form values, phone
 * number and nickname checks, cookie pairing, and the round trip of a saved login and user through
 * their text form. Each test stands alone and builds its own input, except the cookie test, which
 * goes through Cookie's static setCookie and getCookie.
 */
package com.alvatix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.alvatix.clientinfo.LoginInfo;
import com.alvatix.clientinfo.UserInfo;
import com.alvatix.connect.Cookie;
import com.alvatix.connect.URLEncode;
import com.alvatix.utils.Base64;
import com.alvatix.utils.Methods;
import com.alvatix.utils.PhoneFunction;

import java.net.URLDecoder;
import java.util.Random;

import org.junit.Test;

/** The rules log-in, register, activation and binding rest on. */
public class AccountRulesTest {

	@Test
	public void base64DecodesPaddedUnpaddedAndWrappedText() {
		// A fixed seed makes the same random bytes on every run, so a failure can be repeated.
		Random random = new Random(7);
		// The step grows with the length (0 to 10 one at a time, then 12, 14, … 20, 23, …), so the
		// lengths hit every remainder modulo 3 and all three padding cases.
		for (int length = 0; length < 200; length += 1 + length / 10) {
			byte[] data = new byte[length];
			random.nextBytes(data);
			// The JDK encoder is the reference: padded text, text with the '=' stripped, and MIME
			// text with line breaks must all decode to the same bytes.
			assertArrayEquals(data, Base64.decode(java.util.Base64.getEncoder().encodeToString(data)));
			assertArrayEquals(data, Base64.decode(java.util.Base64.getEncoder().withoutPadding().encodeToString(data)));
			assertArrayEquals(data, Base64.decode(java.util.Base64.getMimeEncoder().encodeToString(data)));
		}
	}

	@Test
	public void urlEncodeWritesUtf8BytesThatDecodeBack() throws Exception {
		// Each of the three Chinese characters is three UTF-8 bytes, so nine %XX groups come
		// before the kept digit 1.
		assertEquals("%E6%96%B0%E7%94%A8%E6%88%B71", URLEncode.UrlEncodeUnicode("新用户1"));
		// Space, '+', '&', '=' and '%' are encoded (%20, %2B, %26, %3D, %25), while "-_.*" pass
		// through unchanged.
		assertEquals("a%20b%2Bc%26d%3De%25f-_.*", URLEncode.UrlEncodeUnicode("a b+c&d=e%f-_.*"));
		String text = "buyer@shop.example ~!#$'()/:;?[]\"\\ 测试";
		// URLDecoder turns '+' into a space, so this round trip holds only because the encoder
		// always writes '+' as %2B and never uses '+' for a space.
		assertEquals(text, URLDecoder.decode(URLEncode.UrlEncodeUnicode(text), "UTF-8"));
	}

	@Test
	public void phoneNumbersAndNicknames() {
		// Eleven digits pass; ten or twelve digits, a letter, a leading '+' or an e-mail address
		// must all fail.
		assertTrue(PhoneFunction.isPhoneNumber("13800000000"));
		assertFalse(PhoneFunction.isPhoneNumber("1380000000"));
		assertFalse(PhoneFunction.isPhoneNumber("138000000001"));
		assertFalse(PhoneFunction.isPhoneNumber("1380000000a"));
		assertFalse(PhoneFunction.isPhoneNumber("+8613800000"));
		assertFalse(PhoneFunction.isPhoneNumber("buyer@shop.example"));
		// Chinese characters, letters and digits are allowed in a nickname, while '_', a space or
		// '@' makes it invalid.
		assertTrue(Methods.checkNickNameValid("新用户1"));
		assertTrue(Methods.checkNickNameValid("Abc123"));
		assertFalse(Methods.checkNickNameValid("a_b"));
		assertFalse(Methods.checkNickNameValid("a b"));
		assertFalse(Methods.checkNickNameValid("a@b"));
	}

	/** Cookies the server sets go back with every call, each with its own value. */
	@Test
	public void cookiesWithAnEmptyValueKeepTheOthersPaired() {
		Cookie.setCookie("a=1; b=; c=3; Path=/");
		String sent = Cookie.getCookie();
		assertTrue(sent, sent.contains("a=1;") && sent.contains("b=;") && sent.contains("c=3;"));
		// "a=1;" + "b=;" + "c=3;" is 4 + 3 + 4 = 11 characters, so the Path attribute is not sent
		// back and nothing else is added between pairs.
		assertEquals(11, sent.length());
	}

	/** What the record store keeps of a login and its user, read back as at the next start. */
	@Test
	public void savedLoginAndUserReadBack() {
		// Writes a login with toString and reads it back with create, the way a saved login is
		// loaded at the next start.
		LoginInfo login = LoginInfo.create(new LoginInfo("13800000000", "test1234", false).toString());
		assertEquals("13800000000", login.userName);
		assertEquals("test1234", login.password);
		assertFalse(login.autoLogin.booleanValue());
		// the same user typed again at the log-in page
		assertEquals(new LoginInfo(new String("13800000000"), "test1234", true), login);

		// The name holds quotes and a backslash, so toString must escape them for create to read
		// the same name back.
		UserInfo user = UserInfo.create(new UserInfo("13800000000", new Long(10001), Boolean.TRUE, "t1", "小\"团\"\\",
				"http://m.shop.example/pic/avatar.png", "13800000000", new Double(200), new Double(56.5),
				new Integer(4), new Integer(1), new Integer(1)).toString());
		assertEquals("13800000000", user.userName);
		assertEquals(10001, user.userId.longValue());
		assertTrue(user.actived.booleanValue());
		assertEquals("t1", user.ticket);
		assertEquals("小\"团\"\\", user.name);
		assertEquals("http://m.shop.example/pic/avatar.png", user.avatar);
		assertEquals("13800000000", user.phone);
		assertEquals(200, user.balance.doubleValue(), 0);
		assertEquals(4, user.couponCount.intValue());
		assertEquals(1, user.lotteryCount.intValue());
		// A second round trip must give an equal user, so create and toString undo each other.
		assertEquals(user, UserInfo.create(user.toString()));

		// an e-mail account without a phone, name or avatar
		user = UserInfo.create(new UserInfo("buyer@shop.example", new Long(10002), Boolean.TRUE, "t2", null, null,
				null, new Double(50), null, new Integer(0), new Integer(0), new Integer(0)).toString());
		assertEquals("buyer@shop.example", user.userName);
		// Null fields have to come back as null, not as a text such as "null".
		assertNull(user.name);
		assertNull(user.avatar);
		assertNull(user.phone);
		assertNull(user.moneySaved);
		assertEquals(50, user.balance.doubleValue(), 0);
	}
}
