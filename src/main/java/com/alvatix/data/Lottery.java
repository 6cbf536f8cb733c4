/*
 * Parses one lottery entry, as collected by FindMyAlvatixInfo for Type_Lottery: ids, titles,
 * password, image, share text and end time. The end time is also converted to a Calendar.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import java.util.Calendar;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Lottery extends Data {
	public Long lotteryId = null;
	public Long dealId = null;
	public String middleTitle = null;
	public String minTitle = null;
	public String password = null;
	public Long endTime = null;
	public String image = null;
	/**
	 * This is set only when endTime is present; otherwise create leaves it null.
	 */
	public Calendar endTimeCalendar = null;
	public String share=null;
	public static Lottery create(String json) {
		if (Methods.isNullOrEmpty(json)) {
			return null;
		}
		try {
			Lottery l = new Lottery();
			l.jsonString = json;
			JSONObject jo = new JSONObject(json);
			l.lotteryId = Methods.getJOLong(jo, "lotteryId");
			l.dealId = Methods.getJOLong(jo, "dealId");
			l.middleTitle = Methods.getJOString(jo, "middleTitle");
			l.minTitle = Methods.getJOString(jo, "minTitle");
			l.password = Methods.getJOString(jo, "password");
			// Unlike DealPreview, image is read directly from the image key rather than copied
			// from tinyImage.
			l.image = Methods.getJOString(jo, "image");
			l.share=Methods.getJOString(jo, "share");
			l.endTime = Methods.getJOLong(jo, "endTime");
			if(l.endTime!=null){
				l.endTimeCalendar = Methods.createCalendar(l.endTime);
			}
			return l;
		} catch (JSONException e) {
			// A parse error returns null, and FindMyAlvatixInfo then drops this entry from its
			// list.
			e.printStackTrace();
		}
		return null;
	}
}
