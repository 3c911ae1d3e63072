/*
 * Intercepts WebView navigation. Any URL containing ".apk" anywhere shows the progress layout and
 * starts an ApkDownloadThread that saves the file as zzt.apk. Other URLs are loaded in the same
 * WebView, and both branches return true.
 */
package com.midario.pos.hp;

import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;

class DownloadWebViewClient extends WebViewClient {

	final DownloadApkActivity activity;

	DownloadWebViewClient(DownloadApkActivity activity) {
		super();
		this.activity = activity;
	}

	@Override
	public boolean shouldOverrideUrlLoading(WebView view, String url) {
		
		// 如果是下载文件，在当前activity中下载
		if (url.indexOf(".apk") != -1) {
			activity.contentLayout.setVisibility(View.VISIBLE);
			new ApkDownloadThread(activity, activity, activity.updateHandler, url, "zzt.apk").start();
			return true;
		} else {
			view.loadUrl(url);
		}

		return true;
	}
}
