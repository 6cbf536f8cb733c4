/*
 * Carries the order, delivery, invoice and pricing values for checking an order. Only the selected
 * options have a serializer here, which turns the SelectedOption entries into a JSON array.
 */
package com.alvatix.clientinfo;

import com.alvatix.data.GiftCard;

import java.util.Vector;

public class OrderCheckInfo
{
	public Long userId = null;
	public String ticket = null;
	public Long dealid = null;
	public Long cityid = null;
	public Integer deliverytype = null;
	public Long addressid = null;

	public String name = null;
	public String area = null;
	public String areaCode = null;
	public String address = null;
	public String other = null;
	public String postcode = null;
	public String phone = null;
	public Boolean needinvoice = null;
	public String invoicetitle = null;
	public Integer invoicetype = null;
	
	/**
	 * Expected to hold only SelectedOption instances; the serializer casts every element.
	 */
	public Vector selectedOptions = null;

	/**
	 * Returns null, not "[]", when no options are selected. Each item is followed by a comma and
	 * the last comma is cut off. Option 5 with count 2 and option 7 with a null count give
	 * [{"dealOptionId":5,"count":2},{"dealOptionId":7,"count":0}].
	 */
	public String getSelectedOptionsJsonString() {
		if (selectedOptions == null || selectedOptions.size() == 0)
			return null;
		String result = "[";
		for (int i = 0; i < selectedOptions.size(); i++) {
			SelectedOption selectedOption = (SelectedOption) selectedOptions
					.elementAt(i);
			result += selectedOption.toJsonString() + ",";
		}
		result = result.substring(0, result.length() - 1);
		result += "]";
		return result;
	}

	public GiftCard giftcard = null;
	public Double ship = null;
	public Integer shipFreeStart = null;
	public Double freeShopCost = null;
	public Boolean isDelivery = null;
	public Boolean isElong = null;

	/**
	 * Non-static inner class, so each instance must be created through an enclosing
	 * OrderCheckInfo.
	 */
	public class SelectedOption
	{
		public String dealOptionName = null;
		public Long dealOptionId = null;
		public Double price = null;
		public Integer count = null;

		/**
		 * Writes only dealOptionId and count, each as 0 when null; the name and price stay out of
		 * the JSON.
		 */
		public String toJsonString() {
			StringBuffer sb = new StringBuffer("{");
			sb.append("\"dealOptionId\":").append(
					dealOptionId == null ? "0" : dealOptionId.toString());
			sb.append(",").append("\"count\":");
			sb.append(count == null ? "0" : count.toString());
			sb.append("}");
			return sb.toString();
		}
	}

	public boolean needCheck = false;
	public String checkCode = null;
}
