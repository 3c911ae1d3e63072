/*
 * After each edit, removes from the shop name every character that ComposeBaseInfo's isChinese,
 * isLetter and isDigit all reject; for example, "Shop-1" becomes "Shop1".
 */
package com.midario.pos.hp;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Keeps only the characters allowed in the shop name.
 */
class ShopNameWatcher implements TextWatcher {

	final ComposeBaseInfo info;

	ShopNameWatcher(ComposeBaseInfo info) {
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
		// The loop walks backwards so that deletes do not shift characters not yet checked.
		// Math.min clamps i in case nested passes set off by a delete shortened the text.
		for (int i = s.length() - 1; i >= 0; i = Math.min(i, s.length()) - 1) {
			String c = s.subSequence(i, i + 1).toString();
			if (!(info.isChinese(c) || info.isLetter(c) || info.isDigit(c))) {
				s.delete(i, i + 1);
			}
		}
	}
}
