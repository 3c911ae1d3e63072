/*
 * Hides the given progress bar once the WebView reports progress of 100 or more; lower values are
 * only logged. Nothing here makes the bar visible again, and the activity field is not read.
 */
package com.midario.pos.hp;

import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

import com.midario.zztong.hp.log.Logger;

class ShowHtmlChromeClient extends WebChromeClient {

    final ShowHtml activity;

    final ProgressBar progressBar;

    ShowHtmlChromeClient(ShowHtml activity, ProgressBar progressBar) {
        this.activity = activity;
        this.progressBar = progressBar;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        Logger.info("ShowHtml", "newProgress:" + newProgress);
        if (newProgress >= 100) {
            progressBar.setVisibility(View.GONE);
        }
    }
}
