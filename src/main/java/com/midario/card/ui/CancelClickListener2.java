package com.midario.card.ui;

import android.view.View;

class CancelClickListener2 implements View.OnClickListener {
    final ConfirmDialog dialog;

    CancelClickListener2(final ConfirmDialog confirmDialog) {
      this.dialog = confirmDialog;
    }

    /**
     * Dismisses only when a listener is set. With none, the button does nothing.
     */
    @Override
	public void onClick(View source) {
    	if(dialog.listener != null){
    		dialog.listener.onCancel();
    		dialog.dismiss();
    	}
        
    }
}
