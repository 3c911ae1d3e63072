/*
 * Launches the SwipeCard screen for a result so SuperTransferAccounts receives the outcome.
 */
package com.midario.pos.hp;

import android.content.Intent;

class StartSwipeCardTask implements Runnable {

    final SuperTransferAccounts activity;

    StartSwipeCardTask(SuperTransferAccounts activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        final Intent swipeIntent = new Intent(activity, SwipeCard.class);
        // Request code 1 identifies this launch when the result comes back.
        activity.startActivityForResult(swipeIntent, 1);
    }

}
