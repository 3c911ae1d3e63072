/*
 * Builds a fixed grid in code: a header with previous and next arrows around a year-month title, a
 * row of weekday names starting on Sunday, and six week rows of day cells. The shared month
 * calendar, kept on the first of a month at midnight, decides what render draws; the arrows move
 * it and redraw. selected keeps the date given to setCalendarData, both for highlighting and for
 * the click report.
 */
package com.midario.card.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;

/**
 * Month calendar for picking a day: arrows change the month, a click on a day reports it.
 */
public class CalendarPanel extends LinearLayout {
	private static final String[] WEEK_DAYS = { "日", "一", "二", "三", "四", "五", "六" };
	private final Calendar month = Calendar.getInstance();
	private Date selected;
	private DatePickListener listener;
	private final TextView titleView;
	/**
	 * Six rows of seven cells, enough for any month however its first day falls.
	 */
	private final TextView[] dayViews = new TextView[42];

	public CalendarPanel(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setBackgroundColor(Color.WHITE);
		setPadding(10, 10, 10, 10);

		LinearLayout header = new LinearLayout(context);
		header.setGravity(Gravity.CENTER);
		header.addView(arrow(context, "<", -1));
		titleView = cell(context);
		header.addView(titleView, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		header.addView(arrow(context, ">", 1));
		addView(header);

		LinearLayout names = new LinearLayout(context);
		for (String name : WEEK_DAYS) {
			TextView t = cell(context);
			t.setText(name);
			names.addView(t, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
		}
		addView(names);

		for (int w = 0; w < 6; w++) {
			LinearLayout week = new LinearLayout(context);
			for (int d = 0; d < 7; d++) {
				final TextView t = cell(context);
				t.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Blank cells have a null tag, so clicks on them are ignored.
						if (t.getTag() != null && listener != null) {
							listener.onDatePicked(month.getTime(), selected, (Date) t.getTag());
						}
					}
				});
				dayViews[w * 7 + d] = t;
				week.addView(t, new LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
			}
			addView(week);
		}
		setCalendarData(new Date());
	}

	private TextView cell(Context context) {
		TextView t = new TextView(context);
		t.setGravity(Gravity.CENTER);
		t.setPadding(0, 12, 0, 12);
		t.setTextColor(Color.BLACK);
		return t;
	}

	private TextView arrow(Context context, String text, final int step) {
		TextView t = cell(context);
		t.setText(text);
		t.setPadding(30, 12, 30, 12);
		t.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Adding a month keeps the day at 1, so the rendered month stays aligned; selected
				// does not move.
				month.add(Calendar.MONTH, step);
				render();
			}
		});
		return t;
	}

	public CalendarPanel getCalendar() {
		return this;
	}

	public void setOnItemClickListener(DatePickListener listener) {
		this.listener = listener;
	}

	public void setCalendarData(Date date) {
		// Null means today.
		selected = date == null ? new Date() : date;
		month.setTime(selected);
		// Resetting to the first at 00:00 gives render a known starting weekday and makes each
		// cell tag a midnight Date.
		month.set(Calendar.DAY_OF_MONTH, 1);
		month.set(Calendar.HOUR_OF_DAY, 0);
		month.set(Calendar.MINUTE, 0);
		month.set(Calendar.SECOND, 0);
		month.set(Calendar.MILLISECOND, 0);
		render();
	}

	private void render() {
		titleView.setText(month.get(Calendar.YEAR) + "年" + (month.get(Calendar.MONTH) + 1) + "月");
		Calendar sel = Calendar.getInstance();
		sel.setTime(selected);
		Calendar day = (Calendar) month.clone();
		// Number of blank cells before day 1: a month starting on a Wednesday gives 4 - 1 = 3.
		int offset = day.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
		int days = day.getActualMaximum(Calendar.DAY_OF_MONTH);
		for (int i = 0; i < dayViews.length; i++) {
			TextView t = dayViews[i];
			// Maps cell index to day number: with offset 3, cell 3 is day 1, and in a 31-day month
			// the cells past 33 are blank.
			int d = i - offset + 1;
			if (d < 1 || d > days) {
				t.setText("");
				t.setTag(null);
				t.setBackgroundColor(Color.TRANSPARENT);
				continue;
			}
			day.set(Calendar.DAY_OF_MONTH, d);
			t.setText(String.valueOf(d));
			t.setTag(day.getTime());
			// Compares year and day of year, so the time of day in selected does not matter.
			boolean isSelected = day.get(Calendar.YEAR) == sel.get(Calendar.YEAR)
					&& day.get(Calendar.DAY_OF_YEAR) == sel.get(Calendar.DAY_OF_YEAR);
			t.setBackgroundColor(isSelected ? Color.LTGRAY : Color.TRANSPARENT);
		}
	}
}
