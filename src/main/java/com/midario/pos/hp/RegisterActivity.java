/*
 * Registers a new account. It collects the account, password, phone and SMS verification code,
 * checks them on the device, and then sends two kinds of request through the inherited
 * sendPhoneCode and sendRequest. Replies come back to handleResponse, which tells them apart by
 * service id. A code-send reply resets the countdown button. A register reply with response code 0
 * closes this screen, marks the account as not uploaded, and opens RegisterResultActivity with the
 * account and phone. The account and phone fields are captured on click and read again when the
 * reply arrives.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.midario.framework.ClientEngine;
import com.midario.framework.AmountFormatter;
import com.midario.framework.ResponseParser;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.util.MerchantStatus;
import com.midario.zztong.hp.util.UploadStateManager;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.card.ui.VerificationCodeButton;

import java.util.Hashtable;

public class RegisterActivity extends ZZTong implements OnClickListener {

    private EditText accountEdit = null;
    private EditText passwordEdit = null;
    private EditText confirmPasswordEdit = null;
    private EditText phoneEdit = null;
    private EditText verifyCodeEdit = null;

    private VerificationCodeButton verifyCodeButton;

    private Button registerButton = null;

    private CheckBox agreeCheckBox = null;

    /**
     * These hold the values submitted by the last register click. handleResponse reads account and
     * phone from them to build the result screen.
     */
    private String account;
    private String phone;
    private String verifyCode;
    private String password;
    private String confirmPassword;

    @Override
    public boolean handleResponse(String serviceId, Hashtable<String, Object> envelop, boolean success) {

        // The base class sees every reply first. For the register service, only a false result
        // leads into the raw response-code parsing below. A true result is passed straight
        // through.
        boolean flag = super.handleResponse(serviceId, envelop, success);

        if (serviceId.equals("zztSendPhoneCode.do")) {

            if (flag) {
                // Once the code-send request has been acknowledged, the verification button is
                // reset and the reply is reported as handled.
                verifyCodeButton.reset();
                return true;
            }

        } else if (serviceId.equals("zztAccountRegister.do")) {

            if (!flag) {

                try {

                    // The payload must be a byte array. Any other type throws a
                    // ClassCastException, which the catch below handles.
                    byte[] resp = (byte[]) (envelop.get("respData"));

                    Object obj = ResponseParser.parseLuaTableMode(resp, persistent).getValue("responseCode");
                    // The parser may type responseCode as a String or a Double. A String "0" and a
                    // Double 0.0 both become 0. A missing key becomes -1. A non-numeric string
                    // throws NumberFormatException, which goes to the catch.
                    int responseCode = obj != null ? obj instanceof String ? Integer.parseInt((String) obj) : ((Double) obj)
                            .intValue()
                            : -1;

                    if (responseCode == 0) {

                        // Finishing this screen first means Back from the result screen does not
                        // return to the filled-in form.
                        finish();

                        ZZTApplication.getInstance().release();

                        // Stores the new account and phone with status NOUPLOAD and an empty last
                        // value, so later code sees this merchant as not yet uploaded.
                        UploadStateManager.setUploadInfo(account, phone, MerchantStatus.NOUPLOAD, "");
                        Intent intent = new Intent(this, RegisterResultActivity.class);
                        intent.putExtra("account", account);
                        intent.putExtra("phone", phone);

                        startActivity(intent);

                        return true;
                    }

                    // Any nonzero or missing code is returned as unhandled, leaving the outcome to
                    // the caller.
                    return false;

                } catch (Exception e) {

                    Logger.errorWithStack("RegisterActivity", "", e);
                    showDialogWithListener(this, getString(StringResourceIds.tip),
                            getString(StringResourceIds.system_error), true, null);

                    // A parse failure is logged, shown as an error and reported as handled.
                    return true;
                }
            }

            return flag;
        }

        // For any other service id this returns false, even when the base class returned true.
        return false;

    }

    @Override
    public MenuItem getTitleBarConfig() {
        return new MenuItem(this.getString(StringResourceIds.register_title), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        this.setContentView(LayoutIds.p_register);
        super.onCreate(savedInstanceState);

        accountEdit = (EditText) findViewById(ViewIds2.editText_account);
        passwordEdit = (EditText) findViewById(ViewIds2.editText_password);
        confirmPasswordEdit = (EditText) findViewById(ViewIds2.editText_confirm_password);
        phoneEdit = (EditText) findViewById(ViewIds2.editText_phone);
        verifyCodeEdit = (EditText) findViewById(ViewIds2.editText_SMS_verifyCode);

        Button userRegisterServiceButton = (Button) findViewById(ViewIds2.userRegisterServiceButton);
        userRegisterServiceButton.setOnClickListener(this);

        verifyCodeButton = (VerificationCodeButton) findViewById(ViewIds2.button_send_verifycode);
        verifyCodeButton.setOnClickListener(this);

        registerButton = (Button) findViewById(ViewIds2.registerButton);
        registerButton.setOnClickListener(this);

        // No listener is attached to the checkbox. Its state is read only when the register button
        // is pressed.
        agreeCheckBox = (CheckBox) findViewById(ViewIds2.checkbox_agree_register);
    }

    @Override
    public void onClick(View v) {

        // Three buttons are handled here. Only clicks on other views reach super.onClick, because
        // the register branch returns early.
        int id = v.getId();

        if (id == ViewIds2.button_send_verifycode) {

            // The phone field is overwritten here too, so a code request also changes the phone
            // that a later register reply would report.
            phone = phoneEdit.getText().toString();

            if (TextUtils.isEmpty(phone)) {

				Toast.makeText(this, StringResourceIds.siguture_phone, Toast.LENGTH_SHORT).show();

            } else if (!HexUtils.isValidPhone(phone)) {

				Toast.makeText(this, StringResourceIds.input_right_phone_tip, Toast.LENGTH_SHORT).show();

			} else if (sendPhoneCode("register", phone)) {
                // The countdown starts only when sendPhoneCode reports true. The -1 argument is
                // passed through as is.
                verifyCodeButton.startCountdown(-1);
            }

        } else if (id == ViewIds2.userRegisterServiceButton) {

			// The title passed here is the one ShowHtml compares against its charge-page titles.
			// This agreement title gets the normal title bar and a hidden function button.
			Intent intent = new Intent(RegisterActivity.this, ShowHtml.class);
			intent.putExtra("ShowHtml_Title_Key", getString(StringResourceIds.zzt_user_register));
			intent.putExtra("ShowHtml_Html_Path_Key", ZZTConfig.userRegisterAgreementUrl);

			RegisterActivity.this.startActivity(intent);
        } else if (id == ViewIds2.registerButton) {

            // All five inputs are re-read on every click, so the stored fields always match the
            // latest attempt.
            account = accountEdit.getText().toString();
            password = passwordEdit.getText().toString();
            confirmPassword = confirmPasswordEdit.getText().toString();
            phone = phoneEdit.getText().toString();
            verifyCode = verifyCodeEdit.getText().toString();

            // Checks run in a fixed order and stop at the first failure, with one toast each. The
            // order is: account empty or invalid, password empty or invalid, confirmation empty or
            // invalid, mismatch, phone empty or invalid, verification code empty, and agreement
            // unchecked. The verification code is checked only for emptiness.
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(this, StringResourceIds.no_input_account, Toast.LENGTH_SHORT).show();
                return;
            }
			if (!UploadStateManager.isValidAccount(account)) {

                Toast.makeText(this, StringResourceIds.illegal_input_account, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(password)) {

				Toast.makeText(this, StringResourceIds.no_input_password, Toast.LENGTH_SHORT).show();

                return;
            }
			if (!UploadStateManager.isValidCredential(password)) {

                Toast.makeText(this, StringResourceIds.illegal_input_password, Toast.LENGTH_SHORT).show();
                return;
            }
            if (TextUtils.isEmpty(confirmPassword)) {

				Toast.makeText(this, StringResourceIds.sure_input_password, Toast.LENGTH_SHORT).show();

                return;
            }
			if (!UploadStateManager.isValidCredential(confirmPassword)) {

                Toast.makeText(this, StringResourceIds.illegal_input_password, Toast.LENGTH_SHORT).show();
                return;
            }
            if (!password.equals(confirmPassword)) {

				Toast.makeText(this, StringResourceIds.input_error_reset_zzt_pwd_tip, Toast.LENGTH_SHORT).show();

                return;
            }
            if (TextUtils.isEmpty(phone)) {

				Toast.makeText(this, StringResourceIds.siguture_phone, Toast.LENGTH_SHORT).show();

				return;
            }
			if (!HexUtils.isValidPhone(phone)) {

				Toast.makeText(this, StringResourceIds.input_right_phone_tip, Toast.LENGTH_SHORT).show();

				return;

			}

			if (TextUtils.isEmpty(verifyCode)) {

				Toast.makeText(this, StringResourceIds.no_input_verifycode, Toast.LENGTH_SHORT).show();

				return;
			}

            if (!agreeCheckBox.isChecked()) {

                Toast.makeText(this, StringResourceIds.no_agreement, Toast.LENGTH_SHORT).show();
                return;
            }

            // The mismatch case has already returned above, so register always runs when this line
            // is reached.
            if (password.equals(confirmPassword)) {
				register();
            }

            return;
        }
        super.onClick(v);
    }

	/**
	 * Account, password and phone are each passed through crypt with mode 1 and a null third
	 * argument. The verification code is sent as typed. The reply arrives in handleResponse under
	 * the same service id.
	 */
	private void register() {

			Hashtable<String, String> req = new Hashtable<String, String>();

			req.put("account", AmountFormatter.getInstance().crypt(account, 1, null));
			req.put("pwd", AmountFormatter.getInstance().crypt(password, 1, null));
			req.put("action", "register");

			req.put("verifyCode", verifyCode);
			req.put("phone", AmountFormatter.getInstance().crypt(phone, 1, null));
			// The channel field carries ClientEngine.backupServerUrl, read at the time of the
			// request.
			req.put("channel", ClientEngine.backupServerUrl);

			sendRequest(this, "zztAccountRegister.do", req);

	}
}
