/*
 * Dialog button handler that opens the system wireless settings from the given activity and logs
 * the click. The dialog is not dismissed here.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;
import android.content.Intent;
import android.provider.Settings;

import com.midario.framework.BaseActivity;
import com.midario.zztong.hp.log.Logger;

class WirelessSettingsListener implements DialogInterface.OnClickListener {

    final ZZTong tong;
    final BaseActivity activity;

    WirelessSettingsListener(ZZTong tong, BaseActivity activity) {
        this.tong = tong;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
        Logger.error("Test------tester", " 音频口已链接-------------无线网----------");
    }

}
