/*
 * Dialog button handler that logs the click and then asks VPOS to end through finishActivity.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

import com.midario.zztong.hp.log.Logger;

class ReloadClickListener implements DialogInterface.OnClickListener {
	final VPOS vpos;
	
	ReloadClickListener(VPOS vpos) {
		this.vpos = vpos;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		Logger.info("-------", "onClick!");
		vpos.finishActivity();
	}
}
