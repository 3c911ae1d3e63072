/*
 * Dialog button that finishes the SwipeCard activity.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class SwipeCardRestartListener implements DialogInterface.OnClickListener {

    final SwipeCard card;

    SwipeCardRestartListener(SwipeCard card) {
        this.card = card;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        card.finishActivity();
    }
}
