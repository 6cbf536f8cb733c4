package com.alvatix.clientinfo;

import com.alvatix.utils.Methods;

import org.json.me.JSONException;
import org.json.me.JSONObject;

/**
 * Profile of the logged-in user. Every field may be null.
 */
public class UserInfo
{
	public String userName = null;
	public Long userId = null;
	public Boolean actived = null;
	public String ticket = null;
	public String name = null;
	public String avatar = null;
	public String phone = null;
	public Double balance = null;
	public Double moneySaved = null;
	public Integer couponCount = null;
	public Integer postOrderCount = null;
	public Integer lotteryCount = null;

	public UserInfo(String userName, Long userId, Boolean actived,
			String ticket, String name, String avatar, String phone,
			Double balance, Double moneySaved, Integer couponCount,
			Integer postOrderCount, Integer lotteryCount)
	{
		super();
		this.userName = userName;
		this.userId = userId;
		this.actived = actived;
		this.ticket = ticket;
		this.name = name;
		this.avatar = avatar;
		this.phone = phone;
		this.balance = balance;
		this.moneySaved = moneySaved;
		this.couponCount = couponCount;
		this.postOrderCount = postOrderCount;
		this.lotteryCount = lotteryCount;
	}

	/**
	 * String fields are left out when null. The other fields are always written, and a null one
	 * appears as the JSON literal null. Example: userId 7 with all else null gives
	 * {"userId":7,"actived":null,...,"lotteryCount":null}.
	 */
	public String toString() {
		StringBuffer sb = new StringBuffer("{");
		if (userName != null) sb.append("\"userName\":").append(JSONObject.quote(userName)).append(",");
		sb.append("\"userId\":").append(userId).append(",");
		sb.append("\"actived\":").append(actived).append(",");
		if (ticket != null) sb.append("\"ticket\":").append(JSONObject.quote(ticket)).append(",");
		if (name != null) sb.append("\"name\":").append(JSONObject.quote(name)).append(",");
		if (avatar != null) sb.append("\"avatar\":").append(JSONObject.quote(avatar)).append(",");
		if (phone != null) sb.append("\"phone\":").append(JSONObject.quote(phone)).append(",");
		sb.append("\"balance\":").append(balance).append(",");
		sb.append("\"moneySaved\":").append(moneySaved).append(",");
		sb.append("\"couponCount\":").append(couponCount).append(",");
		sb.append("\"postOrderCount\":").append(postOrderCount).append(",");
		// The last field has no trailing comma, so the object stays well-formed whichever optional
		// fields were skipped.
		sb.append("\"lotteryCount\":").append(lotteryCount);
		sb.append("}");
		return sb.toString();
	}

	/**
	 * Returns null for null or empty input, and for text that is not valid JSON.
	 */
	public static UserInfo create(String jsonString) {
		if (!Methods.isNullOrEmpty(jsonString)) {
			try {
				JSONObject jo = new JSONObject(jsonString);
				return new UserInfo(Methods.getJOString(jo,
						"userName"), Methods.getJOLong(jo, "userId"),
						Methods.getJOBoolean(jo, "actived"), Methods.getJOString(jo,
								"ticket"), Methods.getJOString(jo, "name"),
						Methods.getJOString(jo, "avatar"), Methods.getJOString(jo,
								"phone"), Methods.getJODouble(jo, "balance"),
						Methods.getJODouble(jo, "moneySaved"),
						Methods.getJOInt(jo, "couponCount"), Methods.getJOInt(jo,
								"postOrderCount"), Methods.getJOInt(jo,
								"lotteryCount"));
			}
			catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return null;
	}

	/**
	 * userName and avatar are not compared. Two profiles that differ only in those fields count as
	 * equal.
	 */
	public boolean equals(Object obj) {
		if (obj == null || !(obj instanceof UserInfo)) {
			return false;
		}
		else {
			UserInfo myUserInfo = (UserInfo) obj;
			if (Methods.equals(userId, myUserInfo.userId) && Methods.equals(actived, myUserInfo.actived)
					&& Methods.equals(ticket, myUserInfo.ticket) && Methods.equals(name, myUserInfo.name)
					&& Methods.equals(phone, myUserInfo.phone)
					&& Methods.equals(balance, myUserInfo.balance)
					&& Methods.equals(moneySaved, myUserInfo.moneySaved)
					&& Methods.equals(couponCount, myUserInfo.couponCount)
					&& Methods.equals(postOrderCount, myUserInfo.postOrderCount)
					&& Methods.equals(lotteryCount, myUserInfo.lotteryCount)) {
				return true;
			}
			else {
				return false;
			}
		}
	}

	/**
	 * A field-by-field copy. All fields are Strings or wrapper types, which are immutable, so
	 * changing the copy's fields does not affect the original. Null input gives null.
	 */
	public static UserInfo copy(UserInfo myUserInfo) {
		if (myUserInfo == null) {
			return null;
		}
		return new UserInfo(myUserInfo.userName, myUserInfo.userId,
				myUserInfo.actived, myUserInfo.ticket, myUserInfo.name,
				myUserInfo.avatar, myUserInfo.phone, myUserInfo.balance,
				myUserInfo.moneySaved, myUserInfo.couponCount,
				myUserInfo.postOrderCount, myUserInfo.lotteryCount);
	}
}
