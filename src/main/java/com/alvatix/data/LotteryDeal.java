/*
 * Parses the detail of a lottery deal into flat fields: two prices, the discount, image, sale
 * count and a set of text blocks such as rule, detail and business info. Each is read by its own
 * top-level key, with no nested arrays.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import org.json.me.JSONException;
import org.json.me.JSONObject;

public class LotteryDeal extends Data {
	public Double currentPrice = null;// 当前价格
	/**
	 * This is read from the key market, not marketPrice as in DealPreview, so the JSON must use
	 * that spelling.
	 */
	public Double market = null;// 市场价格
	public String discount = null;// 折扣
	public String image = null;// 图片
	public Integer saleCount = null;// 销售量
	public String gameDetail = null;
	public String highlights = null;
	public String setMeal = null;
	public String consumerTips = null;
	public String rule = null;
	public String detail = null;
	/**
	 * Here result is a String from the result key, unlike the ResultInfo result fields of the
	 * other responses; it is not built from succ or msg.
	 */
	public String result = null;
	public String introductionWap = null;
	public String businessInfo = null;

	/**
	 * Every key is optional, and a missing one leaves its field null. Only null or empty input or
	 * a JSONException makes create return null.
	 */
	public static LotteryDeal create(String json) {
		if (Methods.isNullOrEmpty(json)) {
			return null;
		}
		try {
			LotteryDeal l = new LotteryDeal();
			l.jsonString = json;
			JSONObject jo = new JSONObject(json);
			l.currentPrice = Methods.getJODouble(jo, "currentPrice");
			l.market = Methods.getJODouble(jo, "market");
			l.discount = Methods.getJOString(jo, "discount");
			l.image = Methods.getJOString(jo, "image");
			l.saleCount = Methods.getJOInt(jo, "saleCount");
			l.setMeal = Methods.getJOString(jo, "setMeal");
			l.gameDetail = Methods.getJOString(jo, "gameDetail");
			l.consumerTips = Methods.getJOString(jo, "consumerTips");
			l.highlights = Methods.getJOString(jo, "highlights");
			l.rule = Methods.getJOString(jo, "rule");
			l.detail = Methods.getJOString(jo, "detail");
			l.result = Methods.getJOString(jo, "result");
			l.introductionWap = Methods.getJOString(jo, "introductionWap");
			l.businessInfo = Methods.getJOString(jo, "businessInfo");

			return l;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
