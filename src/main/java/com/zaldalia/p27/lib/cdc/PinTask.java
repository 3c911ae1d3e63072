/*
 * Reads the magnetic card off the handler thread, storing the reply in resultMap before posting
 * 1022 for parsing.
 */
package com.zaldalia.p27.lib.cdc;

class PinTask implements Runnable {
    final CdcMessageHandler handler;
    PinTask(CdcMessageHandler handler) {
        this.handler = handler;
    }
    public void run() {
        handler.controller.resultMap = handler.controller.blueManager.readMagneticCard(handler.controller.keyData);
        handler.controller.handler.sendEmptyMessage(1022);
    }
}
