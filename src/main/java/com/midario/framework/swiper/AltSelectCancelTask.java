/*
 * Runnable that cancels a pending application selection on the M368 swiper's pad controller, and
 * does nothing when no controller is set.
 */
package com.midario.framework.swiper;

class AltSelectCancelTask implements Runnable {
    final BbposM368Swiper owner;

    AltSelectCancelTask(BbposM368Swiper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if(this.owner.padController != null) {
            this.owner.padController.cancelSelectApplication();
        }

    }
}
