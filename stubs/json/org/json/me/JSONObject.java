/*
 * Stand-in for org.json.me (the JSON library for Java ME, not served by any registry): only what
 * the app calls, handing on to org.json.
 */
package org.json.me;

public class JSONObject {

	private final org.json.JSONObject object;

	public JSONObject(String json) throws JSONException {
		try {
			object = new org.json.JSONObject(json);
		} catch (RuntimeException e) {
			throw new JSONException(String.valueOf(e.getMessage()));
		}
	}

	JSONObject(org.json.JSONObject object) {
		this.object = object;
	}

	/** The text as a JSON string, in quotes, with its quotes, backslashes and controls escaped. */
	public static String quote(String string) {
		return org.json.JSONObject.quote(string);
	}

	/** Any value as text: a number gives its decimal form, an object or array its JSON text. */
	public String getString(String key) throws JSONException {
		return get(key).toString();
	}

	public boolean getBoolean(String key) throws JSONException {
		try {
			return object.getBoolean(key);
		} catch (RuntimeException e) {
			throw new JSONException(String.valueOf(e.getMessage()));
		}
	}

	public int getInt(String key) throws JSONException {
		try {
			return object.getInt(key);
		} catch (RuntimeException e) {
			throw new JSONException(String.valueOf(e.getMessage()));
		}
	}

	public long getLong(String key) throws JSONException {
		try {
			return object.getLong(key);
		} catch (RuntimeException e) {
			throw new JSONException(String.valueOf(e.getMessage()));
		}
	}

	public double getDouble(String key) throws JSONException {
		try {
			return object.getDouble(key);
		} catch (RuntimeException e) {
			throw new JSONException(String.valueOf(e.getMessage()));
		}
	}

	public JSONArray getJSONArray(String key) throws JSONException {
		Object value = get(key);
		if (!(value instanceof org.json.JSONArray)) {
			throw new JSONException("JSONObject[" + key + "] is not a JSONArray.");
		}
		return new JSONArray((org.json.JSONArray) value);
	}

	public JSONObject getJSONObject(String key) throws JSONException {
		Object value = get(key);
		if (!(value instanceof org.json.JSONObject)) {
			throw new JSONException("JSONObject[" + key + "] is not a JSONObject.");
		}
		return new JSONObject((org.json.JSONObject) value);
	}

	private Object get(String key) throws JSONException {
		Object value = object.opt(key);
		if (value == null) {
			throw new JSONException("JSONObject[" + key + "] not found.");
		}
		return value;
	}
}
