/*
 * Plain EditText counterpart of HPBankCardEdit; its BankCardViewTextWatcher, added at
 * construction, groups the card number using formatting and text as shared state.
 */
package com.midario.card.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class HPBankCardEditView extends EditText {
	boolean formatting;
	String text;

	public HPBankCardEditView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.formatting = false;
		this.text = "";
		initWatcher();
	}

	public void initWatcher() {
		addTextChangedListener(new BankCardViewTextWatcher(this));
	}
}
