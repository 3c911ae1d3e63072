/*
 * First step of changing the bound phone number: it checks the current number before Newphone
 * takes the new one. onCreate shows the stored terminal number masked in a read-only field and
 * keeps it in phoneNumber, which feeds both the SMS-code request and the check request. When the
 * server answers the check with responseCode 0, handleResponse opens Newphone and passes
 * phoneNumber as the oldPhone extra. onStart clears the code and password each time the screen
 * becomes visible.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.ResponseParser;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.util.UploadStateManager;
import com.midario.card.ui.VerificationCodeButton;

import java.util.Hashtable;

public class ModifyPhone extends ZZTong {

	/**
	 * Masks all but the first three and last four characters, so 12345678901 becomes "123 ****
	 * 8901". The value needs at least four characters, since a shorter one makes substring throw.
	 */
	private void showMaskedPhone() {
		this.phoneNumber = UploadStateManager
				.getTerminalNo();
		if (UploadStateManager.getTerminalNo() != null) {
			String phonenum = this.phoneNumber;
			String start = phonenum.substring(0, 3);
			String end = phonenum.substring(phonenum.length() - 4);
			this.originalPhoneInput.setText(start + " " + "****" + " " + end);
		}

	}

	private void requestVerifyCode() {
		if (!HexUtils.isValidPhone(this.phoneNumber)) {
			Toast.makeText(this, StringResourceIds.input_right_phone_tip, Toast.LENGTH_SHORT).show();
		} else {
			if (this.sendPhoneCode("oldPhone", this.phoneNumber)) {
				verifyCodeButton.startCountdown(-1);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.modifyphone);
		super.onCreate(savedInstanceState);
		this.originalPhoneInput = (EditText) this.findViewById(ViewIds2.original_mobile_number);
		// With no cursor and no focus the masked number can't be edited, and its text is never
		// read back; requests use phoneNumber instead.
		this.originalPhoneInput.setCursorVisible(false);
		this.originalPhoneInput.setFocusable(false);
		this.messageCodeInput = (EditText) this.findViewById(ViewIds2.messagecode);
		this.verifyCodeButton = (VerificationCodeButton) this.findViewById(ViewIds2.getmassagecode);
		this.passwordInput = (TextView) this.findViewById(ViewIds2.surepassword);
		this.confirmButton = (Button) this.findViewById(ViewIds2.btn_confirm);
		verifyCodeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		// Runs after the views are found because it writes into originalPhoneInput.
		showMaskedPhone();
	}

	@Override
	protected void onStart() {
		// Clearing here also resets the form when the user comes back from Newphone, so
		// validateInput asks for a fresh code and password.
		super.onStart();
		this.messageCodeInput.setText("");
		this.passwordInput.setText("");
		this.verifyCodeButton.reset();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	private void submitOldPhoneCheck() {

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("phone", AmountFormatter.getInstance().crypt(this.phoneNumber, 1, null));
		params.put("verifyCode", this.messageCodeInput.getText().toString().trim());
		params.put("pwd", AmountFormatter.getInstance().crypt(this.passwordInput.getText().toString().trim(), 1, null));
		params.put("action", "oldPhone");
		// The account field carries the card serial, not the terminal number that
		// ModifyLoginPassword sends as account.
		params.put("account",
				AmountFormatter.getInstance().crypt(UploadStateManager.getCardSerial(), 1, null));
		params.put("channel",ClientEngine.backupServerUrl);
		sendRequest(this, "zztCheckPhoneNum.do", params);
	}

	@Override
	public boolean handleResponse(String url, Hashtable<String, Object> data,
			boolean bigimage) {
		boolean ret = super.handleResponse(url, data, bigimage);
		if (url.equals("zztSendPhoneCode.do")) {
			if (ret) {
				this.setResult(RESULT_CANCELED);
				this.dismissProgressDialog();
				this.verifyCodeButton.reset();
				return true;
			}
		} else if (url.equals("zztCheckPhoneNum.do")) {
			// A reply the base handler already handled ends here with true.
			if (ret) {
				this.setResult(RESULT_CANCELED);
				this.dismissProgressDialog();
				return true;
			} else {
				byte[] buffer = (byte[]) data.get("respData");
				script.lua.core.vm.DataNode node = ResponseParser.parseLuaTableMode(buffer, this.persistent);
				Object object = node.getValue("responseCode");
				String msg = (String) node.getValue("errMessage");
				// responseCode is a field starting at -1. A String "0" or a Double 0.0 both give
				// 0, and a reply without responseCode leaves the field at whatever the previous
				// reply set.
				if (object != null) {
					if (object instanceof String) {
						this.responseCode = Integer.parseInt((String) object);
					} else {
						this.responseCode = ((Double) object)
								.intValue();
					}
				}

				if (this.responseCode != 0) {
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				} else {
					// Newphone reads this extra to know which number is being replaced.
					Intent intent = new Intent(this,	Newphone.class);
					intent.putExtra("oldPhone", this.phoneNumber);
					this.startActivity(intent);
				}

				// Returns false on both success and error.
				return false;
			}

		}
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
				this.submitOldPhoneCheck();
			}
			break;
		}
	}

	/**
	 * Stops at the first failing check with one toast: valid stored phone, non-empty code,
	 * non-empty password, then isValidCredential.
	 */
	private boolean validateInput() {

		if (!HexUtils.isValidPhone(this.phoneNumber)) {
			Toast.makeText(this, StringResourceIds.input_right_phone_tip, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (this.messageCodeInput.getText().toString().trim().length() == 0) {
			Toast.makeText(this, StringResourceIds.input_right_message_code_tip, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (this.passwordInput.getText().toString().trim().length() == 0) {
			Toast.makeText(this, StringResourceIds.input_login_password_please, Toast.LENGTH_SHORT).show();
			return false;
		}

		// This check takes the password as typed, untrimmed, while submitOldPhoneCheck sends the
		// trimmed value.
		if (!UploadStateManager.isValidCredential(this.passwordInput.getText().toString())) {
			Toast.makeText(this, StringResourceIds.illegal_input_password, Toast.LENGTH_SHORT).show();
			return false;
		}

		return true;
	}

	private int responseCode = -1;
	private TextView passwordInput;
	private EditText originalPhoneInput;
	private EditText messageCodeInput;
	private Button confirmButton;
	private VerificationCodeButton verifyCodeButton;

	private String phoneNumber;

}
