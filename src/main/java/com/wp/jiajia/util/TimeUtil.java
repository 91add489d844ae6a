/*
 * Converts between epoch milliseconds, Date, Timestamp and formatted strings using the pattern
 * constants below, and builds Chinese relative labels such as 今天, 昨天 or 周五 by comparing a moment
 * with the current clock. Most helpers build a fresh SimpleDateFormat per call in the default
 * locale and time zone, so no formatter state is kept between calls. getRecentTimeMM_dd_ss parses
 * a year-less string into the current year and passes both the string and the parsed Date to
 * getRecentTime. UpdateAccredit is separate from the time helpers: it signs an Accredit request
 * with the stored token and posts it asynchronously.
 */
package com.wp.jiajia.util;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.wp.jiajia.activity.MainActivity;
import com.wp.jiajia.bean.Accredit;
import com.wp.jiajia.model.Constract;
import com.wp.jiajia.model.Packet;
import com.wp.jiajia.model.ParceRec;
import com.wp.jiajia.model.ParceSend;
import com.wp.jiajia.okhttpfinal.BaseHttpRequestCallback;
import com.wp.jiajia.okhttpfinal.HttpRequest;
import com.wp.jiajia.okhttpfinal.RequestParams;
import com.wp.jiajia.xmpp.constant.MyApplication;

import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

public class TimeUtil {
	public static final String yyyy = "yyyy";
	public static final String MM_dd = "MM-dd";
	public static final String dd = "dd";
	public static final String yyyy_MM_dd = "yyyy-MM-dd";
	public static final String yyyy_MM_dd_HH_mm = "yyyy-MM-dd HH:mm";
	public static final String yyyy_MM_dd_HH_mm_local = "yyyy年MM月dd日 HH:mm";
	public static final String yyyy_MM_dd_HH_mm_ss = "yyyy-MM-dd HH:mm:ss";
	public static final String yyyy_MM_dd_HH_mm_ss_SSS = "yyyy-MM-dd HH:mm:ss SSS";

	public static final String MM_dd_HH_mm = "MM-dd  HH:mm";
	/**
	 * Holds the same pattern as MM_dd_HH_mm (month, day, two spaces, hour, minute), so every
	 * string formatted or parsed through it has that shape.
	 */
	public static final String MM_dd_HH_mm_ss = "MM-dd  HH:mm";
	/**
	 * Formats the current instant with the given pattern; now(yyyy) supplies the four-digit year
	 * that strToDateMM_dd_ss prepends.
	 */
	public static String now(String timeFormat) {
		return new SimpleDateFormat(timeFormat).format(Calendar.getInstance().getTime());
	}
	
	public static String now_yyyy_MM_dd_HH_mm_ss() {
		return now(yyyy_MM_dd_HH_mm_ss);
	}
	
	public static String now_MM_dd_HH_mm_ss() {
		return now(MM_dd_HH_mm_ss);
	}
	
	/**
	 * Returns "" for a null or empty title; otherwise the title plays no further part and the
	 * label is built from date alone. Comparisons use day-of-year and week-of-year without the
	 * year.
	 */
	private  static String getRecentTime(String recentTimeTitle,Date date )
	{
		if(recentTimeTitle==null||"".equals(recentTimeTitle))
		{
			return "";
		}
		StringBuilder sb = new StringBuilder();
		//给定时间
		Calendar theDate = Calendar.getInstance();
		theDate.setTime(date);
		int theDay = theDate.get(Calendar.DAY_OF_YEAR);
		int theWeek = theDate.get(Calendar.WEEK_OF_YEAR);
		int theHour =theDate.get(Calendar.HOUR_OF_DAY);
		int theMonth = theDate.get(Calendar.MONTH)+1;
		// DAY_OF_WEEK runs Sunday=1 to Saturday=7; subtracting 1 and mapping 0 to 7 gives Monday=1
		// through Sunday=7, matching the 日 entry at index 7 in numToUpper.
		int theNumWeek = theDate.get(Calendar.DAY_OF_WEEK)-1;
		if(theNumWeek==0)
			theNumWeek = 7;
		int tempTheDate = theDate.get(Calendar.DATE);
		int theMinute = theDate.get(Calendar.MINUTE);
		//当前时间
		Calendar now = Calendar.getInstance();
		now.setTime(new Date());
		int day = now.get(Calendar.DAY_OF_YEAR);
		int week =now.get(Calendar.WEEK_OF_YEAR);
		int hour = now.get(Calendar.HOUR_OF_DAY);
		int minute = now.get(Calendar.MINUTE);
		StringBuilder tempDate = new StringBuilder(tempTheDate+"");
		StringBuilder tempHour = new StringBuilder(theHour+"");
		StringBuilder tempMinute =new StringBuilder(theMinute+"");
		StringBuilder tempMonth = new StringBuilder(theMonth+"");
		if(theHour<10)
			tempHour.insert(0,"0");
		if(theMinute<10)
			tempMinute.insert(0,"0");
		// The first three branches all give a bare HH:mm. The third matches a same-day date whose
		// hour is 1 to 23 hours before now, e.g. now 15:40 and date 09:05 gives "09:05".
		if(day==theDay&&theHour==hour&&theMinute==minute)
		{
			sb.append(tempHour);
			sb.append(":");
			sb.append(tempMinute);
		}
		else if(day==theDay&&theHour==hour)
		{
			sb.append(tempHour);
			sb.append(":");
			sb.append(tempMinute);
		}
		else if((day-theDay)>=0&&(day-theDay)<1&&(hour-theHour)<24&&(hour-theHour)>0)
		{
			sb.append(tempHour);
			sb.append(":");
			sb.append(tempMinute);
		}
		else if(day==theDay) {
			sb.append("今天");
			sb.append(tempHour);
			sb.append(":");
			sb.append(tempMinute);
		}else if((day-theDay)==1)
		{
			sb.append("昨天");
			sb.append(tempHour);
			sb.append(":");
			sb.append(tempMinute);
		}
		else if((day-theDay)==2)
		{
			sb.append("前天");
			sb.append(tempHour);
			sb.append(":");
			sb.append(tempMinute);
		}
		else if((theDay-day)==1)
		{
			sb.append("明天");
			sb.append(tempHour);
			sb.append(":");
			sb.append(tempMinute);
		}
		else if((theDay-day)==2)
		{
			sb.append("后天");
			sb.append(tempHour);
			sb.append(":");
			sb.append(tempMinute);
		}
		else if(week == theWeek&&theDay>day||((theWeek-week)==1&&theNumWeek==7))
		{
			sb.append("周");
			sb.append(numToUpper(theNumWeek));
			sb.append(" ");
			sb.append(tempHour);
			sb.append(":");
			sb.append(tempMinute);
		}
		else if((theWeek-week)==1)
		{
			sb.append("下周");
			sb.append(numToUpper(theNumWeek));
			sb.append(" ");
			sb.append(tempHour);
			sb.append(":");
			sb.append(tempMinute);
		}
		else
		{
			// Fallback with zero-padded month and day, e.g. 7 March 08:05 gives "03月07日08:05".
			if(theMonth<10)
				tempMonth.insert(0, "0");
			if(tempTheDate<10)
				tempDate.insert(0, "0");
			sb.append(tempMonth);
			sb.append("月");
			sb.append(tempDate);
			sb.append("日");
			sb.append(tempHour);
			sb.append(":");
			sb.append(tempMinute);
		}
		return sb.toString();
	}
	
	  /**
	   * Round-trips through a string so that fields absent from formatType are dropped; with
	   * yyyy-MM-dd the result is local midnight of that day.
	   */
	  public static Date longToDate(long currentTime,String formatType) throws ParseException {
	        Date dateOld = new Date(currentTime); //根据long类型的毫秒数生命一个date类型的时间
	        String sDateTime = dateToString(dateOld, formatType); //把date类型的时间转换为string
	        Date date = stringToDate(sDateTime, formatType); //把String类型转换为Date类型
	        return date;
	    }

	    /**
	     * [将Date类型转换为String类型]
	     * @param data
	     * @param formatType
	     * @return
	     */
	    public static String dateToString(Date data, String formatType) {
	        return new SimpleDateFormat(formatType).format(data);
	    }

	    /**
	     * [将String类型转换为Date类型]
	     * @param strTime
	     * @param formatType
	     * @return
	     * @throws ParseException
	     */

	    public static Date stringToDate(String strTime, String formatType)
	            throws ParseException {
	        SimpleDateFormat formatter = new SimpleDateFormat(formatType);
	        Date date = null;
	        date = formatter.parse(strTime);
	        return date;
	    }

	    /**
	     * [把毫秒转化成 yyyy-MM-dd 格式的日期字符串]
	     * @param millSec
	     * @return
	     */

	    public static String longToString(long millSec) throws ParseException {
	        // Truncates to the day and formats again, so the output equals formatting millSec
	        // directly with yyyy-MM-dd.
	        return dateToString(longToDate(millSec,yyyy_MM_dd),yyyy_MM_dd);
	    }
	    
	    /**
	     * Splits a duration into units by successive division and subtraction. Days appear only
	     * when nonzero, hours when days or hours are nonzero, and minutes and seconds always.
	     * Example: 3,723,000 ms gives 1 h, 2 min, 3 s, so "01 小时 02 分钟 03 秒". 90,061,000 ms gives
	     * "01 天 01 小时 01 分钟 01 秒".
	     */
	    public static String formatTime(long time) {
	        //定义最终返回的结果字符串。
	        String resultTime = null;
	        //定义天、小时、分钟、秒、毫秒
	        long day = 0;
	        long hour = 0;
	        long minute = 0;
	        long second = 0;
	        long millisecond = 0;
	        //依次得出天、小时、分钟、秒、毫秒。
	        day = time / (24 * 60 * 60 * 1000);
	        time = time - day * (24 * 60 * 60 * 1000);
	        hour = time / (60 * 60 * 1000);
	        time = time - hour * (60 * 60 * 1000);
	        minute = time / (60 * 1000);
	        time = time -  minute * (60 * 1000);
	        second = time / 1000;
	        millisecond = time % 1000;
	        //计算出相对应的天、小时、分钟、秒、毫秒，将其存放在一个字符串中。
	        String r_day = day < 10 ? "0" + day : "" + day;
	        String r_hour = hour < 10 ? "0" + hour : "" + hour;
	        String r_minute = minute < 10 ? "0" + minute : "" + minute;
	        String r_second = second < 10 ? "0" + second : "" + second;
	        String r_millisecond = millisecond < 10 ? "0" + millisecond : "" + millisecond;
	        r_millisecond = millisecond < 100 ? "0" + r_millisecond : "" + r_millisecond;
	        resultTime = (day > 0 ? r_day + " 天 " : "") + (day > 0 || hour > 0 ? r_hour + " 小时 " : "")
	                + r_minute + " 分钟 " + r_second + " 秒";
	        return resultTime;
	    }
	    
	public static String getRecentTimeMM_dd_ss(String recentTimeTitle)
	{
		Date date = strToDateMM_dd_ss(recentTimeTitle);
		// Returns "" when the string cannot be parsed, so getRecentTime never receives a null
		// date.
		return date == null ? "" : getRecentTime(recentTimeTitle, date);
	}

	public static String dateToStr(Date date, String format) {
		if (date == null) {
			return "";
		} else {
			return new SimpleDateFormat(format).format(date);
		}
	}
	public static String dateToStr_MM_dd_HH_mm_ss(Date date) {

		return dateToStr(date, MM_dd_HH_mm_ss);
	}
	/**
	 * The pattern has no year, so the current year is prepended to both the pattern and the input
	 * before parsing. For example, "03-07  08:05" (two spaces) becomes 7 March 08:05 of this year.
	 * Any failure returns null.
	 */
	public static Date strToDateMM_dd_ss(String dateString) {
		try {
			// 没有年份的时间按今年算
			SimpleDateFormat format = new SimpleDateFormat(yyyy + " " + MM_dd_HH_mm_ss);
			Date strtodate = format.parse(now(yyyy) + " " + dateString);
			return strtodate;
		} catch (Exception e) {
			return null;
		}
	}
	
	/**
	 * Maps each decimal digit to a Chinese character, e.g. 12 gives "一二". The table covers digits
	 * 0 to 7, and 7 yields 日 so that weekday 7 reads as 周日.
	 */
	public static String numToUpper(int num)
	{
		String[] strings = {"〇","一","二","三","四","五","六","日"};
		char[] cList = String.valueOf(num).toCharArray();
		String str = "";
		for(int i = 0;i<cList.length;i++)
		{
			int tempNum = Integer.parseInt(cList[i]+"");
			str+=strings[tempNum];
		}
		return str;  
	}
	/**
	 * Returns null for empty input or a parse failure, printing the stack trace in the latter
	 * case.
	 */
	public static Date parse(String date, String format) {
		if (TextUtils.isEmpty(date)) {
			return null;
		} else {
			try {
				return new SimpleDateFormat(format).parse(date);
			} catch (Exception e) {
				e.printStackTrace();
				return null;
			}
		}
	}

	public static String getCurrentTime() {
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);
		String date = formatter.format(new Date(System.currentTimeMillis()));
		return date;
	}
	/**
	 * Shifts today by day days and relies on Calendar's lenient rollover. For example, the 29th of
	 * a 30-day month plus 5 becomes the 4th of the next month.
	 */
	public static String getCurrentDate(int day) {
		Calendar c = Calendar.getInstance();
		long systemTime = System.currentTimeMillis();
		c.setTime(new Date(systemTime));
		int dayOfMonth = c.get(Calendar.DAY_OF_MONTH);
		c.set(Calendar.DATE,dayOfMonth+day);
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);
		String date = formatter.format(c.getTime());
		return date;
	}


	public static String getFileName() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		String date = format.format(new Date(System.currentTimeMillis()));
		return date;
	}
	
	public static String getDateEN() {
		SimpleDateFormat format1 = new SimpleDateFormat(yyyy_MM_dd_HH_mm_ss);
		String date1 = format1.format(new Date(System.currentTimeMillis()));
		return date1;
	}

	public static String format(Date date, String pattern) {
		return date != null ? new SimpleDateFormat(pattern).format(date) : "";
	}
	/**
	 * longTime must be a decimal millisecond count; non-numeric text throws NumberFormatException.
	 */
	public static String longToTime(String longTime, String pattern){
		Long time = new Long(longTime);
		Date date = new Date(time);
		SimpleDateFormat sdf = new SimpleDateFormat(pattern);
		String nowTime=sdf.format(date);
		return nowTime;
	}
	
	/**
	 * Adds year to the year text only and keeps the month and day strings unchanged, so the result
	 * is a yyyy-MM-dd string with the same month and day.
	 */
	public static String expireTime(String nowTime, int year) {
        String[] times = TimeUtil.longToTime(nowTime, "yyyy-MM-dd").split("-");
        int x = Integer.parseInt(times[0]);
        String expireTime= (x + year) + "-" + times[1] + "-" + times[2];
        return expireTime;
    }
	/**
	 * Millisecond is set to 1, so the result is 00:00:00.001 today; getDayEnd likewise returns
	 * 23:59:59.001.
	 */
	public static Timestamp getDayBegin() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.MILLISECOND, 1);
		return new Timestamp(cal.getTimeInMillis());
	}
	public static Timestamp getDayEnd() {
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, 23);
		cal.set(Calendar.SECOND, 59);
		cal.set(Calendar.MINUTE, 59);
		cal.set(Calendar.MILLISECOND, 1);
		return new Timestamp(cal.getTimeInMillis());
	}
	public static String getDateStr(Timestamp timeStamp, String type) {
		SimpleDateFormat format = new SimpleDateFormat(type);
		return format.format(new Date(timeStamp.getTime()));
	}
	/**
	 * Returns true when date1 falls on the same day as date2 or earlier; both strings must parse
	 * as yyyy-MM-dd or ParseException is thrown.
	 */
	public static boolean compareDate(String date1Str,String date2Str) throws ParseException{
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Date date1 = format.parse(date1Str);
		Date date2 = format.parse(date2Str);
		return date1.getTime()<=date2.getTime()?true:false;
	}
	
	public static String getTime(long time) {
		SimpleDateFormat format = new SimpleDateFormat("yy-MM-dd HH:mm");
		return format.format(new Date(time));
	}

	public static String getHourAndMin(long time) {
		SimpleDateFormat format = new SimpleDateFormat("HH:mm");
		return format.format(new Date(time));
	}

	public static String getChatTime(long timesamp) {
		String result = "";
		TimeZone zone = TimeZone.getDefault();
		Date today = new Date(System.currentTimeMillis());
		Date otherDay = new Date(timesamp);
		// 按本地日期相差的天数
		long dayMillis = 24 * 60 * 60 * 1000;
		// Adds each instant's zone offset before the integer division, so the count follows local
		// calendar days. For example, 23:50 yesterday against 00:10 today gives 1, not 0. A future
		// timestamp gives a negative value and falls to the default full-date format.
		int daysAgo = (int) ((today.getTime() + zone.getOffset(today.getTime())) / dayMillis
				- (otherDay.getTime() + zone.getOffset(otherDay.getTime())) / dayMillis);
		switch (daysAgo) {
			case 0:
				result = "今天 " + getHourAndMin(timesamp);
				break;
			case 1:
				result = "昨天 " + getHourAndMin(timesamp);
				break;
			case 2:

				result = "前天 " + getHourAndMin(timesamp);
				break;

			default:
				result = getTime(timesamp);
				break;
		}
		return result;
	}

	/**
	 * accountCode becomes the authorized account, while the caller's own code and mobile come from
	 * the static fields on MainActivity, which must be set before this is called.
	 */
	public static void UpdateAccredit( String buildingId,String accountCode) {
	    MyApplication myApplication=MyApplication.getInstance();
	    String url = "http://" +Constract.SERVER_HOST + ":8373/ecp-server-accredit/api/v1.0/updateAccredit";
		// The same timestamp string is used for the signature and for setTimestamp, so both must
		// come from this single read.
		String currentTimeMillis = Long.toString(System.currentTimeMillis());
		//1.创建对象accredit
		Accredit accredit=new Accredit();
        accredit.setBuildingId(buildingId);
        accredit.setAccountCode(MainActivity.accountCode);
        accredit.setAccreditMobile(MainActivity.loginName);
        accredit.setAuthorizedAccountCode(accountCode);
        accredit.setAccreditCode(0);
        accredit.setAccreditPeriods("{\"0x00000001\":\"\",\"0x00000002\":\"\"}"); // 与AccreditDetailact撤销授权同一格式
		ParceSend<Accredit> ps = new ParceSend<>();
		ps.setData(accredit);
		//签名: MD5(data & timestamp & token + 固定后缀) 转大写
		ps.setSign(Decodeutils.MD5(new String(new Gson().toJson(accredit)+"&"+currentTimeMillis+"&"+ PreferencesUtils.getString(myApplication,"token")+"*1**APP_KEY_PLACEHOLDER**1*")).toUpperCase());
		ps.setTimestamp(currentTimeMillis);
		ps.setToken(PreferencesUtils.getString(MyApplication.getInstance(),"token"));
		// Each callback override only delegates to the base class, so this method does not act on
		// the outcome of the post.
		HttpRequest.post(url, RequestParams.getParams(ps), new BaseHttpRequestCallback<Packet>() {
			@Override
			public void onSuccess(ParceRec<Packet> response) {
				super.onSuccess(response);
			}

			@Override
			public void onResponse(int code) {
				super.onResponse(code);
			}

			@Override
			public void onFailure(int errorCode, String msg) {
				super.onFailure(errorCode, msg);
			}
		});

	}

}
