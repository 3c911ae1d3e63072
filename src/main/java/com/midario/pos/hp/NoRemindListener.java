package com.midario.pos.hp;

import android.content.DialogInterface;

/**
 * "不再提醒": remembers the offered version, so the optional update is not offered again.
 */
class NoRemindListener implements DialogInterface.OnClickListener {

	final ZZTong tong;
	final String version;

	NoRemindListener(ZZTong tong, String version) {
		this.tong = tong;
		this.version = version;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		tong.prefs.edit().putString("VERSION", version).commit();
		dialog.dismiss();
	}
}
