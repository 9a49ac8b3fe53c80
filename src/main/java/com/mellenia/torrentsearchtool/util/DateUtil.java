package com.mellenia.torrentsearchtool.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * Date arithmetic on the default calendar; negative amounts go back in time.
 */
public class DateUtil {

	private DateUtil() {
	}

	public static Date addSeconds(Date date, int amount) {
		return add(date, Calendar.SECOND, amount);
	}

	public static Date addMinutes(Date date, int amount) {
		return add(date, Calendar.MINUTE, amount);
	}

	public static Date addHours(Date date, int amount) {
		return add(date, Calendar.HOUR_OF_DAY, amount);
	}

	public static Date addDays(Date date, int amount) {
		return add(date, Calendar.DATE, amount);
	}

	public static Date addMonths(Date date, int amount) {
		return add(date, Calendar.MONTH, amount);
	}

	public static Date addYears(Date date, int amount) {
		return add(date, Calendar.YEAR, amount);
	}

	private static Date add(Date date, int field, int amount) {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.add(field, amount);
		return calendar.getTime();
	}

	/**
	 * Whole hours from start to end, rounded down; negative when end comes first.
	 */
	public static long elapsedHours(Date start, Date end) {
		return (end.getTime() - start.getTime()) / (60L * 60 * 1000);
	}

	/**
	 * Whole calendar years from start to end: a year counts once its anniversary has passed.
	 */
	public static int elapsedYears(Date start, Date end) {
		Calendar from = Calendar.getInstance();
		from.setTime(start);
		Calendar to = Calendar.getInstance();
		to.setTime(end);
		int years = to.get(Calendar.YEAR) - from.get(Calendar.YEAR);
		from.add(Calendar.YEAR, years);
		if (from.after(to)) {
			years--;
		}
		return years;
	}

	/**
	 * Parses the whole text with an English-locale pattern such as "MM-dd-yyyy HH:mm".
	 */
	public static Date parse(String text, String pattern) throws ParseException {
		SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.US);
		format.setLenient(false);
		return format.parse(text);
	}
}
