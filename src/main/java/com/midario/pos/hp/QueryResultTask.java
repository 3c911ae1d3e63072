/*
 * Runnable that replaces the card-pack adapter's rows with the given card list and passes the
 * screen's resources on to setCards.
 */
package com.midario.pos.hp;

import java.util.List;

/**
 * Shows the cards of the card pack.
 */
class QueryResultTask implements Runnable {

	final CardPackManagerActivity activity;
	final List<String> cards;

	QueryResultTask(CardPackManagerActivity activity, List<String> cards) {
		this.activity = activity;
		this.cards = cards;
	}

	@Override
	public void run() {
		activity.adapter.setCards(cards, activity.getResources());
	}
}
