/*
 * Confirm opens CameraCardPhotoActivity expecting a result under request code 2048; cancel sets
 * isOpenNeedCamera to 0 and lets VPOS go on to its next step.
 */
package com.midario.pos.hp;

import android.content.Intent;

import com.midario.card.ui.ConfirmListener;

class VposActionListener implements ConfirmListener {

	final VPOS vpos;

	VposActionListener(VPOS vpos) {
		this.vpos = vpos;
	}

	@Override
	public void onConfirm() {
		Intent intent = new Intent(vpos, CameraCardPhotoActivity.class);
		vpos.startActivityForResult(intent,
				2048);
	}

	@Override
	public void onCancel() {
		vpos.isOpenNeedCamera = 0;
		vpos.proceedToNextStep();
	}
}
