/*
 * Lets the signed-in user change the login password after an SMS check. The verify-code button
 * sends a code to the terminal number stored in UploadStateManager and starts its countdown. The
 * confirm button runs validateInput and only then submitPasswordChange. Both requests answer
 * through handleResponse, which is keyed on the request URL: a handled code reply resets the
 * button, and a password reply is parsed for responseCode, where 0 opens a success dialog whose
 * listener is dialogListener.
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

public class ModifyLoginPassword extends ZZTong {

	private void registerHeadsetReceiver() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.modifyloginpassword);
		super.onCreate(savedInstanceState);
		this.oldPasswordInput = (EditText) this
				.findViewById(ViewIds2.input_old_password);
		this.newPasswordInput = (EditText) this
				.findViewById(ViewIds2.input_new_password);
		this.confirmPasswordInput = (EditText) this
				.findViewById(ViewIds2.sure_new_password);
		this.messageCodeInput = (EditText) this
				.findViewById(ViewIds2.messagecode);
		this.verifyCodeButton = (VerificationCodeButton) this
				.findViewById(ViewIds2.getmassagecode);
		this.confirmButton = (Button) this.findViewById(ViewIds2.btn_confirm);
		// Both buttons route to this activity's onClick, which switches on the clicked view's id.
		verifyCodeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
		registerHeadsetReceiver();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	/**
	 * The stored terminal number serves as the phone here. The countdown starts only when
	 * sendPhoneCode returns true, so a failed send leaves the button clickable.
	 */
	private void requestVerifyCode() {
		if (!HexUtils.isValidPhone(UploadStateManager
				.getTerminalNo())) {
			Toast.makeText(this, StringResourceIds.input_right_phone_tip, Toast.LENGTH_SHORT).show();
		} else {
			if (this.sendPhoneCode("modifyPwd", UploadStateManager
					.getTerminalNo())) {
				verifyCodeButton.startCountdown(-1);
			}
		}
	}

	/**
	 * Builds and sends the change request; call it only after validateInput returns true. Account
	 * and both passwords pass through the same format(…, 1, null) call, while the SMS code is sent
	 * as typed, trimmed.
	 */
	private void submitPasswordChange() {

		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("account", AmountFormatter.getInstance().crypt(
				UploadStateManager.getTerminalNo(), 1, null));
		params.put("oldPwd", AmountFormatter.getInstance().crypt(
				this.oldPasswordInput.getText().toString().trim(), 1, null));
		params.put("newPwd", AmountFormatter.getInstance().crypt(
				this.newPasswordInput.getText().toString().trim(), 1, null));
		params.put("action", "modifyPwd");
		params.put("verifyCode", this.messageCodeInput.getText().toString()
				.trim());
		params.put("channel", ClientEngine.backupServerUrl);

		sendRequest(this, "zztModifyAccountPwd.do", params);

	}

	/**
	 * Attached only to the success dialog shown for responseCode 0.
	 */
	DialogInterface.OnClickListener dialogListener = new GotoLoginListener(this);

	@Override
	public boolean handleResponse(String url, Hashtable<String, Object> data,
			boolean bigimage) {

		// The base handler runs first for every URL. Its result decides only the SMS-code branch;
		// the password branch parses the reply regardless.
		boolean ret = super.handleResponse(url, data, bigimage);
		if (url.equals("zztSendPhoneCode.do")) {
			// When the base handler did not handle the code reply, control falls through to return
			// false.
			if (ret) {
				this.setResult(RESULT_CANCELED);
				this.dismissProgressDialog();
				this.verifyCodeButton.reset();
				return true;
			}
		} else if (url.equals("zztModifyAccountPwd.do")) {
			// The progress dialog closes before parsing, so it goes away even when parsing throws.
			this.dismissProgressDialog();
			script.lua.core.vm.DataNode node;
			try {
				byte[] buffer = (byte[]) data.get("respData");
				node = ResponseParser.parseLuaTableMode(buffer, this.persistent);
				Object object = node.getValue("responseCode");
				String msg = (String) node.getValue("errMessage");
				// The code arrives either as a String or as a Double from the parsed table: "0"
				// and 0.0 both give 0. A missing responseCode keeps -1 and so counts as a failure.
				int responseCode = -1;
				if (object != null) {
					if (object instanceof String) {
						responseCode = Integer.parseInt((String) object);
					} else {
						responseCode = ((Double) object).intValue();
					}
				}

				// Only responseCode 0 returns true. An error shows errMessage as a toast and falls
				// through to return false.
				if (responseCode == 0) {
					showDialogWithListener(this,
							getString(StringResourceIds.tip),
							getString(StringResourceIds.update_password_tip_Success),
							false, dialogListener);
					return true;
				} else {
					Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
				}

			} catch (Exception e) {
				// an unreadable response counts as handled
				return true;
			}

		}
		return false;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case ViewIds2.getmassagecode:
			this.requestVerifyCode();
			break;
		case ViewIds2.btn_confirm:
			if (this.validateInput()) {
				this.submitPasswordChange();
			}
			break;
		}
	}

	/**
	 * Checks run in a fixed order and stop at the first failure, showing one toast: old password
	 * non-empty, new password non-empty, new password accepted by isValidPassword, new and confirm
	 * equal after trim, SMS code non-empty.
	 */
	private boolean validateInput() {
		if (this.oldPasswordInput.getText().toString().trim().length() == 0) {
			Toast.makeText(this, StringResourceIds.alert_input_oldpdw, Toast.LENGTH_SHORT).show();
			return false;
		}

		if (this.newPasswordInput.getText().toString().trim().length() == 0) {
			Toast.makeText(this, StringResourceIds.alert_input_newpdw, Toast.LENGTH_SHORT).show();
			return false;
		} else {
			if (this.newPasswordInput.getText().toString().trim().length() > 0) {
				String pwd = this.newPasswordInput.getText().toString().trim();
				boolean flag = UploadStateManager.isValidPassword(pwd);
				if (!flag) {
					Toast.makeText(this, StringResourceIds.illegal_input_password, Toast.LENGTH_SHORT).show();
					return false;
				}
			}
		}
		
		// Both sides are trimmed, so "abc " and "abc" count as matching.
		if (!this.newPasswordInput.getText().toString().trim()
				.equals(this.confirmPasswordInput.getText().toString().trim())) {
			Toast.makeText(this, StringResourceIds.input_error_reset_zzt_pwd_tip, Toast.LENGTH_SHORT).show();
			return false;
		}
		if (this.messageCodeInput.getText().toString().trim().length() == 0) {
			Toast.makeText(this, StringResourceIds.input_right_message_code_tip, Toast.LENGTH_SHORT).show();
			return false;
		}
		return true;
	}

	@Override
	public MenuItem getTitleBarConfig() {
		return new MenuItem(this.getString(StringResourceIds.Update_Password), true);
	}

	/**
	 * Views are looked up once in onCreate, and every handler expects onCreate to have run.
	 */
	private Button confirmButton;
	private EditText oldPasswordInput;
	private EditText newPasswordInput;
	private EditText confirmPasswordInput;
	private EditText messageCodeInput;
	private VerificationCodeButton verifyCodeButton;
}
