/*
 * Click handler for the refresh control: it asks NoticeActivity to request notices again.
 */
package com.midario.pos.hp;

import android.view.View;

class NoticeRefreshListener implements View.OnClickListener {

    final NoticeActivity activity;

    NoticeRefreshListener(NoticeActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View paramView) {
        activity.requestNotices();
    }

}
