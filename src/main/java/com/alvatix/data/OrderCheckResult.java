/*
 * Parses an order-check response: succ and msg become a ResultInfo, the price fields and orderId
 * are copied as sent, and the option array becomes DealOptionPreview objects. No money value is
 * computed locally; totalPrice, giftworth and neededpay are all taken from the server as given.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class OrderCheckResult extends Data {
	public ResultInfo result = null;// succ,msg
	public Double totalPrice = null;//总价
	public Double deliveryPrice = null;//邮寄费用
	public Double balance = null;//账户余额
	public Long orderId = null;//订单id
	/**
	 * Filled from the JSON key option, singular, and left null when that key is absent.
	 */
	public Vector options = null;//套餐价格 DealOptionPreview
	public Double giftworth =null;
	public Double neededpay = null;
	public static OrderCheckResult create(String json) {
		if (Methods.isNullOrEmpty(json)) {
			return null;
		}
		try {
			OrderCheckResult o = new OrderCheckResult();
			o.jsonString = json;
			JSONObject jo = new JSONObject(json);

			Integer succ = Methods.getJOInt(jo, "succ");
			String msg = Methods.getJOString(jo, "msg");
			o.result = new ResultInfo(succ, msg);

			o.totalPrice = Methods.getJODouble(jo, "totalPrice");
			o.deliveryPrice = Methods.getJODouble(jo, "deliveryPrice");
			o.balance = Methods.getJODouble(jo, "balance");
			o.orderId = Methods.getJOLong(jo, "orderId");
			JSONArray jsonArray = Methods.getJOArray(jo, "option");
			if (jsonArray != null) {
				int size = jsonArray.length();
				o.options = new Vector();
				for (int i=0; i<size; i++) {
					String obj = jsonArray.getString(i);
					DealOptionPreview p = DealOptionPreview.create(obj);
					// Options that DealOptionPreview.create rejects are left out, so positions in
					// options need not match positions in the JSON array.
					if (p != null) {
						o.options.addElement(p);
					}
				}
			}
			o.giftworth=Methods.getJODouble(jo, "giftworth");
			o.neededpay=Methods.getJODouble(jo, "neededpay");
			return o;
		} catch (JSONException e) {
			// Any JSONException, including one from an option entry, discards the whole result and
			// returns null.
			e.printStackTrace();
		}
		return null;
	}
}
