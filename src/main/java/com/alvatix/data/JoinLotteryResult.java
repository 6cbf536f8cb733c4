/*
 * Parses the reply to joining a lottery into a ResultInfo from succ and msg, plus a numeric code
 * and a title.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class JoinLotteryResult extends Data {
	public ResultInfo result = null;
	public Long code = null;
	public String title = null;

	/**
	 * Returns null only for null or empty text or a JSONException. Missing keys just leave fields
	 * null, so result needs checking before code or title is used.
	 */
	public static JoinLotteryResult create(String json) {
		if (Methods.isNullOrEmpty(json)) {
			return null;
		}
		try {
			JoinLotteryResult j = new JoinLotteryResult();
			j.jsonString = json;
			JSONObject jo = new JSONObject(json);
			Integer succ = Methods.getJOInt(jo, "succ");
			String msg = Methods.getJOString(jo, "msg");
			j.result = new ResultInfo(succ, msg);
			j.code = Methods.getJOLong(jo, "code");
			j.title = Methods.getJOString(jo, "title");
			return j;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

}
