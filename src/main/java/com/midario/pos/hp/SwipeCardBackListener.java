package com.midario.pos.hp;

import android.content.DialogInterface;

class SwipeCardBackListener implements DialogInterface.OnClickListener {
    final SwipeCard card;

    SwipeCardBackListener(SwipeCard card) {
        this.card = card;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The back button starts a new swipe rather than closing the screen.
        card.startSwipe();
    }
}
