/*
 * Parses a city's id, URL, full name and short name from a JSON object string. Equality compares
 * only cityId, so two City objects with different names but the same cityId are equal.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class City extends Data
{
	public Long cityId=null;
	public String cityUrl=null;
	public String cityName=null;
	public String shortName=null;

	public static City create(String json)
	{
		if(Methods.isNullOrEmpty(json)) return null;
		try {
			City city=new City();
			city.jsonString=json;

			JSONObject data=new JSONObject(json);
			city.cityId=Methods.getJOLong(data, "cityId");
			city.cityUrl=Methods.getJOString(data, "cityUrl");
			city.cityName=Methods.getJOString(data, "cityName");
			city.shortName=Methods.getJOString(data, "shortName");

			return city;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	//只通过cityId判断Object是否相等
	public boolean equals(Object obj) 
	{
		// A null argument or any object that is not a City is never equal.
		if(obj!=null){
			if(obj instanceof City){
				City temp=(City)obj;
				return Methods.equals(this.cityId, temp.cityId);
			}
		}
		return false;
	}
}
