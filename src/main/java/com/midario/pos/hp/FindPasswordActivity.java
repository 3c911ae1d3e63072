/*
 * Lets a user reset a forgotten password in two steps: request an SMS code for the typed account,
 * then submit that code with a new password typed twice. Both buttons go through onClick, which
 * copies the field text into the string fields that requestVerifyCode and submitNewPassword then
 * read, so those methods depend on onClick having filled them first. The reset goes out through
 * the inherited sendRequest, and its reply comes back in handleResponse, which closes the screen
 * only when the server's responseCode works out to 0.
 */
package com.midario.pos.hp;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import script.lua.core.vm.DataNode;

import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.ResponseParser;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.card.ui.VerificationCodeButton;
import com.midario.zztong.hp.util.UploadStateManager;

import java.util.Hashtable;

public class FindPasswordActivity extends ZZTong implements View.OnClickListener {

    private EditText accountEdit;
    private EditText newPwdEdit;
    private EditText surePwdEdit;
    private EditText smsCodeEdit;
    private VerificationCodeButton verifyCodeButton;
    private Button confirmButton;

    /**
     * Snapshots of the field text, taken on each click; the request methods read these fields, not
     * the views.
     */
    private String account;
    private String newPwd;
    private String surePwd;
    private String verifyCode;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.findpassword);
        super.onCreate(savedInstanceState);
        accountEdit = (EditText) findViewById(ViewIds2.accountnumber);
        newPwdEdit = (EditText) findViewById(ViewIds2.newpassword);
        surePwdEdit = (EditText) findViewById(ViewIds2.surepassword);
        smsCodeEdit = (EditText) findViewById(ViewIds2.editText_SMS_verifyCode);

        verifyCodeButton = (VerificationCodeButton) findViewById(ViewIds2.button_send_verifycode);
        verifyCodeButton.setOnClickListener(FindPasswordActivity.this);
        confirmButton = (Button) findViewById(ViewIds2.confirmButton);
        confirmButton.setOnClickListener(FindPasswordActivity.this);

    }

    @Override
    public MenuItem getTitleBarConfig() {
        return new MenuItem(getString(StringResourceIds.findpassword), true);
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Only the two buttons registered in onCreate are handled; any other id does nothing here
        // after the base handler has run.
        int i = v.getId();
        if (i == ViewIds2.button_send_verifycode) {
            account = accountEdit.getText().toString();
            if (!TextUtils.isEmpty(account)) {
                requestVerifyCode();
            } else {
                Toast.makeText(this,
                        StringResourceIds.input_account_tip_please, Toast.LENGTH_SHORT).show();
            }
        } else if (i == ViewIds2.confirmButton) {
            account = accountEdit.getText().toString();
            newPwd = newPwdEdit.getText().toString();
            surePwd = surePwdEdit.getText().toString();
            verifyCode = smsCodeEdit.getText().toString();

            // The checks run in a fixed order and stop at the first failure, so only one toast
            // shows: account, SMS code, new password, its format through
            // UploadStateManager.isValidCredential, then the match with the confirmation field.
            if (TextUtils.isEmpty(account)) {
                Toast.makeText(FindPasswordActivity.this,
                        StringResourceIds.input_account_tip_please, Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(verifyCode)) {
                Toast.makeText(FindPasswordActivity.this,
                        StringResourceIds.no_input_verifycode, Toast.LENGTH_SHORT).show();
                return;
            }

            if (TextUtils.isEmpty(newPwd)) {
                Toast.makeText(FindPasswordActivity.this,
                        StringResourceIds.no_input_password, Toast.LENGTH_SHORT).show();
                return;
            }

            if (!UploadStateManager.isValidCredential(newPwd)) {
                Toast.makeText(FindPasswordActivity.this,
                        StringResourceIds.illegal_input_password, Toast.LENGTH_SHORT).show();
                return;
            }

            // equals compares the raw strings, so case and whitespace count: "abc1" against "abc1
            // " fails and shows the mismatch toast.
            if (!newPwd.equals(surePwd)) {
                Toast.makeText(FindPasswordActivity.this,
                        StringResourceIds.input_error_reset_zzt_pwd_tip, Toast.LENGTH_SHORT).show();
            } else {
                if (newPwd == null || "".equals(newPwd) || !newPwd.equals(surePwd)) {
                    return;
                }
                submitNewPassword();
            }
        }
    }


    private void requestVerifyCode() {
        // The countdown starts only when sendPhoneCode returns true; -1 is handed to
        // startCountdown as is.
        if (sendPhoneCode("resetPwd", account)) {
            verifyCodeButton.startCountdown(-1);
        }
    }

    private void submitNewPassword() {
        // Account and new password go through AmountFormatter.crypt with mode 1 and a null third
        // argument, while the SMS code and action travel as plain text; the reply arrives in
        // handleResponse under the action name zztModifyAccountPwd.do.
        Hashtable<String, String> reqdata = new Hashtable<String, String>();
        reqdata.put("account", AmountFormatter.getInstance().crypt(account, 1, null));
        reqdata.put("newPwd", AmountFormatter.getInstance().crypt(newPwd, 1, null));
        reqdata.put("action", "resetPwd");
        reqdata.put("verifyCode", verifyCode);
        reqdata.put("channel", ClientEngine.backupServerUrl);
        sendRequest(this, "zztModifyAccountPwd.do", reqdata);
    }

    @Override
    public boolean handleResponse(String action, Hashtable<String, Object> responseData,
                                  boolean isSuc) {
        boolean result = super.handleResponse(action, responseData, isSuc);

        // For the phone-code action, a true result from the base handler resets the countdown
        // button and consumes the response; a false result falls through to return false.
        if (action.equals("zztSendPhoneCode.do")) {
            if (result) {
                verifyCodeButton.reset();
                return true;
            }
        } else if (action.equals("zztModifyAccountPwd.do")) {
            // A true result from the base handler is returned at once; only a false result leads
            // to the local parsing of respData.
            if (result) {
                return result;
            }

            try {
                DataNode json = ResponseParser.parseLuaTableMode(
                        (byte[]) responseData.get("respData"), persistent);
                // A String code is parsed and any other non-null type is cast to Double and
                // truncated, so "0" and 0.0 both give 0; a missing value keeps -1 and fails the
                // check below.
                Object obj = json.getValue("responseCode");
                int code = -1;
                if (obj != null) {
                    if (obj instanceof String) {
                        code = Integer.parseInt((String) obj);
                    } else {
                        code = ((Double) obj).intValue();
                    }
                }
                // Only code 0 closes the screen and shows the success toast; any other code falls
                // through to return false.
                if (code == 0) {
                    finish();
                    Toast.makeText(this, StringResourceIds.findpassword_success, Toast.LENGTH_SHORT)
                            .show();
                    return true;
                }
            } catch (Exception e) {
                // Parse and cast failures are logged and the response is reported as handled by
                // returning true.
                Logger.errorWithStack("FindPasswordActivity", "", e);
                return true;
            }
        }

        return false;
    }

}
