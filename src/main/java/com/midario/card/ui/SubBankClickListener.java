package com.midario.card.ui;

import android.view.View;

/**
 * Opens a new bank picker dialog on every click.
 */
class SubBankClickListener implements View.OnClickListener {
	final HPSubBankEditView owner;

	SubBankClickListener(HPSubBankEditView paramEditViewImpl) {
		this.owner = paramEditViewImpl;
	}

	public void onClick(View paramView) {
		this.owner.showDialog();
	}
}
