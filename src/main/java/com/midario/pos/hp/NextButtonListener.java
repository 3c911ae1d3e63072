package com.midario.pos.hp;

import android.view.View;

/**
 * "下一步": submits the base information once the input is valid.
 */
class NextButtonListener implements View.OnClickListener {

	final ComposeBaseInfo info;

	NextButtonListener(ComposeBaseInfo info) {
		this.info = info;
	}

	@Override
	public void onClick(View v) {
		if (info.validateInput()) {
			info.submitBaseInfo();
		}
	}
}
