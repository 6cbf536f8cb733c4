/*
 * Parses an address-list response into a ResultInfo built from succ alone and a Vector of
 * PostAddress objects, one for each entry that PostAddress.create accepts.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class GetAddresses extends Data {
	public ResultInfo result = null;
	public Vector addresses = null;// PostAddress
	
	public static GetAddresses create(String json) {
		if (Methods.isNullOrEmpty(json)) {
			return null;
		}
		try {
			GetAddresses g = new GetAddresses();
			g.jsonString = json;
			JSONObject jo = new JSONObject(json);
			Integer succ = Methods.getJOInt(jo, "succ");
			// No msg is read here, so this ResultInfo always carries null as its message.
			g.result = new ResultInfo(succ, null);
			JSONArray jsonArray = Methods.getJOArray(jo, "addresses");
			// addresses stays null without the key and is an empty Vector for an empty array.
			if (jsonArray != null) {
				int size = jsonArray.length();
				g.addresses = new Vector();
				for (int i=0; i<size; i++) {
					String obj = jsonArray.getString(i);
					PostAddress p = PostAddress.create(obj);
					if (p != null) {
						g.addresses.addElement(p);
					}
				}
			}
			return g;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
