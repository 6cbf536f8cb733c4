/*
 * Parses a login response into a ResultInfo, a UserInfo and codeData. The UserInfo is built in one
 * constructor call from the response fields plus the caller-supplied name, so the argument order
 * here must match the UserInfo constructor.
 */
package com.alvatix.data;

import com.alvatix.clientinfo.UserInfo;
import com.alvatix.utils.Methods;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Login extends Data {
	public ResultInfo result = null;
	public UserInfo userInfo = null;
	public String codeData = null;
	/**
	 * name comes from the caller, not the JSON, and is passed as the first UserInfo argument; the
	 * response's own name key is passed separately further down.
	 */
	public static Login create(String json, String name) {
		if (Methods.isNullOrEmpty(json)) {
			return null;
		}
		try {
			Login l = new Login();
			l.jsonString = json;
			JSONObject jo = new JSONObject(json);
			Integer succ = Methods.getJOInt(jo, "succ");
			String msg = Methods.getJOString(jo, "msg");
			l.result = new ResultInfo(succ, msg);
			// The UserInfo is built whatever succ holds, so on a failed login its fields may all
			// be null.
			l.userInfo = new UserInfo(name, 
					Methods.getJOLong(jo, "userId"), 
					Methods.getJOBoolean(jo, "active"), 
					Methods.getJOString(jo, "ticket"), 
					Methods.getJOString(jo, "name"), 
					Methods.getJOString(jo, "avatar"), 
					Methods.getJOString(jo, "phone"), 
					Methods.getJODouble(jo, "balance"), 
					Methods.getJODouble(jo, "moneySave"), 
					Methods.getJOInt(jo, "couponCount"), 
					Methods.getJOInt(jo, "postOrderCount"), 
					Methods.getJOInt(jo, "lotteryCount"));
			l.codeData = Methods.getJOString(jo, "codeData");
			return l;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
