/*
 * Task that opens SwipeCard for a result, so ModifyCashCard receives the swipe outcome with
 * request code 1.
 */
package com.midario.pos.hp;

import android.content.Intent;

class SwipeCardLauncher implements Runnable {
    final ModifyCashCard card;

    SwipeCardLauncher(ModifyCashCard card) {
        this.card = card;
    }
    
    @Override
    public void run() {
        Intent swipeIntent = new Intent(card, SwipeCard.class);
        card.startActivityForResult(swipeIntent, 1);
    }

}
