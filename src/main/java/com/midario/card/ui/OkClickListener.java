/*
 * Handles the ok button of a ConfirmDialog by calling onConfirm. Unlike cancel, it does not
 * dismiss, so the dialog stays open unless the listener closes it.
 */
package com.midario.card.ui;

import android.view.View;

class OkClickListener implements View.OnClickListener {
    final ConfirmDialog dialog;

    OkClickListener(final ConfirmDialog confirmDialog) {
      this.dialog = confirmDialog;
    }

    @Override
	public void onClick(View source) {
    	if(dialog.listener != null){
    		dialog.listener.onConfirm();
    	}
        
    }
}
