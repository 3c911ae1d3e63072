/*
 * Sends a transaction XML request and hands the raw response back to VPOS through its
 * refreshHandler, so the handler processes it on its own thread. Before posting, the run clears
 * the stored transaction type. The reply travels in the message's data bundle under the key
 * "result".
 */
package com.midario.pos.hp;

import android.os.Bundle;
import android.os.Message;

import com.midario.framework.ClientEngine;
import com.midario.framework.task.RequestSender;
import com.midario.zztong.hp.config.ZZTConstants;
import com.midario.zztong.hp.log.Logger;

public class PaymentRunnable implements Runnable {

    final VPOS tong;
    String transactionXml = null;

    public PaymentRunnable(VPOS tong, String transactionXml) {
        this.tong = tong;
        this.transactionXml = transactionXml;
    }

    @Override
    public void run() {
        RequestSender sender = new RequestSender(transactionXml,
                ZZTConstants.current);
        String resultXml = sender.send();
        Logger.error("resultXml", resultXml);
        // This is cleared before sendMessage, so by the time the handler processes the reply no
        // transaction type is stored.
        ClientEngine.getInstance().putValue("transationType", null);
        Bundle data = new Bundle();
        data.putString("result", resultXml);
        Message msg = new Message();
        msg.setData(data);
        tong.refreshHandler.sendMessage(msg);
    }
}
