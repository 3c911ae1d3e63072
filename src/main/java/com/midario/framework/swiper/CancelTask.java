/*
 * Runnable posted through the listener that calls the device's b() to drop application selection,
 * skipped once the device is closed.
 */
package com.midario.framework.swiper;

class CancelTask implements Runnable {
    final BbposVoiceSwiper owner;

    CancelTask(BbposVoiceSwiper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (owner.bbposDevice != null) {
            owner.bbposDevice.b();
        }
    }
}
