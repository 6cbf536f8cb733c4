/*
 * Parses a voucher list: now and count are copied as sent, and each vouchers entry is parsed by
 * VoucherPreview.create into the vouchers Vector.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class FindVouchers extends Data {
	public Long now = null;// 当前时间
	public Integer count = null;// 抢团总数量
	public Vector vouchers = null;// VoucherPreview

	public static FindVouchers create(String json) {
		if (Methods.isNullOrEmpty(json)) {
			return null;
		}
		try {
			FindVouchers f = new FindVouchers();
			f.jsonString = json;
			JSONObject jo = new JSONObject(json);
			f.now = Methods.getJOLong(jo, "now");
			// count comes from the response, not from the list, so it can differ from
			// vouchers.size() when entries are dropped.
			f.count = Methods.getJOInt(jo, "count");
			JSONArray jsonArray = Methods.getJOArray(jo, "vouchers");
			if (jsonArray != null) {
				int size = jsonArray.length();
				f.vouchers = new Vector();
				for (int i = 0; i < size; i++) {
					String obj = jsonArray.getString(i);
					VoucherPreview p = VoucherPreview.create(obj);
					// Entries that VoucherPreview.create rejects are skipped rather than stored as
					// null.
					if (p != null) {
						f.vouchers.addElement(p);
					}
				}
			}
			return f;
		} catch (JSONException e) {
			// Any JSONException yields null, not a partly filled result.
			e.printStackTrace();
		}
		return null;
	}
}
