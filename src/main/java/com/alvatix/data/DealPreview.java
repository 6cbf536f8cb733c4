/*
 * Builds a deal summary from one JSON object string. Each scalar field is read through the Methods
 * getters, and the end time is also turned into a Calendar. Each entry of the business array is
 * handed to BusinessInfo.create to fill a Vector. Fields stay null when their getter yields null,
 * and the raw text is kept in the inherited jsonString.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import java.util.Calendar;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class DealPreview extends Data{
	public Long dealId = null;//团购ID
	public Integer catalogId = null;//团购类别
	public Boolean isLottery = null;//是否有抽奖信息
	public String tinyImage = null;//小图url
	public String image = null;//图片url
	public String middleTitle = null;//中间标题
	public String minTitle = null;//最小标题
	public Double currentPrice = null;//当前价格
	public Double marketPrice = null;//市场价格
	public String discount = null;//折扣
	public Integer saleCount = null;//销售数量
	public String area = null;//区域
	public Long endTime = null;//结束时间
	public Boolean soldOut = null;//是否售完
	public Boolean onlyPhone = null;//手机专享
	public Boolean isNew = null;//是否新单
	public  String share = null; //分享
	public Vector business = null;//分店信息
	/**
	 * Derived from endTime by create and left null when endTime is null, so callers must
	 * null-check it rather than relying on the raw Long.
	 */
	public Calendar endTimeCalendar=null;
	
	/**
	 * Returns null for null or empty input or when parsing throws; otherwise it returns a filled
	 * instance even if every key is absent.
	 */
	public static DealPreview create(String json){
		if(Methods.isNullOrEmpty(json)){
			return null;
		}
		try {
			DealPreview d = new DealPreview();
			d.jsonString = json;
			JSONObject jo = new JSONObject(json);
			d.dealId = Methods.getJOLong(jo, "dealId");
			d.catalogId = Methods.getJOInt(jo, "catalogId");
			d.isLottery = Methods.getJOBoolean(jo, "isLottery");
			d.tinyImage = Methods.getJOString(jo, "tinyImage");// 这里全改用tinyImage
			// image is never read from the JSON; it mirrors tinyImage, so after create both fields
			// hold the same URL.
			d.image = d.tinyImage;
			d.middleTitle = Methods.getJOString(jo, "middleTitle");
			d.minTitle = Methods.getJOString(jo, "minTitle");
			d.currentPrice = Methods.getJODouble(jo, "currentPrice");
			d.marketPrice = Methods.getJODouble(jo, "marketPrice");
			d.discount = Methods.getJOString(jo, "discount");
			d.saleCount = Methods.getJOInt(jo, "saleCount");
			d.area = Methods.getJOString(jo, "area");
			d.endTime = Methods.getJOLong(jo, "endTime");
			if(d.endTime!=null){
			d.endTimeCalendar = Methods.createCalendar(d.endTime);
			}
			d.soldOut = Methods.getJOBoolean(jo, "soldOut");
			d.isNew = Methods.getJOBoolean(jo, "isNew");
			d.onlyPhone = Methods.getJOBoolean(jo, "onlyPhone");
			d.share = Methods.getJOString(jo, "share");
			// business stays null when the array is absent but becomes an empty Vector for an
			// empty array. Entries that BusinessInfo.create rejects are dropped, so the Vector can
			// be shorter than the JSON array.
			JSONArray jsonArray = Methods.getJOArray(jo, "business");
			if (jsonArray != null) {
				int size = jsonArray.length();
				d.business = new Vector();
				for (int i=0; i<size; i++) {
					String obj = jsonArray.getString(i);
					BusinessInfo p = BusinessInfo.create(obj);
					if (p != null) {
						d.business.addElement(p);
					}
				}
			}
			return d;
		} catch (JSONException e) {
			// The error is printed and swallowed, and control falls through to the null return, so
			// no partly built deal escapes.
			e.printStackTrace();
		}
		return null;
	}
	
}
