/*
 * Shows the withdrawable balance passed in by the launching screen and opens an amount dialog
 * bounded by that balance, with a WithdrawClickListener bound to this activity. submitWithdraw
 * encrypts the card serial and the amount and sends the withdrawal request. The reply comes back
 * through handleResponse, which shows the submitted notice.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.midario.card.ui.MoneyInputDialog;
import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.util.UploadStateManager;

import java.util.Hashtable;

/**
 * 收款提现: shows the balance that can be withdrawn ("money" extra, yuan), takes the amount in
 * MoneyInputDialog and applies for the withdrawal; links to the withdrawal records.
 */
public class WithdrawActivity extends ZZTong {

	/**
	 * Balance in yuan from the launching Intent; it is 0 when the extra is absent, which makes the
	 * dialog's upper limit 0.
	 */
	private double money;

	@Override
	public MenuItem getTitleBarConfig() {
		return new MenuItem(getString(StringResourceIds.bottom_button_start_withdraw), true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.withdraw);
		super.onCreate(savedInstanceState);
		money = getIntent().getDoubleExtra("money", 0);
		((TextView) findViewById(ViewIds2.tv_trade_desc)).setText("可提现余额："
				+ HexUtils.formatAmount(money) + "元");
		findViewById(ViewIds2.startWithdrawBtn).setOnClickListener(this);
		findViewById(ViewIds2.queryWithdrawRecordBtn).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// super.onClick runs for every click, including a null view, before the guard below.
		super.onClick(v);
		if (v == null) {
			return;
		}
		int id = v.getId();
		if (id == ViewIds2.startWithdrawBtn) {
			MoneyInputDialog dialog = new MoneyInputDialog(this, StyleIds.dialog);
			// limits in fen: at least 0.01 yuan, at most the balance
			dialog.setAmounts(money * 100, 1d, money * 100, 0d, new WithdrawClickListener(this));
		} else if (id == ViewIds2.queryWithdrawRecordBtn) {
			startActivity(new Intent(this, QueryWithdrawRecordsActivity.class));
		}
	}

	/**
	 * Both values go through the field cipher in mode 1 with the default key. The amount is sent
	 * as whole fen: 12.34 yuan times 100 is 1233.9999999999998 in double arithmetic, and
	 * Math.round makes it 1234 rather than the 1233 a plain cast would give.
	 */
	void submitWithdraw(Double amount) {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("account", AmountFormatter.getInstance().crypt(UploadStateManager.getCardSerial(), 1, null));
		params.put("amount", AmountFormatter.getInstance().crypt(String.valueOf(Math.round(amount * 100)), 1, null));
		params.put("channel", ClientEngine.backupServerUrl);
		sendRequest(this, "zztApplyWithdraw.do", params);
	}

	@Override
	public boolean handleResponse(String action, Hashtable<String, Object> response, boolean flag) {
		// The base handler is always asked with true, whatever flag was passed in; when it returns
		// true this screen does nothing more.
		if (super.handleResponse(action, response, true)) {
			return true;
		}
		// Only the withdrawal reply shows the notice; replies to other actions fall through to
		// return false.
		if ("zztApplyWithdraw.do".equals(action)) {
			showDialogWithListener(this, getString(StringResourceIds.tip), "提现申请已提交", false,
					new FinishActivityListener(this));
		}
		return false;
	}
}
