/*
 * Lists fund transaction records in three modes picked by a spinner. Position 0 loads one unpaged
 * list from zztGFReturnHistory.do, and positions 1 and 2 load pages of ten from
 * zztGFPurchaseHistory.do with purchaseType PURCHASE or REDEMPTION. Requests go out through
 * sendRequestWithFlag with parameters from buildParams. Replies arrive in handleResponse, which
 * parses the body, lets parseRecords fill the shared records list and reattaches the adapter. The
 * static recordType and the instance pageNo must be set before buildParams runs, because both
 * choose the parameters. Tapping a row in a paged mode requests zztPurchaseRecordDetail.do and
 * opens a result screen that depends on the returned purchase type.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Spinner;

import script.lua.core.vm.DataNode;

import com.midario.framework.ClientEngine;
import com.midario.framework.ResponseParser;
import com.midario.framework.ui.PullToRefreshView;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.PurchaseStatus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * 描述：广发中心交易记录列表页面 <br/>
 *       1.默认显示赎回的信息列表;<br/>
 *       2.可以切换成申购和赎回记录，点击条目查看详情;<br/>
 *       接口：zztGFReturnHistory.do、zztGFPurchaseHistory.do 和详情接口 zztPurchaseRecordDetail.do<br/>
 */

public class GfFoundTransactionRecords extends ZZTong implements AdapterView.OnItemClickListener,AdapterView.OnItemSelectedListener,PullToRefreshView.OnFooterRefreshListener{
	
	
	/**
	 * The selected index becomes recordType (0, 1 or 2) in onItemSelected.
	 */
	private Spinner recordTypeSpinner;
	//下拉刷新控件
	PullToRefreshView refreshView;
	
	//记录列表
	private ListView recordListView;
	private RecordAdapter adapter;
	
	//页码
	private int pageNo = 1;
	
	//spinner状态
	public static int recordType = 0;
	
	//记录总条数
	public static double totalCount = 0.0;
	
	/**
	 * Sent as the pageSize parameter in paged modes, and also used as the threshold for showing
	 * the load-more footer.
	 */
	private final int pageSize = 10;
	/**
	 * Holds rows across pages: parseRecords appends to it, onItemSelected clears it, and
	 * showLoadError replaces it with a new empty list. onItemClick indexes into it by list
	 * position, so it must stay in step with what the adapter shows.
	 */
	List<DataNode> records = new ArrayList<DataNode>();
	
	// 错误提示.
	private void showLoadError(String code, String message) {
		// Hides the footer, reattaches the adapter and drops all held rows before the dialog
		// appears. A null message falls back to the generic system-error text, and the code
		// argument is not read.
		refreshView.mFooterView.setVisibility(View.GONE);
		recordListView.setAdapter(adapter);
		records = new ArrayList<DataNode>();
		String errMessage = message;
		if (errMessage == null) {
			errMessage = getString(StringResourceIds.guangfa_system_error);
		}
		showDialogWithListener(GfFoundTransactionRecords.this,
				getResources().getString(StringResourceIds.tip_title),errMessage,
				false, new RecordsDialogDismissListener(this));
	}
	
	// 不同业务类型,返回不同的状态描述 .
	public String getStatusText(String statusCode) {
		// Codes "WW", "W1" and "01" map to fixed texts, and any unknown code gets a fallback text.
		// Codes "02" and "00" depend on recordType (1 purchase, 2 redemption), so with recordType
		// 0 they return null.
		String status = null;
		String ssType = statusCode;
		if ("WW".equals(ssType)) {
			status = "\u7533\u8bf7\u6210\u529f";
		} else if ("W1".equals(ssType)) {
			status = "\u7533\u8bf7\u5931\u8d25";
		} else if ("01".equals(ssType)) {
			status = "\u5904\u7406\u4e2d";
		} else if ("02".equals(ssType)) {
			if (recordType == 1) {
				status = "\u7533\u8d2d\u5931\u8d25";
			} else if (recordType == 2) {
				status = "\u8d4e\u56de\u5931\u8d25";
			}
		} else if ("00".equals(ssType)) {
			if (recordType == 1) {
				status = "\u7533\u8d2d\u6210\u529f";
			} else if (recordType == 2) {
				status = "\u8d4e\u56de\u6210\u529f";
			}
		} else{
			status = "\u672a\u77e5\u72b6\u6001";
		}
		return status;
	}
	@SuppressWarnings("unchecked")
	public List<DataNode> parseRecords(DataNode jsonData) {
		// The local records shadows the field and ends up pointing at this.records, or at the
		// fresh list that showLoadError installs.
		List<DataNode> records = null;
		Vector<DataNode> items = null;
		try {
			// Mode 0 clears held rows first because the return history is a single unpaged list.
			// Modes 1 and 2 keep earlier pages and append to them.
			if (recordType == 0) {
				if (this.records != null) {
					this.records.clear();
				}
				DataNode node = (DataNode) jsonData.getValue("recordList");
				items = ResponseParser.getSubTables(node);
			} else if (recordType == 1 || recordType == 2) {
				DataNode node = (DataNode) jsonData.getValue("purchaseHistoryRecords");
				items = ResponseParser.getSubTables(node);
			}
			// A missing or empty list shows the server's errMessage. showLoadError swaps in an
			// empty list, so the return below yields no rows.
			if (items == null || items.size() == 0) {
				Logger.error("fyang", "items is null");
				showLoadError((String) jsonData.getValue("responseCode"), (String) jsonData.getValue("errMessage"));
				return this.records;
			}
			for (int i = 0; i < items.size(); i++) {
				this.records.add(items.get(i));
			}
			records = this.records;
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error("fyang", "getRecords fail");
			// Any parse exception takes the same reset path, using the records-error text instead
			// of a server message.
			showLoadError(null, getString(StringResourceIds.guangfa_records_error));
			records = this.records;
		}
		return records;
	}

	/**
	 * 继承ZZTong重写其基类方法处理返回来的结果
	 */
	@Override
	public boolean handleResponse(String url,
			Hashtable<String, Object> netResponse, boolean cm,
			DialogInterface.OnClickListener listner) {
		 // When the base handler returns true, the list is only reset and result code 0 is set.
		 // Otherwise the body is parsed below.
		 boolean result = super.handleResponse(url, netResponse, cm, listner);
		 Logger.error("fyang", "super netresponse result" + result);
		 // Dismissed before branching so the progress dialog closes on every path.
		 dismissProgressDialog();
		 if(result) {
		    	refreshView.mFooterView.setVisibility(View.GONE);
		    	recordListView.setAdapter(adapter);
		    	this.setResult(0);
		 } else {
		       try {
		    	    byte[] respData = (byte[]) netResponse.get("respData");
    				// respData holds the raw reply bytes, decoded into a DataNode tree.
    				DataNode node = ResponseParser.parseLuaTableMode(respData, this.persistent);
    				Logger.error("fyang","\u6253\u5370\u540e\u53f0\u8fd4\u56de\u6570\u636e\u5f00\u59cb");
					ResponseParser.logTable(node);
					Logger.error("fyang","\u6253\u5370\u540e\u53f0\u8fd4\u56de\u6570\u636e\u7ed3\u675f");
					if(url.equals("zztGFReturnHistory.do")) {
						refreshView.mFooterView.setVisibility(View.GONE);
						records = parseRecords(node);
						recordListView.setAdapter(adapter);
						recordListView.setSelection(130);
            /*每页只显示十条信息*/
					} else if(url.equals("zztGFPurchaseHistory.do")) {
						records = parseRecords(node);
					    // 设置刷新图标
						if (records != null && records.size() >= pageSize) {
							refreshView.mFooterView.setVisibility(View.VISIBLE);
						} else {
							refreshView.mFooterView.setVisibility(View.GONE);
						}
						// 记录条数
						totalCount = (Double) node.getValue("totalCnt");
						// 下拉刷新
						if (pageNo>1)
						{
							// Only page loads after the first post this runnable, one second
							// later, on the refresh view.
							refreshView.postDelayed(new RecordsFooterRefreshRunnable(GfFoundTransactionRecords.this), 1000);
						}
						recordListView.setAdapter(adapter);
						recordListView.setSelection(130);
					} else if(url.equals("zztPurchaseRecordDetail.do")) {
						Logger.error("fyang", "\u8be6\u60c5\u7684\u56de\u8c03");
						// A missing productDetail shows the server error, and a null parse shows a
						// fixed message. REDEMPTION opens RedemptionResult; any other type opens
						// ApplyPurchaseResult. Both screens receive the parsed status under
						// "purchaseStatus".
						DataNode tempNode = (DataNode) node.getValue("productDetail");
						if (tempNode != null) {
							PurchaseStatus purchaseStatus = PurchaseStatus
									.parsePurchaseStatus(tempNode);
							if (purchaseStatus != null) {
								// 赎回记录的详情
								if ("REDEMPTION".equals(purchaseStatus
										.getPurchaseType())) {
									Intent i = new Intent(GfFoundTransactionRecords.this,
											RedemptionResult.class);
									i.putExtra("purchaseStatus", purchaseStatus);
									startActivity(i);
								} else {
									Intent i = new Intent(GfFoundTransactionRecords.this,
											ApplyPurchaseResult.class);
									i.putExtra("purchaseStatus", purchaseStatus);
									startActivity(i);
								}
							} else {
								showLoadError(null, "\u83b7\u53d6\u8be6\u60c5\u51fa\u9519\uff0c\u8bf7\u7a0d\u540e\u91cd\u65b0\u5c1d\u8bd5");
							}
						} else {
							showLoadError((String) node.getValue("responseCode"), (String) node.getValue("errMessage"));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
					// Any exception here shows the records-error dialog, and the base handler's
					// result is still returned.
					showLoadError(null, getString(StringResourceIds.guangfa_records_error));
				}
		 }
		 return result;
}
	
	//---覆盖ZZTong中的方法
	@Override
	protected boolean hasTitleBar() {
		return true;
	}
	@Override
	public MenuItem getTitleBarConfig() {
		MenuItem mi = new MenuItem(getString(StringResourceIds.guangfa_transaction_records),true);
		return mi;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.gffound_transaction_record);	
		super.onCreate(savedInstanceState);
		bindViews();
		// The first load is the return history, the same endpoint as spinner position 0.
		sendRequestWithFlag(this, "zztGFReturnHistory.do", buildParams(), true);
	}
	
	/**
	 * 绑定界面所有控件
	 * **/
	public void bindViews() {
		recordTypeSpinner = (Spinner)findViewById(ViewIds2.guangfa_record_type_spinner);
		refreshView = (PullToRefreshView)findViewById(ViewIds2.main_pull_refresh_view);
		recordListView = (ListView)findViewById(ViewIds2.guangfa_record_listview);
		adapter = new RecordAdapter(this);
		//spinner
		ArrayAdapter<CharSequence> spinnerDataList = ArrayAdapter.createFromResource(this, SwiperIds.guangfa_record_type, android.R.layout.simple_spinner_item);
		spinnerDataList.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		recordTypeSpinner.setAdapter(spinnerDataList);
		recordTypeSpinner.setOnItemSelectedListener(this);
		
		recordListView.setOnItemClickListener(this);
		refreshView.setOnFooterRefreshListener(this);
		// The footer starts hidden and is shown only after a paged reply with at least pageSize
		// rows.
		refreshView.mFooterView.setVisibility(View.GONE);
	}
	
	/**
	 * 下拉刷新。
	 */
	@Override
	public void onFooterRefresh(PullToRefreshView view) {
		// Loads the next page only in paged modes and while the server total exceeds the rows
		// held. For example, totalCount 23 with 20 rows requests page 3. With 23 rows held, the
		// refresh runnable is posted after 1000 ms instead.
		if (totalCount > records.size() && recordType!=0) {
			refreshView.mFooterView.setVisibility(View.VISIBLE);
			pageNo++;
			sendRequestWithFlag(this, "zztGFPurchaseHistory.do", buildParams(), false);
		} else {
			refreshView.postDelayed(new RecordsRefreshRunnable(this), 1000);
		}
	}

	/**
	 * 列表点击跳转.
	 * @param Listview中点击的条目的id和index以及填充view
	 */
	@Override
	public void onItemClick(AdapterView<?> arg0, View arg1, int position,
			long id) {
		Logger.error("fyang", "listview"+position);
		// Rows in mode 0 open nothing. The detail request repeats the common parameters of
		// buildParams and adds the tapped row's recordId.
		if (recordType != 0) {
			Hashtable<String, String> param = new Hashtable<String, String>();
			param.put("channel", ClientEngine.backupServerUrl);
			param.put("clientChannel", ZZTConfig.seed);
			param.put("productCode", "HLC");
			param.put("recordId", (String)(records.get(position)).getValue("recordId"));
			Logger.error("fyang", "\u7533\u8d2d\u6216\u8005\u8d4e\u56de\u8be6\u60c5\u67e5\u8be2\u8d70\u8d77"+(String)(records.get(position)).getValue("recordId"));
			sendRequestWithFlag(GfFoundTransactionRecords.this, "zztPurchaseRecordDetail.do", param, true);
		}
	}

	
	/**
	 * Spinner切换切换请求的接口地址
	 */
	@Override
	public void onItemSelected(AdapterView<?> arg0, View arg1, int position,
			long id) {
		Logger.error("fyang", "spinner"+position);
		// recordType and pageNo are set before buildParams runs, so the first page of the new mode
		// is requested. Clearing records drops the previous mode's rows. Positions 1 and 2 share
		// one endpoint, and buildParams tells them apart.
		recordType = position;
		pageNo = 1;
		if (records != null) {
			records.clear();
		}
		if (position == 0) {
			sendRequestWithFlag(GfFoundTransactionRecords.this,
					"zztGFReturnHistory.do", buildParams(), true);
		} else if (position == 1) {
			sendRequestWithFlag(GfFoundTransactionRecords.this,
					"zztGFPurchaseHistory.do", buildParams(), true);
		} else if (position == 2) {
			sendRequestWithFlag(GfFoundTransactionRecords.this,
					"zztGFPurchaseHistory.do", buildParams(), true);
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
    /**
     * 向后台请求的时候走的参数
     * **/
	public Hashtable<String, String> buildParams() {
		// Mode 0 sends only channel, clientChannel and productCode. Modes 1 and 2 add paging and
		// purchaseType; for example, recordType 2 with pageNo 3 sends pageNo "3", pageSize "10"
		// and purchaseType REDEMPTION.
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("channel", ClientEngine.backupServerUrl);
		params.put("clientChannel", ZZTConfig.seed);
		params.put("productCode", "HLC");
		if (recordType == 1) {
			params.put("pageNo", pageNo + "");
			params.put("pageSize", pageSize + "");
			params.put("purchaseType", "PURCHASE");
		} else if (recordType == 2) {
			params.put("pageNo", pageNo + "");
			params.put("pageSize", pageSize + "");
			params.put("purchaseType", "REDEMPTION");
		}
		return params;
	}
	
}
