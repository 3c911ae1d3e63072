package com.midario.framework.swiper;

import android.graphics.Bitmap;

/**
 * Adds status parsing, messaging and KSN checks on top of the SwiperCore operations.
 */
public interface ExtendedSwiper extends SwiperCore {

    SwipeResultCode parseStatus(String swipeResult, int cswiperState);

    SwipeResultCode parseResult(String tlvStatus, int state);

    void notifyMessage(String message);

    SwipeResult2 waitForSwipe(String title, int waitTime);

    boolean validateKsn(String ksn);

    boolean validateWithImage(String ksn, Bitmap image);

    boolean setPreviewImage(int index, Bitmap previewImage);

}
