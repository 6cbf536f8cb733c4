/*
 * Holds one gift card parsed from JSON and renders it as multi-line text for display. create fills
 * the fields and derives expiredTimeCalendar from expiredTime. toString reads that Calendar, not
 * the raw Long.
 */
package com.alvatix.data;

import com.alvatix.utils.CalendarFormat;
import com.alvatix.utils.Methods;

import java.util.Calendar;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class GiftCard extends Data {
	public Long giftcardid=null;
	public Double worth=null;//金额
	public String condition=null;//使用条件
	public Long expiredTime=null;//到期时间
	public Calendar expiredTimeCalendar=null;
	/**
	 * Builds lines separated by CRLF. The amount line always appears. The condition line appears
	 * only when condition has non-whitespace text, and the expiry line only when
	 * expiredTimeCalendar is set. For example, worth 50 with a blank condition and no expiry gives
	 * a single line.
	 */
	public String toString(){
		StringBuffer sb=new StringBuffer();
		sb.append("金额：").append(Methods.formatPrice(worth)).append("元");
		if(!Methods.isNullOrWhitespace(condition)){
			sb.append("\r\n使用条件：").append(condition);
		}
		if(expiredTimeCalendar!=null){
			sb.append("\r\n到期日期：").append(CalendarFormat.toYMD(expiredTimeCalendar));
		}
		return sb.toString();
	}
	public static GiftCard create(String json) {
		if (Methods.isNullOrEmpty(json)) {
			return null;
		}
		try {
			GiftCard g = new GiftCard();
			g.jsonString = json;
			JSONObject jo = new JSONObject(json);
			g.giftcardid = Methods.getJOLong(jo, "giftcardid");
			g.worth = Methods.getJODouble(jo, "worth");
			g.condition = Methods.getJOString(jo, "condition");
			g.expiredTime=Methods.getJOLong(jo, "expiredTime");
			// The Calendar is built only when the timestamp is present, which is what lets
			// toString leave out the expiry line.
			if(g.expiredTime!=null){
				g.expiredTimeCalendar=Methods.createCalendar(g.expiredTime);
			}
			return g;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
