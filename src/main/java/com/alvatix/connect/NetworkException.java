/*
 * A checked exception whose public type field separates a network break (0, the default) from a
 * server break (1).
 */
package com.alvatix.connect;

public class NetworkException extends Exception
{
	public static final int Type_NetworkBreak=0;
	public static final int Type_ServerBreak=1;
	public int type=Type_NetworkBreak;
	public NetworkException(){
		;
	}
	public NetworkException(int type){
		this.type=type;
	}
}
