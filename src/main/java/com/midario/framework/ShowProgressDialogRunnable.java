/*
 * Replaces the activity's shared progressDialog with a new one built from the values captured at
 * construction. Any existing dialog is dismissed and cleared first, then a fresh ProgressDialog is
 * configured and shown. The constructor's dialog argument is not kept. Failures in either step are
 * printed or logged and not rethrown.
 */
package com.midario.framework;

import android.app.ProgressDialog;
import android.content.Context;

import com.midario.zztong.hp.log.Logger;

class ShowProgressDialogRunnable implements Runnable {

	private Context context_;
	private String title_;
	private String message_;
	private int barStyle_;
	private boolean cancelable_;
	private int max_;

	final BaseActivity activity;

	public ShowProgressDialogRunnable(BaseActivity activity, Context context,
			ProgressDialog dialog, String title, String message,
			int barStyle, boolean cancelable, int max) {
		this.activity = activity;
		context_ = context;
		title_ = title;
		message_ = message;
		barStyle_ = barStyle;
		cancelable_ = cancelable;
		max_ = max;
	}

	@Override
	public void run() {
		try {
			// Dismissing first keeps only one progress dialog tracked; if dismiss throws, the
			// field is not cleared here, but the new dialog created below still overwrites it.
			if (activity.progressDialog != null) {
				Logger.info("", "actually dismiss progress dialog");
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
		} catch (Exception e) {
			try {
				e.printStackTrace();
			} catch (Exception e1) {
				Logger.errorWithStack("", "RunnableShowProgressDialog", e1);
				return;
			}
		}

		try {
			activity.progressDialog = new ProgressDialog(context_);
			activity.progressDialog.setTitle(title_);
			activity.progressDialog.setMessage(message_);
			activity.progressDialog.setProgressStyle(barStyle_);
			activity.progressDialog.setCancelable(cancelable_);
			// setMax applies to the horizontal bar style; barStyle_ is passed to setProgressStyle
			// as given.
			activity.progressDialog.setMax(max_);

			Logger.info("", "actually show progress dialog");

			activity.progressDialog.show();
		} catch (Exception e) {
			Logger.errorWithStack("", "RunnableShowProgressDialog", e);
		}
	}
}
