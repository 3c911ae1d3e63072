/*
 * Shows a paged list of withdrawal records for a date range. bindViews, called from onCreate,
 * builds the list header (date rows, query button, totals) and the paging footer, and sets the
 * range to all of today. Tapping a date row loads that date into a single DatePicker dialog, whose
 * OK button writes the pick back as chosen by selectingStart. Query and paging clicks set pageNo,
 * check the dates and call queryRecords, which sends zztNewQueryRWDRecords.do. handleResponse
 * fills the record count, the apply and withdraw totals, the rows and the footer from the reply.
 */
package com.midario.pos.hp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.ResponseParser;
import com.midario.framework.task.DateUtils;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.adapter.WithdrawRecordAdapter;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.PayItem;
import com.midario.zztong.hp.util.UploadStateManager;
import com.midario.card.ui.AlertHelper;

import script.lua.core.vm.DataNode;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class QueryWithdrawRecordsActivity extends ZZTong implements DialogInterface.OnClickListener
{
	private ListView listView;
	private Date startDate;
	private Date endDate;
	private TextView startDateText;
	private TextView endDateText;
	private LinearLayout pageFooter;
	private Button prevButton;
	private Button nextButton;
	private TextView pageInfoText;
	private DatePicker datePicker;
	private Button queryButton;
	/**
	 * Rows per page for the next, previous and last requests. The query and first-page path passes
	 * "5" directly.
	 */
	private final String pageSize = "5";
	/**
	 * Decides which date the dialog's OK button writes. It is set before the dialog is shown.
	 */
	private boolean selectingStart = false;
	private AlertDialog dateDialog;
	private int pageNo = 1;
	private Button firstButton;
	private Button lastButton;
	private List<PayItem> records;
	WithdrawRecordAdapter withdrawAdapter;

	TextView withdrawAmountText;

	TextView applyAmountText;

	private TextView itemsText;

	private View headerInfo;


	/**
	 * Page count from the last reply, or -1 before any reply. The last-page button reads it.
	 */
	private Double totalPages = -1D;
	private QueryWithdrawRecordsActivity owner;
	/**
	 * Splits the yyyy-MM-dd text of the date into numbers and subtracts 1 from the month, because
	 * DatePicker months start at 0. Month text 03 becomes 2.
	 */
	private void updateDatePicker(Date date)
	{
		String dateStr = DateUtils.format(date, "yyyy-MM-dd");

		int year = Integer.parseInt(dateStr.split("-")[0]);
		int month = Integer.parseInt(dateStr.split("-")[1]) - 1;
		int day = Integer.parseInt(dateStr.split("-")[2]);

		Logger.debug("FDL", "year = " + year);
		Logger.debug("FDL", "getMonth = " + month);
		Logger.debug("FDL", "getDate = " + day);
		datePicker.updateDate(year, month, day);
	}

	/**
	 * Shows a tip and returns false when a date is missing or the start is after the end. Only the
	 * previous and last paths use it.
	 */
	private boolean validateDates()
	{
		if (startDate == null)
		{
			AlertHelper.showAlert(this, StringResourceIds.tip, StringResourceIds.select_start_date_tip);
			return false;
		}
		if (endDate == null)
		{
			AlertHelper.showAlert(this, StringResourceIds.tip, StringResourceIds.select_end_date_tip);
			return false;
		}
		if (startDate.after(endDate))
		{
			AlertHelper.showAlert(this, StringResourceIds.tip, StringResourceIds.select_date_tip);
			return false;
		}
		return true;
	}

	/**
	 * Dates are sent as yyyyMMddHHmmss text. The card serial goes through crypt and is sent as the
	 * account, and the backup server URL field is sent as channel.
	 */
	public void queryRecords(Date startTime, Date endTime, int page, String pageSize)
	{
		String cardSerial = UploadStateManager.getCardSerial();
		String channel = ClientEngine.backupServerUrl;
		Hashtable params = new Hashtable(6);
		params.put("startTime", DateUtils.format(startTime, "yyyyMMddHHmmss"));
		params.put("endTime", DateUtils.format(endTime, "yyyyMMddHHmmss"));
		String account = AmountFormatter.getInstance().crypt(cardSerial, 1, null);
		params.put("account", account);
		params.put("pageNo", "" + page);
		params.put("pageSize", pageSize);
		params.put("channel", channel);
		sendRequest(this, "zztNewQueryRWDRecords.do", params);
	}

	/**
	 * Passes true to the base handler in place of the given flag. For the record query, respData
	 * is parsed into a table that fills the header, rows and footer, and the method returns true.
	 */
	@Override
	public boolean handleResponse(String action, Hashtable<String, Object> response, boolean flag)
	{
		if (super.handleResponse(action, response, true))
		{
			return true;
		}
		if ("zztNewQueryRWDRecords.do".equals(action))
		{
			byte[] respData = (byte[]) (byte[]) response.get("respData");
			DataNode respNode = ResponseParser.parseLuaTableMode(respData, persistent);
			Double items = (Double) respNode.getValue("items");
			// A missing count is shown as 0.
			if (items == null)
			{
				items = Double.valueOf(0.0D);
			}
			itemsText.setText(Html.fromHtml(getString(StringResourceIds.withdraw_records, getResources().getColor(ColorResources.light_blue), items.intValue())));

			totalPages = (Double) respNode.getValue("totalPages");
			Double applyAmounts = (Double) respNode.getValue("applyAmounts");
			Double rwdAmounts = (Double) respNode.getValue("amounts");
			// applyAmounts and amounts are unboxed directly, so the reply is expected to carry
			// both. Each is divided by 100, so 250000 is passed as 2500.0.
			applyAmountText.setText(Html.fromHtml(getString(StringResourceIds.withdraw_apply_total, getResources().getColor(ColorResources.light_blue), applyAmounts.doubleValue() / 100.0D)));
			withdrawAmountText.setText(Html.fromHtml(getString(StringResourceIds.withdraw_quota_total, getResources().getColor(ColorResources.light_blue), rwdAmounts.doubleValue() / 100.0D)));

			DataNode billsNode = (DataNode) respNode.getValue("list");
			Vector<DataNode> rows = ResponseParser.toVector(billsNode);
			// A new list and adapter replace the previous page before the rows are converted with
			// toPayItem.
			if (billsNode != null)
			{
				records = new ArrayList<PayItem>();
				withdrawAdapter = new WithdrawRecordAdapter(this, records);
				listView.setAdapter(withdrawAdapter);
				for (DataNode row : rows)
				{
					records.add(HexUtils.toPayItem(row));
				}
			}
			// With no rows, the list is emptied. The footer (8 is View.GONE) is hidden only on
			// page 1, so later pages keep it for moving back.
			if ((rows == null) || (rows.size() == 0))
			{
				AlertHelper.showAlert(this, StringResourceIds.tip, StringResourceIds.no_wd_data);
				withdrawAdapter = new WithdrawRecordAdapter(this, new ArrayList());
				listView.setAdapter(this.withdrawAdapter);
				if (pageNo < 2)
				{
					pageFooter.setVisibility(8);
				}
				return false;
			}
			// The label shows page N of M, for example page 2 of 4.
			pageInfoText.setText("第" + pageNo + "页  共" + totalPages.intValue() + "页");

			this.handler3.sendMessage(this.handler3.obtainMessage());

			pageFooter.setVisibility(0);
			// Previous is off on page 1, and Next is off when pageNo equals totalPages.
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
		return true;
	}

	@Override
	public MenuItem getTitleBarConfig()
	{
		return new MenuItem(getString(StringResourceIds.withdraw_records_title), true);
	}

	/**
	 * Every view field read later is assigned here, so this must run before any click or reply
	 * arrives.
	 */
	public void bindViews()
	{
		owner = this;
		datePicker = new DatePicker(this);
		// Both dialog buttons are handled by onClick(DialogInterface, int).
		dateDialog = new AlertDialog.Builder(this).setTitle(StringResourceIds.select_date).setView(datePicker).setPositiveButton(StringResourceIds.ok, this).setNegativeButton(StringResourceIds.cancel, this)
				.create();

		listView = (ListView) findViewById(ViewIds2.queryBillsListView);

		LayoutInflater inflater = LayoutInflater.from(this);
		LinearLayout headerLayout = (LinearLayout) inflater.inflate(LayoutIds.wd_query_header, null);
		queryButton = ((Button) headerLayout.findViewById(ViewIds2.queryButton));
		queryButton.setOnClickListener(this);
		headerLayout.findViewById(ViewIds2.startDateRow).setOnClickListener(this);
		headerLayout.findViewById(ViewIds2.endDateRow).setOnClickListener(this);

		Date today = new Date();
		Date date = DateUtils.parseDate(DateUtils.format(today, "yyyyMMdd"), "yyyyMMdd");

		startDateText = ((TextView) headerLayout.findViewById(ViewIds2.startDateShowTextView));
		endDateText = ((TextView) headerLayout.findViewById(ViewIds2.endDateShowTextView));

		this.startDateText.setText(DateUtils.format(date, "yyyy-MM-dd"));
		startDate = date;
		endDateText.setText(DateUtils.format(date, "yyyy-MM-dd"));
		// last millisecond of today
		endDate = new Date(date.getTime() + 86400000L - 1L);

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

		// Header and footer go on before setAdapter. The adapter is still null here, so the list
		// starts empty.
		listView.addHeaderView(headerLayout);
		listView.addFooterView(pageFooter);
		listView.setAdapter(withdrawAdapter);

		withdrawAmountText = (TextView) headerLayout.findViewById(ViewIds2.tvWdAmounts);
		withdrawAmountText.setText("");
		applyAmountText = (TextView) headerLayout.findViewById(ViewIds2.tvRwdAmounts);
		applyAmountText.setText("");
		this.headerInfo = headerLayout.findViewById(ViewIds2.wd_header_info);
		itemsText = (TextView) headerLayout.findViewById(ViewIds2.tvItems);
		itemsText.setText("");
	}

	/**
	 * -1 is DialogInterface.BUTTON_POSITIVE and -2 is BUTTON_NEGATIVE, so only OK changes a date.
	 * After clear(), only the year (field 1), month (field 2) and day (field 5) are set, which
	 * leaves midnight. An end date is then moved to the last millisecond of that day.
	 */
	@Override
	public void onClick(DialogInterface dialog, int pos)
	{
		switch (pos)
		{
			case -1:
				datePicker.clearFocus();
				Calendar selectedCal = Calendar.getInstance();

				selectedCal.clear();
				selectedCal.set(1, datePicker.getYear());
				selectedCal.set(2, datePicker.getMonth());
				selectedCal.set(5, datePicker.getDayOfMonth());
				if (selectingStart)
				{
					startDateText.setText(DateUtils.format(selectedCal.getTime(), "yyyy-MM-dd"));

					startDate = selectedCal.getTime();
					Log.i("result", "select---startDate=" + startDate.getTime());
					Log.i("result", "select---endDate=" + endDate.getTime());
					Log.i("result", "----------------------------------");
				}
				else
				{
					this.endDateText.setText(DateUtils.format(selectedCal.getTime(), "yyyy-MM-dd"));
					endDate = new Date(selectedCal.getTimeInMillis() + 86400000L - 1L);
					Log.i("result", "select---startDate=" + startDate.getTime());
					Log.i("result", "select---endDate=" + endDate.getTime());
					Log.i("result", "----------------------------------");
				}
			case -2:
		}
	}

	/**
	 * Date rows reopen the picker at the current value. Query, first-page and next check the range
	 * with DateUtils.validate and isWithinLimit, while previous and last check only validateDates.
	 */
	@Override
	public void onClick(View v)
	{
		super.onClick(v);
		int id = v.getId();
		if (id == ViewIds2.startDateRow)
		{
			this.selectingStart = true;
			updateDatePicker(this.startDate);
			dateDialog.show();
		}
		else if (id == ViewIds2.endDateRow)
		{
			this.selectingStart = false;
			updateDatePicker(endDate);
			dateDialog.show();
		}
		else if ((id == ViewIds2.queryButton) || (id == ViewIds2.btnIndex))
		{
			pageNo = 1;
			if (DateUtils.validate(this, startDate, endDate))
			{
				if (DateUtils.isWithinLimit(this.startDate, this.endDate))
				{
					queryRecords(this.startDate, this.endDate, this.pageNo, "5");
				}
				else
				{
					showDialogWithListener(this, getString(StringResourceIds.tip), getString(StringResourceIds.txselectoutoftime), true, new QueryRecordsDismissListener(this));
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
					queryRecords(startDate, endDate, pageNo, pageSize);
				}
				else
				{
					showDialogWithListener(this, getString(StringResourceIds.tip), getString(StringResourceIds.txselectoutoftime), true, new QueryRecordsCancelListener(this));
				}
			}
		}
		else if (id == ViewIds2.btnLast)
		{
			pageNo -= 1;
			if (validateDates())
			{
				queryRecords(startDate, endDate, pageNo, pageSize);
			}
		}
		else if (id == ViewIds2.btnEnd)
		{
			// Jumps to the page count from the last reply.
			pageNo = totalPages.intValue();
			if (validateDates())
			{
				queryRecords(startDate, endDate, pageNo, pageSize);
			}
		}
	}

	/**
	 * The layout is set before bindViews, so its findViewById calls can find the list.
	 */
	@Override
	protected void onCreate(Bundle b)
	{
		setContentView(LayoutIds.wd_query);
		super.onCreate(b);

		bindViews();
	}

	/**
	 * Receives the empty message posted after each page with rows is shown.
	 */
	private Handler handler3 = new QueryRecordsHandler(this);
}
