/*
 * Collects a cardholder's name, ID number and phone, verifies them with the server, then submits
 * the pending card transfer whose details arrived in the launching Intent. The submit button runs
 * validateInput and, if it passes, submitFourElements sends addHXFourElements.do. On responseCode
 * 0, handleResponse calls submitTransfer at once, or calls requestLocation instead when
 * ClientEngine holds no address. The subatmTransfer.do reply becomes a TransactionInfo and opens
 * either TradingResultsFailed or TradingResults. The save flag, the Intent amounts and
 * connectState are kept in fields between these steps.
 */
package com.midario.pos.hp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.ResponseParser;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.TransactionInfo;
import com.midario.zztong.hp.model.TransferType;
import com.midario.zztong.hp.swiper.SwiperUtils;
import com.midario.zztong.hp.util.UploadStateManager;
import script.lua.core.vm.DataNode;

import java.text.ParseException;
import java.util.Hashtable;

public class RealNameAuthentication extends ZZTong {
	/**
	 * Holds this same instance and is assigned in onCreate.
	 */
	private RealNameAuthentication activity;

	private TextView cardNoView;

	// 交易金额显示框
	private TextView amountView;

	private CheckBox saveCheckBox;

	private EditText nameEdit;
	private EditText idNumberEdit;
	private EditText phoneEdit;

	/**
	 * Sent as isSave with the verification request. It starts at "1" to match the checkbox, which
	 * onCreate checks, and onClick switches it to "0" when the box is unchecked.
	 */
	private String saveFlag = "1";

	/**
	 * Copied from the Intent in onCreate. total is in hundredths of the displayed unit, since
	 * onCreate shows it divided by 100, and submitTransfer takes the fee as total minus amount.
	 */
	String amount;
	String cardNum;
	String total;
	String encData;

	@Override
	protected boolean hasTitleBar() {
		return true;
	}

	@Override
	public MenuItem getTitleBarConfig() {
		return new MenuItem(getString(StringResourceIds.transfer_card_authentication), true);
	}

	@Override
	public boolean handleResponse(String server, Hashtable<String, Object> response, boolean isSubProgressDialog) {
		// Each service name has its own branch, a reply from any other service is ignored, and the
		// method returns true in every case.
		if (server.equals("addHXFourElements.do")) {
			// A true result from the base handler means it has already dealt with the reply, so
			// this activity only marks itself canceled and closes the progress dialog.
			if (super.handleResponse(server, response, isSubProgressDialog)) {
				setResult(Activity.RESULT_CANCELED);
				dismissProgressDialog();
			} else {
				byte[] respData = (byte[]) response.get("respData");
				DataNode respNode = ResponseParser.parseLuaTableMode(respData, persistent);

				Object responseCodeObject = respNode.getValue("responseCode");
				String message = (String) respNode.getValue("errMessage");
				// The code may arrive as a String, and any other non-null value is cast to Double.
				// When the code is missing it stays -1, so the error dialog with errMessage is
				// shown.
				int responseCode = -1;
				if (responseCodeObject != null) {
					if (responseCodeObject instanceof String) {
						responseCode = Integer.parseInt((String) responseCodeObject);
					} else {
						responseCode = ((Double) responseCodeObject).intValue();
					}
				}

				if (responseCode == 0) {
					String clientAddress = (String) ClientEngine.getInstance().getValue("address");

					// The transfer needs a client address. Without one, requestLocation runs
					// instead and submitTransfer is not called from here.
					if (!TextUtils.isEmpty(clientAddress)) {
						// This local reads the Intent's encData extra again, and submitTransfer
						// sends it as the mac parameter.
						String encData = getIntent().getStringExtra("encData");

						submitTransfer(encData);
					} else {
						requestLocation();
					}

				} else {
					showDialogWithListener(this, getString(StringResourceIds.tip), message, true, null);
				}
			}
		} else if (server.equals("subatmTransfer.do")) {// 交易
			// The listener is handed to the base handler, so any dialogs it raises for this reply
			// use it.
			if (!super.handleResponse(server, response, isSubProgressDialog, new RealNameDialogClickListener(this))) {

				byte[] respData = (byte[]) response.get("respData");
				DataNode respNode = ResponseParser.parseLuaTableMode(respData, persistent);

				TransactionInfo bill = HexUtils.toTransactionInfo(respNode, TransferType.SUPER_TRANS);
				Logger.info("RealNameAuthenication", "bill Status()" + bill.getOrderType());

				// An order type of 0 opens the failure screen and every other value opens the
				// result screen. Both screens get the payee name, the action byte and the bill.
				if (bill.getOrderType() == 0) {
					Intent intent = new Intent();
					intent.setClass(RealNameAuthentication.this, TradingResultsFailed.class);
					intent.putExtra("card_in_name", getIntent().getStringExtra("card_in_name"));

					// Only a connectState of 16 is forwarded as 16; any other value is passed on
					// as 15.
					if (connectState == 16) {
						intent.putExtra("action", (byte) 16);
					} else{
						intent.putExtra("action", (byte) 15);
					}
					intent.putExtra("bill", bill);
					startActivity(intent);
					// Passing null runs only the base class click handling, because the view
					// checks in onClick are skipped for a null view.
					onClick(null);
				} else {
					Intent intent = new Intent();
					intent.setClass(RealNameAuthentication.this, TradingResults.class);
					intent.putExtra("card_in_name", getIntent().getStringExtra("card_in_name"));
					
					if (connectState == 16) {
						intent.putExtra("action", (byte) 16);
					} else{
						intent.putExtra("action", (byte) 15);
					}
					intent.putExtra("bill", bill);
					startActivity(intent);
					onClick(null);
				}

			}
		} 		else if (server.equals("zztNewVerifyVersion.do")) {
			// 检查版本更新
			super.handleResponse(server, response, isSubProgressDialog);
		}
		return true;
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		// A null view, as passed after a transfer reply, skips the checks below.
		if (view != null) {
			int id = view.getId();
			if (id == ViewIds2.isSave) {
				if (saveCheckBox.isChecked()) {
					saveFlag = "1";
				} else {
					saveFlag = "0";
				}
			} else if (id == ViewIds2.realNameAuthenticationbt && validateInput()) {
				submitFourElements();
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.real_name_authentication);
		super.onCreate(savedInstanceState);
		activity = this;

		saveCheckBox = (CheckBox) findViewById(ViewIds2.isSave);
		saveCheckBox.setChecked(true);
		saveCheckBox.setOnClickListener(this);

		 amount = getIntent().getStringExtra("amount");
		 cardNum = getIntent().getStringExtra("cardNum");
		 // The total is read from the extra named "tatal" and must parse as a number for the
		 // amount display below.
		 total = getIntent().getStringExtra("tatal");
		 encData = getIntent().getStringExtra("encData");

		cardNoView = (TextView) findViewById(ViewIds2.transfer_CardNo);
		cardNoView.setText(HexUtils.maskCardNo(cardNum));

		amountView = (TextView) findViewById(ViewIds2.transferAmount);
		// Example: a total of "1050" is shown as the formatted value of 10.5.
		amountView.setText(HexUtils.formatAmount(Double.parseDouble(total) / 100));

		nameEdit = (EditText) findViewById(ViewIds2.householder_name);
		idNumberEdit = (EditText) findViewById(ViewIds2.householder_ID_number);
		phoneEdit = (EditText) findViewById(ViewIds2.householder_phone_number);

		findViewById(ViewIds2.realNameAuthenticationbt).setOnClickListener(this);

		if (getIntent().getExtras() == null)
			finishActivity();

		// Defaults to 15 when the Intent has no action byte. handleResponse forwards this value to
		// the result screens.
		connectState = getIntent().getByteExtra("action", (byte) 15);
		Logger.error("RealNameAuthentication","mAction----"+  connectState);
	}

	/**
	 * 加载有效才数据，向服务器发送请求，交易
	 */
	private void submitTransfer(String mac) {
		// Builds the subatmTransfer.do request from Intent extras and fields. Many card and
		// account values go through AmountFormatter.crypt with arguments 1 and null, while pan,
		// encryAmt and the account numbers are sent exactly as stored in the Intent.
		Logger.error("zztTransfer", "superTransfer");

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("terminalId", getIntent().getStringExtra("terminalId"));
		params.put("transTime", getShortNumber());
		params.put("channelOrderAmt", AmountFormatter.getInstance().crypt(total, 1, null));
		params.put("encryAmt", getIntent().getStringExtra("encryAmt"));
		params.put("channelOrderCurrency", getIntent().getStringExtra("channelOrderCurrency"));
		params.put("encryCurrency", getIntent().getStringExtra("encryCurrency"));
		params.put("cardNum",
				AmountFormatter.getInstance().crypt(getIntent().getStringExtra("cardNum"), 1, null));
		params.put("accountNumber1", getIntent().getStringExtra("accountNumber1"));
		params.put("pan", getIntent().getStringExtra("pan"));

		String track2Data = getIntent().getStringExtra("track2Data");
		String icnum = getIntent().getStringExtra("icnum");
		String dcData = getIntent().getStringExtra("dcdata");
		String expireDate = getIntent().getStringExtra("expireDate");
		// Card data is optional: dynamicKeyData is sent only with a non-empty track2Data, and
		// ICNumber only when DCData is also present.
		if (!TextUtils.isEmpty(track2Data)) {
			params.put("track2Data", track2Data);
			params.put("dynamicKeyData", getIntent().getStringExtra("dynamicKeyData"));
		}
		if (!TextUtils.isEmpty(dcData)) {
			params.put("DCData", dcData);
			if (!TextUtils.isEmpty(icnum)) {
				params.put("ICNumber", icnum);
			}
		}
		Logger.error("FDL", "---------RealNameAuthenApplication--------");

		// An expiry date is sent only when it is non-empty and HexUtils.isValidExpireDate accepts
		// it; otherwise the key is left out.
		if (!TextUtils.isEmpty(expireDate)) {
			if (HexUtils.isValidExpireDate(expireDate)) {
				Logger.error("FDL", "-RealNameAuthenApplication------expireDate----------" + expireDate);
				params.put("expireDate", AmountFormatter.getInstance().crypt(expireDate, 1, null));
			}
		}

		params.put("acccountNum",
				AmountFormatter.getInstance().crypt(getIntent().getStringExtra("mTransferInAccount"), 1, null));
		params.put("accountNumber2", getIntent().getStringExtra("accountNumber2"));

		Double totalAmount = Double.parseDouble(total);
		Double channelAmount = Double.parseDouble(amount);
		// The fee is the difference between the two amounts, truncated by intValue. For example, a
		// total of "1050" and an amount of "1000" give a fee of 50.
		Double feeValue = totalAmount - channelAmount;

		params.put("fee", AmountFormatter.getInstance().crypt(String.valueOf(feeValue.intValue()), 1, null));

		String csn = SwiperUtils.getCsn();

		params.put("cardSerialNumber", AmountFormatter.getInstance().crypt(csn, 1, null));
		params.put("accountName",
				AmountFormatter.getInstance().crypt(getIntent().getStringExtra("card_in_name"), 1, null));
		params.put("channel", ClientEngine.backupServerUrl);
		params.put("clientChannel", ZZTConfig.seed);
		// putLocation adds the location fields to the same table before the mac is attached and
		// the request is sent.
		putLocation(params, true);
		params.put("account", AmountFormatter.getInstance().crypt(UploadStateManager.getCardSerial(), 1, null));
		params.put("mac", mac);

		sendRequest(this, "subatmTransfer.do", params);

	}

	/**
	 * Checks the name, then the ID number, then the phone, and stops at the first failure with a
	 * toast for that field. It returns true only when all three pass.
	 */
	private boolean validateInput() {
		boolean isLegal = false;
		String name = nameEdit.getText().toString();
		if (!HexUtils.isValidName(name)) {
			Toast.makeText(this, StringResourceIds.input_right_user_name_tip, Toast.LENGTH_SHORT).show();
		} else {
			String idNumber = idNumberEdit.getText().toString().trim();
			try {
				// validateIdCard reports a problem by returning a non-null value. A ParseException
				// is treated the same way as an invalid number.
				String eCheck = HexUtils.validateIdCard(idNumber, true);
				if (eCheck != null) {
					Toast.makeText(this, StringResourceIds.input_right_id_no_tip, Toast.LENGTH_SHORT).show();
					return isLegal;
				}
			} catch (ParseException e1) {
				e1.printStackTrace();
				Toast.makeText(this, StringResourceIds.input_right_id_no_tip, Toast.LENGTH_SHORT).show();
				return isLegal;
			}
			String phoneNumber = phoneEdit.getText().toString().trim();
			if (!HexUtils.isValidPhone(phoneNumber)) {
				Toast.makeText(this, StringResourceIds.input_right_phone_tip, Toast.LENGTH_SHORT).show();
			} else {
				isLegal = true;
			}
		}
		return isLegal;
	}

	/**
	 * Sends the three entered fields, the card number and the save flag for verification. Only the
	 * ID number is trimmed here, and the card serial number goes under csn exactly as SwiperUtils
	 * returns it, whereas submitTransfer passes it through crypt.
	 */
	private void submitFourElements() {
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("channel", ClientEngine.backupServerUrl);
		String csn = SwiperUtils.getCsn();
		params.put("csn", csn);
		params.put("cardNum", AmountFormatter.getInstance().crypt(cardNum, 1, null));
		params.put("idNum",
				AmountFormatter.getInstance().crypt(idNumberEdit.getText().toString().trim(), 1, null));
		params.put("mobileNum",
				AmountFormatter.getInstance().crypt(phoneEdit.getText().toString(), 1, null));
		params.put("userName", AmountFormatter.getInstance().crypt(nameEdit.getText().toString(), 1, null));
		params.put("isSave", saveFlag);

		sendRequest(this, "addHXFourElements.do", params);
	}

	@Override
	public void onHomeKey() {
		// The home key is handled as a function tab selection with no view.
		onFunctionTab(null);
	}
}
