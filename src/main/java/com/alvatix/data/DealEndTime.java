/*
 * Extracts only a deal's now and endTime from a JSON object string. It adds a Calendar for endTime
 * when present.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import java.util.Calendar;

import org.json.me.JSONObject;

public class DealEndTime extends Data
{
	public Long now=null;
	public Long endTime=null;
	public Calendar endTimeCalendar=null;

	public static DealEndTime create(String json)
	{
		if(Methods.isNullOrEmpty(json)) return null;
		try {
			DealEndTime dealEndTime=new DealEndTime();
			dealEndTime.jsonString=json;

			JSONObject data=new JSONObject(json);

			dealEndTime.now=Methods.getJOLong(data, "now");
			dealEndTime.endTime=Methods.getJOLong(data, "endTime");
			// A missing endTime leaves endTimeCalendar null.
			if(dealEndTime.endTime!=null)
				dealEndTime.endTimeCalendar=Methods.createCalendar(dealEndTime.endTime);

			return dealEndTime;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
