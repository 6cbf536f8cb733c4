/*
 * Builds an Account from one JSON object string: id, consume text, pay time, type, amount and
 * balance. It returns null for empty input or any exception raised while parsing.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import java.util.Calendar;

import org.json.me.JSONObject;

public class Account extends Data
{
	/**
	 * Indexed by the type code, so 0 gives 收入 (income) and 1 gives 支出 (expense).
	 */
	public static String[] TypeStrings={"收入","支出"};

	public Long accountId=null;
	public String consume=null;
	public Long payTime=null;
	public Integer type=null;
	public Double amount=null;
	public Double balance=null;
	public Calendar payTimeCalendar=null;
	public String typeString=null;

	public static Account create(String json)
	{
		if(Methods.isNullOrEmpty(json)) return null;
		try {
			Account account=new Account();
			account.jsonString=json;

			JSONObject data=new JSONObject(json);
			account.accountId=Methods.getJOLong(data, "accountId");
			account.consume=Methods.getJOString(data, "consume");
			account.payTime=Methods.getJOLong(data, "payTime");
			// The Calendar is derived only when payTime is present, so a null payTimeCalendar
			// means no pay time.
			if(account.payTime!=null){
				account.payTimeCalendar=Methods.createCalendar(account.payTime);
			}
			account.type=Methods.getJOInt(data, "type");
			// Only codes 0 and 1 get a label. For example, type 2 leaves typeString null instead
			// of indexing past the end of TypeStrings.
			if(account.type!=null&&(account.type.intValue()==0||account.type.intValue()==1)){
				account.typeString=TypeStrings[account.type.intValue()];
			}
			account.amount=Methods.getJODouble(data, "amount");
			account.balance=Methods.getJODouble(data, "balance");
			return account;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
