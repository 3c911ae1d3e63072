/*
 * Runnable that cancels a pending application selection on the M188 swiper's pad controller, and
 * does nothing when no controller is set.
 */
package com.midario.framework.swiper;

class ImplSelectCancelTask implements Runnable {
    final BbposM188Swiper owner;

    ImplSelectCancelTask(BbposM188Swiper owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if(this.owner.padController != null) {
            this.owner.padController.cancelSelectApplication();
        }

    }
}
