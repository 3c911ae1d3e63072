/*
 * Finance menu screen that shows one product entry in a grid and, on request, fetches that
 * product's index data before opening its detail screen. openGfFund sends zztGFFundIndex.do only
 * when the upload status is SUCCESS; handleResponse then opens GfFoundIndex with the raw reply
 * when it has charts and no error, or shows an alert otherwise.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.os.Bundle;
import android.widget.GridView;

import script.lua.core.vm.DataNode;

import com.midario.framework.ClientEngine;
import com.midario.framework.ResponseParser;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.HomeEntry;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.card.ui.AlertHelper;
import com.midario.zztong.hp.util.MerchantStatus;
import com.midario.zztong.hp.util.UploadStateManager;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * 理财中心
 * 
 * 
 */
public class FinancingAreaActivity extends ZZTong {

	private GridView gridView;
	List<HomeEntry> financeItems;
	/**
	 * Starts at 80 and is replaced in onCreate with the screen width in pixels.
	 */
	protected int columnWidth = 80;

	/**
	 * Builds the single grid entry, which points at GfFoundIndex.
	 */
	private void initFinanceItems() {
		financeItems = new ArrayList<HomeEntry>();

		HomeEntry gf = new HomeEntry("gfhcq", "广发“慧存钱”", new int[] { DrawableIds.icon_gflc }, GfFoundIndex.class);
		financeItems.add(gf);

	}

	private void bindGrid() {

		gridView = (GridView) findViewById(ViewIds2.finaGV);
		FinancingAreaAdapter adapter = new FinancingAreaAdapter(this, this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(new FinancingAreaItemClickListener(this));
	}

	@Override
	public boolean handleResponse(String action, Hashtable<String, Object> networkData, boolean isBackground) {

		// The method returns false even after handling the fund reply; only the superclass can
		// make it return true.
		if (super.handleResponse(action, networkData, isBackground)) {
			return true;
		}
		if ("zztGFFundIndex.do".equals(action)) {
			byte[] jsonBytes = (byte[]) networkData.get("respData");

			DataNode response = ResponseParser.parseLuaTableMode(jsonBytes, persistent);

			String responseCode = (String) response.getValue("responseCode");
			String errMsg = (String) response.getValue("errMessage");
			DataNode charts = (DataNode) response.getValue("charts");

			// Success needs all three: no error message, no response code and a charts node. The
			// raw reply bytes go to GfFoundIndex as indexData.
			if (errMsg == null && responseCode == null && charts != null) {
				Intent intent = new Intent(FinancingAreaActivity.this, GfFoundIndex.class);
				intent.putExtra("indexData", jsonBytes);
				startActivity(intent);
			} else {
				// A missing errMessage falls back to the generic system-error text.
				if (errMsg == null)
					errMsg = getString(StringResourceIds.guangfa_system_error);
				AlertHelper.showAlert(this, getString(StringResourceIds.tip), errMsg, true);
			}

		}

		return false;
	}

	@Override
	public MenuItem getTitleBarConfig() {

		return new MenuItem("微理财", true);
	}

	protected void openGfFund() {
		// Any other upload status gets an upload-required alert and no request.
		if (UploadStateManager.getStatus().equals(MerchantStatus.SUCCESS)) {
			Logger.error("devlog", "跳转广发");
			Hashtable<String, String> body = new Hashtable<String, String>();
			body.put("channel", ClientEngine.backupServerUrl);
			body.put("clientChannel", ZZTConfig.seed);
			body.put("productCode", "HLC");
			sendRequestWithFlag(this, "zztGFFundIndex.do", body, true);

		} else {
			AlertHelper.showAlert(this, getString(StringResourceIds.tip), getString(StringResourceIds.toast_need_upload), true);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate, as in the other screen, and initFinanceItems
		// runs before bindGrid.
		setContentView(LayoutIds.financ_index);
		super.onCreate(savedInstanceState);
		columnWidth = getResources().getDisplayMetrics().widthPixels;
		initFinanceItems();
		bindGrid();
	}

}
