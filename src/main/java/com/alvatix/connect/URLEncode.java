package com.alvatix.connect;

import java.io.UnsupportedEncodingException;

/**
 * Encodes a form value for a query string, a post body or a cookie.
 */
public class URLEncode
{
	/**
	 * Each byte is split into two halves that index this table. For example, 0xE6 gives 'E' from
	 * 14 and '6' from 6, so the output is "%E6".
	 */
	private static final String HEX = "0123456789ABCDEF";

	/**
	 * Letters, digits and "-_.*" stay as they are; every other byte of the value's UTF-8 form is
	 * written as %XX, so Chinese text survives any transport.
	 */
	public static String UrlEncodeUnicode(String value)
	{
		byte[] bytes;
		try
		{
			bytes = value.getBytes("UTF-8");
		}
		catch (UnsupportedEncodingException e)
		{
			// If the platform lacks UTF-8, its default charset is used instead, and the %XX bytes
			// follow that charset.
			bytes = value.getBytes();
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < bytes.length; i++)
		{
			// The mask lifts a signed byte to 0..255. Without it, bytes of Chinese text would be
			// negative and would index outside HEX.
			int b = bytes[i] & 0xff;
			// A space is written as %20, never '+'. '+', '&', '=' and '%' are escaped too, so one
			// value cannot split or end a form field.
			if ((b >= 'a' && b <= 'z') || (b >= 'A' && b <= 'Z') || (b >= '0' && b <= '9') || "-_.*".indexOf(b) >= 0)
			{
				result.append((char) b);
			}
			else
			{
				result.append('%').append(HEX.charAt(b >> 4)).append(HEX.charAt(b & 0xf));
			}
		}
		return result.toString();
	}
}
