/*
 * Declares the SDK-facing reader facade. The action methods, such as connect, startSwipe,
 * encryptCsn, stop, requestPwd, sendPwd, the encryptByKey pair and confirmAmount, take a long
 * cookie and return void, while the state queries and print methods return their answer directly.
 */
package com.midario.framework.swiper;

import android.graphics.Bitmap;

import com.midario.framework.swiper.listener.SwipeListener;

/**
 * SDK统一刷卡器接口
 */
public interface SwiperInterface extends SwipeListener, SwiperDoneCallback {

    /**
     * Joins SwipeListener and SwiperDoneCallback with setup and status methods. This file only
     * declares them, so all timing, retry and mode rules belong to each implementation.
     */
    void setCallback(ExtendedSwiper extendedSwiper);

    /**
     * Paired with removeStatusListener, which takes the same SwiperCallback type.
     */
    void setStatusListener(SwiperCallback swiperCallback);

    void connect(long cookie);

    boolean enableMode(ConnectSource deviceMode);

    void startSwipe(long cookie);

    boolean printString(String text);

    void encryptCsn(long cookie);

    void reset();

    void stop(long cookie);

    void requestPwd(long cookie);

    boolean setTransType(TransType beepType);

    ConnectSource getDeviceMode();

    void sendPwd(String pwd, long cookie);

    void encryptByKey13(String plainData, long cookie);

    void encryptByKey15(String plainData, long cookie);

    void confirmAmount(String amount, long cookie);

    boolean isEnabled();

    boolean isReady();

    boolean isBusy();

    SwiperType getSwiperType();

    void removeStatusListener(SwiperCallback swiperCallback);

    boolean isOpen();

    String getFactor();

    String getCsn();

    boolean printStringAndBitmap(String text, Bitmap bitmap);

    boolean printBitmap(int index, Bitmap bitmap);

    boolean isCharging();
}
