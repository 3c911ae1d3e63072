package com.midario.framework;

import java.util.TimerTask;

/**
 * Ends the window in which a second back press exits the app.
 */
final class ExitResetTask extends TimerTask {
	final BaseActivity activity;

	ExitResetTask(BaseActivity activity) {
		this.activity = activity;
	}

	@Override
	public void run() {
		BaseActivity.exitPending = false;
	}
}
