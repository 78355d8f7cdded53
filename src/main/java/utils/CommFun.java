/*
 * Formats the day that lies offset days from today.
 */
package utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * @ClassName CommFun
 * @Desc 公共方法
 */
public class CommFun {

	private static final String[] WEEK = { "星期日", "星期一", "星期二", "星期三", "星期四", "星期五", "星期六" };

	/**
	 * 今天起第offset天：onlyWeek为true时返回"星期X "，否则返回"MM-dd 星期X"
	 */
	public static String getWeekOfDate(boolean onlyWeek, int offset) {
		Calendar cal = Calendar.getInstance();
		cal.add(Calendar.DAY_OF_MONTH, offset);
		// DAY_OF_WEEK runs from 1 for Sunday to 7, so subtracting one indexes WEEK, which starts
		// with Sunday. Calendar.add rolls over month and year ends and accepts negative offsets.
		String week = WEEK[cal.get(Calendar.DAY_OF_WEEK) - 1];
		if (onlyWeek) return week + " ";
		return new SimpleDateFormat("MM-dd", Locale.CHINA).format(cal.getTime()) + " " + week;
	}
}
