/*
 * Handles the cancel button of a ConfirmDialog by calling onCancel and then dismissing. With no
 * listener set, the click does nothing and the dialog stays open.
 */
package com.midario.card.ui;

import android.view.View;

class ConfirmCancelClickListener implements View.OnClickListener {
    final ConfirmDialog dialog;

    ConfirmCancelClickListener(final ConfirmDialog confirmDialog) {
      this.dialog = confirmDialog;
    }

    @Override
	public void onClick(View source) {
    	if(dialog.listener != null){
    		dialog.listener.onCancel();
    		dialog.dismiss();
    	}
        
    }
}
