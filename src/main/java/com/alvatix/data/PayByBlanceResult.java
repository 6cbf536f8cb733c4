/*
 * Parses a balance-payment response from a JSON string into a result status, the total amount paid
 * and the new balance. The static create factory keeps the raw text in the inherited jsonString
 * field. It returns null for null or empty input or when parsing throws a JSONException.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * 余额支付结果
 */
public class PayByBlanceResult extends Data
{
	/**
	 * 结果标识
	 */
	public ResultInfo result = null;

	/**
	 * 总共支付总额
	 */
	public Double price = null;

	/**
	 * 最新余额
	 */
	public Double balance = null;

	public PayByBlanceResult()
	{
		super();
	}

	public static PayByBlanceResult create(String jsonString)
	{
		if (Methods.isNullOrEmpty(jsonString))
			return null;
		try
		{
			PayByBlanceResult obj = new PayByBlanceResult();
			obj.jsonString = jsonString;

			JSONObject json = new JSONObject(jsonString);
			// The status code and message are wrapped in a ResultInfo, so callers test the outcome
			// with isSucceed or isLogExpired rather than reading the keys themselves.
			obj.result = new ResultInfo(Methods.getJOInt(json, "succ"), Methods.getJOString(json, "msg"));
			obj.price = Methods.getJODouble(json, "price");
			obj.balance = Methods.getJODouble(json, "balance");

			return obj;
		}
		catch (JSONException e)
		{
			e.printStackTrace();

			return null;
		}
	}
}
