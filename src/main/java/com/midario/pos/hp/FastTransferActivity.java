/*
 * Screen with two tabs: a card list that is loaded and edited through the card swiper and a
 * payment host, and a paged bill history fetched by date range and status. Card work runs as a
 * state machine in the status field: queryCard or deleteCard has the swiper encrypt its serial,
 * onSwiperStatus sends the request, handleResponse parses the host reply and asks the swiper for a
 * MAC over it, and a second onSwiperStatus call compares MACs before handleUpResponse acts and
 * resetStatus returns to idle. Only one card operation can run at a time; bill pages go through
 * queryBills and the zztQueryAccountBills.do branch of handleResponse.
 */
package com.midario.pos.hp;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import script.lua.core.vm.DataNode;

import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.NetworkSender;
import com.midario.framework.ResponseParser;
import com.midario.framework.task.DateUtils;
import com.midario.framework.task.HexUtils;
import com.midario.framework.xml.FieldMapper;
import com.midario.framework.xml.MessageBuilder;
import com.midario.zztong.hp.adapter.CardListAdapter;
import com.midario.zztong.hp.adapter.OnDeleteListener;
import com.midario.zztong.hp.adapter.TransactionRecordAdapter;
import com.midario.zztong.hp.config.ZZTConstants;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.TransactionInfo;
import com.midario.card.ui.SwiperCardProgress;
import com.midario.zztong.hp.util.UploadStateManager;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * 账单查询
 * 
 */
public class FastTransferActivity extends ZZTong implements DialogInterface.OnClickListener {

	private static final String[] STATUS_NAMES = { "全部", "交易成功", "交易失败", "交易处理中" };
	private LinearLayout tabsLayout, flowTabLayout;
	private FastTransferActivity self;
	private TextView amountsText, itemsText;
	private LinearLayout moreItemsLayout;
	private TextView pageInfoText;
	private Button lastButton, nextButton, indexButton, endButton;
	private Spinner statusSpinner;
	private ArrayAdapter<String> statusAdapter;
	String transStatus;
	CardListAdapter cardAdapter;
	private String serviceInfo;
	int cardIndex;
	private Hashtable<String, String> macParams;
	SwiperCardProgress swiperProgress;
	private DatePicker datePicker;
	private AlertDialog dateDialog;
	private Date startDate, endDate;
	private TextView startDateText, endDateText;
	TransactionRecordAdapter billsAdapter;
	private boolean isStartDateSelecting = false;
	private int pageNo = 1;
	/**
	 * Stays -1.0 until the first bill reply sets it; the End button copies its integer part into
	 * pageNo.
	 */
	private Double totalPages = -1.0;
	private List<TransactionInfo> billList;
	private TextView cardTabText, billTabText;
	private ListView cardListView;
	ListView billsListView;
	private LinearLayout flowCardLayout;
	/**
	 * Card operation states held in status: idle, card query, card delete, and waiting for the
	 * swiper's MAC over a host reply. The state must be back at NONE before another operation may
	 * start.
	 */
	private final int STATUS_NONE = -1;
	private final int STATUS_QUERY = 0;
	private final int STATUS_MAC = 1;
	private final int STATUS_UP = 2;
	/**
	 * Current card operation state, one of the STATUS_ values; -1 is idle. Int results are cast
	 * back to byte when restored in onSwiperStatus.
	 */
	byte status = -1;
	private ImageView editIcon = null;

	private OnDeleteListener cardListener = new FastTransferProgressListener(this);

	private Handler refreshHandler = new FastTransferHandler(this);

	/**
	 * Starts a card delete only from idle; otherwise the call is logged and dropped. It sets the
	 * state and service string, keeps the index for the success path, then encryptCsn starts the
	 * swiper round trip that continues in onSwiperStatus.
	 */
	void deleteCard(int index) {
		if (STATUS_NONE != status) {
			Logger.info("FastTransferActivity", "cancel deleteCard. status error!");
			return;
		}
		showMessageDialog(this, getResources().getString(StringResourceIds.pleasewait));
		status = STATUS_MAC;
		// card number padded with spaces to 20 characters
		String cardNo = cardAdapter.getCardNumber(index) + "                    ";
		// Cutting after padding gives exactly 20 characters: a 16-digit number gets 4 trailing
		// spaces, and anything past 20 characters is dropped.
		cardNo = cardNo.substring(0, 20);
		// This DELETE_CARD_SERVICE prefix is what onSwiperStatus checks later to restore the
		// delete state after the MAC step.
		serviceInfo = ZZTConstants.DELETE_CARD_SERVICE + cardNo;
		cardIndex = index;
		encryptCsn();
	}

	/**
	 * Requests one page of five bills between startDate and endDate, filtered by transStatus; the
	 * reply arrives in handleResponse under the same action name. The yyyyMMddHHmmss format turns
	 * the end date's last-millisecond time into 235959.
	 */
	private void queryBills(int pageNo) {
		Hashtable<String, String> body = new Hashtable<String, String>();
		body.put("startTime", DateUtils.format(startDate, "yyyyMMddHHmmss"));
		body.put("endTime", DateUtils.format(endDate, "yyyyMMddHHmmss"));
		body.put("pageSize", "5");
		body.put("pageNo", "" + pageNo);
		body.put("account", AmountFormatter.getInstance().crypt(UploadStateManager.getCardSerial(), 1, null));
		body.put("channel", ClientEngine.backupServerUrl);
		body.put("appCode", "3");
		body.put("status", transStatus);
		sendRequest(this, "zztQueryAccountBills.do", body);
	}

	/**
	 * Accepts only a reply to a query or delete. It moves to STATUS_UP, keeps the parsed reply for
	 * comparison, and has the swiper compute a MAC over parastr; the result comes back as event 5
	 * in onSwiperStatus.
	 */
	private void doMacCheck(String parastr, Hashtable<String, String> params) {
		if (STATUS_MAC != status && STATUS_QUERY != status) {
			Logger.info("FastTransferActivity", "cancel doMacCheck. status error!");
			return;
		}
		showMessageDialog(this, getResources().getString(StringResourceIds.pleasewait));
		status = STATUS_UP;
		macParams = params;
		encryptByKey15(parastr);
	}

	/**
	 * Keys are lowercased before lookup, so the parsed tables must hold lowercase keys:
	 * "cupMobile.mac" looks up "cupmobile.mac". Locale.US keeps this independent of the device
	 * language. Returns null when the key is absent.
	 */
	private String getResponseValue(String key, Hashtable<String, String> response) {

		return response.get(key.toLowerCase(Locale.US));
	}

	/**
	 * Same guard as deleteCard: a query started while any operation is pending is ignored, which
	 * also covers onStart running again mid-operation.
	 */
	private void queryCard() {

		if (STATUS_NONE != status) {
			Logger.info("FastTransferActivity", "cancel queryCard. status error!");
			return;
		}
		showMessageDialog(this, getResources().getString(StringResourceIds.pleasewait));

		status = STATUS_QUERY;
		serviceInfo = ZZTConstants.QUERY_CARD_SERVICE;
		encryptCsn();
	}

	/**
	 * Returns to idle and clears the per-operation data; until it runs, later queryCard and
	 * deleteCard calls are refused.
	 */
	final void resetStatus() {
		resetSwiper();
		macParams = null;
		serviceInfo = null;
		cardIndex = -1;
		status = STATUS_NONE;
	}

	/**
	 * The swiper is reset and stopped before the superclass closes the screen; onHomeKey does the
	 * same before switching to the function tab.
	 */
	@Override
	public void finishActivity() {
		resetSwiper();
		stopSwiper();
		super.finishActivity();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(LayoutIds.fast_transfer_cardpackage);

		super.onCreate(savedInstanceState);

		getIntent().getExtras();
		// Defaults to 15 when no "action" extra is given; 16 switches the tab label and title to
		// the repayment texts below.
		connectState = getIntent().getByteExtra("action", (byte) 15);
		Logger.error("FastTransferActivity--flow", "mAction----" + connectState);

		self = this;

		// One picker and one dialog serve both date rows; isStartDateSelecting tells the OK button
		// which date to set.
		datePicker = new DatePicker(this);
		dateDialog = new AlertDialog.Builder(this).setTitle(StringResourceIds.select_date).setView(datePicker)
				.setPositiveButton(StringResourceIds.ok, this).setNegativeButton(StringResourceIds.cancel, this).create();

		tabsLayout = (LinearLayout) findViewById(ViewIds2.tabs_llo);

		flowCardLayout = (LinearLayout) findViewById(ViewIds2.fast_transfer_cardpackage);
		flowTabLayout = (LinearLayout) findViewById(ViewIds2.fast_transfer_flow);

		billTabText = (TextView) findViewById(ViewIds2.tabs_iv);
		cardTabText = (TextView) findViewById(ViewIds2.tabs_hint);

		if (connectState == 16) {
			cardTabText.setText(StringResourceIds.repayment_flow);
			titleBar.setTitleText(StringResourceIds.repayment_Creditcard);
		}
		cardListView = (ListView) findViewById(ViewIds2.Card_package_list);
		billsListView = (ListView) findViewById(ViewIds2.fast_queryBillsListView);

		swiperProgress = (SwiperCardProgress) findViewById(ViewIds2.siExplain);
		cardAdapter = new CardListAdapter(this, LayoutIds.delete_layout);
		cardAdapter.setDeleteListener(cardListener);

		LayoutInflater inflater = LayoutInflater.from(this);
		moreItemsLayout = (LinearLayout) inflater.inflate(LayoutIds.more_item, null);
		pageInfoText = (TextView) moreItemsLayout.findViewById(ViewIds2.tvPageInfo);
		indexButton = (Button) moreItemsLayout.findViewById(ViewIds2.btnIndex);
		endButton = (Button) moreItemsLayout.findViewById(ViewIds2.btnEnd);
		lastButton = (Button) moreItemsLayout.findViewById(ViewIds2.btnLast);
		nextButton = (Button) moreItemsLayout.findViewById(ViewIds2.btnNext);

		indexButton.setOnClickListener(this);
		endButton.setOnClickListener(this);
		lastButton.setOnClickListener(this);
		nextButton.setOnClickListener(this);

		billsListView.addFooterView(moreItemsLayout);

		LinearLayout headerLayout = (LinearLayout) inflater.inflate(LayoutIds.querybillspath_zzt, null);

		headerLayout.findViewById(ViewIds2.queryButton).setOnClickListener(this);
		headerLayout.findViewById(ViewIds2.startDateRow).setOnClickListener(this);
		headerLayout.findViewById(ViewIds2.endDateRow).setOnClickListener(this);

		statusSpinner = (Spinner) headerLayout.findViewById(ViewIds2.transStatus_spinner);
		statusAdapter = new ArrayAdapter<String>(this, LayoutIds.myspinnerdropdown, STATUS_NAMES);

		statusSpinner.setAdapter(statusAdapter);
		statusSpinner.setOnItemSelectedListener(new FastTransferItemSelectListener(this));

		// Formatting today as yyyyMMdd and parsing it back drops the time, giving local midnight.
		Date date = DateUtils.parseDate(DateUtils.format(new Date(), "yyyyMMdd"), "yyyyMMdd");
		startDateText = (TextView) headerLayout.findViewById(ViewIds2.startDateShowTextView);
		endDateText = (TextView) headerLayout.findViewById(ViewIds2.endDateShowTextView);
		startDateText.setText(DateUtils.format(date, "yyyy-MM-dd"));
		startDate = date;
		endDateText.setText(DateUtils.format(date, "yyyy-MM-dd"));
		// Adds one day less one millisecond, so the range covers the whole day up to 23:59:59.999;
		// the same rule applies when an end date is picked.
		endDate = new Date(date.getTime() + 86400000l - 1l);

		// Header and footer are both added before any adapter is set, which older ListView
		// versions require.
		billsListView.addHeaderView(headerLayout);
		billsListView.setAdapter(null);

		amountsText = (TextView) headerLayout.findViewById(ViewIds2.tvAmounts);
		amountsText.setText("");
		itemsText = (TextView) headerLayout.findViewById(ViewIds2.tvItems);
		itemsText.setText("");

		editIcon = new ImageView(this);
		editIcon.setBackgroundResource(DrawableIds.edit_zzt);
		editIcon.setVisibility(View.GONE);
		editIcon.setPadding(0, 0, 20, 0);
		titleBar.addView(editIcon);

		editIcon.setOnClickListener(new FastTransferToggleListener(this));

		billTabText.setOnClickListener(this);
		cardTabText.setOnClickListener(this);

		tabsLayout.setOnClickListener(this);

	}

	@Override
	protected void onStart() {

		// The card list is requested on every start; the adapter is attached at once and filled
		// later by the load runnable.
		queryCard();
		cardListView.setAdapter(cardAdapter);

		super.onStart();
	}

	@Override
	public void onHomeKey() {
		resetSwiper();
		stopSwiper();
		onFunctionTab(null);
	}

	@Override
	public void onSwiperStatus(int eventType, int status, String cardSerial, String data, String message) {

		// Only event type 5 is acted on, and every event still reaches the superclass. While
		// waiting for a MAC, macResult recovers the earlier operation from the serviceInfo prefix
		// so handleUpResponse sees QUERY or MAC rather than UP.
		if (5 == eventType) {
			int macResult = STATUS_NONE;
			if (STATUS_UP == this.status) {
				if (!TextUtils.isEmpty(serviceInfo) && serviceInfo.startsWith(ZZTConstants.QUERY_CARD_SERVICE)) {
					macResult = STATUS_QUERY;
				} else if (!TextUtils.isEmpty(serviceInfo) && serviceInfo.startsWith(ZZTConstants.DELETE_CARD_SERVICE)) {
					macResult = STATUS_MAC;
				} else {
					Logger.error("FastTransferActivity", "mServiceInfo null? " + serviceInfo);
				}
			}

			// Swiper status 0 with data is the success case; in STATUS_UP the data is the computed
			// MAC, otherwise it is the encrypted serial.
			if (0 == status && !TextUtils.isEmpty(data)) {
				if (STATUS_UP == this.status) {
					// MAC校验
					this.status = (byte) macResult;

					Logger.info("yl", "2------");
					Logger.info("yl", "doMAC XPMAC:" + getResponseValue("cupMobile.mac", macParams));
					Logger.info("yl", "doMAC encData:" + data);
					// Compared case-insensitively with the MAC the host sent; a mismatch is
					// handled like a missing reply, through the retry dialog.
					if (data.equalsIgnoreCase(getResponseValue("cupMobile.mac", macParams))) {
						handleUpResponse(macParams);
					} else {
						Logger.info("FastTransferActivity", "Mac 校验失败");
						handleUpResponse(null);
					}
					dismissProgressDialog();
				} else if (STATUS_MAC == this.status || STATUS_QUERY == this.status) {
					// UP请求
					Logger.info("yl", "UPHost------1");
					String ksn = getSwiperCsn();

					// The request is built from the swiper serial, the service string and the
					// encrypted data; its reply comes back to handleResponse under
					// ZZTConstants.current.
					String trans = MessageBuilder.buildBillEnquiry(getShortNumber(), ksn, serviceInfo, data);
					if (!checkNetwork(this)) {
						Logger.info("yl", "UPHost------2");
						NetworkSender.connectUrlAsync(this, ZZTConstants.current, trans, true);
					}
				}
			} else {
				// On a swiper failure or empty data, a pending MAC check ends as a failed reply;
				// in the query or delete states only the progress dialog is closed and status is
				// left as it is.
				if (STATUS_UP == this.status) {
					this.status = (byte) macResult;
					handleUpResponse(null);
				}
				dismissProgressDialog();
			}
		}
		super.onSwiperStatus(eventType, status, cardSerial, data, message);
	}

	/**
	 * Acts on a checked host reply, using status to tell a delete from a query. Code "00"
	 * succeeds: a delete removes the card at cardIndex, a query loads the cards parsed from
	 * serviceInfo. Other codes show a toast, and a failed query also closes the screen. A null
	 * reply shows a retry dialog and leaves status unchanged.
	 */
	private void handleUpResponse(Hashtable<String, String> upResponse) {

		if (upResponse != null) {
			if ("00".equals(getResponseValue("cupMobile.transaction.responseCode", upResponse))) {
				if (STATUS_MAC == status) {
					// Read before resetStatus below sets the field to -1; the runnable keeps this
					// value.
					int cardIndex = this.cardIndex;

					runOnUiThread(new FastTransferDeleteRunnable(this, cardIndex));
				} else {
					List<String> cardInfo = HexUtils.parseServiceInfo(getResponseValue("cupMobile.transaction.serviceInfo", upResponse));
					runOnUiThread(new FastTransferLoadRunnable(this, cardInfo));
				}
			} else {
				Logger.error("FastTransferActivity", "UP Response error!");
				if (STATUS_MAC == status) {
					// "XU" gets its own overrun message; any other non-"00" code on a delete gets
					// the generic delete error.
					if ("XU".equals(getResponseValue("cupMobile.transaction.responseCode", upResponse))) {
						ClientEngine.showToast(this, getResources().getString(StringResourceIds.notify_delete_card_overrun));
					} else {
						ClientEngine.showToast(this, getResources().getString(StringResourceIds.notify_delete_card_error));
					}
				} else {
					ClientEngine.showToast(this, getResources().getString(StringResourceIds.warning_ency_failed));
					finishActivity();
				}
			}
			resetStatus();
		} else {
			String errMsg = (STATUS_MAC == status ? getString(StringResourceIds.notify_delete_card_exeception)
					: getString(StringResourceIds.notify_exeception));
			showDialogWithListener(this, getString(StringResourceIds.tip), errMsg, false, new FastTransferRetryListener(this));
		}
	}

	@Override
	public boolean handleResponse(String action, Hashtable<String, Object> networkData, boolean isBackground) {
		boolean extracted = false;
		if (action.equals(ZZTConstants.current)) {
			if (!super.handleResponse(action, networkData, true, new FastTransferConfirmListener(this))) {
				if (STATUS_QUERY == status || STATUS_MAC == status) {
					// YL响应
					Hashtable<String, String> upData = FieldMapper.getInstance().parseFields((byte[]) networkData.get("respData"));
					Logger.info("yl", "1----from yinlian responseData:" + (upData != null ? upData.keySet() : null));

					// A reply that fails to parse or yields no MAC string skips the check and is
					// treated as a failure.
					boolean hasMac = false;
					if (null != upData) {
						String parastr = FieldMapper.getInstance().buildMacString(upData);
						if (!TextUtils.isEmpty(parastr)) {
							hasMac = true;
							doMacCheck(parastr, upData);
						}
					}
					if (!hasMac) {
						handleUpResponse(null);
					}
				} else {
					handleUpResponse(null);
					Logger.error("FastTransferActivity", "current activity status invalid!");
				}
			}
			extracted = true;
		} else if (!super.handleResponse(action, networkData, isBackground)) {
			if ("zztQueryAccountBills.do".equals(action)) {
				byte[] jsonBytes = (byte[]) networkData.get("respData");

				DataNode response = ResponseParser.parseLuaTableMode(jsonBytes, persistent);

				Double responseCode = (Double) response.getValue("responseCode");
				// 出现错误
				if (responseCode != null) {
					String errMsg = (String) response.getValue("errMessage");
					Logger.error("netResponse", "errMsg:" + errMsg);
					ClientEngine.getInstance().showToast(errMsg);
					return true;
				}

				Double amounts = (Double) response.getValue("amounts");
				// Amounts come in cents, so 12345 is shown as 123.45; zero or missing clears the
				// text.
				if (amounts != null && amounts.intValue() > 0) {
					amountsText.setText(Html.fromHtml(getString(StringResourceIds.infoamounts, getResources().getColor(
							ColorResources.light_blue), HexUtils.formatAmount(amounts.doubleValue() / 100.0))));
				} else {
					amountsText.setText("");
				}

				Double items = (Double) response.getValue("items");
				if (items != null && items.intValue() > 0) {
					itemsText.setText(Html.fromHtml(getString(StringResourceIds.infoitems, getResources().getColor(
							ColorResources.light_blue), items.intValue())));
				} else {
					itemsText.setText("");
				}

				totalPages = (Double) response.getValue("totalPages");

				DataNode list = (DataNode) response.getValue("list");

				Vector<DataNode> rows = ResponseParser.toVector(list);

				// A new list and adapter are made for each page, so the previous page's rows are
				// replaced, not appended; rows are added after setAdapter is called.
				if (list != null) {
					billList = new ArrayList<TransactionInfo>();
					billsAdapter = new TransactionRecordAdapter(this, billList);
					billsListView.setAdapter(billsAdapter);
					for (DataNode row : rows) {
						TransactionInfo bill = HexUtils.toTransactionInfo(row, null);

						billList.add(bill);
					}
				}

				// An empty page shows a no-data tip and an empty list; the footer is hidden only
				// on page 1, so later pages keep their navigation buttons.
				if (rows == null || rows.size() == 0) {
					showDialogForResources(this, StringResourceIds.tip, StringResourceIds.no_data);
					billsAdapter = new TransactionRecordAdapter(this, new ArrayList<TransactionInfo>());
					billsListView.setAdapter(billsAdapter);
					if (pageNo < 2) {
						moreItemsLayout.setVisibility(View.GONE);
					}
					return false;
				}
				// For example page 2 with totalPages 3.0 reads 第2页 共3页.
				pageInfoText.setText("第" + pageNo + "页  共" + totalPages.intValue() + "页");

				refreshHandler.sendMessage(refreshHandler.obtainMessage());
				moreItemsLayout.setVisibility(View.VISIBLE);

				if (pageNo == 1) {
					lastButton.setEnabled(false);
				} else {
					lastButton.setEnabled(true);
				}
				// The int pageNo is compared numerically with the Double: on page 3 of 3.0, Next
				// is disabled.
				if (pageNo == totalPages) {
					nextButton.setEnabled(false);
				} else {
					nextButton.setEnabled(true);
				}
			}
			extracted = false;
		} else {
			extracted = true;
		}
		return extracted;
	}

	@Override
	public MenuItem getTitleBarConfig() {
		return new MenuItem(getString(StringResourceIds.super_transfer), true);
	}

	/**
	 * Checks that both dates are set and in order before requesting pageNo; each failure shows its
	 * own tip and sends nothing.
	 */
	private void queryCurrentPage() {

		if (null == startDate) {
			showDialogForResources(this, StringResourceIds.tip, StringResourceIds.select_start_date_tip);
		} else if (null == endDate) {
			showDialogForResources(this, StringResourceIds.tip, StringResourceIds.select_end_date_tip);
		} else if (startDate.after(endDate)) {
			showDialogForResources(this, StringResourceIds.tip, StringResourceIds.select_date_tip);
		} else {

			queryBills(pageNo);
		}
	}

	@Override
	public void onClick(DialogInterface dialog, int whichButton) {
		switch (whichButton) {
		// Only the OK button acts; Cancel just closes the dialog.
		case DialogInterface.BUTTON_POSITIVE:
			datePicker.clearFocus();
			Calendar calendar = Calendar.getInstance();
			// clear() zeroes the time fields, so the picked date is local midnight before it is
			// stored.
			calendar.clear();
			calendar.set(Calendar.YEAR, datePicker.getYear());
			calendar.set(Calendar.MONTH, datePicker.getMonth());
			calendar.set(Calendar.DATE, datePicker.getDayOfMonth());
			if (isStartDateSelecting) {
				startDateText.setText(DateUtils.format(calendar.getTime(), "yyyy-MM-dd"));
				startDate = calendar.getTime();
			} else {
				endDateText.setText(DateUtils.format(calendar.getTime(), "yyyy-MM-dd"));
				endDate = new Date(calendar.getTimeInMillis() + 86400000l - 1l);
			}
			break;
		}

	}

	@Override
	public void onClick(View v) {
		// The superclass sees every click first. The two tab texts swap the visible panel, and the
		// edit icon shows only with the card panel.
		super.onClick(v);
		int id = v.getId();
		if (id == ViewIds2.tabs_iv) {
			tabsLayout.setBackgroundResource(DrawableIds.tab_two);
			flowTabLayout.setVisibility(View.GONE);
			flowCardLayout.setVisibility(View.VISIBLE);
			editIcon.setVisibility(View.VISIBLE);
		} else if (id == ViewIds2.tabs_hint) {
			tabsLayout.setBackgroundResource(DrawableIds.tab_one);
			flowCardLayout.setVisibility(View.INVISIBLE);
			flowTabLayout.setVisibility(View.VISIBLE);
			editIcon.setVisibility(View.GONE);
		} else if (id == ViewIds2.startDateRow) {
			isStartDateSelecting = true;
			dateDialog.show();
		} else if (id == ViewIds2.endDateRow) {
			isStartDateSelecting = false;
			dateDialog.show();
		} else if (id == ViewIds2.queryButton || id == ViewIds2.btnIndex) {
			pageNo = 1;
			if (DateUtils.validate(this, startDate, endDate)) {
				if (DateUtils.isWithinLimit(startDate, endDate)) {
					queryCurrentPage();
				} else {
					showDialogWithListener(this, getString(StringResourceIds.tip), getString(StringResourceIds.txselectoutoftime),
							true, new FastTransferDismissListener(this));
				}
			}
		} else if (id == ViewIds2.btnNext) {
			++pageNo;
			if (DateUtils.validate(this, startDate, endDate)) {
				if (DateUtils.isWithinLimit(startDate, endDate)) {
					queryCurrentPage();
				} else {
					showDialogWithListener(this, getString(StringResourceIds.tip), getString(StringResourceIds.txselectoutoftime),
							true, new FastTransferCancelListener(this));
				}
			}
		} else if (id == ViewIds2.btnLast) {
			// Previous page skips the range limit check and relies on queryCurrentPage's date
			// checks; handleResponse disables it on page 1.
			--pageNo;
			queryCurrentPage();
		} else if (id == ViewIds2.btnEnd) {
			// Jumps to the last page reported by the latest bill reply.
			pageNo = totalPages.intValue();
			queryCurrentPage();
		}
	}
}
