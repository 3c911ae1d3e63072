/*
 * Adapts the CMSETSwiperController singleton to the CSwiperAdapter operations. Most methods
 * forward directly to the controller; the transaction-starting ones first ask checkICCSwiperState
 * and return -2 when it reports busy. The constructor registers a PosListener that relays
 * controller events to the CSwiperStateListener given here, and that listener reads and writes the
 * time field to measure IC transactions. Results of void requests such as getCSN or getBalance
 * arrive later through those callbacks rather than as return values.
 */
package com.valnoren.cardswiper;

import android.content.Context;
import android.os.Handler;

public class CMsetSwiper extends CSwiperAdapter {

    CSwiperStateListener clistener;
    CMSETSwiperController pos;
    /**
     * Epoch milliseconds set by PosListener when an IC card is detected, and read later to log how
     * long the transaction took.
     */
    Long time;
    private Handler handler;

    public CMsetSwiper(Context context,CSwiperStateListener cli)
    {

        clistener =cli;
        pos = CMSETSwiperController.getInstance(context);
        if(pos == null){
            LogUtil.i("M30HY","new CMSETSwiperController error");
        }
        else
        {
            //设置解码回调
            pos.initListener(this.handler,new PosListener(this));
        }
    }
    @Override
    public int getDeviceType()
    {
        // Fixed type code reported for this reader.
        int ret = 68;
        return  ret;
    }
	@Override
	public void getTranslog()
	{
		pos.getTranslog2();
	}

	@Override
	public void getBalance()
	{
		pos.getBalance();
	}

	@Override
    public String getBattery() {
        return pos.getBattery();
    }

    @Override
    public void getCSN() {
		pos.getCSN();
    }

    @Override
    public int getSFVersion() {
        return  pos.getSfVersion();
    }

    @Override
    public int getHDVersion() {
        return pos.getHwVersion();
    }

    @Override
    public void stopCSwiper() {
		LogUtil.i("M30HY","enter stopCSwiper dspos");
		if(pos != null)
		{
			pos.stopCSwiper();
		}
    }

    @Override
    public void connectCSwiper() {
		LogUtil.i("M30HY","connectCSwiper dspos");
        pos.connectCSwiper();
    }


    @Override
    public void releaseCSwiper() {
		LogUtil.i("M30HY","enter releaseCSwiper dspos");
		if(pos != null){
			LogUtil.i("M30HY","releaseCSwiper dspos");
			pos.releaseCSwiper();
		};
    }

	@Override
	public int sendOnlineProcessResult(String host_data,byte[] pos_data) {
		int ret = 1;
		if(pos_data != null){
			String data1=new String(pos_data);
			// pos_data is decoded with the platform charset and its first three characters are
			// dropped before host_data is prepended, so host "AB" with pos_data "XYZ123" gives
			// "AB123". The decoded text needs at least three characters or substring throws. A
			// null pos_data skips the call and returns 1.
			data1=String.format("%s%s", host_data,data1.substring(3,data1.length()));
			ret = pos.sendOnlineProcessResult(data1);
		}
		return ret;
	}
    @Override
    public void setDetectTime(int ms) {
        pos.setDetectTimeout(ms);
    }
    @Override
    public void setWaitSwipeTime(int ms) {

    	pos.setTimeout(ms);

    }

    @Override
    public int startCSwiper(java.util.HashMap<String, String> data) {
        int ret;
        // -2 tells the caller the controller is busy. startCSwiper, encryptData, getPan and
        // startICCTrans all use this same guard.
        if(pos.checkICCSwiperState()) {
            ret = pos.startCSwiper(data);
        }
        else
        {
            LogUtil.e("M30HY",  "the device is busying!!");
            ret = -2;
        }
        return ret;
    }

	@Override
    public int encryptData(java.util.HashMap<String, String> data,int nKeyIndex) {
        int ret;
        if(pos.checkICCSwiperState()) {
            ret = pos.encryptData(data, nKeyIndex);
        }
        else
        {
            LogUtil.e("M30HY",  "the device is busying!!");
            ret = -2;
        }
        return ret;
    }

	 @Override
	public int encryptDataEx(String string,String string1,int encMode,int macmode) {
	     return pos.encryptDataEx(string, string1, encMode, macmode);
	}
	@Override
	public int getMAC(String macData, String macKSN) {

		int ret;
		ret = pos.getMAC(macData,macKSN);
		return ret;
	}
	@Override
	public void setDetectDeviceChange(boolean isPlugged) {

	}
	@Override
	public int getPan() {
		int ret;
		if(pos.checkICCSwiperState()) {
			ret = pos.getPan();
		}
		else
		{
			LogUtil.e("M30HY",  "the device is busying!!");
			ret = -2;
		}
		return ret;
	}

	@Override
	public boolean isDevicePresent()
	{

		return  pos.isDevicePresent();
	}

	@Override
	public int startICCTrans(int encryptFlags)
	{
		int ret;
		if(pos.checkICCSwiperState()) {
			ret = pos.startICCTrans(encryptFlags);
		}
		else
		{
			LogUtil.e("M30HY",  "the device is busying!!");
			ret = -2;
		}
		return ret;
	}

	/**
	 * Formats milliseconds as hours, minutes and seconds, with fractional seconds: 3725000 gives
	 * 1小时2分5.0秒. The checks are strict, so exactly 60000 gives 60.0秒, and exactly 60 minutes stays
	 * in minutes.
	 */
	public static String formatLongToTimeStr(Long l) {
		long h,m;
		String strtime = "";//X小时X分X秒
		float second = l.floatValue()/1000;
		if(second>60){
			m = (long)(second/60);
			second=second%60;
			if(m>60){
				h = m/60;
				m = m%60;
				strtime=h+"小时"+m+"分"+second+"秒";
			}else{
				strtime=m+"分"+second+"秒";
			}
		}else{
			strtime=second+"秒";
		}
		return strtime;
	}
}
