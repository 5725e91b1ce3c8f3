/*
 * Static helpers for the date and time strings that the rest of the code handles, plus a file
 * delete with retries and a string comparison that treats null and empty as equal. The nested
 * DateTime class converts between epoch milliseconds and "yyyy-MM-dd", "HH:mm" and "yyyy-MM-dd
 * HH:mm" text in the default time zone. Failures are reported by return value rather than by
 * exception: -1, 0, "", or null depending on the method. formatData and initListTime together work
 * on a half-hour grid of times.
 */
package oms.ods.pub;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;
import java.util.Vector;

import oms.ods.OdsLog;
import oms.util.StringUtil;

public final class Tools {
	static final String TAG = "Tools";
	
    public static class DateTime
    {
    	public static long getDateTime(String strDate, String strTime){
    		// String.valueOf turns a null date into "null", so the combined text fails to parse
    		// and -1 is returned.
    		final String strDateTime =  new StringBuilder(String.valueOf(strDate)).append(" ").append(strTime)
    				.toString();
    		return getDateTime(strDateTime);
    	}
    	
    	/**
    	 * Parses "yyyy-MM-dd HH:mm" in the default time zone into epoch milliseconds, or -1 when
    	 * the text does not parse.
    	 */
    	public static long getDateTime(String strDateTime){
    		SimpleDateFormat sipDateFormat = new SimpleDateFormat(
    	    		"yyyy-MM-dd HH:mm");
    		try {
    			final Date date = sipDateFormat.parse(strDateTime);
    			if(null == date)
    				return -1;
    			return date.getTime();
    		} catch (ParseException e) {
    			e.printStackTrace();
    			return -1;
    		}
    	}

    	/**
    	 * Gives "" for zero or negative input; formatting date and time separately and joining
    	 * them with a space gives the same text as the single "yyyy-MM-dd HH:mm" pattern.
    	 */
    	public static String getDateTime(long lDateTime){
    		Date date = new Date();
    		SimpleDateFormat sipDateFormat = new SimpleDateFormat();

    		if (0 < lDateTime) {
    			date.setTime(lDateTime);
    			sipDateFormat.applyPattern("yyyy-MM-dd");
    			final String strDate = sipDateFormat.format(date);
    			sipDateFormat.applyPattern("HH:mm");
    			final String strTime = sipDateFormat.format(date);
    			
    			return new StringBuilder(strDate).append(" ").append(strTime)
    					.toString();
    		}
    		else {
    			return "";
    		}
    	}
    	
    	/**
    	 * 取当前时区的日期
    	 */
    	public static String getDateTimeByTimeZone(long lDateTime) {
		    Date d = new Date(lDateTime);
		    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm");
		    simpleDateFormat.setTimeZone(TimeZone.getDefault());
    		// Only exactly 0 gives ""; negative values are still formatted, unlike
    		// getDateTime(long).
    		if (0 != lDateTime) {
    			return simpleDateFormat.format(d);
    		}else{
    			return "";
    		}
    	}
    	
    	/**
    	 * Cuts a timestamp down to local midnight of its day by formatting it as a date and
    	 * parsing it back; non-positive input gives 0.
    	 */
    	public static long getDatebyDateTime(long lDateTime){
    		Date date = new Date();
    		SimpleDateFormat sipDateFormat = new SimpleDateFormat();
    		
    		if (0 < lDateTime) {
    			date.setTime(lDateTime);
    			sipDateFormat.applyPattern("yyyy-MM-dd");
    			final String strDate = sipDateFormat.format(date);
    			
    			return getDate(strDate);
    		}
    		else {
    			return 0;
    		}
    	}
    	
    	/**
    	 * Midnight of the given day in the default time zone, or -1 for null or text that does not
    	 * parse.
    	 */
    	public static long getDate(String strDate){
    		if(null == strDate){
    			return -1;
    		}
    		SimpleDateFormat sipDateFormat = new SimpleDateFormat(
    	    		"yyyy-MM-dd");
    		try {
    			final Date date = sipDateFormat.parse(strDate);
    			if(null == date){
    				return -1;
    			}
    			return date.getTime();
    		} catch (ParseException e) {
    			e.printStackTrace();
    			return -1;
    		}
    	}
    	
    	public static long getTime(String strTime){
    		if(null == strTime){
    			return -1;
    		}
    		// No date is parsed, so the result is that time of day on the epoch's first day in the
    		// default time zone, not on today.
    		SimpleDateFormat sipDateFormat = new SimpleDateFormat("HH:mm");
    		try {
    			final Date date = sipDateFormat.parse(strTime);
    			if(null == date)
    				return -1;
    			return date.getTime();
    		} catch (ParseException e) {
    			e.printStackTrace();
    			return -1;
    		}
    	}
    	
    	/**
    	 * Returns null, not "", for non-positive input.
    	 */
    	public static String getDate(long lDateTime){
    		Date date = new Date();
    		SimpleDateFormat sipDateFormat = new SimpleDateFormat();
    		
    		if (0 < lDateTime) {
    			date.setTime(lDateTime);
    			sipDateFormat.applyPattern("yyyy-MM-dd");
    			final String strDate = sipDateFormat.format(date);
    			
    			return strDate;
    		}
    		else {
    			return null;
    		}
    	}
    	
    	public static String getTime(long lDateTime){
    		Date date = new Date();
    		SimpleDateFormat sipDateFormat = new SimpleDateFormat();
    		
    		if (0 < lDateTime) {
    			date.setTime(lDateTime);
    			sipDateFormat.applyPattern("HH:mm");
    			final String strTime = sipDateFormat.format(date);
    			
    			return strTime;
    		}
    		else {
    			return null;
    		}
    	}
    	
    	/**
    	 * Zero-pads a valid "H:m" time: "7:5" becomes "07:05". Returns null when there are not
    	 * exactly two parts, when a part is longer than two characters, or when the hour is
    	 * outside 0 to 23 or the minute outside 0 to 59.
    	 */
    	public static String formatTime(String strBeFomated){
    		if(null == strBeFomated){
    			return null;
    		}
    		String[] strTime = strBeFomated.split(":");
    		if(2 != strTime.length)
    			return null;
    		
    		String strHour = strTime[0];
    		String strMin = strTime[1];
    		
    		if(2 >= strHour.length() && 2 >= strMin.length())
    		{
    		try {
    			int iHour = Integer.valueOf(strHour);
    			int iMin = Integer.valueOf(strMin);
    			if(iHour < 0 || 24 <= iHour || iMin < 0 || 60 <= iMin){
    				return null;
    			}
    			if(iHour >= 0 && 10 > iHour)
    				strHour = new StringBuilder("0").append(String.valueOf(iHour)).toString();
    			else
    				strHour = String.valueOf(iHour);
    			if(10 > iMin)
    				strMin = new StringBuilder("0").append(String.valueOf(iMin)).toString();
    			else
    				strMin = String.valueOf(iMin);
    			return new StringBuilder(strHour).append(":").append(strMin).toString();
        		
    		}catch (Exception e) {
				OdsLog.d(TAG, e.getMessage());
				return null;
			}
    		}
    		return null;
    	}
    	
    	/**
    	 * True when the timestamp's calendar day is earlier than today's; a non-positive timestamp
    	 * maps to 0 and so is always timed out.
    	 */
    	public static boolean isTimeout(long lDateTime){
    		long lDate = getDatebyDateTime(lDateTime);
    		long lDateToday = getDatebyDateTime((new Date()).getTime());
    		if(lDate < lDateToday)
    			return true;
    		else
    			return false;
    	}
    }
    
    /**
     * Validates like formatTime but rounds the minutes down to the half hour: "9:45" gives "09:30"
     * and "9:10" gives "09:00", so every result is an entry of initListTime.
     */
    public static String formatData(String strText){
    	if(null == strText){
			return null;
		}
		String[] strTime = strText.split(":");
		if(2 != strTime.length)
			return null;
		
		String strHour = strTime[0];
		String strMin = strTime[1];
		
		if(2 < strHour.length() || 2 < strMin.length())
		{
			return null;
		}	
		try {
			int iHour = Integer.valueOf(strHour);
			int iMin = Integer.valueOf(strMin);
			if(iHour < 0 || 24 <= iHour || iMin < 0 || 60 <= iMin){
				return null;
			}
			if(iHour >= 0 && 10 > iHour)
				strHour = new StringBuilder("0").append(String.valueOf(iHour)).toString();
			else
				strHour = String.valueOf(iHour);
			if(30 > iMin)
				strMin = "00";
			else
				strMin = "30";
			return new StringBuilder(strHour).append(":").append(strMin).toString();
			
		}catch (Exception e) {
			OdsLog.d(TAG, e.getMessage());
			return null;
		}
    }
    
    /**
     * Builds the 48 half-hour slots from "00:00" to "23:30" in ascending order.
     */
    public static Vector<String> initListTime(){
    	Vector<String> vec = new Vector<String>();
    	for(int i = 0; i < 10; i++){
    		vec.add(new StringBuilder("0").append(String.valueOf(i)).append(":").append("00").toString());
    		vec.add(new StringBuilder("0").append(String.valueOf(i)).append(":").append("30").toString());
    	}
    	for(int i = 10; i < 24; i++){
    		vec.add(new StringBuilder(String.valueOf(String.valueOf(i))).append(":00").toString());
    		vec.add(new StringBuilder(String.valueOf(String.valueOf(i))).append(":30").toString());
    	}
    	return vec;
    }
    
    /**
	 * 强制删除文件：最多尝试10次，每次删除前先触发gc，以释放可能仍引用该文件的资源。
	 * @param f
	 * @return true 成功；false 失败。
	 */
    public static boolean forceDelete(File f) {
    	boolean result = false;
		int tryCount = 0;
		// The post-increment allows exactly ten attempts, tryCount 0 through 9, with no pause
		// between them.
		while (!result && tryCount++ < 10) {
			System.gc(); // 回收资源
			result = f.delete();
		}
		return result;
	}  

    /**
     * 判断两个字串是否相同。<br>
     * 
     * @return true：相同；false：不相同。
     */
    public static boolean isSame(String strCmp1, String strCmp2){
    	// null and "" count as the same, so isSame(null, "") is true; otherwise the comparison is
    	// case-sensitive equals.
    	boolean bIsSame = true;
    	
    	if(StringUtil.isNullOrEmpty(strCmp1)){
    		if(StringUtil.isNullOrEmpty(strCmp2)){
    			bIsSame = true;
    		}
    		else{
    			bIsSame = false;
    		}
    	}
    	else{
    		
    		if(StringUtil.isNullOrEmpty(strCmp2)){
    			bIsSame = false;
    		}
    		else{
    			if(strCmp2.equals(strCmp1)){
    				bIsSame = true;
    			}
    			else{
    				bIsSame = false;
    			}
    		}
    	}
    	
    	return bIsSame;
    }
}
