/*
 * Parses one of three list responses for the user's account into a single holder. The caller's
 * type chooses which array key is read and which class parses each entry, and the resulting
 * objects share the informations Vector. succ becomes a ResultInfo with no message. count is
 * copied as sent, not taken from the list size.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class FindMyAlvatixInfo extends Data{
	/**
	 * These are the values accepted as the type argument of create; each one selects one array key
	 * and one element parser.
	 */
	public static final int Type_Coupon = 0;
	public static final int Type_PostOrder = 1;
	public static final int Type_Lottery = 2;
	
	public int type = Type_Coupon;
	public ResultInfo result = null;
	public Integer count = null;
	/**
	 * The element class depends on type, so readers must check type before casting entries.
	 */
	public Vector informations = null;//Coupon,PostOrder,Lottery
	
	public static FindMyAlvatixInfo create(String json, int type) {
		if (Methods.isNullOrEmpty(json)) {
			return null;
		}
		try {
			FindMyAlvatixInfo f = new FindMyAlvatixInfo();
			f.jsonString = json;
			f.type = type;
			JSONObject jo = new JSONObject(json);
			Integer succ = Methods.getJOInt(jo, "succ");
			f.result = new ResultInfo(succ, null);
			f.count = Methods.getJOInt(jo, "count");
			JSONArray jsonArray;
			// For example, type 1 reads postorders and fills informations with PostOrder objects.
			// Any value other than 0, 1 or 2 returns null even when the JSON is valid.
			switch (type) {
			case Type_Coupon:
				jsonArray = Methods.getJOArray(jo, "coupons");
				// A missing array leaves informations null, and entries whose create returns null
				// are skipped.
				if (jsonArray != null) {
					int size = jsonArray.length();
					f.informations = new Vector();
					for (int i=0; i<size; i++) {
						String obj = jsonArray.getString(i);
						Coupon p = Coupon.create(obj);
						if (p != null) {
							f.informations.addElement(p);
						}
					}
				}
				break;
			case Type_PostOrder:
				jsonArray = Methods.getJOArray(jo, "postorders");
				if (jsonArray != null) {
					int size = jsonArray.length();
					f.informations = new Vector();
					for (int i=0; i<size; i++) {
						String obj = jsonArray.getString(i);
						PostOrder p = PostOrder.create(obj);
						if (p != null) {
							f.informations.addElement(p);
						}
					}
				}
				break;
			case Type_Lottery:
				jsonArray = Methods.getJOArray(jo, "lotteries");
				if (jsonArray != null) {
					int size = jsonArray.length();
					f.informations = new Vector();
					for (int i=0; i<size; i++) {
						String obj = jsonArray.getString(i);
						Lottery p = Lottery.create(obj);
						if (p != null) {
							f.informations.addElement(p);
						}
					}
				}
				break;
			default:
				return null;
			}
			return f;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
