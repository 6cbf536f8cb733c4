/*
 * Parses the result of checking a gift card: succ and msg become a ResultInfo, and the first
 * element of the giftcard array, if there is one, is parsed into a GiftCard.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

public class GiftCardCheck extends Data {
	public ResultInfo result = null;
	public GiftCard giftcard = null;
	public static GiftCardCheck create(String json) {
		if (Methods.isNullOrEmpty(json)) {
			return null;
		}
		try {
			GiftCardCheck g = new GiftCardCheck();
			g.jsonString = json;
			JSONObject jo = new JSONObject(json);
			Integer succ = Methods.getJOInt(jo, "succ");
			String msg=Methods.getJOString(jo, "msg");
			g.result = new ResultInfo(succ,msg);
			JSONArray jsonArray = Methods.getJOArray(jo, "giftcard");
			if (jsonArray != null) {
				// Only index 0 is used and later elements are ignored. An empty array makes
				// getString(0) throw, and the catch below turns that into a null return.
				String giftcardstring = jsonArray.getString(0);
				if (giftcardstring != null) {
					g.giftcard = GiftCard.create(giftcardstring);
				}
			}
			return g;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
