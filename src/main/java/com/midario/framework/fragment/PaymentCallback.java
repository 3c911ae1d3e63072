package com.midario.framework.fragment;

import android.os.Handler;

/**
 * The fragment's handler: runs what is posted to it on the main thread.
 */
final class PaymentCallback extends Handler {
	final BaseFragment fragment;

	PaymentCallback(BaseFragment fragment) {
		this.fragment = fragment;
	}
}
