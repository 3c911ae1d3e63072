package com.midario.zztong.hp.klf;

/**
 * PIN pad result: status 0 when the pad is closed without a PIN, 1 with the PIN typed.
 */
public interface PwdInputCallback {
	void onPwdInput(int status, String pwd);
}
