/*
 * Parses an order's mailing address from JSON into its id, default flag, recipient name, area,
 * street address, postcode, phone and delivery schedule. create stores the raw text and reads
 * every field by key. It returns null on null or empty input or a JSONException. The DeliveryType_
 * constants name the three deliveryType values.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * 订单的邮寄地址
 */
public class PostAddress extends Data
{
	/**
	 * 邮寄地址id，如果使用map则该项不用
	 */
	public Long addressId = null;

	/**
	 * 邮寄地址Title
	 */
	public String title = null;

	/**
	 * 是否为默认地址 true:是 false:否
	 */
	public Boolean isDefault = null;

	/**
	 * 用户姓名
	 */
	public String name = null;

	/**
	 * 地区名称
	 */
	public String area = null;

	/**
	 * 新的地区码 pad可用
	 */
	public String areaCode = null;

	/**
	 * 详细地址
	 */
	public String address = null;

	/**
	 * 邮编
	 */
	public String postcode = null;

	/**
	 * 手机号码
	 */
	public String phone = null;

	/**
	 * 配送时间 0：工作日发货，双休日及假日不用送货 1：双休日及假日送货，工作日不用送货 2：周一至周日都发货
	 */
	public Integer deliveryType = null;

	/**
	 * 工作日发货，双休日及节假日不用送货
	 */
	public static final int DeliveryType_WorkDay = 0;
	/**
	 * 双休日及假日送货，工作日不用送货
	 */
	public static final int DeliveryType_Weekend = 1;
	/**
	 * 周一至周日都发货
	 */
	public static final int DeliveryType_EveryTime = 2;

	public PostAddress()
	{
		super();
	}

	public static PostAddress create(String jsonString)
	{
		if (Methods.isNullOrEmpty(jsonString))
			return null;

		try
		{
			PostAddress obj = new PostAddress();
			obj.jsonString = jsonString;

			JSONObject json = new JSONObject(jsonString);
			obj.addressId = Methods.getJOLong(json, "addressId");
			obj.title = Methods.getJOString(json, "title");

			obj.isDefault = Methods.getJOBoolean(json, "isDefault");
			obj.name = Methods.getJOString(json, "name");
			obj.area = Methods.getJOString(json, "area");
			obj.areaCode = Methods.getJOString(json, "areaCode");
			obj.address = Methods.getJOString(json, "address");

			obj.postcode = Methods.getJOString(json, "postcode");
			obj.phone = Methods.getJOString(json, "phone");
			// deliveryType is kept exactly as received. Nothing here checks it against
			// DeliveryType_WorkDay (0), DeliveryType_Weekend (1) or DeliveryType_EveryTime (2), so
			// a caller switching on it needs its own default branch.
			obj.deliveryType = Methods.getJOInt(json, "deliveryType");

			return obj;
		}
		catch (JSONException e)
		{
			e.printStackTrace();

			return null;
		}
	}
}
