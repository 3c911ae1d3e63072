package com.midario.pos.hp;

import com.midario.framework.task.MyAsyncTask;

/**
 * Resets the card reader in the background after repeated encryption failures.
 */
class ConfigTask extends MyAsyncTask<Void, Void, Void> {

	final ZZTong tong;

	ConfigTask(ZZTong tong) {
		this.tong = tong;
	}

	@Override
	protected Void doInBackground(Void... params) {
		tong.resetSwiper();
		return null;
	}
}
