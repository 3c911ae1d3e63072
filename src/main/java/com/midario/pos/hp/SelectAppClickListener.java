/*
 * Handles a tap in the card-application list: the tapped row is mapped back to its original name,
 * and that name's index in the full appList is reported.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

import java.util.ArrayList;

class SelectAppClickListener implements DialogInterface.OnClickListener {
	
	final SelectICAppRunnable parent;
	final ArrayList adapter;
	SelectAppClickListener(SelectICAppRunnable parent, ArrayList adapter) {
		this.parent = parent;
		this.adapter = adapter;
	}

	@Override
	public void onClick(DialogInterface arg0, int which) {
		int appIndex = parent.appList.indexOf(adapter.get(which));

		parent.callback.onResult(appIndex);
	}
}
