/*
 * Opens VPOS for a purchase-advice transaction when run, using the ShowHtml activity reached
 * through the ShowHtmlWebViewClient it was given.
 */
package com.midario.pos.hp;

import android.content.Intent;

import com.midario.framework.ClientEngine;

import java.util.Hashtable;

class PurchaseAdviceRunnable implements Runnable {

    final ShowHtmlWebViewClient client;

    PurchaseAdviceRunnable(ShowHtmlWebViewClient client) {
        this.client = client;
    }

    @Override
    public void run() {
        Hashtable<String, Object> table = new Hashtable<String, Object>();
        // The byte cast boxes 17 as a Byte, not an Integer, in the table handed to buildIntent.
        table.put("action", (byte) 17);
        ClientEngine engine = ClientEngine.getInstance();
        engine.putValue("transationType", "PurchaseAdvice");
        Intent intent0 = client.activity.buildIntent(client.activity, VPOS.class, table);
        intent0.putExtra("forresult", false);
        client.activity.startActivity(intent0);
    }

}
