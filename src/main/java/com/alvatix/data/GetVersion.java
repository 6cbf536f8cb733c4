/*
 * Reads a version-check response: the version string, download url, description and forced-update
 * flag. Each is left null when its getter yields null.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class GetVersion extends Data {
	public String version = null;
	public String url = null;
	/**
	 * This is Boolean rather than boolean, so an absent flag is null; unboxing it directly would
	 * throw NullPointerException.
	 */
	public Boolean needCompelUpdate = null;
	public String describe = null;
	
	public static GetVersion create(String json) {
		// Null or empty input and unparsable JSON both return null, so callers cannot tell them
		// apart.
		if (Methods.isNullOrEmpty(json)) {
			return null;
		}
		try {
			GetVersion g = new GetVersion();
			g.jsonString = json;
			JSONObject jo = new JSONObject(json);
			g.version = Methods.getJOString(jo, "version");
			g.url = Methods.getJOString(jo, "url");
			g.describe = Methods.getJOString(jo, "describe");
			g.needCompelUpdate = Methods.getJOBoolean(jo, "needCompelUpdate");
			return g;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
