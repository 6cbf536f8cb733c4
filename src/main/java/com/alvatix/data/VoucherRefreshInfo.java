/*
 * Parses one voucher's live figures, its id and total download count, from JSON; VoucherRefresh
 * calls create for each element of its vouchers array. Null or empty input, or a JSONException,
 * gives null, which that caller skips.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * 动态代金券信息
 */
public class VoucherRefreshInfo extends Data
{
	/**
	 * 代金券Id
	 */
	public Long voucherId = null;

	/**
	 * 总下载次数
	 */
	public Integer downloadCount = null;

	public VoucherRefreshInfo()
	{
		super();
	}

	public static VoucherRefreshInfo create(String jsonString)
	{
		if (Methods.isNullOrEmpty(jsonString))
			return null;
		try
		{
			VoucherRefreshInfo obj = new VoucherRefreshInfo();
			obj.jsonString = jsonString;

			JSONObject json = new JSONObject(jsonString);
			obj.voucherId = Methods.getJOLong(json, "voucherId");
			obj.downloadCount = Methods.getJOInt(json, "downloadCount");

			return obj;
		}
		catch (JSONException e)
		{
			e.printStackTrace();

			return null;
		}
	}
}
