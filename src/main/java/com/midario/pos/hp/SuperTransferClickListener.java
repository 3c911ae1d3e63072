/*
 * Click handler on the SuperTransferAccounts screen that delegates to its startFastTransfer
 * method.
 */
package com.midario.pos.hp;

import android.view.View;

class SuperTransferClickListener implements View.OnClickListener {

    final SuperTransferAccounts activity;

    SuperTransferClickListener(SuperTransferAccounts activity) {
        super();
        this.activity = activity;
    }

    /**
     * Any click starts the fast-transfer swipe through startFastTransfer.
     */
    @Override
    public void onClick(View v) {
        activity.startFastTransfer();
    }
}
