/*
 * Settings screen. It wires the help, version/about and exit rows to their own listener classes;
 * the version row also gets a long-press listener. exitAccount sends an account-exit request only
 * when a terminal number is stored. handleResponse sends the user back to the login screen when
 * that request returns response code 0.
 */
package com.midario.pos.hp;

import android.os.Bundle;

import com.midario.framework.ClientEngine;
import com.midario.framework.AmountFormatter;
import com.midario.framework.ResponseParser;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.util.UploadStateManager;
import com.midario.zztong.hp.model.MenuItem;

import java.util.Hashtable;

public class SettingActivity extends ZZTong {

    @Override
    public MenuItem getTitleBarConfig() {
        return new MenuItem(this.getString(StringResourceIds.new_setting_title), true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(LayoutIds.layout_setting);
        super.onCreate(savedInstanceState);

        initListeners();
    }

	private void initListeners() {
        // Each click listener is wrapped by HexUtils.throttle with 1000 as its first argument, so
        // rapid repeat taps go through that wrapper rather than straight to the listener.
        findViewById(ViewIds2.setting_help).setOnClickListener(HexUtils.throttle(
                1000, new SettingHelpClickListener(this)));
        findViewById(ViewIds2.setting_version_upgrade).setOnClickListener(
                HexUtils.throttle(1000,
                        new SettingAboutClickListener(this)));
        findViewById(ViewIds2.bt_setting_exit).setOnClickListener(
                HexUtils.throttle(1000,
                        new SettingActionClickListener(this)));
        // The long-press listener on the same version row is attached without the throttle
        // wrapper.
        findViewById(ViewIds2.setting_version_upgrade).setOnLongClickListener(
                new SettingLogLongClickListener(this));
    }

    /**
     * Does nothing when no terminal number is stored. Otherwise the terminal number is passed
     * through crypt and sent in the phone field, and the reply comes back to handleResponse.
     */
    final void exitAccount() {

        if (UploadStateManager.getTerminalNo() != null) {

            Hashtable<String, String> req2 = new Hashtable<String, String>();
            req2.put("phone", AmountFormatter.getInstance().crypt(UploadStateManager.getTerminalNo(), 1, null));
            req2.put("channel", ClientEngine.backupServerUrl);

            this.sendRequest(this, "zztAccountExit.do", req2);

        }
    }

    @Override
    public boolean handleResponse(String serviceId, Hashtable<String, Object> envelop, boolean success) {

        // flag stays true only when the base class handled the reply. In that case the result is
        // set to RESULT_CANCELED and the progress dialog is dismissed.
        boolean flag = true;

        if (super.handleResponse(serviceId, envelop, success)) {

            this.setResult(RESULT_CANCELED);

            this.dismissProgressDialog();

        } else {

            if (serviceId.equals("zztAccountExit.do")) {

                byte[] resp = (byte[]) (envelop.get("respData"));

                // The response code is read the same way as in registration: a String or Double
                // becomes an int, and a missing key becomes -1. There is no try block here, so
                // parse or cast exceptions reach the caller.
                Object obj = ResponseParser.parseLuaTableMode(resp, persistent).getValue("responseCode");
                int responseCode = obj != null ? obj instanceof String ? Integer.parseInt((String) obj) : ((Double) obj).intValue() : -1;

                if (responseCode == 0) {
                    logoutToLogin();
                }

            }

            // Every reply the base class did not handle returns false, including a successful exit
            // that has already triggered logout.
            flag = false;

        }

        return flag;
    }

}
