package com.midario.pos.hp;

/**
 * The hand the card is swiped with.
 */
enum SwipeHand {
	LEFT
}
