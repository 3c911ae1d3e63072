/*
 * Closes the dialog held in VPOS.confirmDialog, if there is one, and clears the field so later
 * calls skip it.
 */
package com.midario.pos.hp;

import com.midario.zztong.hp.log.Logger;

class DismissSelectAppRunnable implements Runnable {
	final VPOS vpos;
	
	DismissSelectAppRunnable(VPOS vpos) {
		this.vpos = vpos;
	}
	
	@Override
	public void run() {
		try {
			if (vpos.confirmDialog != null) {
				Logger.info("", "actually dismiss mSelectICApp dialog");
				vpos.confirmDialog.dismiss();
				vpos.confirmDialog = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// The field is cleared even when dismiss throws, so the next run does not touch the
			// same dialog again.
			vpos.confirmDialog = null;
		}
	}
}
