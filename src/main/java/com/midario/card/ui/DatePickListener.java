package com.midario.card.ui;

import java.util.Date;

/**
 * A day picked in the calendar: the month shown, the date the calendar was opened with, and the
 * picked day at 00:00.
 */
public interface DatePickListener {
	void onDatePicked(Date currentMonth, Date selectedStart, Date selectedDate);
}
