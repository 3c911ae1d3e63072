package com.midario.pos.hp;

import android.view.View;

class SuperTransferClickListener implements View.OnClickListener {

    final SuperTransferAccounts activity;

    SuperTransferClickListener(SuperTransferAccounts activity) {
        super();
        this.activity = activity;
    }

    /**
     * Any click only hides the progress indicator; nothing is submitted here.
     */
    @Override
    public void onClick(View v) {
        activity.dismissProgress();
    }
}
