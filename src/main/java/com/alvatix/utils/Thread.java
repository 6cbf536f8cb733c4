/*
 * Extends java.lang.Thread with a cooperative stop flag and completion callbacks. interrupt sets
 * isStoped for subclasses to poll, and subclasses call sendCompletedListener to notify each
 * registered CompletedListener in registration order.
 */
package com.alvatix.utils;

import com.alvatix.listener.CompletedListener;

import java.util.Vector;

public class Thread extends java.lang.Thread
{
	protected boolean isStoped = false;

	protected Object tag = null;
	private Vector allListener = null;

	public Thread()
	{
	}

	public Thread(Object tag)
	{
		this.tag = tag;
	}

	/**
	 * Only sets the flag; super.interrupt is not called, so a blocked thread is not woken.
	 */
	public void interrupt()
	{
		isStoped = true;
	}

	public void addCompletedListener(CompletedListener listener)
	{
		if (allListener == null)
			allListener = new Vector();
		allListener.addElement(listener);
	}

	protected void sendCompletedListener(Object param)
	{
		if (allListener != null)
		{
			for (int i = 0; i < allListener.size(); i++)
			{
				Object listener = allListener.elementAt(i);
				if (listener == null || !(listener instanceof CompletedListener))
					continue;
				((CompletedListener) listener).onCompleted(param);
			}
		}
	}
}
