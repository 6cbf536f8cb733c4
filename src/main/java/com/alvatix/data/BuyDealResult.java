/*
 * Parses the response for buying a deal. The succ code and msg go into a ResultInfo; then balance,
 * option flags, limits and delivery flags are copied. Finally "options" is parsed into DealOption
 * objects and "addresses" into PostAddress objects. The result is built whatever succ holds, so
 * callers must check result themselves. It returns null for empty input or a JSONException.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

//result的succ和msg包装在ResultInfo里面
public class BuyDealResult extends Data
{
	public ResultInfo result=null;
	public Double balance=null;
	public Boolean hasOption=null;
	public Boolean multiOption=null;
	/**
	 * Both limits are nullable Integers and stay null when the key yields nothing.
	 */
	public Integer lowLimit=null;
	public Integer limit=null;
	public Boolean delivery=null;
	public Boolean elong=null;

	/**
	 * A Vector of DealOption; it stays null when "options" is absent.
	 */
	public Vector options=null;
	/**
	 * A Vector of PostAddress; it stays null when "addresses" is absent.
	 */
	public Vector addresses=null;

	//未判断返回的json中的succ是否为1！！
	public static BuyDealResult create(String json)
	{
		if(Methods.isNullOrEmpty(json)) return null;
		try {
			BuyDealResult buyDealResult=new BuyDealResult();
			buyDealResult.jsonString=json;

			JSONObject data=new JSONObject(json);

			buyDealResult.result=new ResultInfo(Methods.getJOInt(data, "succ"),Methods.getJOString(data, "msg"));

			buyDealResult.balance=Methods.getJODouble(data, "balance");
			buyDealResult.hasOption=Methods.getJOBoolean(data, "hasOption");
			buyDealResult.multiOption=Methods.getJOBoolean(data, "multiOption");
			buyDealResult.lowLimit=Methods.getJOInt(data, "lowLimit");
			buyDealResult.limit=Methods.getJOInt(data, "limit");
			buyDealResult.delivery=Methods.getJOBoolean(data, "delivery");
			buyDealResult.elong=Methods.getJOBoolean(data, "elong");

			JSONArray optionsArray=Methods.getJOArray(data, "options");
			if(optionsArray!=null){
				int length=optionsArray.length();
				buyDealResult.options=new Vector();
				for (int i = 0; i < length; i++) {
					// Elements are re-parsed from their string form, and any that
					// DealOption.create rejects are left out.
					String one=optionsArray.getString(i);
					DealOption option=DealOption.create(one);
					if(option!=null)
						buyDealResult.options.addElement(option);
				}
			}

			JSONArray addressesArray=Methods.getJOArray(data, "addresses");
			if(addressesArray!=null){
				int length=addressesArray.length();
				buyDealResult.addresses=new Vector();
				for (int i = 0; i < length; i++) {
					String one=addressesArray.getString(i);
					// Addresses that PostAddress.create rejects are left out, so the Vector may be
					// shorter than the array.
					PostAddress address=PostAddress.create(one);
					if(address!=null)
						buyDealResult.addresses.addElement(address);
				}
			}

			return buyDealResult;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
