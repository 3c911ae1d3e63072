/*
 * Passes every click on its view straight to SettingActivity.exitAccount, adding no checks or
 * confirmation of its own.
 */
package com.midario.pos.hp;

import android.view.View;

class SettingActionClickListener implements View.OnClickListener {

    final SettingActivity activity;

    SettingActionClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.exitAccount();
    }

}
