/*
 * Delays the bank area search on the ComposeBaseInfo screen by reposting message 1002 with the
 * typed text to info.helper each time the text changes.
 */
package com.midario.pos.hp;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Searches the bank area list for the typed text, once typing pauses.
 */
class BankAreaWatcher implements TextWatcher {

	final ComposeBaseInfo info;

	BankAreaWatcher(ComposeBaseInfo info) {
		this.info = info;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (info.helper != null) {
			// A pending 1002 is dropped first, so only text left unchanged for 500 ms reaches the
			// helper.
			info.helper.removeMessages(1002);
			info.helper.sendMessageDelayed(info.helper.obtainMessage(1002, s.toString()), 500);
		}
	}
}
