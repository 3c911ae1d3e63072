/*
 * Handles EMV chip-card callbacks from the device SDK for a Me15Swiper. All callbacks except
 * onRequestPinEntry call the static Me15Swiper.notifyUnlock; onRequestPinEntry only cancels.
 * onRequestOnline gives the transaction info and the stored PIN to owner.fillIcFields before
 * notifying, so the fields are filled by then. Errors, PIN entry, application selection and
 * transfer confirmation cancel the EMV flow.
 */
package com.midario.framework.swiper;

import com.midario.zztong.hp.log.Logger;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;

class EmvTransListenerAp implements EmvEventListenerAp {

	private String pin;
	final Me15Swiper owner;
	/**
	 * Call before onRequestOnline fires, or fillIcFields gets a null PIN.
	 */
	public void setPin(String pin) {
		this.pin = pin;
	}
	
	EmvTransListenerAp(Me15Swiper swiper){
		this.owner = swiper;
	}
	@Override
	public void onEmvFinished(boolean success, EmvTransInfo info) {
		Me15Swiper.notifyUnlock();
		Logger.info("NewlandSwiperBT", "onEmvFinished");
		
	}

	@Override
	public void onError(EmvTransController controller, Exception e) {
		Logger.infoWithStack("NewlandSwiper", "onError", e);

		Me15Swiper.notifyUnlock();
		controller.cancelEmv();
		
	}

	@Override
	public void onFallback(EmvTransInfo info) {
		Logger.info("NewlandSwiperBT", "onFallback");

		Me15Swiper.notifyUnlock();
	}

	@Override
	public void onRequestOnline(EmvTransController controller, EmvTransInfo info) {
		Logger.info("NewlandSwiper", "onRequestOnline");
		owner.fillIcFields(info, pin);
		Me15Swiper.notifyUnlock();
	}

	@Override
	public void onRequestPinEntry(EmvTransController controller, EmvTransInfo info) {
		Logger.info("NewlandSwiper", "onRequestPinEntry");

		controller.cancelEmv();
	}

	@Override
	public void onRequestSelectApplication(EmvTransController controller, EmvTransInfo info) {
		Logger.info("NewlandSwiperBT", "onRequestSelectApplication");
	
		Me15Swiper.notifyUnlock();
		controller.cancelEmv();
	
	}

	@Override
	public void onRequestTransferConfirm(EmvTransController controller, EmvTransInfo info) {
		Logger.info("NewlandSwiper15", "onRequestTransferConfirm");
		
		Me15Swiper.notifyUnlock();
		controller.cancelEmv();
	}
}
