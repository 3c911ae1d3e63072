/*
 * Declares the reader operations: a timed swipe, CSN read, encryption selected by an index string,
 * stop, close, and transaction-type and card-info queries.
 */
package com.midario.framework.swiper;

import java.util.Hashtable;

/**
 * 刷卡器对底层封装的接口
 */
public interface SwiperCore {

    SwipeResult2 swipeCard(String amount, int waitTime);

    String getCsn();

    String encryptData(String data, String index, String flag);

    boolean closeDevice();

    boolean isConnected();

    boolean stopOperation();

    SwiperType getType();

    boolean checkTransType(TransType transMode);

    Hashtable<String, String> getCardInfo();
}
