package com.midario.framework.task;

import android.app.Activity;

import com.midario.card.ui.AlertHelper;
import com.midario.pos.hp.StringResourceIds;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils {

	/** The date in text of pattern, or null when it does not match. */
	public static Date parseDate(String text, String pattern) {
		if (text == null) {
			return null;
		}
		try {
			return new SimpleDateFormat(pattern, Locale.US).parse(text);
		} catch (ParseException e) {
			return null;
		}
	}

	/** The date as text of pattern; an empty string for no date. */
	public static String format(Date date, String pattern) {
		if (date == null) {
			return "";
		}
		return new SimpleDateFormat(pattern, Locale.US).format(date);
	}

	/** Rewrites a "yyyyMMddHHmmss" time in pattern; text that is no such time is returned as it is. */
	public static String convertDateFormat(String time, String pattern) {
		Date date = parseDate(time, "yyyyMMddHHmmss");
		return date == null ? time : format(date, pattern);
	}

	/** Whether the range spans no more than three months. */
	public static boolean isWithinLimit(Date start, Date end) {
		Calendar limit = Calendar.getInstance();
		limit.setTime(start);
		limit.add(Calendar.MONTH, 3);
		return !end.after(limit.getTime());
	}

	/** Whether both dates are chosen and the start is not after the end; otherwise tells the user and returns false. */
	public static boolean validate(Activity activity, Date start, Date end) {
		if (start == null) {
			AlertHelper.showAlert(activity, StringResourceIds.tip, StringResourceIds.select_start_date_tip);
			return false;
		}
		if (end == null) {
			AlertHelper.showAlert(activity, StringResourceIds.tip, StringResourceIds.select_end_date_tip);
			return false;
		}
		if (start.after(end)) {
			AlertHelper.showAlert(activity, StringResourceIds.tip, StringResourceIds.select_date_tip);
			return false;
		}
		return true;
	}
}
