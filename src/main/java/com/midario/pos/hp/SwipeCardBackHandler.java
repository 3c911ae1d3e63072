/*
 * Back callback for the swipe layout that finishes the SwipeCard activity.
 */
package com.midario.pos.hp;

class SwipeCardBackHandler implements BackListener{

    final SwipeCardHandler handler;
    final SwipeCard card;
    
    SwipeCardBackHandler(SwipeCardHandler handler, SwipeCard card) {
        super();
        this.handler = handler;
        this.card = card;
    }

    @Override
    public void onBack() {
        card.finishActivity();
    }

}
