/*
 * On click, starts SettingActivity with the fragment's activity as the Intent's context, so it
 * relies on the fragment being attached.
 */
package com.midario.framework.fragment;

import android.content.Intent;
import android.view.View;

import com.midario.pos.hp.SettingActivity;

/**
 * The title bar's "service settings" item opens the settings screen.
 */
class ServiceSettingClickListener implements View.OnClickListener {
    final MyFragment fragment;

    ServiceSettingClickListener(MyFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.startActivity(new Intent(fragment.getActivity(), SettingActivity.class));
    }
}
