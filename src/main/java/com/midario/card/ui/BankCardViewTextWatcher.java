/*
 * Gives HPBankCardEditView the same grouping: spaces are stripped, the text is rebuilt in blocks
 * of four with a space between blocks, it is written back, and the cursor is restored from where
 * it stood before formatting.
 */
package com.midario.card.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

class BankCardViewTextWatcher implements TextWatcher {
	final HPBankCardEditView owner;

	BankCardViewTextWatcher(HPBankCardEditView paramBankCardEditViewImpl) {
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
		if (this.owner.formatting) {
			this.owner.formatting = false;
			return;
		}
		this.owner.formatting = true;
		this.owner.text = "";

		String digits = s.toString().replace(" ", "");
		int j = 0;
		while (true) {
			if (j + 4 >= digits.length()) {
				this.owner.text = (this.owner.text + digits.substring(j, digits.length()));
				// Read before setText, so j is the cursor position in the text as the user left
				// it.
				j = BankCardViewTextWatcher.this.selectionStart(BankCardViewTextWatcher.this.owner);
				BankCardViewTextWatcher.this.owner.setText(this.owner.text);
				try {
					// An insertion that leaves the cursor at 5, 10, 15 and so on steps past the
					// newly placed space, but never beyond the end of the text.
					if ((j % 5 == 0) && (before == 0)) {
						if (j + 1 <= this.owner.text.length()) {
							BankCardViewTextWatcher.this.owner.setSelection(j + 1);
							return;
						}
						BankCardViewTextWatcher.this.owner.setSelection(this.owner.text.length());
						return;
					}
					// A one-character deletion, or an insertion away from a block boundary, keeps
					// the cursor at j while j is inside the text; any other case puts it at the
					// end.
					if ((before == 1) && (j < this.owner.text.length())) {
						BankCardViewTextWatcher.this.owner.setSelection(j);
						return;
					}
					if ((before == 0) && (j < this.owner.text.length())) {
						BankCardViewTextWatcher.this.owner.setSelection(j);
						return;
					}
					BankCardViewTextWatcher.this.owner.setSelection(this.owner.text.length());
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
