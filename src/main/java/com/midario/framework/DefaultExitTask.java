package com.midario.framework;

import java.util.TimerTask;

/**
 * Placeholder until the first back press; like ExitResetTask it ends the exit window.
 */
final class DefaultExitTask extends TimerTask {

	@Override
	public void run() {
		BaseActivity.exitPending = false;
	}
}
