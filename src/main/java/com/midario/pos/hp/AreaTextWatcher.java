/*
 * Delays the area search on the ModifyCashCard screen until typing pauses, by posting the typed
 * text as message 1002 to the card's bankListener 500 ms after the last edit.
 */
package com.midario.pos.hp;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Searches the bank area list for the typed text, once typing pauses.
 */
class AreaTextWatcher implements TextWatcher {

	final ModifyCashCard card;

	AreaTextWatcher(ModifyCashCard card) {
		this.card = card;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (card.bankListener != null && card.selectedBank != null) {
			// Removing the pending message restarts the 500 ms wait on each edit; for example,
			// three letters typed 200 ms apart send one search, 500 ms after the last letter.
			card.bankListener.removeMessages(1002);
			card.bankListener.sendMessageDelayed(card.bankListener.obtainMessage(1002, s.toString()), 500);
		}
	}
}
