/*
 * Dialog list listener that forwards the tapped item to the swiper callback.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

import com.midario.framework.swiper.listener.IntCallback;

class SwiperChoiceListener implements DialogInterface.OnClickListener {
    final SwipeCard card;
    final IntCallback swiper;

    SwiperChoiceListener(SwipeCard card, IntCallback swiper) {
        super();
        this.card = card;
        this.swiper = swiper;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // which is the index of the tapped list entry, passed through unchanged.
        this.swiper.onResult(which);
    }
}
