/*
 * Keeps the session cookies from the last response. setCookie parses a Set-Cookie value into a
 * key/value table and drops attribute names, and getCookie rebuilds a request Cookie header from
 * that table. All state is static, so every connection shares one cookie set, and each setCookie
 * replaces that set wholesale.
 */
package com.alvatix.connect;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

public class Cookie
{
	// 静态资源
	private static String[] noNeedStrings = new String[] { "Path", "Expires",
			"domain" };

	// 公共访问资源
	public static String strCookie = null;

	// 内部资源
	private static Hashtable htCookie = new Hashtable();

	/**
	 * Splits on '=' first, then splits each piece at its last ';' or ','. For "a=1; Path=/; b=2"
	 * the pieces are a, "1; Path", "/; b" and 2. These become the list a,1,Path,/,b,2, which is
	 * stored as a=1 and b=2.
	 */
	public static void setCookie(String cookieValue) {
		strCookie = cookieValue;
		// 数据处理
		Vector keyValueVector = Cookie.parserByEqual(cookieValue);
		keyValueVector = Cookie.parserBySeparator(keyValueVector);
		htCookie.clear();
		String key = null;
		String value = null;
		int keyValueCount = keyValueVector.size();
		// Reads the flat list as key, value pairs; an odd trailing key gets "".
		for (int i = 0; i < keyValueCount; i = i + 2) {
			key = (String) keyValueVector.elementAt(i);
			value = "";
			if (i + 1 < keyValueCount) {
				value = (String) keyValueVector.elementAt(i + 1);
			}
			if (!Cookie.isNoNeed(key)) {
				htCookie.put(key, value);
			}
		}
	}

	/**
	 * Returns null rather than "" when the table is empty, which lets HttpConnect skip the header.
	 * Pairs come out in Hashtable order, not arrival order, and each ends with ';'.
	 */
	public static String getCookie() {
		String result = "";

		if (htCookie.isEmpty())
			return null;

		Enumeration e = htCookie.keys();
		String key = null;
		String value = null;
		while (e.hasMoreElements()) {
			key = (String) e.nextElement();
			value = (String) htCookie.get(key);
			result += key + "=" + URLEncode.UrlEncodeUnicode(value) + ";";
		}
		return result;
	}

	public static void clearCookie() {
		htCookie.clear();
	}

	/**
	 * The match is exact and case-sensitive, so "path" or "expires" would be kept as keys.
	 */
	private static boolean isNoNeed(String key) {
		int count = noNeedStrings.length;
		for (int i = 0; i < count; i++) {
			if (key.equals(noNeedStrings[i]))
				return true;
		}
		return false;
	}

	/**
	 * Text before the first '=' is a key, and each later piece holds one value and the next key
	 * joined by a separator. Empty pieces are dropped.
	 */
	private static Vector parserByEqual(String str) {
		Vector result = new Vector();
		String strTmp = str.trim();
		int sIndex = 0;
		while (true) {
			sIndex = strTmp.indexOf('=');
			if (sIndex == -1) {
				if (strTmp.trim().length() > 0) {
					result.addElement(strTmp.trim());
				}
				break;
			}
			else {
				String strAdd = strTmp.substring(0, sIndex);
				strAdd = strAdd.trim();
				if (strAdd.length() > 0)
					result.addElement(strAdd);
				strTmp = strTmp.substring(sIndex + 1);
			}
		}
		return result;
	}

	private static Vector parserBySeparator(Vector vec) {
		Vector result = new Vector();
		int vecCount = vec.size();
		String str = null;
		for (int i = 0; i < vecCount; i++) {
			str = ((String) vec.elementAt(i)).trim();
			// Splitting at the last separator keeps commas and semicolons inside a value with that
			// value: "x, y; b" splits into "x, y" and "b".
			int sIndex = getLastSeparatorIndex(str);
			if (sIndex == -1) {
				if (str.length() > 0)
					result.addElement(str);
			}
			else {
				String strLeft = str.substring(0, sIndex);
				strLeft = strLeft.trim();
				// After the first part the left side is the previous key's value, kept even when empty.
				if (i > 0 || strLeft.length() > 0)
					result.addElement(strLeft);
				String strRight = str.substring(sIndex + 1, str.length());
				strRight = strRight.trim();
				if (strRight.length() > 0)
					result.addElement(strRight);
			}
		}
		return result;
	}

	/**
	 * Returns whichever of ';' and ',' appears later, or -1 if neither does.
	 */
	private static int getLastSeparatorIndex(String str) {
		int semicolonLastIndex = str.lastIndexOf(';');
		int commaLastIndex = str.lastIndexOf(',');
		if (semicolonLastIndex == -1) {
			if (commaLastIndex == -1) {
				return -1;
			}
			else {
				return commaLastIndex;
			}
		}
		else {
			if (commaLastIndex == -1) {
				return semicolonLastIndex;
			}
			else {
				return semicolonLastIndex > commaLastIndex ? semicolonLastIndex
						: commaLastIndex;
			}
		}
	}

}
