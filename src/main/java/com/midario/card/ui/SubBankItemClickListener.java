package com.midario.card.ui;

import android.view.View;
import android.widget.AdapterView;

import com.midario.zztong.hp.model.BankInfo;

/**
 * Closes the bank picker and reports the chosen BankInfo.
 */
class SubBankItemClickListener implements AdapterView.OnItemClickListener {
	final HPSubBankEditView owner;

	SubBankItemClickListener(HPSubBankEditView paramEditViewImpl) {
		this.owner = paramEditViewImpl;
	}

	public void onItemClick(AdapterView<?> adapterView, View view, int pos, long id) {
		// Requires owner.dialog to be non-null. dismissDialog below also clears the field, but
		// only when a listener is set.
		this.owner.dialog.dismiss();
		if (this.owner.listener != null) {
			this.owner.dismissDialog();
			this.owner.listener.onSubBankSelected((BankInfo) adapterView.getAdapter().getItem(pos));
		}
	}
}
