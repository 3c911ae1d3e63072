/*
 * Shows the owner's clear button while its input field holds any text and hides it when the field
 * is empty, checking after every change.
 */
package com.midario.card.ui;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;

/**
 * 登录页面输入框监听器
 */
class LoginTextWatcher implements TextWatcher {
	final LoginTextItemView owner;

	LoginTextWatcher(LoginTextItemView view) {
		owner = view;
	}

	@Override
	public void afterTextChanged(Editable arg0) {
		// Reads the field itself rather than arg0; emptying the field through the clear button
		// also lands here and hides the button.
		if (owner.editText.getText().toString() != null && !owner.editText.getText().toString().equals("")) {
			owner.clearButton.setVisibility(View.VISIBLE);
		} else {
			owner.clearButton.setVisibility(View.INVISIBLE);
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

}
