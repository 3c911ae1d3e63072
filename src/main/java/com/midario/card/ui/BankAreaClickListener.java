/*
 * Click listener that opens the owning area field's selection dialog by calling its showDialog on
 * every tap.
 */
package com.midario.card.ui;

import android.view.View;

class BankAreaClickListener implements View.OnClickListener {
	final HPBankAreaEditView owner;

	BankAreaClickListener(HPBankAreaEditView paramEditViewImpl) {
		this.owner = paramEditViewImpl;
	}

	public void onClick(View paramView) {
		this.owner.showDialog();
	}
}
