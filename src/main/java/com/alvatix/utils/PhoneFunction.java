/*
 * Links the app to device services: dialing, SMS and browser launches all go through the MIDlet's
 * platformRequest. Static getters read device and descriptor properties such as version, model,
 * IMEI and screen size. The static call methods lazily create one shared instance and forward to
 * its private senders, each of which does nothing when the MIDlet reference or the argument is
 * null. checkVersion combines Methods.checkHasNewVersion with MessageBox to offer an update and
 * opens the download URL in the browser.
 */
package com.alvatix.utils;

import com.alvatix.Main;
import com.alvatix.data.GetVersion;
import com.alvatix.dialogs.MessageBox;
import com.sun.lwuit.Display;

import javax.microedition.io.ConnectionNotFoundException;

public class PhoneFunction
{
	/**
	 * Created on first use by the call methods and then reused; the instance holds no state of its
	 * own.
	 */
	private static PhoneFunction s_PhoneFunction = null;

	public static void callAlvatixServicePhone()
	{
		callTelePhone("4000-123-456");
	}

	public static void callSendSMS(String content)
	{
		if (s_PhoneFunction == null)
			s_PhoneFunction = new PhoneFunction();
		s_PhoneFunction.sendSMS(content);
	}

	/**
	 * parserPhoneNumber first reduces the number to its digits. If fewer than seven are found it
	 * returns null, and telePhone then does nothing.
	 */
	public static void callTelePhone(String number)
	{
		if (s_PhoneFunction == null)
			s_PhoneFunction = new PhoneFunction();
		s_PhoneFunction.telePhone(parserPhoneNumber(number));
	}

	public static void callBrowser(String url)
	{
		if (s_PhoneFunction == null)
			s_PhoneFunction = new PhoneFunction();
		s_PhoneFunction.runBrowser(url);
	}

	/**
	 * Returns a message only when the server version is not newer, which includes a version that
	 * cannot be parsed. When a newer version exists, the update dialog is shown unless a
	 * MessageBox is already open, and null is returned; a null getVersion also returns null.
	 */
	public static String checkVersion(GetVersion getVersion)
	{
		if (getVersion != null)
		{
			if (Methods.checkHasNewVersion(PhoneFunction.getVersion(), getVersion.version))
			{
				boolean needCompelUpdate = getVersion.needCompelUpdate != null && getVersion.needCompelUpdate.booleanValue();
				if (!MessageBox.isShow)
				{
					String msg = new StringBuffer("最新版本:").append(getVersion.version).append(needCompelUpdate ? "(必需更新)" : "")
							.toString();
					if (!Methods.isNullOrWhitespace(getVersion.describe))
					{
						msg = new StringBuffer(msg).append("\r\n").append(getVersion.describe).toString();
					}
					// For a forced update the decline label is passed as null. Choosing OK opens
					// getVersion.url in the browser.
					if (MessageBox.Show(msg, "立即更新", needCompelUpdate ? null : "暂不更新",
							UserInterface.FONT_NORMAL) == MessageBox.OK)
					{
						callBrowser(getVersion.url);
					}
				}
			}
			else
			{
				return "已经是最新版本";
			}
		}
		return null;
	}

	/**
	 * 是否是电话号码(11位数字)
	 */
	public static boolean isPhoneNumber(String string)
	{
		// A null string throws here. Only ASCII '0' to '9' count, so full-width digits fail.
		if (string.length() == 11)
		{
			for (int j = 0; j < 11; j++)
			{
				char ch = string.charAt(j);
				if (ch > '9' || ch < '0')
					return false;
			}
			return true;
		}
		return false;
	}

	/**
	 * 分析字符串中的电话号码
	 * 
	 * @param str
	 *            字符串
	 * @return 电话号码
	 */
	public static String parserPhoneNumber(String str)
	{
		// Gathers digits across separators. At a non-digit after digits it stops once enough have
		// been collected; otherwise it keeps scanning. For example, "12345678 or 999" stops at the
		// space and gives "12345678", while "010-1234-5678" keeps going and gives 11 digits.
		if (str == null)
			return null;
		String digits = new String();
		boolean startNum = false;
		for (int i = 0; i < str.length(); i++)
		{
			// 如果是数字
			if (str.charAt(i) <= '9' && str.charAt(i) >= '0')
			{
				startNum = true;
				digits += str.charAt(i);
			}
			else if (startNum)
			{
				if (digits.startsWith("400") || digits.startsWith("800"))
				{
					// 400或800的普通服务号码长度为3+7=10。
					if (digits.length() >= 10)
						break;
				}
				else
				{
					if (digits.length() >= 8)
						break;
				}
			}
		}
		if (digits.length() < 7)
			return null;
		return digits;
	}

	public static String getModel()
	{
		// Returns the platform string up to the first '/', or the whole string if there is none,
		// or null if the property is unset.
		String model = System.getProperty("microedition.platform");
		if (model == null)
		{
			return null;
		}

		int index = model.indexOf('/');
		if (index > -1)
		{
			return model.substring(0, index);
		}
		return model;
	}

	/**
	 * Parallel to companyPropertyString: a model starting with the prefix at index i selects the
	 * system property at the same index.
	 */
	private static final String[] company =
	{ "nokia", "motorola", "siemens", "sonyericsson" };
	private static final String[] companyPropertyString =
	{ "com.nokia.mid.imei", "phone.IMEI", "com.siemens.IMEI", "com.sonyericsson.imei" };

	/**
	 * Falls back to the generic imei property when the model is unknown or matches no prefix. A
	 * matched prefix whose property is unset returns null without trying the fallback.
	 */
	public static String getImei()
	{
		String model = getModel();
		if (model == null)
		{
			return System.getProperty("imei");
		}
		model = model.toLowerCase();

		int comCount = company.length;
		for (int i = 0; i < comCount; i++)
		{
			if (model.startsWith(company[i]))
				return System.getProperty(companyPropertyString[i]);
		}

		return System.getProperty("imei");
	}

	/**
	 * The descriptor getters return null when the attribute is absent and throw
	 * NullPointerException if Main.mainMIDlet is null.
	 */
	public static String getChannel()
	{
		return Main.mainMIDlet.getAppProperty("Alvatix-Channel");
	}

	public static String getResolution()
	{
		// Formatted as width, then "x", then height in pixels, e.g. "240x320".
		return new StringBuffer(String.valueOf(Display.getInstance().getDisplayWidth())).append("x").append(
				Display.getInstance().getDisplayHeight()).toString();
	}

	public static String getWidth()
	{
		return String.valueOf(Display.getInstance().getDisplayWidth());
	}

	public static String getHeight()
	{
		return String.valueOf(Display.getInstance().getDisplayHeight());
	}

	public static String getAppName()
	{
		return Main.mainMIDlet.getAppProperty("MIDlet-Name");
	}

	public static String getIp()
	{
		return "";
	}

	public static String getVersion()
	{
		return Main.mainMIDlet.getAppProperty("MIDlet-Version");
	}

	public static String getBuildDay()
	{
		return Main.mainMIDlet.getAppProperty("Build-Day");
	}

	/**
	 * 发送短信
	 * 
	 * @param content
	 */
	private void sendSMS(String content)
	{
		if (Main.mainMIDlet != null && content != null)
		{
			try
			{
				// The content is appended as given after the sms body prefix. A
				// ConnectionNotFoundException is only printed.
				Main.mainMIDlet.platformRequest(new StringBuffer("sms:?body=").append(content).toString());
			}
			catch (ConnectionNotFoundException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 拨打电话
	 * 
	 * @param number
	 */
	private void telePhone(String number)
	{
		if (Main.mainMIDlet != null && number != null)
		{
			try
			{
				Main.mainMIDlet.platformRequest(new StringBuffer("tel:").append(number).toString());
			}
			catch (ConnectionNotFoundException ex)
			{
				ex.printStackTrace();
			}
		}
	}

	/**
	 * 调用系统浏览器
	 * 
	 * @param url
	 */
	private void runBrowser(String url)
	{
		if (Main.mainMIDlet != null && url != null && url.length() > 0)
		{
			try
			{
				Main.mainMIDlet.platformRequest(url);
			}
			catch (ConnectionNotFoundException ex)
			{
				ex.printStackTrace();
			}
		}
	}
}
