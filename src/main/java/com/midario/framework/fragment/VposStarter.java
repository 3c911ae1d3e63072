/*
 * Swipe callback set in onHidden; it runs onEvent with null, so no fileUrl is sent.
 */
package com.midario.framework.fragment;

class VposStarter implements Runnable {
	final ReceivablesFragment fragment;

	VposStarter(ReceivablesFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void run() {
		this.fragment.onEvent(null);
	}
}
