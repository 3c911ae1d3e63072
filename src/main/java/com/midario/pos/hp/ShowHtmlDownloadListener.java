/*
 * Turns a WebView download request into an ACTION_VIEW intent for the download URL and then
 * finishes the ShowHtml screen, leaving the file to whatever app handles that URI. The other
 * request details are only logged.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

import com.midario.zztong.hp.log.Logger;

class ShowHtmlDownloadListener implements DownloadListener {

    final ShowHtml activity;

    ShowHtmlDownloadListener(ShowHtml activity) {
        this.activity = activity;
    }

    @Override
    public void onDownloadStart(String url, String userAgent,
            String contentDisposition, String mimetype, long contentLength) {
        Logger.info("tag", "url=" + url);
        Logger.info("tag", "userAgent=" + userAgent);
        Logger.info("tag", "contentDisposition=" + contentDisposition);
        Logger.info("tag", "mimetype=" + mimetype);
        Logger.info("tag", "contentLength=" + contentLength);
        Uri uri = Uri.parse(url);
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // If no app can handle the URI, startActivity throws before finishActivity runs.
        activity.startActivity(intent);
        activity.finishActivity();
    }
}
