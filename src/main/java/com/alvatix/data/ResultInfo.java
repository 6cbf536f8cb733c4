/*
 * Holds a server response's status code and message and interprets the code. Other data classes
 * build it with the two-argument constructor from their own succ and msg keys, while create parses
 * it from a standalone JSON string. isSucceed and isLogExpired both read only succ.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * 返回信息
 */
public class ResultInfo extends Data
{
	/**
	 * 返回状态码
	 */
	public Integer succ = null;

	/**
	 * 返回信息
	 */
	public String msg = null;

	/**
	 * 操作成功的状态码
	 */
	public final static int SUCC_CODE = 1;

	/**
	 * 用户登录失效的状态码
	 */
	public static final int LOG_EXPIRED_CODE = 0;

	public ResultInfo()
	{
		super();
	}

	public ResultInfo(Integer succ, String msg)
	{
		super();
		this.succ = succ;
		this.msg = msg;
	}

	/**
	 * 操作是否成功<br>
	 * 该操作不报异常
	 * 
	 * @return true成功 false失败
	 */
	public boolean isSucceed()
	{
		// Only a code equal to SUCC_CODE counts as success, so null, 0 or 2 all return false.
		if (succ == null)
			return false;
		else if (succ.intValue() == SUCC_CODE)
			return true;
		else
			return false;
	}

	/**
	 * 用户登录是否已失效
	 * 
	 * @return true登录过期 false没过期
	 */
	public boolean isLogExpired()
	{
		// A missing code is treated as an expired login. With succ null, isLogExpired returns true
		// while isSucceed returns false; a code of 2 returns false from both.
		if (succ == null)
			return true;
		else if (succ.intValue() == LOG_EXPIRED_CODE)
			return true;
		else
			return false;
	}

	public static ResultInfo create(String jsonString)
	{
		if (Methods.isNullOrEmpty(jsonString))
			return null;

		try
		{
			ResultInfo obj = new ResultInfo();
			obj.jsonString = jsonString;

			JSONObject json = new JSONObject(jsonString);
			obj.succ = Methods.getJOInt(json, "succ");
			obj.msg = Methods.getJOString(json, "msg");

			return obj;
		}
		catch (JSONException e)
		{
			e.printStackTrace();

			return null;
		}
	}
}
