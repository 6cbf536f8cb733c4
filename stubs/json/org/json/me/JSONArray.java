/*
 * Stand-in for org.json.me (the JSON library for Java ME, not served by any registry): only what
 * the app calls, handing on to org.json.
 */
package org.json.me;

public class JSONArray {

	private final org.json.JSONArray array;

	JSONArray(org.json.JSONArray array) {
		this.array = array;
	}

	public int length() {
		return array.length();
	}

	/** An element as text: an object element gives its JSON text, which the parsers read again. */
	public String getString(int index) throws JSONException {
		Object value = array.opt(index);
		if (value == null) {
			throw new JSONException("JSONArray[" + index + "] not found.");
		}
		return value.toString();
	}

	public JSONObject getJSONObject(int index) throws JSONException {
		Object value = array.opt(index);
		if (!(value instanceof org.json.JSONObject)) {
			throw new JSONException("JSONArray[" + index + "] is not a JSONObject.");
		}
		return new JSONObject((org.json.JSONObject) value);
	}
}
