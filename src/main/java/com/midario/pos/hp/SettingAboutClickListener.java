/*
 * Starts HpAboutActivity from SettingActivity on each click through an explicit intent with no
 * extras; the clicked view is not consulted.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.view.View;

class SettingAboutClickListener implements View.OnClickListener {

    final SettingActivity activity;

    SettingAboutClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, HpAboutActivity.class);
        activity.startActivity(intent);
    }
}
