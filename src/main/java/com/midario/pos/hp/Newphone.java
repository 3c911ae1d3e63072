/*
 * Second step of changing the bound phone number: takes the new number, sends it an SMS code and
 * submits the old and new numbers together. The old number arrives from ModifyPhone in the
 * oldPhone extra. validateInput gates submission. On responseCode 0, handleResponse saves the new
 * number as the terminal number before showing a success dialog whose listener is dialogListener.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.ResponseParser;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.util.UploadStateManager;
import com.midario.card.ui.VerificationCodeButton;

import java.util.Hashtable;

public class Newphone extends ZZTong {

	private void readOldPhone() {
		// oldPhone comes from the extra that ModifyPhone sets. It is null when that extra is
		// absent, and validateInput then blocks submission.
		oldPhone = this.getIntent().getStringExtra("oldPhone");
	}

	private void requestVerifyCode() {
		// Here an invalid number shows a dialog instead of a toast, and the code goes to the new
		// number the user typed.
		if (!HexUtils.isValidPhone(this.newPhoneInput.getText()
								.toString().trim())) {
			this.showDialogForResources(this, StringResourceIds.tip, StringResourceIds.input_right_phone_tip);
		} else {
			if (this.sendPhoneCode("newPhone", this.newPhoneInput.getText().toString().trim())) {
				verifyCodeButton.startCountdown(-1);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.newphone);
		super.onCreate(savedInstanceState);
		this.newPhoneInput = (EditText) this
				.findViewById(ViewIds2.original_mobile_number);
		this.messageCodeInput = (EditText) this
				.findViewById(ViewIds2.messagecode);
		this.verifyCodeButton = (VerificationCodeButton) this
				.findViewById(ViewIds2.getmassagecode);
		this.confirmButton = (Button) this.findViewById(ViewIds2.btn_confirm);
		verifyCodeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		readOldPhone();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	private void submitNewPhone() {

		Hashtable<String, String> params = new Hashtable<String, String>();
		// "phone" carries the old number and "newPhone" the new one, both through the same crypt
		// call.
		params.put("phone", AmountFormatter.getInstance().crypt(oldPhone, 1,
				null));
		params.put("account", AmountFormatter.getInstance().crypt(
				UploadStateManager.getCardSerial(), 1, null));
		params.put("action", "newPhone");
		params.put("newPhone", AmountFormatter.getInstance().crypt(
				this.newPhoneInput.getText().toString().trim(), 1, null));
		params.put("channel",ClientEngine.backupServerUrl);
		params.put("verifyCode", this.messageCodeInput.getText().toString()
				.trim());
		sendRequest(this, "zztModifyPhoneNum.do", params);

	}

	@Override
	public boolean handleResponse(String url, Hashtable<String, Object> data,
			boolean bigimage) {
		boolean ret = super.handleResponse(url, data, bigimage);
		// The base result is checked before the URL. Any reply the base handler handled, for
		// either request, cancels the result, resets the code button and returns true.
		if (ret) {
			this.setResult(RESULT_CANCELED);
			this.dismissProgressDialog();
			this.verifyCodeButton.reset();
			return true;
		} else {
			// An unhandled code reply sets RESULT_OK and only closes the progress dialog.
			if (url.equals("zztSendPhoneCode.do")) {
				this.setResult(RESULT_OK);
				this.dismissProgressDialog();
			} else if (url.equals("zztModifyPhoneNum.do")) {
				byte[] buffer = (byte[]) data.get("respData");
				script.lua.core.vm.DataNode node = ResponseParser.parseLuaTableMode(buffer, this.persistent);
				Object object = node.getValue("responseCode");
				String msg = (String) node.getValue("errMessage");
				// responseCode is a field starting at -1. "0" or 0.0 both give 0, and a reply
				// missing the code leaves the previous value.
				if (object != null) {
					if (object instanceof String) {
						this.responseCode = Integer.parseInt((String) object);
					} else {
						this.responseCode = ((Double) object)
								.intValue();
					}
				}

				if (this.responseCode != 0) {
					// On error the dialog shows the server's errMessage with no listener.
					this.showDialogWithListener(this, 
							getString(StringResourceIds.tip),
							msg, true, null);
				} else {
					// Saving the new number makes later getTerminalNo calls, such as those in
					// ModifyLoginPassword and ModifyPhone, return it.
					UploadStateManager.setTerminalNo(this.newPhoneInput
							.getText().toString().trim());

					this.showDialogWithListener(this, 
							getString(StringResourceIds.tip),
							getString(StringResourceIds.update_phone_tip_Success),
							false, dialogListener);
				}

			}

		}
		// Returns false for every reply the base handler did not handle, success included.
		return false;
	}

	@Override
	public MenuItem getTitleBarConfig() {
		return new MenuItem(this.getString(StringResourceIds.Update_phone), true);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case ViewIds2.getmassagecode:
			this.requestVerifyCode();
			break;
		case ViewIds2.btn_confirm:
			if (this.validateInput()) {
				this.submitNewPhone();
			}
			break;
		}
	}

	/**
	 * Checks run in order and stop at the first failure: valid new number, non-empty code,
	 * oldPhone present, and a new number that differs from the old one after trim. For example,
	 * old "12345678901" and new " 12345678901 " are rejected as equal.
	 */
	private boolean validateInput() {
		if (!HexUtils.isValidPhone(this.newPhoneInput.getText()
				.toString().trim())) {
			Toast.makeText(this, StringResourceIds.input_right_phone_tip, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (this.messageCodeInput.getText().toString().trim().length() == 0) {
			Toast.makeText(this, StringResourceIds.input_right_message_code_tip, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (oldPhone == null) {
			Toast.makeText(this, StringResourceIds.input_right_old_phone_tip, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (oldPhone.equals(this.newPhoneInput.getText().toString().trim())) {
			Toast.makeText(this, StringResourceIds.original_mobile_or_new_phone, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	
	/**
	 * Used only by the success dialog.
	 */
	DialogInterface.OnClickListener dialogListener = new GotoBaseInfoListener(this);

	private int responseCode = -1;
	private EditText newPhoneInput;
	private EditText messageCodeInput;
	private Button confirmButton;
	private VerificationCodeButton verifyCodeButton;
	private String oldPhone = null;

}
