/*
 * Adapts a SwiperCore into an ExtendedSwiper. Swipe, CSN, raw encryption, connection and stop
 * calls pass straight through, while amount and PIN entry are gathered here and encrypted in one
 * step. The expected order is checkTransType, a swipe, affirmAmount and setPlainPwd, then
 * inputPwd, and finally getCardInfo to take the result. inputPwd merges the core's card fields
 * with the encrypted amount, account and PIN. For a "PurchaseAdvice" transaction it also encrypts
 * four values from ShowHtml.transParams into both fields and ClientEngine.
 */
package com.midario.framework.swiper;

import android.graphics.Bitmap;
import android.text.TextUtils;

import com.midario.framework.ClientEngine;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.log.Logger;
import com.midario.pos.hp.ShowHtml;

import java.util.Arrays;
import java.util.Hashtable;

class BusinessSwiper implements ExtendedSwiper {
	public BusinessSwiper(SwiperCore base){
		backEnd = base;
	}
	
	/**
	 * Set by the constructor and nulled by closeDevice; getType and closeDevice are the only
	 * methods that check it for null.
	 */
	private SwiperCore backEnd;
	private String amount;
	private String pin;
	private Hashtable<String, String> fields = new Hashtable<String,String>();
	/**
	 * Last type given to checkTransType; inputPwd hex-encodes the plain account only for
	 * NORMAL_TRANS.
	 */
	private TransType transType;
	
	
    /**
     * Right-pads a track 2 string with 'F' to exactly 40 characters; input of 40 or more comes
     * back unchanged. For example, a 37-character track gets three 'F's appended.
     */
    public static String padTo40(String track2) {
        int len = track2.length();
        if (len < 40) {
            char[] padding = new char[40 - len];
            Arrays.fill(padding, 'F');
            track2 = new StringBuilder(40).append(track2).append(padding).toString();
        }
        return track2;
    }
	
	@Override
	public SwipeResult2 swipeCard(String timeout, int type) {
		return backEnd.swipeCard(timeout,type);
	}
	@Override
	public String getCsn() {
		return backEnd.getCsn();
	}

	@Override
	public String encryptData(String data, String seed, String ksn) {
		return backEnd.encryptData(data, seed, ksn);
	}

	@Override
	public boolean printBitmap(int part, Bitmap image) {
		return false;
	}

	@Override
	public boolean checkTransType(TransType type) {
		// Remembered before delegating because inputPwd later picks the account encoding from it.
		this.transType = type;
		return backEnd.checkTransType(type);
	}

	@Override
	public boolean printString(String rule) {
		return false;
	}

	@Override
	public boolean printStringAndBitmap(String rule, Bitmap image) {
		return false;
	}

	@Override
	public SwipeResultCode affirmAmount(String amount, int timeout) {//input amount
		this.amount = amount;
		return SwipeResultCode.OK;
	}

	@Override
	public void setPlainPwd(String pin) {//input pin
		this.pin = pin;
	}

	@Override
	public SwipeResultCode inputPwd(String ksn, int status) {//encrypt amount, account and pin
		// Checked first, so a missing PIN cancels without touching the fields from an earlier
		// call.
		if(TextUtils.isEmpty(pin)){
			return SwipeResultCode.CANCEL;
		}
		// Cleared so that values from an earlier call cannot mix with this card's fields.
		fields.clear();
		
		Hashtable<String, String> cardInfo = backEnd.getCardInfo();
		if(cardInfo==null){
			return SwipeResultCode.CANCEL;
		}else{
			// If the core already supplied an "account" entry, the account encryption below is
			// skipped.
			fields.putAll(cardInfo);
		}
		// An empty amount is simply left out. A failed encryption returns ERROR with fields
		// half-filled until the next inputPwd or getCardInfo.
		if(!TextUtils.isEmpty(amount)){
			Logger.info("BusinessSwiper", "enc amount:" + amount);
			String encryptAmount = backEnd.encryptData(amount, "13", ksn);
			Logger.info("BusinessSwiper", "enc amount result:" + encryptAmount);
			if(TextUtils.isEmpty(encryptAmount)){
				Logger.info("BusinessSwiper", "enc amount error!");
				return SwipeResultCode.ERROR;
			}
			fields.put("amount", encryptAmount);
		}
		// Falls back to PlainAccountKey and returns ERROR when neither key is present.
		// NORMAL_TRANS hex-encodes the account with HexUtils.encodeHex before encrypting; other
		// types send it as is.
		if(fields.get("account") == null){
			String account = fields.get("PlainAccountKey");
			if(account == null) {
				Logger.error("BusinessSwiper", "no enc account and no plain account! error");				
				return SwipeResultCode.ERROR;
			}
			Logger.info("BusinessSwiper", "enc account");
			String encryptAccount = null;
			if(transType== TransType.NORMAL_TRANS){
				encryptAccount = backEnd.encryptData(HexUtils.encodeHex(account), "13", ksn);
			}else{
				encryptAccount = backEnd.encryptData(account, "13", ksn);
			}
			Logger.info("BusinessSwiper", "enc account result:" + encryptAccount);
			if(TextUtils.isEmpty(encryptAccount)){
				Logger.info("BusinessSwiper", "enc account error!");
				return SwipeResultCode.ERROR;
			}
			fields.put("account", encryptAccount);
		}
		
		Logger.info("BusinessSwiper", "enc pin");
		String encryptPin = backEnd.encryptData(pin, "14", ksn);
		Logger.info("BusinessSwiper", "enc pin result:" + encryptPin);
		if(TextUtils.isEmpty(encryptPin)){
			Logger.info("BusinessSwiper", "enc pin error!");
			return SwipeResultCode.ERROR;
		}else{
			fields.put("pin", encryptPin);
			// Only when ClientEngine's "transationType" is "PurchaseAdvice": merchantId, orderId,
			// terminalId and the converted transAmount are each encrypted with seed "13". If any
			// result is empty the call returns ERROR after the pin is already stored; otherwise
			// all four go into ClientEngine and fields under the same keys.
			if(ClientEngine.getInstance().getValue("transationType")!=null&&ClientEngine.getInstance().getValue("transationType").equals("PurchaseAdvice")){
				Logger.error("fyang", "新增内容");
				Logger.error("fyang","加密之前merchantId"+ShowHtml.transParams.get("merchantId"));
				Logger.error("fyang","加密之前的orderId"+ShowHtml.transParams.get("orderId"));
				Logger.error("fyang","加密之前的terminalId"+ShowHtml.transParams.get("terminalId"));
				Logger.error("fyang",ShowHtml.transParams.get("transAmount")+"加密之前的amount"+HexUtils.convertAmount(ShowHtml.transParams.get("transAmount")));

				String merchantId = backEnd.encryptData(ShowHtml.transParams.get("merchantId"), "13", ksn);
				String orderId = backEnd.encryptData(ShowHtml.transParams.get("orderId"), "13", ksn);
				String terminalId = backEnd.encryptData(ShowHtml.transParams.get("terminalId"), "13", ksn);
				// This local shadows the amount field; it holds the encrypted
				// HexUtils.convertAmount form of transAmount, not the value from affirmAmount.
				String amount = backEnd.encryptData(HexUtils.convertAmount(ShowHtml.transParams.get("transAmount")), "13", ksn);
				if(TextUtils.isEmpty(merchantId)||TextUtils.isEmpty(orderId)||TextUtils.isEmpty(terminalId)||TextUtils.isEmpty(amount)){
					Logger.error("FDL","merchantId:"+merchantId);
					Logger.error("FDL","merchantId:"+orderId);
					Logger.error("FDL","merchantId:"+terminalId);
					Logger.error("FDL","merchantId:"+amount);
					Logger.error("FDL","------加密异常--------");
					return SwipeResultCode.ERROR;
				}
				Logger.error("merchantId",merchantId);
				Logger.error("orderId",orderId);
				Logger.error("terminalId",terminalId);
				Logger.error("transAmount",amount);
				
				ClientEngine.getInstance().putValue("merchantId",merchantId);
				ClientEngine.getInstance().putValue("orderId",orderId);
				ClientEngine.getInstance().putValue("terminalId",terminalId);
				ClientEngine.getInstance().putValue("transAmount",amount);

				
				fields.put("merchantId", merchantId);
				fields.put("orderId", orderId);
				fields.put("terminalId", terminalId);
				fields.put("transAmount", amount);
			}
			return SwipeResultCode.OK;
		}
	}

	@Override
	public boolean closeDevice() {
		// Forgets amount and PIN, then closes the core once; a second call finds backEnd null and
		// just returns true.
		amount = null;
		pin = null;
		if(backEnd!=null){
			backEnd.closeDevice();
			backEnd = null;
		}
		return true;
	}

	@Override
	public SwipeResult2 registerPwd(String msg, int timeout) {
		return null;//not support
	}

	@Override
	public boolean isConnected() {
		return backEnd.isConnected();
	}

	@Override
	public boolean stopOperation() {
		return backEnd.stopOperation();
	}

	@Override
	public SwiperType getType() {
		return backEnd!=null? backEnd.getType(): null;
	}

	@Override
	public Hashtable<String, String> getCardInfo() {
		// Hands the result over once: a copy is returned and fields is emptied, so a second call
		// gets an empty table.
		Hashtable<String, String> clone = (Hashtable<String, String>) fields.clone();
		fields.clear();
		return clone;
	}

}
