/*
 * Empties the row's input field on tap; the row's text watcher then hides this button.
 */
package com.midario.card.ui;

import android.view.View;

/**
 * 登录页面清除按钮监听器
 */
class LoginClearListener implements View.OnClickListener {
	final LoginTextItemView owner;

	LoginClearListener(LoginTextItemView view) {
		owner = view;
	}

	public void onClick(View view) {
		owner.editText.setText("");
	}
}
