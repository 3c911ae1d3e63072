/*
 * Shows the merchant's settlement bank card and opens ModifyCashCard to change it. Each onResume
 * posts zztGetMerchantInfo.do with the card serial passed through AmountFormatter.crypt in mode 1.
 * handleResponse reads the reply table, runs the text fields through crypt in mode 0, fills the
 * views and keeps the codes and names in fields. onClick forwards those fields and the displayed
 * texts to ModifyCashCard. The modify button is hidden unless the merchant status is SUCCESS.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.ResponseParser;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.util.BankNameMap;
import com.midario.zztong.hp.util.MerchantStatus;
import com.midario.zztong.hp.util.UploadStateManager;

import java.util.Hashtable;

public class CashCardManager extends ZZTong  {
	private ImageView bankLogo;
	private TextView bankNameView;
	private TextView cardholderView;
	private TextView cardNumView;
	private TextView bankAddressView;
	/**
	 * These are filled from the merchant-info reply and read by onClick; they stay null until a
	 * reply has been parsed.
	 */
	private String cardNum;
	private String bankCode;
	private String subBankCode;
	private String provinceId;
	private String areaId;
	private String provinceName;
	private String areaName;
	private String subBankName;
	private Button modifyButton;

	private void requestMerchantInfo() {
		Hashtable<String, String> dataValues = new Hashtable<String, String>();
		dataValues.put("account", AmountFormatter.getInstance().crypt(
				UploadStateManager.getCardSerial(), 1, null));
		dataValues.put("channel", ClientEngine.backupServerUrl);
		dataValues.put("newBankFlag", defaultPage);
		sendRequest(this,
				"zztGetMerchantInfo.do", dataValues);
	}

	@Override
	public boolean handleResponse(String serviceId,
			Hashtable<String, Object> dataValues, boolean showErrorDialog) {
		// Returns true when the base class handled the reply, which also sets result 0 and closes
		// the progress dialog. It also returns true for any other service, and returns false for a
		// merchant-info reply parsed here.
		boolean handled = true;
		boolean result = super.handleResponse(serviceId, dataValues,
				showErrorDialog);
		// 银行卡查询返回的报文
		if (result) {
			setResult(0);
			dismissProgressDialog();
		} else if (serviceId.equals("zztGetMerchantInfo.do")) {
			if (!result) {
				// 商户银行卡查询
				byte[] resp = (byte[]) dataValues.get("respData");
				script.lua.core.vm.DataNode root = ResponseParser.parseLuaTableMode(resp, persistent);
				String bankName = (String) root.getValue("bankName");
				subBankName = (String) root.getValue("subBranchName");
				cardNum = (String) root.getValue("cardNum");
				String cardholder = (String) root.getValue("name");
				provinceId = (String) root.getValue("provinceId");
				provinceName = (String) root.getValue("provinceName");
				// provinceName goes through crypt only when provinceId is non-empty, otherwise the
				// raw value is kept. areaName follows the same rule with areaId.
				if (!TextUtils.isEmpty(provinceId)) {
					provinceName = AmountFormatter.getInstance().crypt(provinceName, 0,
							null);
				}
				areaId = (String) root.getValue("areaId");
				areaName = (String) root.getValue("areaName");
				if (!TextUtils.isEmpty(areaId)) {
					areaName = AmountFormatter.getInstance().crypt(areaName, 0, null);
				}
				bankCode = (String) root.getValue("bankCode");
				subBankCode = (String) root.getValue("subBankCode");
				cardholder = AmountFormatter.getInstance().crypt(cardholder, 0, null);
				bankName = AmountFormatter.getInstance().crypt(bankName, 0, null);
				Logger.error("CashCardManager", "bankName" + bankName);
				cardNum = AmountFormatter.getInstance().crypt(cardNum, 0, null);
				// Without a sub-branch code the address line is cleared, while subBankName keeps
				// its unprocessed value. onClick forwards it only together with a non-empty code.
				if (!TextUtils.isEmpty(subBankCode)) {
					subBankName = AmountFormatter.getInstance().crypt(subBankName, 0, null);
					bankAddressView.setText(subBankName);
				} else {
					bankAddressView.setText("");
				}
				cardholderView.setText(cardholder);
				bankNameView.setText(bankName);
				cardNumView.setText(HexUtils.formatCardNumber(cardNum));
				// The logo resource is looked up from the processed bank name.
				bankLogo.setImageResource(BankNameMap.getBankCode(bankName));
			} else {
				// 如果解析错误退出该界面
				byte[] resp = (byte[]) dataValues.get("respData");
				if (resp != null) {
					script.lua.core.vm.DataNode root = ResponseParser.parseLuaTableMode(resp,
							persistent);
					if (root != null && !TextUtils.isEmpty((String) root.getValue("errMessage"))) {
						return result;
					}
				}
				finish();
			}
			handled = result;
		}
		return handled;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		setContentView(LayoutIds.cashcardmanager);
		super.onCreate(savedInstanceState);
		bankNameView = (TextView) findViewById(ViewIds2.bank_name);
		cardholderView = (TextView) findViewById(ViewIds2.cardholder_name);
		cardNumView = (TextView) findViewById(ViewIds2.cardNotv);
		bankAddressView = (TextView) findViewById(ViewIds2.bank_address);
		bankLogo = (ImageView) findViewById(ViewIds2.bank_type_logo);
		modifyButton = (Button) findViewById(ViewIds2.modify_cardbt);
		// Passing this as the listener relies on the base class implementing View.OnClickListener;
		// the override below calls super first.
		modifyButton.setOnClickListener(this);
		// Editing is offered only to merchants whose status is SUCCESS.
		if (UploadStateManager.getStatus() != MerchantStatus.SUCCESS) {
			modifyButton.setVisibility(View.GONE);
		}
	}

	@Override
	public void onClick(View view) {
		super.onClick(view);
		int id = view.getId();
		if (id == ViewIds2.modify_cardbt) {
			// A blank or missing bankCode, for example before the first reply arrives, shows a tip
			// instead of opening the editor.
			if (bankCode != null && bankCode.trim().length() != 0) {
				Intent intent = new Intent(CashCardManager.this,
						ModifyCashCard.class);
				// name, bankName and cardNum are taken from the views, so cardNum is the text
				// formatted by formatCardNumber, not the raw value.
				intent.putExtra("name", cardholderView.getText());
				intent.putExtra("bankCode", bankCode);
				intent.putExtra("bankName", bankNameView.getText());
				intent.putExtra("cardNum", cardNumView.getText());
				// Each optional pair is forwarded only when both the id and the name are
				// non-empty.
				if (!TextUtils.isEmpty(provinceId)
						&& !TextUtils.isEmpty(provinceName)) {
					intent.putExtra("provinceId", provinceId);
					intent.putExtra("provinceName", provinceName);
				}
				if (!TextUtils.isEmpty(areaId) && !TextUtils.isEmpty(areaName)) {
					intent.putExtra("areaId", areaId);
					intent.putExtra("areaName", areaName);
				}
				if (!TextUtils.isEmpty(subBankCode)
						&& !TextUtils.isEmpty(subBankName)) {
					intent.putExtra("subBankName", subBankName);
					intent.putExtra("subBankCode", subBankCode);
				}
				startActivity(intent);
			} else {
				showDialogWithListener(this,
						getString(StringResourceIds.tip),
						getString(StringResourceIds.update_Bank_message), true,
						null);
			}
		}
	}

	@Override
	public com.midario.zztong.hp.model.MenuItem getTitleBarConfig() {

		return new com.midario.zztong.hp.model.MenuItem(
				getString(StringResourceIds.Receivables_management), true);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onResume() {
		// Requesting on every resume reloads the card after returning from ModifyCashCard.
		super.onResume();
		// 查询商户银行卡信息
		requestMerchantInfo();
	}

}
