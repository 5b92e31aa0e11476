/*
 * Static helpers that turn clock strings, weekdays, durations and sample indexes into times or
 * text, and that fill or test boolean arrays.
 */
package com.elnevan.patient.measure.ecg;

import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class ECGUtils {
	

	/**
	 * 根据时间字符串获得今天对应时刻的时间
	 */
	//"12:20"
	public static long getLongTimeByStr(String str,String formate){	
		// Splits "HH:mm" on ':' and applies it to today's local date with zero seconds, e.g.
		// "12:20" gives today 12:20:00; an empty string returns 0 and formate is unused.
		long time = 0;
		if("".equals(str)){
			
		}else{
			String[] strs = str.split(":");
			Calendar c = Calendar.getInstance();
			int year = c.get(Calendar.YEAR);
			int month = c.get(Calendar.MONTH);
			int day = c.get(Calendar.DATE);			
			Date d = new Date(year-1900,month,day,Integer.parseInt(strs[0]),Integer.parseInt(strs[1]));
			time = d.getTime();
		}
		return time;
	}
	
	/**
	 * 获得本周某天指定时刻的时间
	 */
	public static long getLongTimeByweekDay(int weekday,int hour,int minute){		
		// Fields are set on the current instant, so seconds and milliseconds are kept from now;
		// the weekday falls within the current week as the default locale defines it.
		Calendar c = Calendar.getInstance();		
		c.set(Calendar.DAY_OF_WEEK,weekday);
		c.set(Calendar.HOUR_OF_DAY, hour);
		c.set(Calendar.MINUTE, minute);		
		Log.e("Test","---currenttime = "+System.currentTimeMillis());
		Log.e("Test", "---getLongTimeByweekDay  time ="+c.getTimeInMillis() );
		return c.getTimeInMillis();		
	}
	
	public static void clearBoolean(boolean[] b,boolean clear){
		if(b!=null){
			for(int i=0;i <b.length;i++){
				b[i] = clear;
			}
		}
	}
	
	public static boolean judgeBooleanIs(boolean[] b,boolean is){
		boolean result = true;		
		// An empty array returns true; a null array throws NullPointerException.
		for(int i=0;i<b.length;i++){
			if(b[i] != is){
				result = false;
				break;
			}
		}		
		return result;
	}
	
	public static String getECGStartTime(long time){
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		String str = format.format(new Date(time));
		return str;	
	}
	
	public static  String getECGRecordTime(long time){
		// Despite its name, ms holds seconds: 3725000 ms becomes "01:02:05"; hours above 99 print
		// more digits.
		long ms = time/1000;
		long min=  ms/60;
		ms = ms%60;
		long hour = min/60;
		min = min%60;
		String hourStr = "";
		hourStr = hour < 10?"0"+hour:""+hour;
		String minStr = "";
		minStr = min < 10?"0"+min:""+min;
		hourStr = hourStr+":"+minStr;
		String msStr = "";
		msStr = ms < 10?"0"+ms:""+ms;
		hourStr = hourStr+":"+msStr;
		return hourStr;		
	}
	

	public static String getSampingTimeString(int sampingIndex,int sampLe){		
		// Whole seconds are sampingIndex / sampLe, so index 900000 at 250 gives 3600 s and
		// "01:00:00"; a sampLe of 0 throws ArithmeticException.
		long s = (sampingIndex/sampLe) % 60;
		long m = (sampingIndex/sampLe)/60 % 60;
		long h = (sampingIndex/sampLe)/60/60;
		String result = String.format("%02d:%02d:%02d", h,m,s);
		return result;
	}

}
