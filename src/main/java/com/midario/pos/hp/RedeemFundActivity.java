/*
 * Lets a user redeem part of a fund holding. onCreate parses the account snapshot passed in the
 * "data" extra, and bindViews shows redemption dates plus current and available amounts, which are
 * stored in cents. The redeem button checks the typed amount against the available amount and
 * opens a confirmation dialog. requestRedemption sends zztRedemption.do, and a purchaseStatus
 * reply opens RedemptionResult with request code 104. When that screen returns 103,
 * zztRedemptionInfo.do refreshes paymentDesc and fundInfo and the display is redrawn, while result
 * 104 is set for this screen's caller.
 */
package com.midario.pos.hp;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.HpLog;
import com.midario.framework.ResponseParser;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.PurchaseStatus;
import com.midario.zztong.hp.model.UserActInfo;
import com.midario.card.ui.AlertHelper;
import com.midario.card.ui.MoneyEdit;
import script.lua.core.vm.DataNode;

import java.util.Hashtable;

public class RedeemFundActivity extends ZZTong {

	private TextView redeemDateView;

	private TextView estimateDateView;

	private TextView currentAmountView;

	private TextView availableAmountView;

	private MoneyEdit redeemAmountEdit;

	private Button redeemButton;

	/**
	 * Filled by GfFoundIndex.parseStringArray. showFundInfo reads its first two entries, so it
	 * needs at least two.
	 */
	private String[] paymentDesc;

	private GfFoundIndex foundIndex = new GfFoundIndex();

	/**
	 * Set from the Intent in onCreate and replaced after each redemption info reply that carries
	 * userActInfo. The amounts in it are in cents.
	 */
	private UserActInfo fundInfo = null;

	/**
	 * The raw text of the amount field as last read by validateInput. onClick formats it for the
	 * confirmation dialog.
	 */
	String redeemAmountText;

	/**
	 * Converts the entered amount to cents with rounding, which absorbs floating error: 0.1 times
	 * 100 gives 10.000000000000002, and Math.round turns it into 10. The cents string is passed
	 * through crypt before sending.
	 */
	void requestRedemption(double amount) {

		Hashtable<String, String> params = new Hashtable<String, String>();
		String redeemAmount = Math.round(amount * 100) + "";
		params.put("amount", AmountFormatter.getInstance().crypt(redeemAmount, 1, null));
		params.put("channel", ClientEngine.backupServerUrl);
		params.put("clientChannel", ZZTConfig.seed);
		params.put("productCode", "HLC");
		sendRequest(this, "zztRedemption.do", params);

	}

	private void readIntentData() {

		// Without a data extra, paymentDesc and fundInfo keep their defaults.
		if (getIntent() != null) {
			byte[] bytes = getIntent().getByteArrayExtra("data");
			if (bytes != null) {

				DataNode respNode = ResponseParser.parseLuaTableMode(bytes, persistent);

				DataNode paymentWorkFlowNode = (DataNode) respNode.getValue("paymentWorkFlowDesc");
				paymentDesc = foundIndex.parseStringArray(paymentWorkFlowNode);

				DataNode userActNode = (DataNode) respNode.getValue("userActInfo");
				HpLog.logInfo("PurchaseFundActivity", "userActInfo：" + userActNode);
				fundInfo = GfFoundIndex.parseUserActInfo(userActNode);

			}
		}
	}

	private void showFundInfo() {
		// Each '|' in a description becomes a line break, so "a|b" is shown on two lines.
		redeemDateView.setText(paymentDesc[0].replace("|", "\n"));
		estimateDateView.setText(paymentDesc[1].replace("|", "\n"));

		HpLog.logInfo("RedeemFundActivity------------", "users.getNewnet()：" + fundInfo.getNewNet());
		HpLog.logInfo("RedeemFundActivity----------------", "getAvaliableRetrun：" + fundInfo.getAvailableReturn());

		// Amounts are in cents, so a value of 12345 is shown as the formatted 123.45.
		currentAmountView.setText(HexUtils.formatAmount(Double.parseDouble(fundInfo.getNewNet() + "") / 100));
		availableAmountView.setText(HexUtils.formatAmount(Double.parseDouble(fundInfo.getAvailableReturn() + "") / 100));
		// Clears the input so that a refreshed screen starts empty.
		redeemAmountEdit.setText("");
	}

	/**
	 * Returns true only for a positive amount within the available balance, and shows an alert for
	 * the first problem found. Empty input, a lone "." and values at or below zero all get the
	 * same prompt.
	 */
	private boolean validateInput() {
		boolean isLegally = false;
		redeemAmountText = redeemAmountEdit.getText().toString();
		if (TextUtils.isEmpty(redeemAmountText)) {
			AlertHelper.showAlert(this, getString(StringResourceIds.tip),
					getString(StringResourceIds.please_inputRedeemAmount), true);

		} else if (".".equals(redeemAmountText)) {
			AlertHelper.showAlert(this, getString(StringResourceIds.tip),
					getString(StringResourceIds.please_inputRedeemAmount), true);
		} else {
			double redeemAmount = Double.parseDouble(redeemAmountText);
			if (0d >= redeemAmount) {
				AlertHelper.showAlert(this, getString(StringResourceIds.tip),
						getString(StringResourceIds.please_inputRedeemAmount), true);
			} else if (fundInfo.getAvailableReturn() < Math.round(redeemAmount * 100)) {
				AlertHelper.showAlert(this, getString(StringResourceIds.tip),
						getString(StringResourceIds.please_inputAmount_redeem_larger), true);
			} else {
				isLegally = true;
			}
		}
		return isLegally;
	}

	@Override
	public boolean handleResponse(String server, Hashtable<String, Object> response, boolean isSubProgress,
			DialogInterface.OnClickListener listener) {
		// A true result from the base handler means it handled the reply, so only the result and
		// the progress dialog are updated here.
		if (super.handleResponse(server, response, isSubProgress, listener)) {
			setResult(Activity.RESULT_CANCELED);
			dismissProgressDialog();
		} else {
			if ("zztRedemption.do".equals(server)) {

				byte[] data = (byte[]) response.get("respData");
				if (data != null) {

					DataNode respNode = ResponseParser.parseLuaTableMode(data, persistent);

					DataNode redemptionStatusNode = (DataNode) respNode.getValue("purchaseStatus");

					// A missing purchaseStatus node is treated as a failure, and the server's
					// errMessage is shown instead.
					if (redemptionStatusNode == null || !(redemptionStatusNode instanceof DataNode)) {
						String responseCode = (String) respNode.getValue("responseCode");
						String message = (String) respNode.getValue("errMessage");
						System.out.println("fail" + responseCode + ":" + message);
						showDialogWithListener(this, getString(StringResourceIds.tip), message, true, null);
					} else {
						HpLog.logInfo("redemptionStatus", "redemptionStatus：" + redemptionStatusNode);

						PurchaseStatus redemptionStatus = PurchaseStatus.parsePurchaseStatus(redemptionStatusNode);

						// If parsing yields null, no screen is opened.
						if (redemptionStatus != null) {

							Intent intent = new Intent(this, RedemptionResult.class);
							intent.putExtra("purchaseStatus", redemptionStatus);
							// Request code 104 is matched in onActivityResult, which refreshes the
							// balances when the result screen ends with 103.
							startActivityForResult(intent, 104);
						}
					}
				}
			} else if ("zztRedemptionInfo.do".equals(server)) {
				byte[] data = (byte[]) response.get("respData");
				if (data != null) {
					DataNode respNode = ResponseParser.parseLuaTableMode(data, persistent);
					DataNode paymentWorkFlowNode = (DataNode) respNode.getValue("paymentWorkFlowDesc");
					// paymentDesc is replaced even when userActInfo is absent, but the screen is
					// redrawn only when userActInfo is present.
					paymentDesc = foundIndex.parseStringArray(paymentWorkFlowNode);

					DataNode userActNode = (DataNode) respNode.getValue("userActInfo");
					HpLog.logInfo("PurchaseFundActivity", "userActInfo：" + userActNode);
					if (userActNode != null) {
						fundInfo = GfFoundIndex.parseUserActInfo(userActNode);
						showFundInfo();
					}
				}
			}
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);

		if (view != null) {

			int id = view.getId();
			if (id != ViewIds2.tv_update_phone && id == ViewIds2.redeem_bt && validateInput()) {
				// Uses the text saved by validateInput, which has already been checked to parse
				// as a positive number.
				String dialogMessage = "您本次赎回金额为："
						+ HexUtils.formatAmount(Double.parseDouble(redeemAmountText)) + "元";

				showDialogWithAllButtons(this, getString(StringResourceIds.tip), dialogMessage, true, "确认",
						new RedeemFundAmountClickListener(this), "取消", new RedeemFundDismissClickListener(this),
						null, null);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.redeem_fund);
		super.onCreate(savedInstanceState);
		// Must run before bindViews, which fills the views from the parsed data.
		readIntentData();
		bindViews();
	}

	@Override
	protected boolean hasTitleBar() {
		return true;
	}

	@Override
	public MenuItem getTitleBarConfig() {
		// Setting 104 here means the caller receives it whenever the title bar is built, not only
		// when the back key is pressed.
		setResult(104);
		return new MenuItem(getString(StringResourceIds.redeemFund), true);
	}

	public void bindViews() {

		redeemDateView = (TextView) findViewById(ViewIds2.redeemDate);

		estimateDateView = (TextView) findViewById(ViewIds2.estimateRedeemDate);

		currentAmountView = (TextView) findViewById(ViewIds2.currentRedeemAmount);

		availableAmountView = (TextView) findViewById(ViewIds2.availableRedeemAmount);

		redeemAmountEdit = (MoneyEdit) findViewById(ViewIds2.inputRedeemAmount);

		redeemButton = (Button) findViewById(ViewIds2.redeem_bt);
		redeemButton.setOnClickListener(this);

		// Filling happens after all views are found, because showFundInfo writes to every one of
		// them.
		showFundInfo();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// 103 is the result that RedemptionResult sets, so a finished redemption triggers a fresh
		// zztRedemptionInfo.do request for the same HLC product.
		if (requestCode == 104 && resultCode == 103) {
			Hashtable<String, String> paramsAddr = new Hashtable<String, String>();
			paramsAddr.put("channel", ClientEngine.backupServerUrl);

			paramsAddr.put("clientChannel", ZZTConfig.seed);
			paramsAddr.put("productCode", "HLC");
			sendRequest(this, "zztRedemptionInfo.do", paramsAddr);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The result is set before the base class handles the key, so it is already in place
			// if the activity finishes.
			setResult(104);
		}
		return super.onKeyDown(keyCode, event);
	}

}
