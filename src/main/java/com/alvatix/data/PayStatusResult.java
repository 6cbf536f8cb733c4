/*
 * Parses the status returned after a recharge into a ResultInfo plus a page title, a count and
 * three money amounts. create keeps the raw JSON text and fills each field from the key of the
 * same name.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import org.json.me.JSONObject;

/**
 * 充值后的余额信息
 */
public class PayStatusResult extends Data
{
	/**
	 * 结果标识
	 */
	public ResultInfo result = null;

	/**
	 * 页面标题：充值提示：恭喜您成功充值35.00元
	 */
	public String title = null;

	/**
	 * 到期提醒
	 */
	public Integer count = null;

	/**
	 * 帐户余额
	 */
	public Double balance = null;

	/**
	 * 该订单使用金额
	 */
	public Double useBalance = null;

	/**
	 * 应付余额
	 */
	public Double aliPay = null;

	public PayStatusResult()
	{
		super();
	}

	public static PayStatusResult create(String jsonString)
	{
		if (Methods.isNullOrEmpty(jsonString))
			return null;

		try
		{
			PayStatusResult obj = new PayStatusResult();
			obj.jsonString = jsonString;

			JSONObject json = new JSONObject(jsonString);
			obj.result = new ResultInfo(Methods.getJOInt(json, "succ"), Methods.getJOString(json, "msg"));
			obj.title = Methods.getJOString(json, "title");
			obj.count = Methods.getJOInt(json, "count");
			obj.balance = Methods.getJODouble(json, "balance");
			obj.useBalance = Methods.getJODouble(json, "useBalance");
			obj.aliPay = Methods.getJODouble(json, "aliPay");

			return obj;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			return null;
		}
	}
}
