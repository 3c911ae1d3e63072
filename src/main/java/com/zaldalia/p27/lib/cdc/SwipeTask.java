package com.zaldalia.p27.lib.cdc;

import com.zaldalia.p27.lib.crypto.ByteUtils;

class SwipeTask implements Runnable {
    final CdcSwiperController controller;
    private final long timeout;
    SwipeTask(CdcSwiperController controller, long timeout) {
        this.controller = controller;
        this.timeout = timeout;
    }
    public void run() {
        controller.swipeMode = '\u0003';
        if (controller.blueManager != null) {
            controller.resultMap = controller.blueManager.openDevice(controller.swipeMode,(int)timeout);
            ByteUtils.logDebugOut("CDCSwiperController", "startCSwiper end......");
            controller.handler.sendEmptyMessage(1014);
        } else {
            ByteUtils.logError("CDCSwiperController", "startCSwiper... m_blueManager is null");
        }
    }
}
