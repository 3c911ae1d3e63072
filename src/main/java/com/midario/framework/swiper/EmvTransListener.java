/*
 * Handles EMV chip-card callbacks from the device SDK for a NewlandBluetoothSwiper. Every one of
 * the seven callbacks calls the static NewlandBluetoothSwiper.signalUnlock, however the
 * transaction ends. Only onRequestOnline passes data back, handing the transaction info and the
 * stored PIN to swiper.buildIcData. onError, PIN entry, application selection and transfer
 * confirmation all cancel the EMV flow through the controller.
 */
package com.midario.framework.swiper;

import com.midario.zztong.hp.log.Logger;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;

class EmvTransListener implements EmvEventListener {

	private String pin;
	final NewlandBluetoothSwiper swiper;
	/**
	 * Must be called before onRequestOnline fires; otherwise buildIcData receives a null PIN.
	 */
	public void setPin(String pin) {
		this.pin = pin;
	}
	
	EmvTransListener(NewlandBluetoothSwiper swiper){
		this.swiper = swiper;
	}
	@Override
	public void onEmvFinished(boolean success, EmvTransInfo info) {
		NewlandBluetoothSwiper.signalUnlock();
		Logger.info("NewlandSwiperBT", "onEmvFinished");
		
	}

	@Override
	public void onError(EmvTransController controller, Exception e) {
		Logger.infoWithStack("NewlandSwiperBT", "onError", e);

		NewlandBluetoothSwiper.signalUnlock();
		controller.cancelEmv();
		
	}

	@Override
	public void onFallback(EmvTransInfo info) {
		Logger.info("NewlandSwiperBT", "onFallback");

		NewlandBluetoothSwiper.signalUnlock();
	}

	@Override
	public void onRequestOnline(EmvTransController controller, EmvTransInfo info) {
		Logger.info("NewlandSwiperBT", "onRequestOnline");
		// The IC data is built before signalling, so it is in place by the time signalUnlock runs.
		swiper.buildIcData(info, pin);
		NewlandBluetoothSwiper.signalUnlock();
	}

	@Override
	public void onRequestPinEntry(EmvTransController controller, EmvTransInfo info) {
		Logger.info("NewlandSwiperBT", "onRequestPinEntry");

		NewlandBluetoothSwiper.signalUnlock();
		controller.cancelEmv();
	}

	@Override
	public void onRequestSelectApplication(EmvTransController controller, EmvTransInfo info) {
		Logger.info("NewlandSwiperBT", "onRequestSelectApplication");
	
		NewlandBluetoothSwiper.signalUnlock();
		controller.cancelEmv();
	
	}

	@Override
	public void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo info) {
		Logger.info("NewlandSwiperBT", "onRequestTransferConfirm");
		
		NewlandBluetoothSwiper.signalUnlock();
		controller.cancelEmv();
	
	}
}
