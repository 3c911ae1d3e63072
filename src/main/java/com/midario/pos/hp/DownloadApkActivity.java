/*
 * Loads the page named by the Intent's "updateurl" extra in a WebView with JavaScript enabled,
 * with DownloadWebViewClient set as its client and a DownloadHandler kept in updateHandler.
 * DownloadTouchBlocker is attached to the content layout, and the back key is swallowed.
 * installApk hands a file to the system through a view Intent with the APK type.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.midario.zztong.hp.model.MenuItem;

import java.io.File;

public class DownloadApkActivity extends ZZTong {

    @Override
    public MenuItem getTitleBarConfig() {
        return new MenuItem(getString(StringResourceIds.download_apk_title), false);
    }

    private WebView webView;
    RelativeLayout contentLayout;
    ProgressBar progressBar;
    TextView percentText;
    private String updateUrl;
    Handler updateHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.activity_download_apk);
        super.onCreate(savedInstanceState);
        webView = (WebView) findViewById(ViewIds2.download_webview);
        contentLayout = (RelativeLayout) findViewById(ViewIds2.download_content_rl);
        progressBar = (ProgressBar) findViewById(ViewIds2.update_apk_progressbar);
        percentText = (TextView) findViewById(ViewIds2.update_apk_percent_tv);
        updateHandler = new DownloadHandler(this);
        DownloadTouchBlocker mTouchListenr = new DownloadTouchBlocker(this);
        contentLayout.setOnTouchListener(mTouchListenr);

        webView.getSettings().setJavaScriptEnabled(true);
        Intent intent = getIntent();
        updateUrl = intent.getStringExtra("updateurl");
        webView.loadUrl(updateUrl);
        webView.setWebViewClient(new DownloadWebViewClient(this));
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and does nothing, so the key cannot close this screen.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Opens the file with the package-archive MIME type through ACTION_VIEW;
     * FLAG_ACTIVITY_NEW_TASK lets the receiving activity start in its own task.
     */
    void installApk(File file) {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setAction(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        startActivity(intent);
    }

}
