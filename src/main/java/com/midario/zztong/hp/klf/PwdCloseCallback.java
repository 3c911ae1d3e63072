package com.midario.zztong.hp.klf;

/**
 * The PIN pad's close button.
 */
public interface PwdCloseCallback {
	void onClose();
}
