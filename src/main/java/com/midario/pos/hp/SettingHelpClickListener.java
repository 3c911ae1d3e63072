/*
 * Opens ShowHtml with the Help_center string as its title and ZZTConfig.appSecret as the page
 * path, passing both as intent extras under the ShowHtml_Title_Key and ShowHtml_Html_Path_Key
 * names.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.view.View;

import com.midario.zztong.hp.config.ZZTConfig;

class SettingHelpClickListener implements View.OnClickListener {

    final SettingActivity activity;

    SettingHelpClickListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(activity, ShowHtml.class);
        intent.putExtra("ShowHtml_Title_Key",
                activity.getString(StringResourceIds.Help_center));
        intent.putExtra("ShowHtml_Html_Path_Key", ZZTConfig.appSecret);
        activity.startActivity(intent);
    }
}
