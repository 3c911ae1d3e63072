/*
 * Loads the ShowHtml screen's stored URL into its web view, read when the task runs.
 */
package com.midario.pos.hp;

class ShowHtmlLoadUrlTask implements Runnable {

    final ShowHtml html;

    ShowHtmlLoadUrlTask(ShowHtml html) {
        super();
        this.html = html;
    }

    @Override
    public void run() {
        html.webView.loadUrl(html.htmlUrl);
    }
}
