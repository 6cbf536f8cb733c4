/*
 * Parses a user order that has no order number into deal, title, merchant, image, purchase time,
 * mailing and pricing fields, plus a list of purchase options. create reads the scalar fields
 * first and derives buyTimeCalendar from buyTime. It then builds options by handing each array
 * element to PostOrderOption.create. Any JSONException, including one thrown while reading an
 * option, discards the whole order and returns null.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import java.util.Calendar;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * 团购票等无订单号的用户订单
 */
public class PostOrder extends Data
{
	/**
	 * 用户订单Id
	 */
	public Long postorderId = null;

	/**
	 * 团购id
	 */
	public Long dealId = null;

	/**
	 * 产品名称：中间显示的标题
	 */
	public String middleTitle = null;

	/**
	 * 模块名称：移动端显示：中间小标题
	 */
	public String minTitle = null;

	/**
	 * 商户名称：商户信息栏显示的名称
	 */
	public String businessName = null;

	/**
	 * 缩略图
	 */
	public String image = null;

	/**
	 * 购买时间
	 */
	public Long buyTime = null;

	/**
	 * 邮寄地址：邮寄方式下显示
	 */
	public String postAddress = null;

	/**
	 * 分享信息：邮寄方式下显示
	 */
	public String share = null;

	/**
	 * 是否可以编辑地址
	 */
	public Boolean canEditAddress = null;

	/**
	 * 购买数量
	 */
	public Integer buyCount = null;

	/**
	 * 配送费
	 */
	public Double deliveryPrice = null;

	/**
	 * 总价
	 */
	public Double price = null;

	/**
	 * 顾客选项
	 */
	public Vector options = null;

	/**
	 * 购买时间
	 */
	public Calendar buyTimeCalendar = null;

	public PostOrder()
	{
		super();
	}

	public static PostOrder create(String jsonString)
	{
		if (Methods.isNullOrEmpty(jsonString))
			return null;

		try
		{
			PostOrder obj = new PostOrder();
			obj.jsonString = jsonString;

			JSONObject json = new JSONObject(jsonString);
			obj.postorderId = Methods.getJOLong(json, "postorderId");

			obj.dealId = Methods.getJOLong(json, "dealId");
			obj.middleTitle = Methods.getJOString(json, "middleTitle");
			obj.minTitle = Methods.getJOString(json, "minTitle");
			obj.businessName = Methods.getJOString(json, "businessName");
			obj.image = Methods.getJOString(json, "image");

			obj.buyTime = Methods.getJOLong(json, "buyTime");
			// The Calendar is built only when buyTime was read as non-null, so buyTimeCalendar
			// stays null whenever buyTime does.
			if (obj.buyTime != null)
				obj.buyTimeCalendar = Methods.createCalendar(obj.buyTime);

			obj.postAddress = Methods.getJOString(json, "postAddress");
			obj.share = Methods.getJOString(json, "share");
			obj.canEditAddress = Methods.getJOBoolean(json, "canEditAddress");

			obj.buyCount = Methods.getJOInt(json, "buyCount");
			obj.deliveryPrice = Methods.getJODouble(json, "deliveryPrice");
			obj.price = Methods.getJODouble(json, "price");

			JSONArray jsonOptions = Methods.getJOArray(json, "options");
			// When the options key yields null, options stays null rather than becoming an empty
			// Vector; an empty array gives an empty Vector.
			if (jsonOptions != null)
			{
				int optionCount = jsonOptions.length();

				obj.options = new Vector();
				for (int i = 0; i < optionCount; i++)
				{
					// Each element is taken back as a string and reparsed by
					// PostOrderOption.create. Elements for which it returns null are skipped, so
					// options can be shorter than the array: 3 elements with one null result give
					// 2 entries.
					String subJsonString = jsonOptions.getString(i);
					PostOrderOption subObj = PostOrderOption.create(subJsonString);
					if (subObj != null)
						obj.options.addElement(subObj);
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
