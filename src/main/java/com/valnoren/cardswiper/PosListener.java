/*
 * Receives events from CMSETSwiperController and relays each to the CSwiperStateListener held by
 * the owning CMsetSwiper, mostly one-to-one, with onInterrupted dropped. It also shares state with
 * that swiper. onDetectIcc stores the current time in swiper.time, which onDecodecompleted later
 * reads for IC cards, and for card type 1 it also starts the controller's IC data wait timer.
 */
package com.valnoren.cardswiper;

import java.util.Date;

class PosListener implements CMSETSwiperController.CMSETSwiperListener {

    final CMsetSwiper swiper;

    PosListener(CMsetSwiper s){
        this.swiper=s;
    }

    public void onDecodecompleted(String formatID, java.util.HashMap<String, String> decodeData, boolean isIccCard) {
    	if(isIccCard){

    		// The elapsed time is computed even though LogUtil.e discards it, so swiper.time must
    		// already have been set by onDetectIcc; unboxing a null time would throw here.
    		LogUtil.e("M30HY","=======onRequestOnlineProcess========cost time:"+CMsetSwiper.formatLongToTimeStr(Long.valueOf(new Date().getTime()-swiper.time.longValue())));

    	}
        swiper.clistener.onDecodeCompleted(formatID, decodeData,isIccCard);
  }


  public void onDecodeError() {
      swiper.clistener.onDecodeError();
  }

  @Override
  public void onNoDeviceDetected() {
      swiper.clistener.onNoDeviceDetected();
  }

  /**
   * Interruptions are not passed on to the app listener.
   */
  @Override
  public void onInterrupted() {

  }

  @Override
  public void onTimeout() {
      // The controller's timeout is reported upward as a swipe wait timeout.
      swiper.clistener.onWaitSwipeTimeout();
  }

  public void onDevicePlugged() {
      swiper.clistener.onDevicePlugged();
  }

  public void onDeviceUnplugged() {
      swiper.clistener.onDeviceUnplugged();
  }

  @Override
  public void onWaitingForICCard() {
      swiper.clistener.onWaitingForICCard();
  }


  public void onDetectIcc(int cardType,java.util.ArrayList<String> result_t) {
	  // Recorded before branching, so both card types have a start time for the cost log in
	  // onDecodecompleted.
	  swiper.time=new Date().getTime();

	  LogUtil.e("M30HY","on detecticc----------");
	  // Type 1 gets the no-argument onDetectIcc plus the controller's wait timer. Any other type
	  // passes the raw detection list up instead.
	  if(cardType==1){
        //开启超时定时器
          swiper.clistener.onDetectIcc();
          swiper.pos.startWait_ICCData_Timer();

	  }else{
		  //把检测结果返回给上层
        swiper.clistener.onDetectIcc(result_t);
	  }

	}

  public void onEncryptedComleted(String decodeData, java.util.HashMap<String, String> extrInfo) {
      swiper.clistener.onEncryptedComleted(decodeData, extrInfo);
  }

  public void onError(int nErrorCode, String errorMessage) {
      swiper.clistener.onError(nErrorCode, errorMessage);
  }


	@Override
	public void onDetectINValidICCard() {
        swiper.clistener.onDetectInvalidCard();
	}

	@Override
	public void onGetEncDataComplete(String data)
	{
		swiper.clistener.onGetEncDataComplete(data);
	}

  @Override
  public void onGetKSNCompleted(String data) {
	  // KSN results from the controller are reported upward as CSN.
	  swiper.clistener.onGetCSNCompleted(data);
  }

	@Override
	public void onICCTransComplete(int responseStatus,byte[] data, byte[] NextScript)
	{
		swiper.clistener.onICResponse( responseStatus, data,  NextScript);
	}

	@Override
	public void onGetMACComplete(String macData) {

		swiper.clistener.onGetMACComplete(macData);
	}

	@Override
	public void onGetPanComplete(String panlen, String panData, String expiryData, boolean isHaveValid) {

		swiper.clistener.onGetPanComplete(panlen, panData, expiryData, isHaveValid);
	}
	@Override
	public void onGetTransLogComplete(String transData, int maxTimes, String usedTimes) {
		swiper.clistener.onGetTransLogComplete(transData, maxTimes, usedTimes);
	}

	@Override
	public void onGetBalanceComplete(String success, String Balance) {
		swiper.clistener.onGetBalanceComplete(success, Balance);
	}


	@Override
	public void onDeviceLowPower(String power)
	{

		swiper.clistener.onDeviceLowPower(power);
	}

    @Override
    public void onWaitingForCardSwipe() {
        swiper.clistener.onWaitingForCardSwipe();
    }

    @Override
    public void onWaitingForCryptoData() {
        swiper.clistener.onWaitingForCryptoData();
    }

    @Override
    public void onWaitingForDevice() {
        swiper.clistener.onWaitingForDevice();
    }


}
