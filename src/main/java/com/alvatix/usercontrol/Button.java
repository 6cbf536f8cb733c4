/*
 * Adds a free-form tag field to the LWUIT button for attaching data to it.
 */
package com.alvatix.usercontrol;

public class Button extends com.sun.lwuit.Button{
	
	/** 附加数据 */
	public Object tag = null;
}
