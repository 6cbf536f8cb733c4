/*
 * Formats Calendar objects, epoch milliseconds and compact time strings into dash-separated dates
 * and colon-separated times, padding each field to two digits. The long overloads go through a
 * Calendar in the default time zone and reuse the Calendar formatters, which are built from toYMD,
 * toHM and toHMS. A null Calendar or string returns null.
 */
package com.alvatix.utils;

import java.util.Calendar;
import java.util.Date;

public class CalendarFormat {

	public static String toYMDHMS(Calendar calendar)
	{
		if(calendar==null)
			return null;
		return toYMD(calendar)+" "+toHMS(calendar);
	}

	public static String toYMDHM(Calendar calendar)
	{
		if(calendar==null)
			return null;
		return toYMD(calendar)+" "+toHM(calendar);
	}
	
	public static String toYMDHMS(String timeString)
	{
		if(timeString==null)
			return null;
		
		// A 13-character input with a two-digit year gets "20" prefixed, so the year fills
		// characters 0-3.
		if(timeString.length()=="yyMMdd hhmmss".length())
			timeString="20"+timeString;
		
		try
		{
			String result=null;
			result=timeString.substring(0,4)+"-";
			result+=timeString.substring(4,6)+"-";
			result+=timeString.substring(6,8);
			
			result+=" ";
			
			// Character 8 separates date from time and is skipped; characters 9-14 hold hour,
			// minute and second.
			result+=timeString.substring(9,11)+":";
			result+=timeString.substring(11, 13)+":";
			result+=timeString.substring(13, 15);
					
			
			return result;
		}catch (Exception e) 
		{
			return null;
		}
	
	}
	
	public static String toYMDHMS(long time)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(new Date(time));
		return toYMDHMS(calendar);
	}
	
	
	public static String toYMDHM(long time)
	{
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(new Date(time));
		return toYMDHM(calendar);
	}
	public static String toYMD(Calendar calendar)
	{
		if(calendar==null)
			return null;
		
		String result=null;
		result=String.valueOf(calendar.get(Calendar.YEAR))+"-";
		
		// Calendar.MONTH counts from zero, so 1 is added; a single digit is padded, so month 3
		// becomes "03".
		String strMonth=String.valueOf(calendar.get(Calendar.MONTH)+1);
		if(strMonth.length()==1)
			strMonth="0"+strMonth;
		result+=strMonth+"-";
		
		String strDay=String.valueOf(calendar.get(Calendar.DAY_OF_MONTH));
		if(strDay.length()==1)
			strDay="0"+strDay;
		result+=strDay;
		
		return result;
	}
	
	public static String toYMD(String timeString)
	{
		if(timeString==null)
			return null;
		
		if(timeString.length()=="yyMMdd hhmmss".length())
			timeString="20"+timeString;
		
		try
		{
			String result=null;
			result=timeString.substring(0,4)+"-";
			result+=timeString.substring(4,6)+"-";
			result+=timeString.substring(6,8);
			
			return result;
		}catch (Exception e) 
		{
			return null;
		}
	
	}

	public static String toYMD(long time)
	{
		// Zero or negative times return null instead of a date.
		if(time<=0)
			return null;
		Calendar calendar=Calendar.getInstance();
		calendar.setTime(new Date(time));
		return toYMD(calendar);
	}
	
	
	public static String toMD(String timeString)
	{
		// Reads month and day from characters 4-7 like the other string formats but has no catch,
		// so a string shorter than 8 characters throws.
		if(timeString==null)
			return null;
	
		String result=null;
		result=timeString.substring(4,6)+"月";
		result+=timeString.substring(6,8)+"日";
			
		return result;
	}

	
	
	public static String toHM(Calendar calendar)
	{
		if(calendar==null)
			return null;
		
		String result=null;
		// HOUR_OF_DAY gives the 24-hour clock, 0 to 23.
		String strHour=String.valueOf(calendar.get(Calendar.HOUR_OF_DAY));
		if(strHour.length()==1)
			strHour="0"+strHour;
		result=strHour+":";
		
		String strMinute=String.valueOf(calendar.get(Calendar.MINUTE));
		if(strMinute.length()==1)
			strMinute="0"+strMinute;
		result+=strMinute;
					
		return result;
	}

	
	public static String toHMS(Calendar calendar)
	{
		if(calendar==null)
			return null;
		
		String result=toHM(calendar)+":";
		String strSecond=String.valueOf(calendar.get(Calendar.SECOND));
		if(strSecond.length()==1)
			strSecond="0"+strSecond;
		result+=strSecond;
		return result;
	}

	
}
