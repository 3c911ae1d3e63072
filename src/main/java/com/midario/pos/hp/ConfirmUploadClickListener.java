package com.midario.pos.hp;

import android.view.View;

/**
 * "提交": uploads the qualification photos and information.
 */
class ConfirmUploadClickListener implements View.OnClickListener {

	final ConfirmUploadInfo activity;

	ConfirmUploadClickListener(ConfirmUploadInfo activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.doUpload();
	}
}
