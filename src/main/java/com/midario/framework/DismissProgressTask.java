package com.midario.framework;

import com.midario.pos.hp.Log2;

class DismissProgressTask implements Runnable {
	final BaseActivity activity;

	DismissProgressTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		try {
			if (activity.progressDialog != null) {
				Log2.info("", "actually dismiss progress dialog");
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
		} catch (Exception ex) {
			ex.printStackTrace();			
			activity.progressDialog = null;
		}
	}	
}
