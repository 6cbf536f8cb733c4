/*
 * Parses a payment-check response whose one value, needCheck, tells whether an SMS verification
 * step is required. create stores the raw JSON and reads that single key. It returns null for null
 * or empty input or unparsable JSON.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * 检查结果
 */
public class PayCheckResult extends Data
{
	/**
	 * 是否需要验证短信<br>
	 * 0：不需要<br>
	 * 1：需要<br>
	 * 2：输错太多次，生成新token
	 */
	public Integer needCheck;

	public PayCheckResult()
	{
		super();
	}

	public static PayCheckResult create(String jsonString)
	{
		if (Methods.isNullOrEmpty(jsonString))
			return null;

		try
		{
			PayCheckResult obj = new PayCheckResult();
			obj.jsonString = jsonString;

			JSONObject json = new JSONObject(jsonString);
			// The value is stored as received; the 0/1/2 meanings in the field comment are not
			// enforced here.
			obj.needCheck = Methods.getJOInt(json, "needCheck");

			return obj;
		}
		catch (JSONException e)
		{
			e.printStackTrace();

			return null;
		}
	}
}
