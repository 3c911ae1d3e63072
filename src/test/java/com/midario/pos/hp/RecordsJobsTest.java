/*
 * Checks the seeded merchant's bills, withdrawal records and a withdraw request, opened from the
 * "my" tab. start logs in, sets main, and may restart the backend with given settings. The list
 * helpers read queryBillsListView on driver.current and skip the list's header and footer by their
 * counts. Dialog texts come from the latest shadow dialog through message.
 */
package com.midario.pos.hp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Instrumentation;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.Calendar;
import java.util.Date;
import java.util.Properties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import com.midario.card.ui.CalendarPanel;
import com.midario.framework.ClientEngine;
import com.midario.zztong.hp.model.HomeEntry;

import backend.LocalBackend;
import start.AppDriver;
import start.Flows;

/**
 * The records jobs of the seeded merchant (seed.txn.* of the backend settings): bills, withdrawal
 * records and a withdraw request, from the "my" tab.
 */
@RunWith(RobolectricTestRunner.class)
public class RecordsJobsTest {
	AppDriver driver;
	Activity main;

	/** Logs the seeded merchant in and shows the "my" tab; with settings, against a backend started with them. */
	void start(Properties settings) throws Exception {
		driver = new AppDriver();
		if (settings != null) {
			driver.restart(settings);
		}
		driver.launch();
		driver.next(5);
		// Waits until ClientEngine holds VerifyVersionOK as true, so the login fields are typed
		// only after the version check.
		driver.waitFor(() -> Boolean.TRUE.equals(ClientEngine.getInstance().getValueOrDefault("VerifyVersionOK", false)), 5);
		Activity login = driver.current;
		// a backend started anew does not know the app's session key of the last test: the app says to try again
		((com.midario.card.ui.LoginTextItemView) login.findViewById(ViewIds2.textview_account)).setText("test001");
		((com.midario.card.ui.LoginTextItemView) login.findViewById(ViewIds2.textview_pwd)).setText("abc12345");
		Flows.click(driver, ViewIds2.button_login);
		// The wait ends when either a retry message or a started screen appears; the second check
		// then taps login again only in the retry case.
		if (driver.waitFor(() -> message().contains("重试") || shadowOf(driver.app()).peekNextStartedActivity() != null, 10)
				&& message().contains("重试")) {
			Flows.click(driver, ViewIds2.button_login);
		}
		main = driver.next(10);
		Flows.click(driver, ViewIds2.tab_main_my);
		driver.waitFor(() -> false, 2);
	}

	/** Taps the "my" tab's grid item of a HomeEntry key. */
	void tap(int key) {
		// Always returns driver.current to main, so a tap works from any screen the test left.
		driver.current = main;
		AdapterView<?> grid = (AdapterView<?>) main.findViewById(ViewIds2.myGridView);
		for (int i = 0; i < grid.getAdapter().getCount(); i++) {
			if (HomeEntry.keys[key].equals(grid.getAdapter().getItem(i))) {
				grid.performItemClick(grid.getAdapter().getView(i, null, grid), i, i);
				return;
			}
		}
		// Fails the test if the merchant's grid has no such entry.
		throw new AssertionError("no item " + HomeEntry.keys[key]);
	}

	Activity open(int key) throws Exception {
		tap(key);
		return driver.next(5);
	}

	/** The header, rows and footer of the list, one text a line. */
	String list() {
		ListView list = listView();
		StringBuilder out = new StringBuilder();
		// Returns an empty string while the list has no adapter.
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			out.append(AppDriver.texts(list.getAdapter().getView(i, null, list)));
		}
		return out.toString();
	}

	ListView listView() {
		return (ListView) driver.current.findViewById(ViewIds2.queryBillsListView);
	}

	/** Rows shown between the list's header and footer. */
	int rows() {
		ListView list = listView();
		// Example: 7 adapter items with one header and one footer give 5 rows.
		return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	String row(int i) {
		ListView list = listView();
		// Index 0 is the first row after any headers.
		return AppDriver.texts(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list));
	}

	void click(int id) {
		driver.current.findViewById(id).performClick();
	}

	/** Queries and waits for the reply's page text. */
	void query(int button, String page) throws Exception {
		click(button);
		// The list text is the assertion message, so a failure shows what was on screen.
		assertTrue(list(), driver.waitFor(() -> list().contains(page), 10));
	}

	/** Picks a day in the calendar that a date row opens. */
	void pickDay(int row, Date day) {
		click(row);
		CalendarPanel calendar = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), CalendarPanel.class);
		// Searches for a cell tagged with the day; if none is found it taps the calendar's first
		// inner child and searches once more.
		for (int tries = 0; tries < 2; tries++) {
			View cell = findTagged(calendar, day);
			if (cell != null) {
				cell.performClick();
				return;
			}
			((ViewGroup) calendar.getChildAt(0)).getChildAt(0).performClick();
		}
		throw new AssertionError("no day " + day);
	}

	static View findTagged(View v, Date day) {
		// Tags are Dates, so a match needs the exact time; daysAgo zeroes the time of day for
		// this.
		if (day.equals(v.getTag())) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				// Depth-first, returning the first match in child order.
				View f = findTagged(((ViewGroup) v).getChildAt(i), day);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static <T> T find(View v, Class<T> type) {
		if (type.isInstance(v)) {
			return type.cast(v);
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				T f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	static String message() {
		Dialog d = ShadowDialog.getLatestDialog();
		TextView t = d == null ? null : (TextView) d.findViewById(android.R.id.message);
		// Returns "" when no dialog exists or it has no android.R.id.message view.
		return t == null ? "" : t.getText().toString();
	}

	static Date daysAgo(int days) {
		Calendar c = Calendar.getInstance();
		c.set(Calendar.HOUR_OF_DAY, 0);
		c.set(Calendar.MINUTE, 0);
		c.set(Calendar.SECOND, 0);
		c.set(Calendar.MILLISECOND, 0);
		c.add(Calendar.DAY_OF_MONTH, -days);
		return c.getTime();
	}

	@Test
	public void bills() throws Exception {
		start(null);
		Activity bills = open(10);
		// Eight seeded bills make two pages: five rows on page 1 and three on page 2.
		query(ViewIds2.queryButton, "第1页  共2页");
		assertTrue(list(), list().contains("共 8 笔"));
		assertEquals(5, rows());
		// a tap on the query header or the page bar, outside their buttons, is no item click (ListView asks isEnabled)
		assertTrue(!listView().getAdapter().isEnabled(0) && !listView().getAdapter().isEnabled(listView().getAdapter().getCount() - 1));
		query(ViewIds2.btnNext, "第2页  共2页");
		assertEquals(3, rows());

		((Spinner) driver.current.findViewById(ViewIds2.transStatus_spinner)).setSelection(2);
		query(ViewIds2.queryButton, "第1页  共1页");
		assertEquals(1, rows());
		assertTrue(row(0), row(0).contains("交易失败"));
		// Position 1 is the first row after the query header at position 0.
		listView().performItemClick(listView().getAdapter().getView(1, null, listView()), 1, 1);
		assertTrue(driver.next(5) instanceof TransferFailure && driver.screen().contains("余额不足"));
		// Returns to the bills screen that next moved away from.
		driver.current = bills;

		pickDay(ViewIds2.startDateRow, daysAgo(3));
		((Spinner) driver.current.findViewById(ViewIds2.transStatus_spinner)).setSelection(1);
		query(ViewIds2.queryButton, "第1页  共2页");
		assertTrue(list(), list().contains("1550.00"));
		assertTrue(row(0), row(0).contains("200.00"));

		listView().performItemClick(listView().getAdapter().getView(1, null, listView()), 1, 1);
		assertEquals("TransferSuccessed", driver.next(5).getClass().getSimpleName());
		assertTrue(driver.screen(), driver.screen().contains("200.00"));

		// back on the list, the page is asked for again
		driver.current = bills;
		// Keeps the adapter so the check below can see that a new one replaced it.
		Object shown = listView().getAdapter();
		new Instrumentation().callActivityOnPause(bills);
		new Instrumentation().callActivityOnResume(bills);
		assertTrue(driver.waitFor(() -> listView().getAdapter() != shown && list().contains("第1页  共2页"), 10));
	}

	@Test
	public void billsEndDateBeforeStart() throws Exception {
		start(null);
		open(10);
		// An end date of yesterday with the default start date makes the query show the date tip.
		pickDay(ViewIds2.endDateRow, daysAgo(1));
		click(ViewIds2.queryButton);
		driver.waitFor(() -> false, 1);
		assertEquals(driver.current.getString(StringResourceIds.select_date_tip),
				message());
	}

	@Test
	public void withdrawalRecords() throws Exception {
		start(null);
		open(11);
		driver.waitFor(() -> false, 1);
		click(ViewIds2.queryWithdrawRecordBtn);
		driver.next(5);
		// Six records give five rows on page 1 and one on page 2.
		query(ViewIds2.queryButton, "第1页  共2页");
		assertEquals(5, rows());
		assertTrue(row(0), row(0).contains("198.80"));
		query(ViewIds2.btnNext, "第2页  共2页");
		assertEquals(1, rows());
	}

	@Test
	public void withdrawWithoutPermission() throws Exception {
		Properties settings = LocalBackend.loadSettings(System.getProperty("backend.settings", LocalBackend.DEFAULT_SETTINGS));
		// With seed.wdPermission set to 01, tapping the entry shows the withdraw message instead
		// of opening it.
		settings.setProperty("seed.wdPermission", "01");
		start(settings);
		tap(11);
		driver.waitFor(() -> false, 1);
		assertEquals(main.getString(StringResourceIds.withdraw_message), message());
	}

	@Test
	public void withdraw() throws Exception {
		start(null);
		open(11);
		assertTrue(driver.screen(), driver.screen().contains("1100.00"));
		click(ViewIds2.startWithdrawBtn);
		Dialog dialog = ShadowDialog.getLatestDialog();
		((EditText) dialog.findViewById(ViewIds2.etAWMoney)).setText("1200");
		dialog.findViewById(ViewIds2.btOk).performClick();
		driver.waitFor(() -> false, 1);
		// 1200 is over the 1100.00 available, so the alert names the allowed range from 0.01 to
		// 1100.0.
		assertEquals(driver.current.getString(StringResourceIds.tip_withdraw_alert, 0.01, 1100.0),
				message());
		((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();

		((EditText) dialog.findViewById(ViewIds2.etAWMoney)).setText("500");
		dialog.findViewById(ViewIds2.btOk).performClick();
		assertTrue(driver.waitFor(() -> message().contains("提现申请已提交"), 10));
		click(ViewIds2.queryWithdrawRecordBtn);
		driver.next(5);
		query(ViewIds2.queryButton, "第1页  共2页");
		// The six records become seven, with the new 500.00 at the top.
		assertTrue(list(), list().contains("共 7 笔") && row(0).contains("500.00"));
	}
}
