/*
 * Callback pair that ConfirmDialog's ok and cancel handlers invoke.
 */
package com.midario.card.ui;

public interface ConfirmListener {
	
    public void onConfirm();

    public void onCancel();

}
