/*
 * Holds saved login credentials and converts them to and from a small JSON object; equals compares
 * the user name alone.
 */
package com.alvatix.clientinfo;

import com.alvatix.utils.Methods;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class LoginInfo
{
	public String userName = null;
	public String password = null;
	/**
	 * Boxed so that an absent value can be told apart from false; toString writes null as false.
	 */
	public Boolean autoLogin = null;

	public LoginInfo(String userName, String password, boolean autoLogin) {
		super();
		this.userName = userName;
		this.password = password;
		this.autoLogin = new Boolean(autoLogin);
	}

	public LoginInfo() {
		super();
	}

	/**
	 * Builds the JSON by hand: a null string becomes "" and a null autoLogin becomes false, so
	 * user a with no password gives {"userName":"a","password":"","autoLogin":false}.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("{");
		sb.append("\"userName\":").append(JSONObject.quote(userName == null ? "" : userName))
				.append(",");
		sb.append("\"password\":").append(JSONObject.quote(password == null ? "" : password))
				.append(",");
		sb.append("\"autoLogin\":")
				.append(autoLogin == null ? String.valueOf(false) : autoLogin
						.toString());
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Returns null for empty input or unparsable JSON, so callers must check the result before
	 * use.
	 */
	public static LoginInfo create(String jsonString) {
		if (!Methods.isNullOrEmpty(jsonString)) {
			try {
				LoginInfo loginInfo = new LoginInfo();
				JSONObject jo = new JSONObject(jsonString);
				loginInfo.userName = Methods.getJOString(jo, "userName");
				loginInfo.password = Methods.getJOString(jo, "password");
				loginInfo.autoLogin = Methods.getJOBoolean(jo, "autoLogin");
				return loginInfo;
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * Two instances are equal when their user names match, whatever their password or autoLogin
	 * values.
	 */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof LoginInfo)) {
			return false;
		}
		else {
			LoginInfo myLoginInfo = (LoginInfo) obj;
			if (Methods.equals(userName, myLoginInfo.userName)) {
				return true;
			}
			else {
				return false;
			}
		}
	}
}
