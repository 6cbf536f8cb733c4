/*
 * Parses an option summary from a JSON object string: price, count, total and message. total is
 * read as sent, not computed from price and count. It returns null for empty input or a
 * JSONException.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DealOptionPreview extends Data
{
	public Double price=null;//选项的价格
	public Integer count=null;
	public Double total=null;
	public String optionMsg=null;//选项描述

	public static DealOptionPreview create(String json)
	{
		if(Methods.isNullOrEmpty(json)) return null;
		try {
			DealOptionPreview optionPreview=new DealOptionPreview();
			optionPreview.jsonString=json;

			JSONObject data=new JSONObject(json);

			optionPreview.price=Methods.getJODouble(data, "price");
			optionPreview.count=Methods.getJOInt(data, "count");
			optionPreview.total=Methods.getJODouble(data, "total");
			optionPreview.optionMsg=Methods.getJOString(data, "optionMsg");

			return optionPreview;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
