/*
 * Shows a paged list of account bills for a chosen date range and transaction status. onCreate
 * builds a list with a header (date rows, status spinner, query button, totals) and a paging
 * footer, and sets the range to all of today. Header and footer clicks set pageNo and pass the
 * date checks in onClick and queryCurrentPage, and then loadPage sends a zztQueryAccountBills.do
 * request. handleResponse rebuilds the totals, rows and paging controls from the reply.
 * onDatePicked stores whichever date the shared calendar dialog was opened for, and once a query
 * has been requested, onResume repeats the request for the current page.
 */
package com.midario.pos.hp;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TableRow;
import android.widget.TextView;

import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.ResponseParser;
import com.midario.framework.task.DateUtils;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.adapter.TransactionRecordAdapter;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.TransactionInfo;
import com.midario.zztong.hp.util.UploadStateManager;
import com.midario.card.ui.CalendarPanel;
import com.midario.card.ui.ConfirmDialog;
import com.midario.card.ui.DatePickListener;

import script.lua.core.vm.DataNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class QueryBills extends ZZTong implements android.view.View.OnClickListener, DatePickListener
{
	/**
	 * Spinner labels. The selected position, 0 to 3, becomes the status text sent with each
	 * request, so reordering them changes the status value sent.
	 */
	private static final String[] statusLabels = new String[] { "全部", "交易成功", "交易失败", "交易处理中" };

	/**
	 * Set in onClick before the calendar dialog opens, so onDatePicked knows whether the pick is
	 * the start or the end date.
	 */
	private boolean selectingStart = false;
	private Date startDate;
	private Date endDate;
	private TextView startDateText;
	private TextView endDateText;
	private TextView pageInfoText;
	private LinearLayout pageFooter;
	private Button prevButton;
	private Button nextButton;
	private Button firstButton;
	private Button lastButton;
	private ConfirmDialog<CalendarPanel> calendarDialog;
	private TextView amountsText;
	private TextView itemsText;
	private Spinner statusSpinner;
	private ArrayAdapter<String> statusAdapter;
	/**
	 * Spinner position as text. It stays null until the spinner reports a selection.
	 */
	String status;
	/**
	 * 1-based page to request. onClick changes it before sending, and handleResponse reads it for
	 * the footer label and button states.
	 */
	private int pageNo = 1;
	List<TransactionInfo> bills;
	TransactionRecordAdapter billsAdapter;
	ListView billsListView;
	QueryBills owner;
	/**
	 * Page count from the last reply, or -1 before any reply has arrived.
	 */
	private Double totalPages = -1D;
	/**
	 * Set by the query and first-page buttons. Once it is set, onResume reloads the current page.
	 */
	private boolean queryRequested = false;

	/**
	 * Dates are sent as yyyyMMddHHmmss text and pages hold five rows. The card serial goes through
	 * crypt before it is sent as the account.
	 */
	private void loadPage(int pageNo)
	{
		Hashtable data = new Hashtable();
		data.put("startTime", DateUtils.format(startDate, "yyyyMMddHHmmss"));
		data.put("endTime", DateUtils.format(endDate, "yyyyMMddHHmmss"));
		data.put("pageSize", "5");
		data.put("pageNo", "" + pageNo);
		data.put("account", AmountFormatter.getInstance().crypt(UploadStateManager.getCardSerial(), 1, null));
		data.put("channel", ClientEngine.backupServerUrl);
		data.put("appCode", "1");
		data.put("status", status);
		sendRequest(this, "zztQueryAccountBills.do", data);
	}

	/**
	 * Shows a tip and sends nothing when a date is missing or the start is after the end.
	 * Otherwise it loads pageNo.
	 */
	private void queryCurrentPage()
	{
		if (startDate == null)
		{
			showDialogForResources(this, StringResourceIds.tip, StringResourceIds.select_start_date_tip);
			return;
		}
		if (endDate == null)
		{
			showDialogForResources(this, StringResourceIds.tip, StringResourceIds.select_end_date_tip);
			return;
		}
		if (startDate.after(endDate))
		{
			showDialogForResources(this, StringResourceIds.tip, StringResourceIds.select_date_tip);
			return;
		}
		loadPage(pageNo);
	}

	/**
	 * Closes the dialog, then stores the pick as the start date or, when selectingStart is false,
	 * as the end date pushed to the end of that day. For example, a pick at 00:00:00.000 becomes
	 * 23:59:59.999.
	 */
	@Override
	public void onDatePicked(Date currentMonth, Date selectedStart, Date selectedDate)
	{
		calendarDialog.dismiss();
		if (selectingStart)
		{
			Calendar c = Calendar.getInstance();
			c.setTime(selectedDate);
			startDate = c.getTime();
			startDateText.setText(DateUtils.format(startDate, "yyyy-MM-dd"));
		}
		else
		{
			Calendar c = Calendar.getInstance();
			c.setTime(selectedDate);
			// last millisecond of the selected day
			endDate = new Date(c.getTimeInMillis() + 86400000L - 1L);
			endDateText.setText(DateUtils.format(endDate, "yyyy-MM-dd"));
		}
	}

	/**
	 * The base class sees the reply first. For the bill query, respData is parsed into a table
	 * that fills the totals, rows and footer.
	 */
	@Override
	public boolean handleResponse(String action, Hashtable<String, Object> response, boolean flag)
	{
		if (super.handleResponse(action, response, flag))
		{
			return true;
		}

		if ("zztQueryAccountBills.do".equals(action))
		{
			byte[] respData = (byte[]) (byte[]) response.get("respData");
			DataNode node = ResponseParser.parseLuaTableMode(respData, persistent);
			// Totals are shown only when positive. amounts is divided by 100, so 12345 is passed
			// to formatAmount as 123.45.
			Double amounts = (Double) node.getValue("amounts");
			if ((amounts != null) && (amounts.intValue() > 0))
			{
				amountsText.setText(Html.fromHtml(getString(StringResourceIds.infoamounts, Integer.valueOf(getResources().getColor(ColorResources.light_blue)), HexUtils.formatAmount(amounts.doubleValue() / 100.0D))));
			}
			else
			{
				amountsText.setText("");
			}
			Double items = (Double) node.getValue("items");
			if ((items != null) && (items.intValue() > 0))
			{
				itemsText.setText(Html.fromHtml(getString(StringResourceIds.infoitems, Integer.valueOf(getResources().getColor(ColorResources.light_blue)), Integer.valueOf(items.intValue()))));
			}
			else
			{
				itemsText.setText("");
			}
			totalPages = ((Double) node.getValue("totalPages"));
			DataNode billsNode = (DataNode) node.getValue("list");
			Vector<DataNode> rows = ResponseParser.toVector(billsNode);
			// A fresh list and adapter replace the previous page's rows before the new rows are
			// converted and added.
			if (billsNode != null)
			{
				bills = new ArrayList<TransactionInfo>();
				billsAdapter = new TransactionRecordAdapter(this, bills);
				billsListView.setAdapter(billsAdapter);
				for (DataNode row : rows)
				{
					bills.add(HexUtils.toTransactionInfo(row, null));
				}
			}

			// With no rows, an empty adapter clears the list. The footer (8 is View.GONE) is
			// hidden only on page 1, so on later pages it stays for moving back.
			if ((rows == null) || (rows.size() == 0))
			{
				showDialogForResources(this, StringResourceIds.tip, StringResourceIds.no_data);
				billsAdapter = new TransactionRecordAdapter(this, new ArrayList());
				billsListView.setAdapter(billsAdapter);
				Log.i("result", "" + listPosition);

				if (pageNo < 2)
				{
					pageFooter.setVisibility(8);
				}
				return false;
			}
			// Restores the scroll position kept in listPosition.
			billsListView.setSelection(listPosition);
			pageInfoText.setText("第" + pageNo + "页  共" + totalPages.intValue() + "页");

			this.handler2.sendMessage(this.handler2.obtainMessage());

			// 0 is View.VISIBLE. Previous is off on page 1, and Next is off when pageNo equals
			// totalPages, for example page 3 of 3.
			pageFooter.setVisibility(0);
			if (pageNo == 1)
			{
				prevButton.setEnabled(false);
			}
			else
			{
				prevButton.setEnabled(true);
			}
			if (pageNo == totalPages.doubleValue())
			{
				nextButton.setEnabled(false);
			}
			else
			{
				nextButton.setEnabled(true);
			}
		}
		return false;
	}

	@Override
	protected boolean hasTitleBar()
	{
		return true;
	}

	@Override
	public MenuItem getTitleBarConfig()
	{
		return new MenuItem(getString(StringResourceIds.credit_card), true);
	}

	/**
	 * Date rows reopen the shared calendar at the current value. Query and first-page reset to
	 * page 1, and next adds one, each after DateUtils.validate and isWithinLimit; a range past the
	 * limit shows a tip instead.
	 */
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		int id = v.getId();
		if (id == ViewIds2.startDateRow)
		{
			selectingStart = true;

			calendarDialog.getView().getCalendar().setCalendarData(startDate);
			calendarDialog.show();
		}
		else if (id == ViewIds2.endDateRow)
		{
			selectingStart = false;

			calendarDialog.getView().getCalendar().setCalendarData(endDate);
			calendarDialog.show();
		}
		else if ((id == ViewIds2.queryButton) || (id == ViewIds2.btnIndex))
		{
			pageNo = 1;
			queryRequested = true;
			if (DateUtils.validate(this, startDate, endDate))
			{
				if (DateUtils.isWithinLimit(startDate, endDate))
				{
					queryCurrentPage();
				}
				else
				{
					showDialogWithListener(this, getString(StringResourceIds.tip), getString(StringResourceIds.txselectoutoftime), true, new QueryBillsDismissListener(this));
				}
			}
		}
		else if (id == ViewIds2.btnNext)
		{
			pageNo += 1;
			if (DateUtils.validate(this, startDate, endDate))
			{
				if (DateUtils.isWithinLimit(startDate, endDate))
				{
					queryCurrentPage();
				}
				else
				{
					showDialogWithListener(this, getString(StringResourceIds.tip), getString(StringResourceIds.txselectoutoftime), true, new QueryBillsCancelListener(this));
				}
			}
		}
		else if (id == ViewIds2.btnLast)
		{
			// Previous and last skip the range-limit check and go straight to queryCurrentPage.
			pageNo -= 1;
			queryCurrentPage();
		}
		else if (id == ViewIds2.btnEnd)
		{
			// Jumps to the page count from the last reply.
			pageNo = totalPages.intValue();
			queryCurrentPage();
		}
	}

	@Override
	protected void onCreate(Bundle b)
	{
		setContentView(LayoutIds.querybills_zzt);
		super.onCreate(b);
		owner = this;
		// One calendar dialog serves both date rows, and this activity receives its picks.
		calendarDialog = new ConfirmDialog(this, new CalendarPanel(this), StyleIds.dialog);

		calendarDialog.getView().getCalendar().setOnItemClickListener(this);
		billsListView = ((ListView) findViewById(ViewIds2.queryBillsListView));
		billsListView.setOnItemClickListener(new BillItemClickListener(this));
		LayoutInflater inflater = LayoutInflater.from(this);

		pageFooter = ((LinearLayout) inflater.inflate(LayoutIds.more_item, null));
		pageInfoText = ((TextView) pageFooter.findViewById(ViewIds2.tvPageInfo));
		firstButton = ((Button) pageFooter.findViewById(ViewIds2.btnIndex));
		lastButton = ((Button) pageFooter.findViewById(ViewIds2.btnEnd));
		prevButton = ((Button) pageFooter.findViewById(ViewIds2.btnLast));
		nextButton = ((Button) pageFooter.findViewById(ViewIds2.btnNext));

		firstButton.setOnClickListener(this);
		lastButton.setOnClickListener(this);
		prevButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		// Added with isSelectable false, so taps on it don't reach the item click listener. Header
		// and footer go on before any adapter is set.
		billsListView.addFooterView(pageFooter, null, false);

		LinearLayout headerLayout = (LinearLayout) inflater.inflate(LayoutIds.querybillspath_zzt, null);
		((Button) headerLayout.findViewById(ViewIds2.queryButton)).setOnClickListener(this);

		((TableRow) headerLayout.findViewById(ViewIds2.startDateRow)).setOnClickListener(this);
		((TableRow) headerLayout.findViewById(ViewIds2.endDateRow)).setOnClickListener(this);

		statusSpinner = ((Spinner) headerLayout.findViewById(ViewIds2.transStatus_spinner));

		statusAdapter = new ArrayAdapter<String>(this, LayoutIds.myspinnerdropdown, statusLabels);
		statusSpinner.setAdapter(statusAdapter);
		statusSpinner.setOnItemSelectedListener(new android.widget.AdapterView.OnItemSelectedListener()
		{
			// Stores the index as text, so position 2 sends status "2".
			public void onItemSelected(AdapterView<?> parent, View view, final int position, long id)
			{
				status = position + "";
			}

			public void onNothingSelected(AdapterView<?> parent)
			{
			}
		});
		// Formatting to yyyyMMdd and parsing back drops the time of day, which gives midnight
		// today as the default start.
		Date today = new Date();
		Date date = DateUtils.parseDate(DateUtils.format(today, "yyyyMMdd"), "yyyyMMdd");

		startDateText = ((TextView) headerLayout.findViewById(ViewIds2.startDateShowTextView));
		endDateText = ((TextView) headerLayout.findViewById(ViewIds2.endDateShowTextView));

		startDateText.setText(DateUtils.format(date, "yyyy-MM-dd"));
		startDate = date;
		endDateText.setText(DateUtils.format(date, "yyyy-MM-dd"));
		// last millisecond of today
		endDate = new Date(date.getTime() + 86400000L - 1L);

		billsListView.addHeaderView(headerLayout, null, false);
		// The list stays empty until the first reply binds an adapter.
		billsListView.setAdapter(null);

		amountsText = ((TextView) headerLayout.findViewById(ViewIds2.tvAmounts));
		amountsText.setText("");
		itemsText = ((TextView) headerLayout.findViewById(ViewIds2.tvItems));
		itemsText.setText("");
	}

	/**
	 * After a query has been requested, every resume reloads pageNo without repeating the date
	 * checks.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (queryRequested)
		{
			loadPage(pageNo);
		}
	}

	/**
	 * Receives the empty message posted after a page with rows is shown.
	 */
	private Handler handler2 = new QueryBillsHandler(this);
	/**
	 * Scroll position applied with setSelection after each reply that has rows.
	 */
	int listPosition = 0;
}
