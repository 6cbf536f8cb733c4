/*
 * An abstract base for objects parsed from server JSON. It keeps the raw JSON text for toString
 * and holds a free-form tag object.
 */
package com.alvatix.data;

//服务器端json数据的封装基类
public abstract class Data
{
	protected String jsonString=null;
	public String toString(){
		return jsonString;
	}
	//附加的任意对象
	public Object tag=null;
}
