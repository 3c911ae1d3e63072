// Stand-in for the Newland reader SDK's EmvTransController (com.newland.mtype.module.common.emv, not in the tree): runs the EMV flow with the inserted test card and asks the app to go
// online, from another thread.
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;

import standin.TestCard;

public class EmvTransController {
	private final EmvControllerListener listener;
	private volatile boolean cancelled;

	EmvTransController(EmvControllerListener listener) {
		this.listener = listener;
	}

	public void startEmv(int transType, int option, final BigDecimal amount, boolean forceOnline) {
		run(amount, transType);
	}

	public void startEmv(BigDecimal amount, BigDecimal otherAmount, boolean forceOnline) {
		run(amount, 0);
	}

	private void run(final BigDecimal amount, final int transType) {
		cancelled = false;
		TestCard.later(new Runnable() {
			public void run() {
				if (!cancelled) {
					listener.onRequestOnline(EmvTransController.this, new EmvTransInfo(amount, transType));
				}
			}
		});
	}

	public void cancelEmv() {
		cancelled = true;
	}
}
