/*
 * Each click flips the card adapter between edit mode and normal mode by negating its current
 * state.
 */
package com.midario.pos.hp;

import android.view.View;

class FastTransferToggleListener implements View.OnClickListener {

	final FastTransferActivity activity;

	FastTransferToggleListener(FastTransferActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		boolean editing = activity.cardAdapter.isEditMode();
		activity.cardAdapter.setEditMode(!editing);
	}
}
