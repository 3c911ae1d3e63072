/*
 * On a row tap, closes the owner's dialog first. Then, only if a listener is set, it passes that
 * listener the tapped row's adapter item cast to AreaInfo, so the adapter must hold AreaInfo
 * items.
 */
package com.midario.card.ui;

import android.view.View;
import android.widget.AdapterView;

import com.midario.zztong.hp.model.AreaInfo;

class BankAreaItemClickListener implements AdapterView.OnItemClickListener {
	final HPBankAreaEditView owner;

	BankAreaItemClickListener(HPBankAreaEditView paramEditViewImpl) {
		this.owner = paramEditViewImpl;
	}

	public void onItemClick(AdapterView<?> adapterView, View arg1, int position, long arg3) {
		this.owner.dismissDialog();
		if (this.owner.listener != null)
			this.owner.listener.onAreaSelected((AreaInfo) adapterView.getAdapter().getItem(position));
	}
}
