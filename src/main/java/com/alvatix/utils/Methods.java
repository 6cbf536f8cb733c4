/*
 * Static helpers shared across the client: UTF-8 and length-prefixed string/byte conversion,
 * null-tolerant string checks, price formatting, nickname and version checks, substring
 * replacement, separator and pixel-width splitting, and JSON field readers. The pixel-width
 * splitString builds on the separator-based splitString, and replaceHtmlStrs drives replace over
 * two aligned entity tables. checkHasNewVersion is used by PhoneFunction.checkVersion, and
 * canActive relies on PhoneFunction.isPhoneNumber. The only fields are those two constant arrays,
 * so no mutable state is shared between calls. Many helpers report failure by returning null or
 * false instead of throwing.
 */
package com.alvatix.utils;

import com.sun.lwuit.Font;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * 定义了一些公用的方法
 * 
 */
public class Methods
{
	/**
	 * Decodes rec as raw UTF-8 with no length prefix, unlike byte2String. If decoding throws, the
	 * stack trace is printed and null is returned.
	 */
	public static String bytesToString(byte[] rec)
	{
		ByteArrayInputStream bais = new ByteArrayInputStream(rec);
		DataInputStream dis = new DataInputStream(bais);
		String result = null;
		try
		{
			result = new String(rec, "UTF-8");
			bais.close();
			dis.close();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}
	/**
	 * 判断字符串是否为null或空字符串
	 * 
	 * @return 如果为null或空字符串，返回true，否则返回false
	 */
	public static boolean isNullOrEmpty(String string)
	{
		if (string != null && string.length() > 0)
			return false;
		return true;
	}

	/**
	 * 判断字符串是否为null、空字符串、空白字符串(全部为空格)
	 */
	public static boolean isNullOrWhitespace(String string)
	{
		// trim removes every char up to and including the space character, so tabs and line breaks
		// also count as blank; for example, "\t\n" returns true.
		if (string != null && string.trim().length() > 0)
			return false;
		return true;
	}

	/**
	 * 创建Calendar对象
	 * 
	 */
	public static Calendar createCalendar(long milliseconds)
	{
		// The calendar uses the device's default time zone, and any exception yields null.
		try
		{
			Calendar calendar = Calendar.getInstance();
			Date date = new Date(milliseconds);
			calendar.setTime(date);
			return calendar;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * 字节数组转字符串
	 */
	public static String byte2String(byte[] bytes)
	{
		try
		{
			// Expects the two-byte big-endian length prefix followed by modified UTF-8, as
			// string2Byte writes it. Input without that prefix, or shorter than the prefix says,
			// makes readUTF throw, and null is returned.
			ByteArrayInputStream bais = new ByteArrayInputStream(bytes);
			DataInputStream dis = new DataInputStream(bais);
			String s = dis.readUTF();
			dis.close();
			bais.close();
			return s;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	/**
	 * 字符串 转 字节数组
	 */
	public static byte[] string2Byte(String s)
	{
		try
		{
			// Output is a two-byte length followed by modified UTF-8, so "ab" becomes the four
			// bytes 0, 2, 'a', 'b'. A null s, or text whose encoding exceeds 65535 bytes, makes
			// writeUTF throw and yields null.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			DataOutputStream bos = new DataOutputStream(baos);
			bos.writeUTF(s);
			byte[] bytes = baos.toByteArray();

			bos.close();
			baos.close();

			return bytes;
		}
		catch (Exception ex)
		{
			return null;
		}
	}

	public static String formatPrice(double price)
	{
		// Scales to thousandths, rounded to the nearest, so digits past the third decimal are
		// dropped and 2.03 (stored as 2.02999...) stays 2030. For example, 12.3456 gives 12346.
		long lPrice = (long) (price * 1000 + 0.5);
		// For 12346 the hundredths digit is 4 and the tenths digit is 3.
		long hundredths = (lPrice) % 100 / 10;
		long tenths = (lPrice) % 1000 / 100;

		// With a nonzero tenths or hundredths digit the decimal form is kept, e.g. 12.34 gives
		// "12.34". A nonzero thousandths digit alone also lands here, e.g. 12346 gives "12.346".
		if (tenths != 0)
		{
			// Dividing by 1000d keeps the fraction, and String.valueOf(double) always prints at
			// least one decimal, so 12300 gives "12.3".
			return String.valueOf(lPrice / 1000d);
		}
		else if (hundredths != 0)
		{
			return String.valueOf(lPrice / 1000d);
		}

		// When the tenths and hundredths digits are both zero, integer division drops any
		// thousandths digit, so 12.001 (12001) gives "12", and 12.0 also gives "12".
		return String.valueOf(lPrice / 1000);
	}

	public static String formatPrice(Double price)
	{
		// A null price yields null rather than a formatted zero.
		if (price == null)
		{
			return null;
		}

		return formatPrice(price.doubleValue());
	}

	/**
	 * Rejects only ASCII characters that are neither letters nor digits. Any char above 127, such
	 * as a CJK character, passes, and so does the empty string; "ab_c" fails at the '_'.
	 */
	public static boolean checkNickNameValid(String nickName)
	{
		if (nickName == null)
		{
			return false;
		}

		int length = nickName.length();

		for (int i = 0; i < length; i++)
		{
			char ch = nickName.charAt(i);

			if (!(0 <= ch && ch <= 127))
			{
				continue;
			}

			if (('0' <= ch && ch <= '9') || ('A' <= ch && ch <= 'Z') || ('a' <= ch && ch <= 'z'))
			{
				continue;
			}

			return false;
		}

		return true;
	}

	public static boolean canActive(String userName)
	{
		if (PhoneFunction.isPhoneNumber(userName))
			return true;

		// Accepts an 11-digit number followed by exactly the fixed domain suffix. The length test
		// runs first, so the substring calls never see a string that is too short.
		if (userName.length() == 11 + "@nm.com".length()
				&& PhoneFunction.isPhoneNumber(userName.substring(0, 11)) && userName.substring(11).equals("@nm.com"))
			return true;

		return false;
	}

	/**
	 * Compares major.minor.patch field by field as integers and returns true only when the
	 * server's first differing field is larger. For example, current 1.2.10 against server 1.10.0
	 * gives true because 10 > 2. Equal versions give false. So does a missing dot where a
	 * comparison needs one, a non-numeric field, or a null argument.
	 */
	public static boolean checkHasNewVersion(String curVersion, String serverVersion)
	{
		try
		{
			int curPointIndex = curVersion.indexOf('.');
			if (curPointIndex == -1)
			{
				return false;
			}

			int serPointIndex = serverVersion.indexOf('.');
			if (serPointIndex == -1)
			{
				return false;
			}

			int curVer1 = Integer.parseInt(curVersion.substring(0, curPointIndex));
			int serVer1 = Integer.parseInt(serverVersion.substring(0, serPointIndex));
			if (serVer1 > curVer1)
				return true;
			if (serVer1 < curVer1)
				return false;

			String curRemain = curVersion.substring(curPointIndex + 1);
			String serRemain = serverVersion.substring(serPointIndex + 1);

			curPointIndex = curRemain.indexOf('.');
			if (curPointIndex == -1)
				return false;
			serPointIndex = serRemain.indexOf('.');
			if (serPointIndex == -1)
				return false;

			curVer1 = Integer.parseInt(curRemain.substring(0, curPointIndex));
			serVer1 = Integer.parseInt(serRemain.substring(0, serPointIndex));
			if (serVer1 > curVer1)
				return true;
			if (serVer1 < curVer1)
				return false;

			curRemain = curRemain.substring(curPointIndex + 1);
			serRemain = serRemain.substring(serPointIndex + 1);

			curVer1 = Integer.parseInt(curRemain);
			serVer1 = Integer.parseInt(serRemain);
			if (serVer1 > curVer1)
				return true;
			return false;
		}
		catch (Exception ex)
		{
			return false;
		}
	}

	/**
	 * 替换字串
	 * 
	 * @param str
	 *            原始字符串
	 * @param oldStr
	 *            需要替换的子串
	 * @param newStr
	 *            待替换的子串
	 * @return 替换后的字符串
	 */
	public static String replace(String str, String oldStr, String newStr)
	{
		if (str == null || oldStr == null)
			return str;
		// A string shorter than oldStr is returned as is. An empty oldStr would make the
		// recursion never advance.
		if (str.length() < oldStr.length())
			return str;

		if (newStr == null)
			newStr = "";
		// Each match is replaced and the recursion continues on the text after it, so the inserted
		// text is never rescanned. replace("aaa", "aa", "a") therefore gives "aa".
		int index = str.indexOf(oldStr);
		if (index == -1)
			return str;

		String left = str.substring(0, index), right = str.substring(index + oldStr.length(), str.length());
		return left + newStr + replace(right, oldStr, newStr);
	}

	/**
	 * 需要被替换Html转义字符
	 */
	private static final String[] oldHtmlStrs =
	{ "&mdash;", "&ldquo;", "&rdquo;", "&lt;", "&gt;", "&middot;" };

	/**
	 * 被替换Html转义字符
	 */
	private static final String[] newHtmlStrs =
	{ "——", "“", "”", "<", ">", "·" };

	/**
	 * Pairs are applied in table order, with index i of oldHtmlStrs mapping to index i of
	 * newHtmlStrs, so the two arrays must keep the same length and alignment.
	 */
	public static String replaceHtmlStrs(String str)
	{
		if (str == null)
			return null;
		String result = str;
		for (int i = 0; i < oldHtmlStrs.length; i++)
			result = replace(result, oldHtmlStrs[i], newHtmlStrs[i]);

		return result;
	}

	/**
	 * Two nulls are equal, and null never equals a non-null value; otherwise o1.equals decides.
	 */
	public static boolean equals(Object o1, Object o2)
	{
		if (o1 == null)
		{
			if (o2 == null)
				return true;
			else
				return false;
		}
		else
		{
			return o1.equals(o2);
		}
	}

	/**
	 * Wraps text into lines that fit width pixels, with iconWidth taken off the first line only.
	 * It measures ever longer prefixes until one overflows, keeps the prefix before that point,
	 * and recursively splits the rest with iconWidth 0. Null or empty input yields null.
	 */
	public static Vector splitString(String string, Font font, int iconWidth, int width)
	{
		if (string == null)
			return null;
		int length = string.length();
		if (length <= 0)
			return null;

		Vector strVector = new Vector();
		int splitIndex = 0;

		for (int i = 0; i < length; i++)
		{
			if (iconWidth + font.stringWidth(string.substring(0, i + 1)) > width)
			{
				// The line ends before the overflowing character. If that is the very first
				// character, nothing is added, and the whole text is retried on the next line
				// without the icon offset.
				splitIndex = Math.max(0, i);
				break;
			}
			else if (i == length - 1)
			{
				splitIndex = length;
				break;
			}
		}
		if (splitIndex > 0)
			strVector.addElement(string.substring(0, splitIndex));

		if (splitIndex < length)
		{
			Vector vector = splitString(string.substring(splitIndex), font, 0, width);
			if (vector != null && vector.size() > 0)
			{
				for (int i = 0, count = vector.size(); i < count; i++)
					strVector.addElement(vector.elementAt(i));
			}
			vector = null;
		}
		return strVector;
	}

	/**
	 * Splits on spString first and then wraps each piece, so every separator forces a line break.
	 * iconWidth is subtracted from the first line of every piece, not just the first piece.
	 */
	public static Vector splitString(String string, Font font, int iconWidth, int width, String spString)
	{
		Vector pieces = splitString(string, spString);
		if (pieces == null || pieces.size() == 0)
			return null;

		Vector result = new Vector();
		Vector vector;
		for (int i = 0; i < pieces.size(); i++)
		{
			vector = splitString((String) pieces.elementAt(i), font, iconWidth, width);
			if (vector != null)
			{
				for (int j = 0; j < vector.size(); j++)
				{
					result.addElement(vector.elementAt(j));
				}
			}
			vector = null;
		}
		pieces = null;
		return result;
	}

	/**
	 * 将字符串按给定的sp子字符串分割
	 */
	public static Vector splitString(String string, String spString)
	{
		if (isNullOrEmpty(string))
			return null;
		Vector result = new Vector();
		// A null or empty separator keeps the whole string as a single piece.
		if (isNullOrEmpty(spString))
		{
			result.addElement(string);
			return result;
		}

		int spIndex = string.indexOf(spString);
		if (spIndex <= -1)
		{
			result.addElement(string);
			return result;
		}

		// A leading separator is skipped, and an empty remainder returns null, so repeated or
		// trailing separators produce no empty pieces. For example, ",a,,b," gives [a, b], and a
		// string made only of separators gives null.
		if (spIndex == 0)
			return splitString(string.substring(spString.length()), spString);

		String left = string.substring(0, spIndex);
		result.addElement(left);

		String right = string.substring(spIndex + spString.length());
		Vector rightVector = splitString(right, spString);
		if (rightVector != null)
		{
			for (int i = 0; i < rightVector.size(); i++)
				result.addElement(rightVector.elementAt(i));
		}
		rightVector = null;
		return result;
	}

	/**
	 * These getJO readers return null when the key is missing or its value cannot be converted, so
	 * callers can tell absence apart from zero or false. A null jsonO throws NullPointerException,
	 * which is not caught.
	 */
	public static String getJOString(JSONObject jsonO, String key)
	{
		try
		{
			return jsonO.getString(key);
		}
		catch (JSONException ex)
		{
			return null;
		}
	}

	public static Boolean getJOBoolean(JSONObject jsonO, String key)
	{
		try
		{
			return new Boolean(jsonO.getBoolean(key));
		}
		catch (JSONException ex)
		{
			return null;
		}
	}

	public static Integer getJOInt(JSONObject jsonO, String key)
	{
		try
		{
			return new Integer(jsonO.getInt(key));
		}
		catch (JSONException ex)
		{
			return null;
		}
	}

	public static Long getJOLong(JSONObject jsonO, String key)
	{
		try
		{
			return new Long(jsonO.getLong(key));
		}
		catch (JSONException ex)
		{
			return null;
		}
	}

	public static Double getJODouble(JSONObject jsonO, String key)
	{
		try
		{
			return new Double(jsonO.getDouble(key));
		}
		catch (JSONException ex)
		{
			return null;
		}
	}

	public static JSONArray getJOArray(JSONObject jsonO, String key)
	{
		try
		{
			return jsonO.getJSONArray(key);
		}
		catch (JSONException ex)
		{
			return null;
		}
	}

	public static JSONObject getJOObject(JSONObject jsonO, String key)
	{
		try
		{
			return jsonO.getJSONObject(key);
		}
		catch (JSONException ex)
		{
			return null;
		}
	}
}
