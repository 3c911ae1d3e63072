/*
 * Receives ApkDownloadThread's what codes on the thread that created it. Code 1 sets the bar and
 * percent text from arg1, code 2 releases the application and installs the file at the path in
 * obj, and code 3 only releases. Other codes are ignored.
 */
package com.midario.pos.hp;

import android.os.Handler;
import android.os.Message;

import java.io.File;

class DownloadHandler extends Handler {

	final DownloadApkActivity activity;

	DownloadHandler(DownloadApkActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {

		super.handleMessage(msg);
		switch (msg.what) {
		case 1: // 刷新下载进度
			int progress = msg.arg1;
			activity.progressBar.setProgress(progress);
			activity.percentText.setText(progress + "%");
			break;
		case 2: // 下载完成，安装apk
			String path = (String) msg.obj;
			ZZTApplication.getInstance().release();
			activity.installApk(new File(path));
			break;
		case 3: // 下载失败
			ZZTApplication.getInstance().release();
			break;
		default:
			break;
		}
	}
}
