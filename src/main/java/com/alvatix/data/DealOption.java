/*
 * Parses one purchasable option of a deal: id, name, price, purchase limits, shipping cost figures
 * and the soldout flag. BuyDealResult.create builds its options list from these. It returns null
 * for empty input or a JSONException.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DealOption extends Data
{
	public Long dealOptionId=null;
	public String optionName=null;
	public Double optionPrice=null;
	/**
	 * Nullable, so an absent limit stays null rather than 0.
	 */
	public Integer lowLimit=null;
	public Integer limit=null;
	public Double ship=null;
	public Integer shipFreeStart=null;
	public Double freeShopCost=null;
	public Boolean soldout=null;

	public static DealOption create(String json)
	{
		if(Methods.isNullOrEmpty(json)) return null;
		try {
			DealOption option=new DealOption();
			option.jsonString=json;

			JSONObject data=new JSONObject(json);

			option.dealOptionId=Methods.getJOLong(data, "dealOptionId");
			option.optionName=Methods.getJOString(data, "optionName");
			option.optionPrice=Methods.getJODouble(data, "optionPrice");
			option.lowLimit=Methods.getJOInt(data, "lowLimit");
			option.limit=Methods.getJOInt(data, "limit");
			option.ship=Methods.getJODouble(data, "ship");
			option.shipFreeStart=Methods.getJOInt(data, "shipFreeStart");
			option.freeShopCost=Methods.getJODouble(data, "freeShopCost");
			// A nullable Boolean, so an absent key leaves it null rather than false.
			option.soldout=Methods.getJOBoolean(data, "soldout");

			return option;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
