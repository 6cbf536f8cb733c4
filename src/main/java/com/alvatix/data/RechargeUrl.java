/*
 * Parses the response to a recharge request into a ResultInfo, the order id and the URL to
 * recharge at. create keeps the raw text. Because it catches any Exception, it returns null for
 * null or empty input and for any failure while reading.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import org.json.me.JSONObject;

/**
 * 充值地址
 */
public class RechargeUrl extends Data
{
	/**
	 * 结果标识
	 */
	public ResultInfo resultInfo = null;

	/**
	 * 订单Id：编号
	 */
	public Long orderId = null;

	/**
	 * 充值地址
	 */
	public String url = null;

	public RechargeUrl()
	{
		super();
	}

	public static RechargeUrl create(String jsonString)
	{
		if (Methods.isNullOrEmpty(jsonString))
			return null;
		try
		{
			RechargeUrl obj = new RechargeUrl();
			obj.jsonString = jsonString;

			JSONObject json = new JSONObject(jsonString);
			obj.resultInfo = new ResultInfo(Methods.getJOInt(json, "succ"), Methods.getJOString(json, "msg"));
			obj.orderId = Methods.getJOLong(json, "orderId");
			obj.url = Methods.getJOString(json, "url");

			return obj;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			return null;
		}
	}
}
