/*
 * Formats, compares and shifts dates for display, mostly relative to the current time from
 * Calendar.getInstance(). Relative texts are built from minutesBetween. Both relative methods
 * share buildRelativeText, which falls back to formatDateOrTime for other days. The format
 * factories fix the locale.
 */
package se.dravavia.tesapp.util;

import android.content.Context;
import android.text.format.DateUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import se.dravavia.dm80app.R;

@SuppressWarnings("PMD.ClassNamingConventions")
public final class DateHelper {

	public static String formatDateOrTime(Date date) {
		if (date == null) {
			return "";
		}

		String result;
		// Today's dates show only the time, while other days add day and month. Both forms end
		// with a tab.
		if (isSameDayAsCalendar(date, Calendar.getInstance())) {
			result = formatTime(date) + "\t";
		}
		else {
			result = newDateFormat("dd/MM HH:mm").format(date) + "\t";
		}

		return result;
	}

	public static String formatTime(Date date) {
		if (date == null) {
			return "";
		}

		SimpleDateFormat timerFormat = newDateFormat("HH:mm");
		return timerFormat.format(date);
	}

	/**
	 * Matches year and day of year, so the same day in different years does not count as equal.
	 */
	private static boolean isSameDayAsCalendar(Date date, Calendar cal1) {
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date);
		return cal2.get(Calendar.YEAR) == cal1.get(Calendar.YEAR) &&
				cal2.get(Calendar.DAY_OF_YEAR) == cal1.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isSameDay(Date date1, Date date2) {
		Calendar cal1 = Calendar.getInstance();
		cal1.setTime(date1);
		Calendar cal2 = Calendar.getInstance();
		cal2.setTime(date2);
		return cal1.get(Calendar.YEAR) == cal2.get(Calendar.YEAR) &&
				cal1.get(Calendar.DAY_OF_YEAR) == cal2.get(Calendar.DAY_OF_YEAR);
	}

	public static String formatRelativeTime(Date startTime, String forNowString) {
		long time = startTime.getTime();
		Date date = new Date(time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		Calendar now = Calendar.getInstance();
		// Minutes run from startTime to now, so a past start gives a positive count and a future
		// one gives zero or less.
		int minutesFromNow = minutesBetween(cal.getTime(), now.getTime());
		return buildRelativeText(startTime, forNowString, time, minutesFromNow);
	}

	private static String buildRelativeText(Date startTime, String forNowString, long time,
	                                        int minutesFromNow) {
		String relativeTime;
		StringBuilder builder = new StringBuilder();
		int hours = minutesFromNow / 60;
		// Zero minutes or fewer shows the caller's text, and 45 gives "45 min". For today, 135
		// gives "2 h" because the hour count is truncated. Otherwise the date form is shown with
		// spaces turned into line breaks.
		if (minutesFromNow <= 0) {
			builder.append(forNowString);
		}
		else if (minutesFromNow < 60) {
			builder.append(minutesFromNow).append(" min");
		}
		else {
			if (DateUtils.isToday(time)) {
				builder.append(hours).append(" h");
			}
			else {
				builder.append(formatDateOrTime(startTime).replace(" ", "\n"));
			}
		}
		relativeTime = builder.toString();
		return relativeTime;
	}

	public static String formatRelativeTimeFromNow(Date startTime, String withText) {
		long time = startTime.getTime();
		Calendar start = Calendar.getInstance();
		start.setTime(startTime);
		Date now = Calendar.getInstance().getTime();
		// The order is reversed from formatRelativeTime, so here a future start is positive and a
		// past one shows withText.
		int minutesFromDate = minutesBetween(now, start.getTime());
		return buildRelativeText(startTime, withText, time, minutesFromDate);
	}


	/**
	 * Gets the number of minutes between two dates
	 *
	 * @param startTime The underlying start date.
	 * @param endTime The underlying end date
	 * @return Number of minutes
	 */
	public static int minutesBetween(Date startTime, Date endTime) {
		int minutesFromDate;
		long milliSeconds = endTime.getTime() - startTime.getTime();
		// Uses float division followed by Math.round, which rounds halves up: 90 seconds gives 2
		// and minus 90 seconds gives minus 1.
		float minutes = milliSeconds / (float) DateUtils.MINUTE_IN_MILLIS;
		minutesFromDate = Math.round(minutes);
		return minutesFromDate;
	}

	/**
	 * Checks if a date is in a range of two dates, bounds included.
	 */
	public static boolean isInRangeInclusive(Date date, Date start, Date end) {
		// Any null argument gives false rather than throwing.
		return date != null && start != null && end != null &&
				date.getTime() >= start.getTime() && date.getTime() <= end.getTime();
	}

	/**
	 * Checks if a date is in a range of two dates, bounds excluded.
	 */
	public static boolean isInRangeExclusive(Date date, Date start, Date end) {
		return date != null && start != null && end != null &&
				date.getTime() > start.getTime() && date.getTime() < end.getTime();
	}

	public static String formatDayName(Date date, Context context) {
		if (isSameDayAsCalendar(date, Calendar.getInstance())) {
			return context.getResources().getString(R.string.today);
		}
		else {
			// The day name abbreviation follows the default locale.
			SimpleDateFormat dateFormat = newDateFormatForLocale("EEE dd/MM", Locale.getDefault());
			return dateFormat.format(date);
		}
	}

	public static SimpleDateFormat newDateFormat(String pattern) {
		// Locale.US fixes the symbols used for these patterns whatever the device locale is.
		// newDateFormatForLocale and newDateFormatForContext let callers choose the locale
		// instead.
		return new SimpleDateFormat(pattern, Locale.US);
	}

	public static SimpleDateFormat newDateFormatForLocale(String pattern, Locale locale) {
		return new SimpleDateFormat(pattern, locale);
	}

	public static SimpleDateFormat newDateFormatForContext(String pattern, Context context) {
		return new SimpleDateFormat(pattern,
				context.getResources().getConfiguration().locale);
	}

	public static Date addMinutes(Date startDate, int minutes) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		cal.add(Calendar.MINUTE, minutes);
		return cal.getTime();
	}

	public static Date addHours(Date startDate, int hours) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(startDate);
		cal.add(Calendar.HOUR, hours);
		return cal.getTime();
	}

	public static String currentTimestampForFileName() {
		Date currentTime = Calendar.getInstance().getTime();
		// Underscores instead of colons keep the stamp usable in file names.
		SimpleDateFormat timeFormat = DateHelper.newDateFormat("yyyMMdd_HH_mm_ss");
		return timeFormat.format(currentTime);
	}

	public static Calendar parseTime(String time) {
		Calendar now = Calendar.getInstance();
		// clear() unsets every field, so only hour and minute carry meaning in the result.
		now.clear();
		if (time.contains(":")) {
			// "9:30" sets 9 and 30, and "14" sets 14:00. Non-numeric parts throw
			// NumberFormatException, and a lone "9:" splits into one part, so timeParts[1] throws.
			String[] timeParts = time.split(":");
			now.set(Calendar.HOUR_OF_DAY, Integer.parseInt(timeParts[0]));
			now.set(Calendar.MINUTE, Integer.parseInt(timeParts[1]));
		}
		else {
			now.set(Calendar.HOUR_OF_DAY, Integer.parseInt(time));
		}
		return now;
	}
}
