/*
 * Parses a gift-card list response: succ and msg form a ResultInfo, count is copied, and each
 * giftcards entry goes through GiftCard.create into the giftcards Vector. Rejected entries are
 * skipped.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

public class GiftCards extends Data {
	public ResultInfo result = null;
	public Integer count = null;
	public Vector giftcards = null;// GiftCard
	public static GiftCards create(String json) {
		if (Methods.isNullOrEmpty(json)) {
			return null;
		}
		try {
			GiftCards g = new GiftCards();
			g.jsonString = json;
			JSONObject jo = new JSONObject(json);
			Integer succ = Methods.getJOInt(jo, "succ");
			String msg=Methods.getJOString(jo, "msg");
			g.result = new ResultInfo(succ,msg);
			// count is the server's figure and is not checked against the number of parsed cards.
			g.count  = Methods.getJOInt(jo, "count");
			JSONArray jsonArray = Methods.getJOArray(jo, "giftcards");
			if (jsonArray != null) {
				int size = jsonArray.length();
				g.giftcards = new Vector();
				for (int i=0; i<size; i++) {
					String obj = jsonArray.getString(i);
					GiftCard p = GiftCard.create(obj);
					if (p != null) {
						g.giftcards.addElement(p);
					}
				}
			}
			return g;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
