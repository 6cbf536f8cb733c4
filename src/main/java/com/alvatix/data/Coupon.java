/*
 * Parses one coupon from a JSON object string: ids, titles, business name, image, password,
 * distance, share value, two flags, and four timestamps. Each timestamp also gets a Calendar when
 * present. The status constants NEW_BUY through USED (0 to 3) are not set by create. It returns
 * null for empty input or a JSONException.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import java.util.Calendar;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Coupon extends Data
{
	/**
	 * Status codes 0 to 3. create does not assign any of them.
	 */
	public static final int NEW_BUY=0;
	public static final int WILL_EXPIRE=1;
	public static final int EXPIRED=2;
	public static final int USED=3;

	public Long couponId=null;
	public Long dealId=null;
	public String middleTitle=null;
	public String minTitle=null;
	public String businessName=null;
	public String image=null;
	public Long buyTime=null;//消费时间的时间戳
	public Long expireTime=null;//有效期截至的时间戳
	public Long startTime=null;//有效期开始的时间戳
	public Long usedTime=null;//使用消费的时间戳
	public String password=null;
	public String distance=null;
	/**
	 * Kept as a raw string, not converted to Boolean.
	 */
	public String share=null;//是否允许分享
	public Boolean isAlvatixPassword=null;//是否是直接使用的密码券
	public Boolean isQRCode=null;//是否是二维码
	public Calendar buyTimeCalendar=null;
	public Calendar expireTimeCalendar=null;
	public Calendar startTimeCalendar=null;
	public Calendar usedTimeCalendar=null;

	public static Coupon create(String json)
	{
		if(Methods.isNullOrEmpty(json)) return null;
		try {
			Coupon coupon=new Coupon();
			coupon.jsonString=json;

			JSONObject data=new JSONObject(json);

			coupon.couponId=Methods.getJOLong(data, "couponId");
			coupon.dealId=Methods.getJOLong(data, "dealId");
			coupon.middleTitle=Methods.getJOString(data, "middleTitle");
			coupon.minTitle=Methods.getJOString(data, "minTitle");
			coupon.businessName=Methods.getJOString(data, "businessName");
			coupon.image=Methods.getJOString(data, "image");
			coupon.buyTime=Methods.getJOLong(data, "buyTime");
			// Each Calendar is created only when its timestamp is present, so a null Calendar
			// means the matching time was absent.
			if(coupon.buyTime!=null)
				coupon.buyTimeCalendar=Methods.createCalendar(coupon.buyTime);
			coupon.expireTime=Methods.getJOLong(data, "expireTime");
			if(coupon.expireTime!=null)
				coupon.expireTimeCalendar=Methods.createCalendar(coupon.expireTime);
			coupon.startTime=Methods.getJOLong(data, "startTime");
			if(coupon.startTime!=null)
				coupon.startTimeCalendar=Methods.createCalendar(coupon.startTime);
			coupon.usedTime=Methods.getJOLong(data, "usedTime");
			if(coupon.usedTime!=null)
				coupon.usedTimeCalendar=Methods.createCalendar(coupon.usedTime);
			coupon.password=Methods.getJOString(data, "password");
			coupon.distance=Methods.getJOString(data, "distance");
			coupon.share=Methods.getJOString(data, "share");
			// Both flags are nullable Booleans, so absent keys leave them null rather than false.
			coupon.isAlvatixPassword=Methods.getJOBoolean(data, "isAlvatixPassword");
			coupon.isQRCode=Methods.getJOBoolean(data, "isQRCode");

			return coupon;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
