/*
 * Parses an account-list response. The succ code goes into a ResultInfo with no message, count is
 * copied, and each element of "accounts" is parsed through Account.create.
 */
package com.alvatix.data;

import com.alvatix.utils.Methods;

import java.util.Vector;

import org.json.me.JSONArray;
import org.json.me.JSONObject;

public class AccountAll extends Data
{
	public ResultInfo resultInfo=null;
	public Integer count=null;
	/**
	 * A Vector of Account. It stays null when "accounts" is absent, and is empty for an empty
	 * array.
	 */
	public Vector/*Account*/ accounts=null;

	public static AccountAll create(String json)
	{
		if(Methods.isNullOrEmpty(json)) return null;
		try {
			AccountAll accountAll=new AccountAll();
			accountAll.jsonString=json;

			JSONObject data=new JSONObject(json);

			accountAll.resultInfo=new ResultInfo(Methods.getJOInt(data, "succ"),null);

			accountAll.count=Methods.getJOInt(data, "count");

			JSONArray accountsArray=Methods.getJOArray(data, "accounts");
			if(accountsArray!=null){
				int length=accountsArray.length();
				accountAll.accounts=new Vector();
				for (int i = 0; i < length; i++) {
					// Each element is read as a string and parsed again. Entries that
					// Account.create rejects are skipped, so accounts.size() can be smaller than
					// count.
					String one=accountsArray.getString(i);
					Account account=Account.create(one);
					if(account!=null)
						accountAll.accounts.addElement(account);
				}
			}

			return accountAll;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}
}
