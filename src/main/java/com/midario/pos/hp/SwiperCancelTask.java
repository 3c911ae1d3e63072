/*
 * Reports -1 to the swiper callback, marking the selection as cancelled.
 */
package com.midario.pos.hp;

import com.midario.framework.swiper.listener.IntCallback;

class SwiperCancelTask implements Runnable {

    final SwipeCard card;
    final IntCallback swiper;

    SwiperCancelTask(SwipeCard card, IntCallback swiper) {
        super();
        this.card = card;
        this.swiper = swiper;
    }

    @Override
    public void run() {
        this.swiper.onResult(-1);
    }
}
