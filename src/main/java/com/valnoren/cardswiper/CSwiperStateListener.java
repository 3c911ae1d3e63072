/*
 * Callbacks by which a reader reports progress and results to the app. PosListener relays each
 * controller event to one of these methods, sometimes under a different name: the controller's
 * timeout becomes onWaitSwipeTimeout, its KSN result becomes onGetCSNCompleted and its
 * invalid-card event becomes onDetectInvalidCard.
 */
package com.valnoren.cardswiper;

import java.util.ArrayList;
import java.util.HashMap;

public interface CSwiperStateListener {

    /**
     * isIccCard is true for chip transactions, whose elapsed time PosListener logs before calling
     * this.
     */
    public abstract  void onDecodeCompleted(String formatId, HashMap<String, String> decodeData,boolean isIccCard);

    public abstract  void onDecodeError();
    /**未检测到对应的设备**/
    public abstract  void onNoDeviceDetected();
    /**设备连接成功**/
    public abstract  void onDevicePlugged();
    /**设备连接断开**/
    public abstract  void onDeviceUnplugged();
    /**等待插IC卡**/
    public abstract  void onWaitingForICCard();
    /**等待刷卡**/
    public abstract   void onWaitingForCardSwipe();
    /**等待加密中**/
    public abstract   void onWaitingForCryptoData();
    /**等待设备中**/
    public abstract   void onWaitingForDevice();
    /**检测到IC卡（当接触式和非接触式都没插卡的时候，超时也算）**/
    public abstract  void onDetectIcc(ArrayList<String> slotNums);
    /**检测到IC卡**/
    public abstract  void onDetectIcc();
    /**加密完成**/
    public abstract  void onEncryptedComleted(String decodeData, HashMap<String, String> extraInfo);
    /**错误信息**/
    public abstract  void onError(int errorCode, String errorMessage);
    /**检测不支持的ic卡**/
    public abstract  void onDetectInvalidCard();
    /**获取密文PAN**/
    public abstract  void onGetEncDataComplete(String pandata);
    /**获取CSN**/
    public abstract  void onGetCSNCompleted(String ksn);
    /**获取MAC**/
    public abstract void onGetMACComplete(String mac);
    /**获取PAN信息**/
    public abstract  void onGetPanComplete(String panlen, String panData, String expiryData, boolean isHaveValid);
    /**获取交易记录**/
    public abstract  void onGetTransLogComplete(String trans_data, int max_times, String cycle_unused_times);
    /**获取余额**/
    public abstract void onGetBalanceComplete(String trans_data, String balanceStr);
    /**插IC卡超时**/
	public abstract void onWaitSwipeTimeout();
	/**
	 * Delivers the outcome of an IC transaction started with startICCTrans: a status, the response
	 * bytes and the next script bytes, all passed through unchanged from the controller.
	 */
	public abstract void onICResponse(int responseStatus, byte[] data, byte[] NextScript);
	/**
	 * power is the string the controller supplied with its low-power event.
	 */
	public abstract void onDeviceLowPower(String power);



}
