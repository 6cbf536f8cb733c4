/*
 * Parses a city-list response by passing each entry of the citys array to City.create and
 * collecting the non-null results, in order, into citys.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class FindCitys extends Data {
	public Vector citys = null;// City

	public static FindCitys create(String json) {
		if (Methods.isNullOrEmpty(json)) {
			return null;
		}
		try {
			FindCitys c = new FindCitys();
			c.jsonString = json;
			JSONObject jo = new JSONObject(json);
			JSONArray jsonArray = Methods.getJOArray(jo, "citys");
			// citys stays null when the key is missing and is an empty Vector for an empty array,
			// so callers must handle both.
			if (jsonArray != null) {
				int size = jsonArray.length();
				c.citys = new Vector();
				for (int i=0; i<size; i++) {
					String obj = jsonArray.getString(i);
					City p = City.create(obj);
					if (p != null) {
						c.citys.addElement(p);
					}
				}
			}
			return c;
		} catch (JSONException e) {
			// A parse failure is logged and yields null rather than a partial object.
			e.printStackTrace();
		}
		return null;
	}
}
