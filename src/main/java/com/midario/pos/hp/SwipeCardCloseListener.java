package com.midario.pos.hp;

import android.content.DialogInterface;

class SwipeCardCloseListener implements DialogInterface.OnClickListener {

    final SwipeCard card;

    SwipeCardCloseListener(SwipeCard card) {
        super();
        this.card = card;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // Same action as the back listener: starts a new swipe and keeps the screen open.
        card.startSwipe();
    }
}
