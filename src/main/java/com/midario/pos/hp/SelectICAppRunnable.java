/*
 * Lets the user pick a card application from appList and reports the chosen index through the
 * callback. Entries are filtered and relabelled for display. If none remain, -1 is reported on the
 * UI thread. If one remains, it is chosen at once. If several remain, a non-cancellable list
 * dialog is shown and stored in VPOS.confirmDialog.
 */
package com.midario.pos.hp;

import android.app.AlertDialog;
import android.widget.ArrayAdapter;

import com.midario.framework.swiper.listener.IntCallback;
import com.midario.zztong.hp.log.Logger;

import java.util.ArrayList;

class SelectICAppRunnable implements Runnable {
	final VPOS vpos;
	final ArrayList appList;
	final IntCallback callback;
	
	SelectICAppRunnable(VPOS vpos, ArrayList appList, IntCallback callback) {
		this.vpos = vpos;
		this.appList = appList;
		this.callback = callback;
	} 
	
	@Override
	public void run() {
		ArrayList adapter = new ArrayList();
		ArrayList<String> originals = new ArrayList<String>();
		for (String temp : (ArrayList<String>) appList) {
			// The localized credit label is skipped while connectState is 15; every kept entry
			// goes into originals, row for row with adapter.
			if (vpos.getString(StringResourceIds.card_credit).equals(temp)
					&& vpos.connectState == 15) {
				Logger.info("showSelectICApp", "ignore " + temp + " mAction:" + vpos.connectState);
				continue;
			}
			Logger.info("showSelectICApp", "Add " + temp + " mAction:" + vpos.connectState);
			originals.add(temp);
			// Names containing CREDIT or DEBIT show a localized label, so two raw names can look
			// alike on screen while originals keeps them distinct.
			if (temp.contains("CREDIT"))
				adapter.add(vpos.getString(StringResourceIds.card_credit));
			else if (temp.contains("DEBIT"))
				adapter.add(vpos.getString(StringResourceIds.card_debit));
			else
				adapter.add(temp);
		}
		if (adapter.size() == 0) {
			vpos.runOnUiThread(new CancelSelectRunnable(this));
		}
		else if (1 == adapter.size())
		{
			// The index comes from looking up the original name of the shown entry in appList.
			int appIndex = appList.indexOf(originals.get(0));
			callback.onResult(appIndex);
		}
		else
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(vpos);
			builder.setCancelable(false);
			builder.setAdapter(new ArrayAdapter<String>(vpos,
					LayoutIds.simple_list_item, adapter), new SelectAppClickListener(this, originals));

			builder.setTitle(StringResourceIds.please_select_card_type);
			vpos.confirmDialog = builder.create();
			vpos.confirmDialog.show();
		}
	}
 
}
