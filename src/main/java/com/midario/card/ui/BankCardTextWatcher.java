/*
 * Reformats the owning card field's text into blocks of four separated by spaces on every change,
 * then places the cursor. onTextChanged strips spaces, rebuilds owner.text from scratch, writes it
 * back with setText, and chooses a selection from the old cursor position and whether characters
 * were removed. The owner's formatting flag is state shared with the owner that guards against the
 * nested onTextChanged that setText fires.
 */
package com.midario.card.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class BankCardTextWatcher implements TextWatcher {
	final HPBankCardEdit owner;

	BankCardTextWatcher(HPBankCardEdit paramBankCardEditViewImpl) {
		this.owner = paramBankCardEditViewImpl;
	}

	public void afterTextChanged(Editable paramEditable) {
	}

	public void beforeTextChanged(CharSequence paramCharSequence, int paramInt1, int paramInt2, int paramInt3) {
	}

	public int selectionStart(EditText ss) {
		return ss.getSelectionStart();
	}

	public void onTextChanged(CharSequence s, int start, int before, int count) {
		// The nested call from setText lands here; clearing the flag lets the next user edit be
		// formatted again.
		if (this.owner.formatting) {
			this.owner.formatting = false;
			return;
		}
		this.owner.formatting = true;
		this.owner.text = "";

		String digits = s.toString().replace(" ", "");
		int j = 0;
		while (true) {
			// A full block gets a trailing space only when more characters follow, e.g. 8 digits
			// give 1234 5678 and 9 digits give 1234 5678 9; empty input yields an empty string.
			if (j + 4 >= digits.length()) {
				this.owner.text = (this.owner.text + digits.substring(j, digits.length()));
				j = BankCardTextWatcher.this.selectionStart(BankCardTextWatcher.this.owner);
				BankCardTextWatcher.this.owner.setText(this.owner.text);
				try {
					// before 0 means an insertion. At a multiple of 5 a space now sits under
					// the cursor, so it moves one further, e.g. typing the fifth digit goes from 5
					// to 6.
					if ((j % 5 == 0) && (before == 0)) {
						if (j + 1 <= this.owner.text.length()) {
							BankCardTextWatcher.this.owner.setSelection(j + 1);
							return;
						}
						BankCardTextWatcher.this.owner.setSelection(this.owner.text.length());
						return;
					}
					if ((before == 1) && (j < this.owner.text.length())) {
						BankCardTextWatcher.this.owner.setSelection(j);
						return;
					}
					if ((before == 0) && (j < this.owner.text.length())) {
						BankCardTextWatcher.this.owner.setSelection(j);
						return;
					}
					BankCardTextWatcher.this.owner.setSelection(this.owner.text.length());
					return;
				} catch (Exception localException) {
					return;
				}
			}
			this.owner.text = (this.owner.text + digits.substring(j, j + 4) + " ");
			j += 4;
		}
	}
}
