/*
 * Single-method callback for a back action; SwipeCardBackHandler implements it by finishing the
 * swipe screen.
 */
package com.midario.pos.hp;

public interface BackListener {
    void onBack();
}
