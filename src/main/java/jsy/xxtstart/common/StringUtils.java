/*
 * Date helpers read yyyy-MM-dd HH:mm:ss text in the device's time zone and compare local calendar
 * days; text helpers treat blank strings as empty and non-numbers as zero.
 */
package jsy.xxtstart.common;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 字符串操作工具包
 */
public class StringUtils {
	private static final String TIME_PATTERN = "yyyy-MM-dd HH:mm:ss";

	/**
	 * A fresh SimpleDateFormat per call keeps this usable from any thread, as that class is not
	 * thread-safe; null or unparseable text gives null.
	 */
	private static Date toDate(String sdate) {
		if (sdate == null)
			return null;
		try {
			return new SimpleDateFormat(TIME_PATTERN).parse(sdate);
		} catch (ParseException e) {
			return null;
		}
	}

	/** 自然日的序号，用于比较两个时间相差的天数 */
	private static long dayNumber(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		// Local milliseconds divided by the 86400000 ms in a day give a local day index, so 23:50
		// and 00:10 the next day differ by one.
		return (date.getTime() + cal.get(Calendar.ZONE_OFFSET) + cal.get(Calendar.DST_OFFSET)) / 86400000L;
	}

	/**
	 * 以友好的方式显示时间：刚刚、几分钟前、几小时前、昨天、前天、几天前，更早的显示日期
	 */
	public static String friendly_time(String sdate) {
		Date time = toDate(sdate);
		if (time == null)
			return sdate == null ? "" : sdate;
		Date now = new Date();
		long days = dayNumber(now) - dayNumber(time);
		// Same local day or a time ahead of now; 90 minutes ago gives 1 hour since 90 / 60
		// truncates, and future times have negative minutes and show as just now.
		if (days <= 0) {
			long minutes = (now.getTime() - time.getTime()) / 60000L;
			if (minutes < 1)
				return "刚刚";
			if (minutes < 60)
				return minutes + "分钟前";
			return minutes / 60 + "小时前";
		}
		if (days == 1)
			return "昨天";
		if (days == 2)
			return "前天";
		if (days <= 10)
			return days + "天前";
		return new SimpleDateFormat("yyyy-MM-dd").format(time);
	}

	/**
	 * 判断给定时间是否为今天
	 */
	public static boolean isToday(String sdate) {
		Date time = toDate(sdate);
		return time != null && dayNumber(time) == dayNumber(new Date());
	}

	/**
	 * 判断字符串是否为空：null、空串或只有空白
	 */
	public static boolean isEmpty(String input) {
		return input == null || input.trim().length() == 0;
	}

	/**
	 * 对象转整数，不是数字时返回 0
	 */
	public static int toInt(Object obj) {
		if (obj == null)
			return 0;
		try {
			return Integer.parseInt(obj.toString().trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}
}
