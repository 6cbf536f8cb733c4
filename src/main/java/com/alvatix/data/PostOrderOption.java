/*
 * Parses one purchase option of an order (id, title, count and unit price) and formats it as
 * display text. create catches any Exception, so any failure while parsing or in a helper yields
 * null, which PostOrder then skips.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import org.json.me.JSONObject;

/**
 * 用户订单中的购买选项
 */
public class PostOrderOption extends Data
{
	/**
	 * 顾客选项Id
	 */
	public Long id = null;

	/**
	 * 顾客选项存在时的Title
	 */
	public String title = null;

	/**
	 * 购买分数
	 */
	public Integer count = null;

	/**
	 * 单价
	 */
	public Double price = null;

	/**
	 * 得到购买信息
	 * 
	 * @return 购买信息文本
	 */
	public String toString()
	{
		// Each part appears only when its field is non-null, and the last two start with a CRLF.
		// So with a null title the text begins with a line break, and with all three fields null
		// it is an empty string.
		return (title != null ? "购买信息：" + title : "")
				+ (count != null ? "\r\n购买数量：" + count : "")
				+ (price != null ? "\r\n单　　价：" + Methods.formatPrice(price) + "元" : "");
	}

	public PostOrderOption()
	{
		super();
	}

	public static PostOrderOption create(String jsonString)
	{
		if (Methods.isNullOrEmpty(jsonString))
			return null;
		try
		{
			PostOrderOption obj = new PostOrderOption();
			obj.jsonString = jsonString;

			JSONObject json = new JSONObject(jsonString);
			obj.id = Methods.getJOLong(json, "id");
			obj.title = Methods.getJOString(json, "title");
			obj.count = Methods.getJOInt(json, "count");
			obj.price = Methods.getJODouble(json, "price");

			return obj;
		}
		catch (Exception e)
		{
			e.printStackTrace();

			return null;
		}
	}
}
