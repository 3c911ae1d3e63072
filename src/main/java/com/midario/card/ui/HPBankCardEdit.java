/*
 * Card number field built on HPEditText that adds a BankCardTextWatcher when created; formatting
 * and text are state that the watcher reads and writes.
 */
package com.midario.card.ui;

import android.content.Context;
import android.util.AttributeSet;

import com.midario.framework.ui.HPEditText;

public class HPBankCardEdit extends HPEditText {
	boolean formatting;
	String text;

	public HPBankCardEdit(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.formatting = false;
		this.text = "";
		initWatcher();
	}

	public void initWatcher() {
		addTextChangedListener(new BankCardTextWatcher(this));
	}
}
