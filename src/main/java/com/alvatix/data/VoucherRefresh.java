/*
 * Parses a refresh response for voucher details: the requested voucher id and a list of
 * per-voucher live figures. create builds vouchers by passing each array element as a string to
 * VoucherRefreshInfo.create. It returns null for null or empty input or any JSONException,
 * including one raised while reading an element.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * 动态的显示当前代金券信息，一般用在代金券详情页，如：下载次数，获取剩余数量等。
 */
public class VoucherRefresh extends Data
{
	/**
	 * 当前请求的voucherIds
	 */
	public Long voucherId = null;

	/**
	 * 动态的代金券列表
	 */
	public Vector vouchers = null;

	public VoucherRefresh()
	{
		super();
	}

	public static VoucherRefresh create(String jsonString)
	{
		if (Methods.isNullOrEmpty(jsonString))
			return null;
		try
		{
			VoucherRefresh obj = new VoucherRefresh();
			obj.jsonString = jsonString;

			JSONObject json = new JSONObject(jsonString);
			obj.voucherId = Methods.getJOLong(json, "voucherId");

			JSONArray jsonVouchers = Methods.getJOArray(json, "vouchers");
			// A missing vouchers key leaves vouchers null. Elements that VoucherRefreshInfo.create
			// rejects are skipped rather than failing the whole result.
			if (jsonVouchers != null)
			{
				int voucherCount = jsonVouchers.length();

				obj.vouchers = new Vector();
				for (int i = 0; i < voucherCount; i++)
				{
					String subJsonString = jsonVouchers.getString(i);
					VoucherRefreshInfo subObj = VoucherRefreshInfo.create(subJsonString);
					if (subObj != null)
						obj.vouchers.addElement(subObj);
				}
			}

			return obj;
		}
		catch (JSONException e)
		{
			e.printStackTrace();

			return null;
		}
	}
}
