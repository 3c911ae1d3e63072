/*
 * Adapts a Runnable to a dialog button: any click, whatever its index, runs the stored action.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class RunnableClickListener implements DialogInterface.OnClickListener {

    final SwipeCard card;
    final Runnable action;

    RunnableClickListener(SwipeCard card, Runnable action) {
        super();
        this.card = card;
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        action.run();
    }
}
