/*
 * Parses a deal list. It reads the server's now, builds order as a Vector of Long dealIds taken
 * from the "order" objects, and parses "deals" into DealPreview objects. The two Vectors are
 * filled independently, so order only holds ids. It returns null for empty input or a
 * JSONException.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DealList extends Data
{
	public Long now=null;
	/**
	 * Holds Long dealIds only. It stays null when "order" is absent.
	 */
	public Vector/*Long*/ order=null;
	public Vector/*DealPreview*/ deals=null;

	public static DealList create(String json)
	{
		if(Methods.isNullOrEmpty(json)) return null;
		try {
			DealList findDeals=new DealList();
			findDeals.jsonString=json;

			JSONObject data=new JSONObject(json);
			findDeals.now=Methods.getJOLong(data, "now");

			JSONArray orderArray=Methods.getJOArray(data, "order");
			if(orderArray!=null){
				int length=orderArray.length();
				findDeals.order=new Vector();
				for (int i = 0; i < length; i++) {
					// An element that is not a JSON object makes getJSONObject throw, and the
					// whole create then returns null.
					JSONObject one=orderArray.getJSONObject(i);
					if(one!=null){
						//order中只保存每项的dealId
						Long dealId=Methods.getJOLong(one, "dealId");
						// Entries without a dealId are skipped, so order can be shorter than the
						// array.
						if(dealId!=null)
							findDeals.order.addElement(dealId);
					}
				}
			}

			JSONArray dealArray=Methods.getJOArray(data, "deals");
			if(dealArray!=null){
				int length=dealArray.length();
				findDeals.deals=new Vector();
				for (int i = 0; i < length; i++) {
					// Each deal is re-parsed from its string form, and rejected entries are
					// dropped.
					String one=dealArray.getString(i);
					DealPreview dealPreview=DealPreview.create(one);
					if(dealPreview!=null)
						findDeals.deals.addElement(dealPreview);
				}
			}

			return findDeals;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
