/*
 * Hosts a WebView whose URL and title come from intent extras. The title decides the layout: the
 * phone, QB and game charge titles hide the title bar and show a function button, while other
 * titles are shown in the title bar. The help-center title, when the list view exists, shows that
 * list instead of loading a page. parseParams and buildTransParams turn an encrypted query string
 * into the shared transParams map. Failures go to showOrderIdFail, which clears the map and shows
 * a dialog with a finishing listener.
 */
package com.midario.pos.hp;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ProgressBar;

import script.lua.core.vm.DataNode;

import com.midario.framework.swiper.TransType;
import com.midario.framework.task.CryptoUtil;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.MenuItem;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 显示超级转账协议，手机话费充值页面，QB充值，游戏直冲等页面。
 * 
 */
public class ShowHtml extends ZZTong implements OnClickListener {

    public WebView			webView;
    String					htmlUrl;
    /**
     * This static map is shared by every instance. buildTransParams fills it, and onResume and
     * showOrderIdFail clear it, so entries last only until the next resume or failure.
     */
    public static Map<String, String>	transParams	= new HashMap<String, String>();

    // Bridges parseParams for the helper classes of this package.
    static DataNode parseQueryParams(ShowHtml html, String s) {
        return html.parseParams(s);
    }

    @Override
    public MenuItem getTitleBarConfig() {
        return new MenuItem(this.getString(StringResourceIds.register_title), true);
    }

    @Override
    public boolean isSwiperRequired() {
        return true;
    }

    @SuppressLint("SetJavaScriptEnabled")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(LayoutIds.showhtml);
        super.onCreate(savedInstanceState);

		// The title extra is required, because the equals call below dereferences it.
		String htmlTitle = this.getIntent().getStringExtra("ShowHtml_Title_Key");

		if (htmlTitle.equals(this.getString(StringResourceIds.phone_charge)) || htmlTitle.equals(this.getString(StringResourceIds.qb_charge))
				|| htmlTitle.equals(this.getString(StringResourceIds.game_charge))) {
			this.titleBar.setVisibility(View.GONE);
			this.findViewById(ViewIds2.btn_goToFunction).setOnClickListener(this);

		} else {
			this.titleBar.setTitleText(this.getIntent().getStringExtra("ShowHtml_Title_Key"));
			this.findViewById(ViewIds2.btn_goToFunction).setVisibility(View.GONE);
		}
        this.webView = (WebView) this.findViewById(ViewIds2.userServiceWebView);

		// These two settings apply on every path, including the help-center case, before the
		// branch.
		this.webView.getSettings().setDomStorageEnabled(true);
		this.webView.getSettings().setLoadsImagesAutomatically(true);

        ProgressBar progressBar = (ProgressBar) this.findViewById(ViewIds2.progressBar);

		View emptyView = this.findViewById(android.R.id.list);
		// In the help-center branch JavaScript stays off, no URL is read or loaded, and no clients
		// are attached.
		if (this.getString(StringResourceIds.Help_center).equals(this.getIntent().getStringExtra("ShowHtml_Title_Key")) && emptyView != null) {
			emptyView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
		} else {

			this.webView.getSettings().setJavaScriptEnabled(true);
			this.webView.setHorizontalScrollBarEnabled(true);// 水平显示滚动条
			this.webView.setVerticalScrollBarEnabled(false);// 垂直不显示滚动条

			this.webView.setDownloadListener(new ShowHtmlDownloadListener(this));

			this.webView.requestFocus();

            this.htmlUrl = this.getIntent().getStringExtra("ShowHtml_Html_Path_Key");

            Logger.info("ShowHtml", "mallUrl:" + this.htmlUrl);

            this.webView.loadUrl(this.htmlUrl);

			this.webView.setWebViewClient(new ShowHtmlWebViewClient(this));

			this.webView.setWebChromeClient(new ShowHtmlChromeClient(this, progressBar));

		}
    }

    @Override
    protected void onResume() {
        super.onResume();
        Logger.error("TAG", "onResume" + this.htmlUrl);
        // onResume runs after onCreate, so on first show the URL is loaded again right after the
        // load in onCreate. On later resumes the page reloads.
        this.webView.loadUrl(this.htmlUrl);

		if (transParams != null) {
			transParams.clear();
		}

    }

    @Override
	public void onHomeKey() {

		String htmlTitle = this.getIntent().getStringExtra("ShowHtml_Title_Key");

		// Only the super-transfer agreement page reacts to the home key, by jumping to the
		// function tab. Every other title ignores it.
		if (this.getString(StringResourceIds.super_transfer_agreement).equals(htmlTitle)) {
			this.onFunctionTab(null);
		}


	}

    public void showOrderIdFail() {
        Logger.debug("shangcheng", "map---dealGetOrderIdFail");

		if (transParams != null) {
			transParams.clear();
		}


        // The dialog's listener is ShowHtmlFinishClickListener, and false is passed as the dialog
        // flag.
        this.showDialogWithListener(this, this.getResources().getString(StringResourceIds.tip_title), this
                .getResources().getString(StringResourceIds.get_orderid_fail), false, new ShowHtmlFinishClickListener(
                this));
    }

    // Decodes a query string and decrypts each parameter value.
    private DataNode parseParams(String query) {
        DataNode params = new DataNode();

        try {
            // The whole string is decoded before splitting, so an encoded & or = inside a value
            // becomes a separator. If decoding fails, the raw string is still split.
            query = URLDecoder.decode(query, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            this.showOrderIdFail();
        }

        String[] pairs = query.split("&");
        for (String pair : pairs) {
            // Only the text between the first and second = is kept as the value. "a=b=c" gives key
            // a and value b, and a pair without = is skipped.
            String[] keyValue = pair.split("=");
            if (keyValue.length > 1) {
                String value = null;
                try {
                    value = CryptoUtil.decrypt(keyValue[1], "YOUR_DECRYPT_KEY");
                } catch (Exception e) {
                    e.printStackTrace();
                    this.showOrderIdFail();
                }
                // A later duplicate key overwrites the earlier value in the DataNode.
                params.setValue(keyValue[0], new String(value));
            }
        }

        return params;
    }

    @SuppressWarnings("static-access")
    public Map<String, String> buildTransParams(DataNode json) {

        try {

            // Eight fields are copied, and four are renamed on the way: cMerName to merchantName,
            // pOrderId to orderId, cMerId to merchantId, and cMerCountry to merchantCountry. A
            // non-String value throws ClassCastException, which leads to showOrderIdFail.
            transParams.put("transAmount", (String) json.getValue("transAmount"));
            transParams.put("merchantName", (String) json.getValue("cMerName"));
            transParams.put("terminalId", (String) json.getValue("terminalId"));
            transParams.put("orderId", (String) json.getValue("pOrderId"));
            transParams.put("type", (String) json.getValue("type"));
            transParams.put("pSubTime", (String) json.getValue("pSubTime"));
            transParams.put("merchantId", (String) json.getValue("cMerId"));
            transParams.put("merchantCountry", (String) json.getValue("cMerCountry"));

            Logger.debug("shangcheng", "map---" + transParams.toString());

        } catch (Exception e) {
            this.showOrderIdFail();
        }

        // The returned map is the shared static map itself, so callers and later calls see the
        // same entries.
        return transParams;
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        if (id == ViewIds2.btn_goToFunction) {
            this.onFunctionTab(null);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        String htmlTitle = this.getIntent().getStringExtra("ShowHtml_Title_Key");

        // Back on a charge page goes to the function tab, and on any other page it finishes this
        // screen. The method returns false for every key and never calls super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {

            if (htmlTitle.equals(this.getString(StringResourceIds.phone_charge))
                    || htmlTitle.equals(this.getString(StringResourceIds.qb_charge))
                    || htmlTitle.equals(this.getString(StringResourceIds.game_charge))) {

                this.onFunctionTab(null);

            } else {
                this.finish();
            }

        }

        return false;
    }

    @Override
    public void resetSwipeTimer() {
        super.resetSwipeTimer();
		// After the base reset, a swipe is started as SUPER_TRANS, with ShowHtmlLoadUrlTask as the
		// follow-up task.
		setAndStartSwipe(TransType.SUPER_TRANS, false, new ShowHtmlLoadUrlTask(this));
    }

}
