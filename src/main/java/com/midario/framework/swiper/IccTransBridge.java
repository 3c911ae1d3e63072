/*
 * Passes the application index the listener chose back to the owning CmsetSwiper's SDK to start
 * the chip transaction.
 */
package com.midario.framework.swiper;

import com.midario.framework.swiper.listener.IntCallback;

class IccTransBridge implements IntCallback {
    final CmsetSwiper owner;

    IccTransBridge(CmsetSwiper cmsetSwiper) {
        this.owner = cmsetSwiper;
    }

    @Override
    public void onResult(int result) {
        this.owner.sdk.startICCTrans(result);
    }
}
