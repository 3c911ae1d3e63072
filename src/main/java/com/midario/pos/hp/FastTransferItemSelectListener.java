package com.midario.pos.hp;

import android.view.View;
import android.widget.AdapterView;

import com.midario.zztong.hp.log.Logger;

/**
 * Maps the selected spinner position to the two-digit transStatus code, e.g. position 2 gives
 * "02". Positions outside 0 to 3 leave the previous value unchanged.
 */
class FastTransferItemSelectListener implements AdapterView.OnItemSelectedListener {

	final FastTransferActivity activity;

	FastTransferItemSelectListener(FastTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onItemSelected(AdapterView<?> arg0, View view, int position,
			long arg3) {
		Logger.error("queryBills========", "position:" + position);
		if (position == 0) {
			activity.transStatus = "00";
		} else if (position == 1) {
			activity.transStatus = "01";
		} else if (position == 2) {
			activity.transStatus = "02";
		} else if (position == 3) {
			activity.transStatus = "03";
		}
	}

	/**
	 * Clearing the selection keeps the last transStatus.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> arg0) {
	}
}
