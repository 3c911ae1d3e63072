package com.midario.pos.hp;

import android.content.Intent;
import android.net.Uri;
import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.midario.framework.ClientEngine;
import com.midario.framework.ResponseParser;
import com.midario.framework.swiper.TransType;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.util.UploadStateManager;

class ShowHtmlWebViewClient extends WebViewClient {

    final ShowHtml activity;

    ShowHtmlWebViewClient(ShowHtml activity) {
        this.activity = activity;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        String num = UploadStateManager.getCardSerial();
        String channel = ClientEngine.backupServerUrl;
        // The typeof/instanceof guard makes this a no-op on pages that do not define
        // setAccountAndChannel; with serial A1 and channel B2 the page runs
        // setAccountAndChannel('A1','B2').
        activity.webView.loadUrl("javascript:if (typeof setAccountAndChannel != 'undefined' && setAccountAndChannel instanceof Function) {"
                + "\tsetAccountAndChannel('"
                + num
                + "','"
                + channel
                + "');}");
    }

    @Override
    public void onReceivedSslError(WebView view, SslErrorHandler handler,
            SslError error) {
        // Cancelling means a page with a certificate error is not loaded at all.
        handler.cancel();
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.error("ShowHtml", url);
        // These exact URLs, plus vpos URLs starting with getUserLocation or mallPayment, reach an
        // empty branch, so the true returned below drops them unloaded.
        if (url.equals("vpos://exit") || url.equals("vpos://getUserName")
                || url.equals("handpaycolorful://getUserName")
                || url.startsWith("vpos://getUserLocation")
                || url.startsWith("vpos://mallPayment")) {
            // consumed without loading
        } else if (url.startsWith("tel://")) {//此方法可以打电话
            try {
                String values[] = url.split("//");
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + values[1]));
                activity.startActivity(phoneIntent);
            } catch (Exception ex) {

            }
        } else if(url.startsWith("vpos://payment")) {
        	try {
        		String params = url.replace("vpos://payment?", "");
        		script.lua.core.vm.DataNode super_transfer = ShowHtml.parseQueryParams(activity, params);
        		Logger.error("shangcheng", "打印商城订单信息");
        		ResponseParser.logTable(super_transfer);
                // transParams is static on ShowHtml, so it is shared by every instance and is set
                // before the swipe starts.
                ShowHtml.transParams = activity.buildTransParams(super_transfer);
                TransType transType = TransType.SUPER_TRANS;
        		activity.setAndStartSwipe(transType,false, new PurchaseAdviceRunnable(ShowHtmlWebViewClient.this));
        	} catch (Exception e) {
        		e.printStackTrace();
        		Logger.error("ShowHtml", "payment request failed: " + e);
        		Toast.makeText(activity, "支付请求处理失败", Toast.LENGTH_SHORT).show();
        	}
        } else {
        	Logger.error("ksmith", "直接加载url");
        	view.loadUrl(url);
        }

        // Returning true for every URL stops the WebView's own navigation; ordinary links load
        // only through the loadUrl call above.
        return true;
    }
}
