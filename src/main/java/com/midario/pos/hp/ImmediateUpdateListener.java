/*
 * Dialog button that passes the new version's download link to the ZZTong screen's
 * openDownloadActivity.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

/**
 * "立即更新": opens the download screen for the new version.
 */
class ImmediateUpdateListener implements DialogInterface.OnClickListener {

	final ZZTong tong;
	/**
	 * Given to openDownloadActivity as its first argument; it can be the same screen as tong.
	 */
	final ZZTong context;
	final String downloadUrl;

	ImmediateUpdateListener(ZZTong tong, ZZTong context, String downloadUrl) {
		this.tong = tong;
		this.context = context;
		this.downloadUrl = downloadUrl;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		tong.openDownloadActivity(context, downloadUrl);
	}
}
