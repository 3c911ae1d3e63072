/*
 * Runs on the UI thread for BaseActivity.dismissProgressDialog, closing and clearing the
 * activity's progress dialog; if dismiss throws, the reference is still cleared.
 */
package com.midario.framework;

import com.midario.zztong.hp.log.Logger;

class DismissProgressTask implements Runnable {
	final BaseActivity activity;

	DismissProgressTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			if (activity.progressDialog != null) {
				Logger.info("", "actually dismiss progress dialog");
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();			
			activity.progressDialog = null;
		}
	}	
}
