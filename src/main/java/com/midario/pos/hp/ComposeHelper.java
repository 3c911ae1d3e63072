/*
 * Turns the delayed search messages for the ComposeBaseInfo screen into searches, using the
 * selected bank's code and the trimmed text. The handler holds the screen through a weak
 * reference, so a queued message does not keep a closed screen alive.
 */
package com.midario.pos.hp;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.lang.ref.WeakReference;

/**
 * Runs the searches typed into ComposeBaseInfo: 1001 sub-banks, 1002 bank areas, with the text
 * in msg.obj.
 */
class ComposeHelper extends Handler {

	private final WeakReference<ComposeBaseInfo> infoRef;

	ComposeHelper(ComposeBaseInfo info) {
		// Once the screen is collected, get() returns null and handleMessage drops the message.
		infoRef = new WeakReference<ComposeBaseInfo>(info);
	}

	@Override
	public void handleMessage(Message msg) {
		ComposeBaseInfo info = infoRef.get();
		String searchKey = (String) msg.obj;
		if (null != searchKey) {
			searchKey = searchKey.trim();
		}
		// Text that is blank after trimming, such as "  ", is dropped, as is any message when no
		// bank is selected.
		if (null == info || null == info.selectedBank || TextUtils.isEmpty(searchKey)) {
			return;
		}
		switch (msg.what) {
		case 1001:
			info.searchSubBank(info.selectedBank.getBankCode(), searchKey);
			break;
		case 1002:
			// The chosen province's id narrows the area search; null is passed when no province is
			// chosen.
			info.searchBankArea(info.selectedBank.getBankCode(), searchKey,
					null != info.selectedProvince ? String.valueOf(info.selectedProvince.getProvinceId()) : null);
			break;
		default:
			break;
		}
	}
}
