package com.midario.framework.swiper;

import android.graphics.Bitmap;

/**
 * Adds amount confirmation, PIN entry and printing on top of the SwiperCore operations.
 */
public interface ExtendedSwiper extends SwiperCore {

    SwipeResultCode inputPwd(String factor, int timeout);

    SwipeResultCode affirmAmount(String amount, int timeout);

    void setPlainPwd(String pwd);

    SwipeResult2 registerPwd(String factor, int timeout);

    boolean printString(String text);

    boolean printStringAndBitmap(String text, Bitmap image);

    boolean printBitmap(int index, Bitmap image);

}
