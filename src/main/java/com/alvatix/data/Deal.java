/*
 * Parses a deal's detail from a JSON object string: prices, discount, image, sales count, text
 * sections, raw contact text, a list of BusinessInfo, refund flags, the server's now and the end
 * time with its Calendar. It also defines the catalog ids used to pick a category. It returns null
 * for empty input or a JSONException.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import java.util.Calendar;
import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONException;
import org.json.me.JSONObject;

public class Deal extends Data
{
	/**
	 * A value of -1 marks the all-catalog entry, which is set apart from the positive category
	 * ids.
	 */
	public static final int ALL = -1;//全部
	public static final int MEISHI = 326;//美食
	public static final int YULE = 320;//娱乐
	public static final int SHENGHUO = 316;//生活
	public static final int GOUWU = 330;//购物
	public static final int LVYOU = 377;//旅游
	public static final int QITA = 323;//其他

	/**
	 * Seven entries, with ALL first at index 0 and the six category ids after it in declaration
	 * order.
	 */
	public static final int[] CATALOGS={ALL,MEISHI,YULE,SHENGHUO,GOUWU,LVYOU,QITA};

	public Double currentPrice=null;//当前价格
	public Double marketPrice=null;//市场价
	public String discount=null;//折扣
	public String image=null;//图片
	public Integer saleCount=null;//已销售人数
	public String setMeal=null;//套餐描述
	public String highlights=null;//美丽看点
	public String consumerTips=null;//消费提示
	public String detail=null;//项目详情
	public String introductionWap=null;//项目介绍（WEB）
	public String businessInfo=null;//联系电话原文
	/**
	 * A Vector of BusinessInfo. It stays null when "business" is absent.
	 */
	public Vector/*BusinessInfo*/ business=null;//营业地点

	public Boolean daysRefund=null;//是否是随时退款类型
	public Boolean expiredRefund=null;//是否是过期退款类型
	public Long now=null;//当前时间
	public Long endTime=null;//结束时间
	public Calendar endTimeCalendar=null;

	public static Deal create(String json)
	{
		if(Methods.isNullOrEmpty(json)) return null;
		try {
			Deal product=new Deal();
			product.jsonString=json;

			JSONObject data=new JSONObject(json);

			product.currentPrice=Methods.getJODouble(data, "currentPrice");
			product.marketPrice=Methods.getJODouble(data, "marketPrice");
			product.discount=Methods.getJOString(data, "discount");
			product.image=Methods.getJOString(data, "image");
			product.saleCount=Methods.getJOInt(data, "saleCount");
			product.setMeal=Methods.getJOString(data, "setMeal");
			product.highlights=Methods.getJOString(data, "highlights");
			product.consumerTips=Methods.getJOString(data, "consumerTips");
			product.detail=Methods.getJOString(data, "detail");
			product.introductionWap=Methods.getJOString(data, "introductionWap");
			product.businessInfo=Methods.getJOString(data, "businessInfo");
			// Each element is re-parsed through BusinessInfo.create, and invalid entries are
			// skipped.
			JSONArray businessArray=Methods.getJOArray(data, "business");
			if(businessArray!=null){
				int length=businessArray.length();
				product.business=new Vector();
				for (int i = 0; i < length; i++) {
					String one=businessArray.getString(i);
					BusinessInfo businessInfo=BusinessInfo.create(one);
					if(businessInfo!=null)
						product.business.addElement(businessInfo);
				}
			}
			product.daysRefund=Methods.getJOBoolean(data, "daysRefund");
			product.expiredRefund=Methods.getJOBoolean(data, "expiredRefund");
			product.now=Methods.getJOLong(data, "now");
			product.endTime=Methods.getJOLong(data, "endTime");
			// endTimeCalendar is set only when endTime is present.
			if(product.endTime!=null)
				product.endTimeCalendar=Methods.createCalendar(product.endTime);

			return product;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
