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

    void setStatusListener(SwiperCallback swiperCallback);

    void setWaitTime(long shortwaittime);

    boolean enableMode(ConnectSource deviceMode);

    void setIdleTime(long idleTime);

    boolean selectDevice(String deviceNo);

    void setBusyTimeout(long timeout);

    void reset();

    void stop(long cookie);

    void setRetryCount(long retryCount);

    boolean setTransType(TransType beepType);

    ConnectSource getDeviceMode();

    void startWithCount(String deviceName, long cnt);

    void startWithDelay(String deviceName, long milis);

    void startWithRetry(String deviceName, long milis);

    void startWithTimeout(String deviceName, long milis);

    boolean isEnabled();

    boolean isReady();

    boolean isBusy();

    SwiperType getSwiperType();

    void removeStatusListener(SwiperCallback swiperCallback);

    boolean isOpen();

    String getModel();

    String getFirmwareVersion();

    boolean setImage(String paramString, Bitmap paramBitmap);

    boolean setBitmapAt(int paramInt, Bitmap paramBitmap);

    boolean isCharging();
}
