/*
 * Abstract contract for a card reader: connection lifecycle, starting swipe or IC transactions,
 * encryption and MAC requests, and device queries. Implementations such as CMsetSwiper return int
 * status codes from the start calls. Most results arrive later through CSwiperStateListener, and
 * the void query methods return nothing themselves.
 */
package com.valnoren.cardswiper;

import android.content.Context;

public  abstract class CSwiperAdapter {


    private   static CSwiperAdapter m_Instance = null;
    private int typeDevice = 0;

    private  CMSETSwiperController cshxySwiper;
    private  Context context;
    private  CSwiperStateListener listener;

    public  abstract void  connectCSwiper();
    public  abstract void  releaseCSwiper();
    public  abstract  void  stopCSwiper();
    public  abstract int getMAC(String string1,String string2);
    public  abstract int startCSwiper(java.util.HashMap<String, String> hashMap);
    public  abstract int encryptData(java.util.HashMap<String, String> hashMap,int ret);
    public  abstract  int encryptDataEx(String string,String string1,int encMode,int keyindex);
    public  abstract  int getHDVersion( );
    public  abstract  int getSFVersion( );
    public  abstract  String getBattery( );
    public  abstract  void getCSN( );
    public  abstract  void getBalance();
    public  abstract  void getTranslog();
    public  abstract  void setDetectDeviceChange(boolean isPlugged);
    public  abstract  void setWaitSwipeTime(int ms);
    public  abstract  void setDetectTime(int ms);
    public  abstract  int getPan( );

    public  abstract  int startICCTrans(int data);
    /**
     * host_data and pos_data are merged before sending; the CMsetSwiper version shows the exact
     * layout, where pos_data loses its first three characters.
     */
    public  abstract  int sendOnlineProcessResult(String host_data,byte[] pos_data);
    public  abstract  int getDeviceType();
    public  abstract  boolean isDevicePresent();
}
