/*
 * Parses a voucher summary: id, image, title, merchant name, whether an SMS can be sent now,
 * expiry time, download count, SMS text and share text. create stores the raw JSON and derives
 * expireTimeCalendar from expireTime. It returns null for null or empty input or a JSONException.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import java.util.Calendar;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * 代金券简述
 */
public class VoucherPreview extends Data
{
	/**
	 * 客户购买的代金券Id
	 */
	public Long voucherId = null;

	/**
	 * 图片的地址
	 */
	public String image = null;

	/**
	 * 代金券标题
	 */
	public String title = null;

	/**
	 * 商户名
	 */
	public String businessName = null;

	/**
	 * 当前时间是否可以发送短信
	 */
	public Boolean canSendSms = null;

	/**
	 * 过期时间
	 */
	public Long expireTime = null;

	/**
	 * 下载次数
	 */
	public Integer downloadCount = null;

	/**
	 * 短信内容
	 */
	public String smsContent = null;

	/**
	 * 分享
	 */
	public String share = null;

	/**
	 * 过期时间
	 */
	public Calendar expireTimeCalendar = null;

	public VoucherPreview()
	{
		super();
	}

	public static VoucherPreview create(String jsonString)
	{
		if (Methods.isNullOrEmpty(jsonString))
			return null;
		try
		{
			VoucherPreview obj = new VoucherPreview();
			obj.jsonString = jsonString;

			JSONObject json = new JSONObject(jsonString);
			obj.voucherId = Methods.getJOLong(json, "voucherId");
			obj.image = Methods.getJOString(json, "image");
			obj.title = Methods.getJOString(json, "title");

			// The key read here is all lowercase, and JSON keys are case-sensitive, so
			// businessName fills only from a key spelled exactly this way.
			obj.businessName = Methods.getJOString(json, "businessname");
			obj.canSendSms = Methods.getJOBoolean(json, "canSendSms");
			obj.expireTime = Methods.getJOLong(json, "expireTime");
			// The Calendar is built only for a non-null expireTime; otherwise expireTimeCalendar
			// stays null.
			if (obj.expireTime != null)
				obj.expireTimeCalendar = Methods.createCalendar(obj.expireTime);

			obj.downloadCount = Methods.getJOInt(json, "downloadCount");
			obj.smsContent = Methods.getJOString(json, "smsContent");
			obj.share = Methods.getJOString(json, "share");

			return obj;
		}
		catch (JSONException e)
		{
			e.printStackTrace();

			return null;
		}
	}
}
