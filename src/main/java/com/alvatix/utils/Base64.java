package com.alvatix.utils;

import java.io.ByteArrayOutputStream;

/**
 * Base64 (RFC 4648) decoding for data sent by the server, such as the captcha picture.
 */
public class Base64
{
	/**
	 * A character's position in this string is its 6-bit value. Anything not found here is skipped
	 * below.
	 */
	private static final String ALPHABET = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";

	/**
	 * Characters outside the alphabet (line breaks, spaces) are skipped; decoding stops at '='.
	 */
	public static byte[] decode(String data)
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int buffer = 0;
		int bits = 0;
		for (int i = 0; i < data.length(); i++)
		{
			char c = data.charAt(i);
			// '=' is only padding at the end, so anything after the first one is ignored.
			if (c == '=')
				break;
			int value = ALPHABET.indexOf(c);
			if (value < 0)
				continue;
			// Each character adds 6 bits. Four characters hold 24 bits and give three bytes. Two
			// characters hold 12 bits and give one byte, and the 4 bits left over are dropped.
			// That is why unpadded text decodes to the same bytes.
			buffer = (buffer << 6) | value;
			bits += 6;
			if (bits >= 8)
			{
				bits -= 8;
				// Bits older than the last 14 may shift out of the int. Only the 8 just above the
				// unread bits are written, so the loss does no harm.
				out.write((buffer >> bits) & 0xff);
			}
		}
		return out.toByteArray();
	}
}
