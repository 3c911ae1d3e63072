/*
 * Opens FastTransferActivity, passing an action byte chosen from the activity's connection state.
 */
package com.midario.pos.hp;

import android.content.Intent;

class StartFastTransferTask implements Runnable {

    final SuperTransferAccounts activity;

    StartFastTransferTask(SuperTransferAccounts activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        final Intent intent = new Intent(activity, FastTransferActivity.class);
        // Connection state 16 passes action 16; any other state, including 0, passes 15.
        if (activity.connectState == 16) {
            intent.putExtra("action", (byte) 16);
        } else {
            intent.putExtra("action", (byte) 15);
        }
        activity.startActivity(intent);
    }

}
