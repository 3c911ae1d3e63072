/*
 * Button handler that navigates to the main screen and then finishes UploadSuccess so it leaves
 * the back stack.
 */
package com.midario.pos.hp;

import android.view.View;

class DoneClickListener implements View.OnClickListener {

	final UploadSuccess activity;

	DoneClickListener(UploadSuccess activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		activity.goToMain();
		activity.finish();
	}
}
