/*
 * Runs the IC card transaction on a worker thread with the stored type, amount and key data,
 * setting resultMap before posting 1026 to parse it.
 */
package com.zaldalia.p27.lib.cdc;

class TransactionTask implements Runnable {
    final CdcMessageHandler handler;
    TransactionTask(CdcMessageHandler handler) {
        this.handler = handler;
    }
    public void run() {
        handler.controller.resultMap = handler.controller.blueManager.startPbocTransaction(handler.controller.swiperType,
                handler.controller.amount,handler.controller.keyData);
        handler.controller.handler.sendEmptyMessage(1026);
    }
}
