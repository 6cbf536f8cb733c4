/*
 * Parses one business location (title, address, phone, longitude, latitude) from a JSON object
 * string; Deal.create builds its business list from these. It returns null for empty input or a
 * JSONException, while any other exception reaches the caller.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class BusinessInfo extends Data
{
	public String title=null;
	public String address=null;
	public String phone=null;
	public Double longitude=null;
	public Double latitude=null;

	public static BusinessInfo create(String json)
	{
		if(Methods.isNullOrEmpty(json)) return null;
		try {
			BusinessInfo business=new BusinessInfo();
			business.jsonString=json;

			JSONObject data=new JSONObject(json);
			business.title=Methods.getJOString(data, "title");
			business.address=Methods.getJOString(data, "address");
			business.phone=Methods.getJOString(data, "phone");
			business.longitude=Methods.getJODouble(data, "longitude");
			business.latitude=Methods.getJODouble(data, "latitude");

			return business;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
