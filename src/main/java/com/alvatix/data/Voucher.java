/*
 * Parses the full details of a voucher: start time, download and remaining counts, validity period
 * in days, description, hint and the branches it applies to. create reads the scalar fields,
 * derives startTimeCalendar from startTime, then builds branchs by handing each array element to
 * BusinessInfo.create. A JSONException anywhere, including while reading a branch element, makes
 * create return null.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import java.util.Calendar;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * 代金券
 */
public class Voucher extends Data
{
	/**
	 * 代金券开始时间
	 */
	public Long startTime = null;

	/**
	 * 总下载数量
	 */
	public Integer downloadCount = null;

	/**
	 * 剩余数量
	 */
	public String number = null;

	/**
	 * 当前分店的剩余数量
	 */
	public Integer businessDownloadCount = null;

	/**
	 * 数据过期时间，单位：天
	 */
	public Integer period = null;

	/**
	 * 详情内容
	 */
	public String description = null;

	/**
	 * 提醒信息，如：节假日限用，多张代金券使用，以后消费基于总额打8折等。
	 */
	public String hint = null;

	/**
	 * 适用分店
	 */
	public Vector branchs = null;

	/**
	 * 开始时间
	 */
	public Calendar startTimeCalendar = null;

	public Voucher()
	{
		super();
	}

	public static Voucher create(String jsonString)
	{
		if (Methods.isNullOrEmpty(jsonString))
			return null;
		try
		{
			Voucher obj = new Voucher();
			obj.jsonString = jsonString;

			JSONObject json = new JSONObject(jsonString);
			obj.startTime = Methods.getJOLong(json, "startTime");
			// startTimeCalendar is set only when startTime is non-null, so the two stay null
			// together.
			if (obj.startTime != null)
				obj.startTimeCalendar = Methods.createCalendar(obj.startTime);

			obj.downloadCount = Methods.getJOInt(json, "downloadCount");
			obj.number = Methods.getJOString(json, "number");
			obj.businessDownloadCount = Methods.getJOInt(json, "businessDownloadCount");

			obj.period = Methods.getJOInt(json, "period");
			obj.description = Methods.getJOString(json, "description");
			obj.hint = Methods.getJOString(json, "hint");

			JSONArray jsonBranchs = Methods.getJOArray(json, "branchs");
			// A missing branchs key leaves branchs null, while an empty array gives an empty
			// Vector. Elements that BusinessInfo.create turns into null are dropped, so the Vector
			// may hold fewer entries than the array.
			if (jsonBranchs != null)
			{
				int branchCount = jsonBranchs.length();

				obj.branchs = new Vector();
				for (int i = 0; i < branchCount; i++)
				{
					String subJsonString = jsonBranchs.getString(i);
					BusinessInfo subObj = BusinessInfo.create(subJsonString);
					if (subObj != null)
						obj.branchs.addElement(subObj);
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
