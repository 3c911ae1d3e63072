/*
 * Drives a Bluetooth card reader with a blocking request-and-wait pattern. Each operation sends
 * one request with a listener object, then parks on waiter until that listener notifies the
 * matching slot number or the wait times out. Listeners write their results straight into
 * package-private fields such as success, encryptedData, cardData, swipeResult and pinBlock, so
 * those fields are shared scratch state read right after each wait. The code expects swipeCard
 * before inputPwd, because inputPwd reads the account stored under PlainAccountKey during the
 * swipe, and getCardInfo last, because it hands over and clears resultFields.
 */
package com.midario.framework.swiper.bluetooth;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.midario.framework.ClientEngine;
import com.midario.framework.swiper.SwipeResult;
import com.midario.framework.swiper.SwipeResult2;
import com.midario.framework.swiper.SwipeResultCode;
import com.midario.framework.swiper.TransType;
import com.midario.framework.swiper.SwiperType;
import com.midario.framework.task.HexUtils;
import com.midario.pos.hp.ShowHtml;
import com.midario.pos.hp.StringResourceIds;
import com.landicorp.device.comm.CardReadType;
import com.landicorp.device.comm.CardReadMode;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

public class BluetoothSwiper implements
		com.midario.framework.swiper.ExtendedSwiper {
	/**
	 * Set by CardSwipeListener when a card is detected; waitForCard resets it to null first, and
	 * startTransfer branches on it.
	 */
	CardReadType cardType;
	/**
	 * Account data read by readCardData; it is cleared before each read, so a read that never
	 * fills it returns an empty string.
	 */
	String cardData;
	String csn;
	/**
	 * Hex PIN block from PinKeyListener; inputPwd treats sixteen F characters as no PIN entered.
	 */
	String pinBlock;
	/**
	 * Outcome of readReaderPassword; it is reset to ERROR before each request, so reader error
	 * codes that PinKeyListener does not map stay ERROR.
	 */
	SwipeResultCode pinResult;
	/**
	 * Hex result of the last encryption or MAC request, cleared to empty before each request.
	 */
	String encryptedData;
	/**
	 * Shared result flag written by most listeners and returned after each wait; methods that
	 * declare a local named success shadow it.
	 */
	boolean success;

	private String dynamicKey;
	private String displayMessage;

	private TransType transType;


	/**
	 * Static, so every instance shares it; when true, an IC card's account is read directly
	 * instead of through the goOnline flow, and stopOperation resets it to false.
	 */
	public static boolean pinMode=false;

	String track1;
	String track2;
	String track3;

	/**
	 * Filled during swipeCard and inputPwd. swipeCard clears it at the start, and getCardInfo
	 * hands out a copy and then clears it.
	 */
	Hashtable<String, String> resultFields = new Hashtable<String, String>();
	String pendingData;
	/**
	 * Returned upper-cased by readDeviceSerial; swipeCard uses it as dynamicKey, and startTransfer
	 * rejects a magnetic swipe when it decodes to fewer than 8 bytes.
	 */
	String deviceSeed = "";

	/**
	 * Amount string as given to affirmAmount; swipeCard substitutes ten zeros when it is empty,
	 * and checkTransType and stopOperation clear it.
	 */
	private String amount = null;
	/**
	 * Used only for the bounded waits in closeDevice and stopOperation.
	 */
	private Object lock = new Object();
	/**
	 * Returned by isConnected; it starts true, DeviceOpenListener sets it on connect or error, and
	 * CsnListener clears it on a failed CSN read.
	 */
	volatile boolean deviceReady = true;

	SwipeResult2 swipeResult;

	/**
	 * Pairs each request with its reply: a method waits on a slot number and the listener notifies
	 * the same number (card detect 3, CSN 1, MAC 6, PIN block 4, track data and TLV encryption
	 * both 7).
	 */
	CommandLock waiter;
	protected com.landicorp.android.comm.CommManager reader;
	DeviceInfo deviceInfo;

	Context context;

	/**
	 * Starts connecting without waiting for the result; DeviceOpenListener later updates
	 * deviceReady.
	 */
	public BluetoothSwiper(Context context, String curBtName) {
		deviceInfo = DeviceLookup.getInstance(context).getDeviceInfo();
		reader = com.landicorp.android.comm.CommManager.getInstance(context);
		waiter = new CommandLock();
		this.context = context;
		reader.connectDevice(deviceInfo, new DeviceOpenListener(this));
	}

	// Maps a reader error code to a swipe status
	SwipeResult toSwipeResult(final int code) {
		// Any code other than 36368 and 36369 yields SWIPE_ERROR, the same mapping
		// CardSwipeListener applies.
		switch (code) {
		case 36368:
			return SwipeResult.SWIPE_TIMEOUT;

		case 36369:
			return SwipeResult.SWIPE_CANCEL;

		default:
			break;
		}
		return SwipeResult.SWIPE_ERROR;
	}


	/**
	 * Waits for a card, then finishes the read by card type. A magnetic card yields the account
	 * and track 2 and is checked for completeness. An IC card either has its account read directly
	 * (pinMode) or runs the goOnline flow with the amount and the date and time. A timed-out
	 * detection calls stopOperation, which also clears the amount and track 2.
	 */
	private SwipeResult2 startTransfer(final String string,
			final String randomNumber, byte[] seedData, long timeout,
			TimeUnit timeunit) {
		com.midario.zztong.hp.log.Logger.error("landiSwiperBT",
				"-----startTransfer--------");
		//会设置swipeResult
		waitForCard();
		com.midario.zztong.hp.log.Logger.error("landiSwiperBT",
				"-----waitForCard-------end-");

		if (swipeResult.status.equals(SwipeResult.SWIPE_OK)) {
			if(cardType.equals(CardReadType.MAGNETIC_CARD)) {
				String encPAN = readCardData();
				swipeResult.accountData=encPAN;
				// Stored under PlainAccountKey because inputPwd reads that key back to encrypt the
				// account.
				resultFields.put("PlainAccountKey", encPAN);//明文
				if (this.readMagneticCard()) {
					resultFields.put("track2", track2.toUpperCase(Locale.US));
				}
				// All three must be present: an empty account, no track 2, or a seed under 8 bytes
				// downgrades the result to SWIPE_ERROR so the caller asks for a new swipe.
				if (TextUtils.isEmpty(encPAN)
						|| TextUtils.isEmpty(track2)
						|| seedData.length<8) {
					com.midario.zztong.hp.log.Logger
							.error("landiSwiperBT",
									"PAN or dynamicKeyData or encTrack2 empty! notify re-swipe");
					swipeResult.status= SwipeResult.SWIPE_ERROR;
				}else {
					swipeResult.status= SwipeResult.SWIPE_OK;
				}
			}else if(cardType.equals(CardReadType.IC_CARD)) {
				if(pinMode) {//ic card read card data by self
					String encPAN = readCardData();


					// An empty account here is reported as SWIPE_TIMEOUT, not SWIPE_ERROR.
					if(TextUtils.isEmpty(encPAN)) {
						swipeResult.status=SwipeResult.SWIPE_TIMEOUT;
					}else {
						swipeResult.accountData=encPAN;
						swipeResult.status=SwipeResult.SWIPE_OK;
					}
				}else{
			    com.landicorp.android.transaction.model.ReplyMessage msg = new com.landicorp.android.transaction.model.ReplyMessage();
			    // amount is a digit string; zero gives CVM byte 1|16|32 = 49 and any other amount
			    // gives 0, so the default "0000000000" sends 49.
			    int cashMode = (Long.parseLong(this.amount.trim())==0) ? 1|16|32
						:0;
			    String ammountss=this.amount;
			    // A ten-digit amount is widened to twelve digits with two leading zeros, e.g.
			    // "0000001234" becomes "000000001234"; other lengths pass unchanged.
			    if(this.amount.length()==10) {
			    	ammountss="00"+this.amount;
			    }
				msg.setCvmCode((byte)cashMode);

				msg.setAmount(ammountss);

				String s9f03 = "000000000000";
				msg.setOtherAmount(s9f03);

				// randomNumber must have at least 14 characters: positions 2 to 7 go out as the
				// date and 8 to 13 as the time. A shorter value throws, which swipeCard catches
				// and turns into a null result.
				String date = randomNumber.substring(2, 8);
				String time = randomNumber.substring(8, 14);
				msg.setTransactionDate(date);
				msg.setTransactionTime(time);
				msg.setAllowFallback(false);
				msg.setSignatureRequired(true);
				msg.setForceOnline(false);
				msg.setPinBypass(false);
				// The wait below uses slot 15; a timeout marks the result as an error, otherwise
				// the status is whatever the reply left in swipeResult.
				reader.goOnline(
							msg,
							new SwipeReadCallback(this),
							new PbocStartCallback(this));
				try {
					waiter.waitForCommand(60, 15);
				} catch (TimeoutException e) {
					com.midario.zztong.hp.log.Logger.infoWithStack("landiSwiperBT", "", e);
					swipeResult.status = SwipeResult.SWIPE_ERROR;
				}
			}

			}
		}else if (SwipeResult.SWIPE_TIMEOUT.equals(swipeResult.status)) {
			stopOperation();
		}
		return swipeResult;
	}





	/**
	 * Turns the text into hex of its character codes, appends the 80 marker for type 15, then
	 * right-pads with 0 to a multiple of 16 hex digits (8 bytes). Example: "AB" gives "4142", then
	 * "414280" with type 15, then "4142800000000000" after padding.
	 */
	private String padEncryptedData(String encData, String dataType) {
		String str = toHex(encData);
		if("15".equals(dataType)) {
			str=str+"80";
		}
		if (str.length() % 16 != 0) {
			StringBuilder padded = new StringBuilder(str);
			while (padded.length() % 16 != 0) {
				padded.append("0");
			}
			str = padded.toString();
		}
		return str;
	}

	/**
	 * 加密数据
	 */
	private boolean encryptData(final byte[] srcBuffer) {
		// If the reader is not connected, nothing is sent and false is returned. Otherwise the
		// bytes go out as a TLV map under tag 0 and the method waits on slot 7 for
		// PinEncryptListener; success starts as the connection state and the reply overwrites it.
		final Map<Byte, byte[]> srcMap = new HashMap<Byte, byte[]>();

		encryptedData = "";
		if (isReaderReady()) {
			srcMap.put((byte) 0, srcBuffer);
			reader.sendTlvMap(srcMap, new PinEncryptListener(this));
			try {
				waiter.waitForCommand(30, 7);
			} catch (TimeoutException e) {
				com.midario.zztong.hp.log.Logger.infoWithStack("landiSwiperBT", "", e);
			}
		}
		return success;
	}


	/**
	 * Sends the block as raw data and waits on slot 6; MacListener keeps the first 8 hex digits of
	 * the reply in encryptedData.
	 */
	private boolean computeMac(byte[] editBlock) {
		success = false;
		encryptedData = "";
		final String macData = HexUtils.toHexString(editBlock);
		reader.sendRawData(HexUtils.hexToBytes(macData),
				new MacListener(this));
		try {
			waiter.waitForCommand(30, 6);
		} catch (TimeoutException e) {
			com.midario.zztong.hp.log.Logger.infoWithStack("landiSwiperBT", "", e);
		}
		return success;
	}


	/**
	 * Sends the random number as an APDU and waits on slot 13; with no reader, it signals slot 13
	 * itself. It returns the shared success flag as it stands after the wait, and swipeCard and
	 * encryptData(String) stop when it is false.
	 */
	private boolean loadRandom(String randomNumber) {
		if (reader != null) {
			reader.sendApdu(Byte.valueOf((byte) 0), HexUtils.hexToBytes(randomNumber),
					new ImportDiversifyKeyCallback(this));
		} else {
			waiter.notifyCommand(13);
		}
		try {
			waiter.waitForCommand(30, 13);
		} catch (TimeoutException e) {
			com.midario.zztong.hp.log.Logger.infoWithStack("landiSwiperBT", "", e);
		}
		return success;
	}

	/**
	 * Each char becomes Integer.toHexString of its code with no zero padding, so 'A' gives "41", a
	 * char below 0x10 gives one digit and a char above 0xFF gives more than two.
	 */
	private String toHex(String input) {
		String unicode = "";
		for (int i = 0, len = input.length(); i < len; i++) {
			unicode += Integer.toHexString(input.charAt(i));
		}
		return unicode;
	}

	private void resetState() {
	}


	/**
	 * Returns cardData as the reply left it after the wait on slot 14.
	 */
	private String readCardData() {
		cardData = "";
		reader.readCardInfo(new PanReadCallback(this));
		try {
			waiter.waitForCommand(30, 14);
		} catch (TimeoutException e) {
			com.midario.zztong.hp.log.Logger.infoWithStack("landiSwiperBT", "", e);
		}
		return cardData;
	}

	/**
	 * Also writes the connection state into success, which encryptData(byte[]) uses as its
	 * starting value.
	 */
	private boolean isReaderReady() {
		success = reader.isConnected();
		com.midario.zztong.hp.log.Logger.info("LandiSwiperBT",
				Boolean.toString(success));
		return success;
	}

	/**
	 * Presets swipeResult to SWIPE_ERROR so an unmapped reader error stays an error;
	 * CardSwipeListener replaces it with OK plus the card type, or with TIMEOUT or CANCEL, and
	 * notifies slot 3.
	 */
	private void waitForCard() {
		cardType=null;
		swipeResult = new SwipeResult2(SwipeResult.SWIPE_ERROR);

		// The same 30 is sent as the reader's card timeout and passed to the wait.
		String timeOut = "30";
		isReaderReady();
		com.midario.zztong.hp.log.Logger.error("landiSwiperBT",
				"-----waitForCard-------start-");
		reader.sendCommandWithData(CardReadMode.MAGNETIC_IC_CARD,
				"0", Integer.parseInt(timeOut),
				new CardSwipeListener(this));
		try {
			waiter.waitForCommand(Integer.parseInt(timeOut), 3);
		} catch (TimeoutException e) {
		 // startTransfer will check the status in swipeResult
		 SwipeResult2 sr = new SwipeResult2(SwipeResult.SWIPE_TIMEOUT);
		 swipeResult = sr;
		 com.midario.zztong.hp.log.Logger.infoWithStack("landiSwiperBT", "",
		  e);
		}
	}



	private void clearAmount() {
		amount = null;
	}

	/**
	 * Reads the device seed, resets resultFields, loads the random number, builds the prompt, then
	 * runs startTransfer; on success the seed is recorded as dynamicKeyData. A failed loadRandom
	 * returns a SWIPE_ERROR result, while any exception in the later steps returns null.
	 */
	@Override
	public SwipeResult2 swipeCard(String randomNumber, int timeout) {

		swipeResult = null;
		dynamicKey = readDeviceSerial();
			resultFields.clear();
			resultFields.put("checkCardTimeout", timeout + "");
			resultFields.put("randomNumber", randomNumber);
		// This local shadows the field and holds only loadRandom's result.
		boolean success = this.loadRandom(randomNumber);
		com.midario.zztong.hp.log.Logger.error("landiSwiperBT",
				"-----loadSeessionData------end--" + success);
		if (!success) {
			return new SwipeResult2(SwipeResult.SWIPE_ERROR);
		}
		try {
			String ammountMessage = this.context
					.getString(StringResourceIds.landi_swipe);
			if (TextUtils.isEmpty(this.amount)
					|| transType == TransType.SUPER_TRANS) {
				displayMessage = ammountMessage;
			} else {
				// The amount is in hundredths: "1234" displays as 12.34.
				BigDecimal ammount = (new BigDecimal(amount))
						.divide(new BigDecimal("100"));
				displayMessage = this.context
						.getString(StringResourceIds.newland_amount)
						+ ammount.toString() + "\n" + ammountMessage;
			}
			resetState();
			// An empty amount becomes ten zeros so startTransfer's parse and length checks have a
			// value to work on.
			if(TextUtils.isEmpty(amount))
				this.amount = "0000000000";
			swipeResult = startTransfer(displayMessage, randomNumber,
					HexUtils.hexToBytes(dynamicKey), timeout, TimeUnit.SECONDS);

			if(swipeResult.status== SwipeResult.SWIPE_OK) {
				resultFields.put("dynamicKeyData", dynamicKey
						.toUpperCase(Locale.US));
			}

		} catch (Exception e) {
			swipeResult = null;
			com.midario.zztong.hp.log.Logger.error("landiSwiperBT",
					e.toString());
		}

		return swipeResult;
	}

	@Override
	public String getCsn() {
		com.midario.zztong.hp.log.Logger.info("landiSwiperBT", "READER: "  + reader);
		if (reader != null) {

			  reader.processCommand(3, new CsnListener(this), 30);

		} else {
			waiter.notifyCommand(1);
		}
		try {
			waiter.waitForCommand(30, 1);
		} catch (TimeoutException e) {
			com.midario.zztong.hp.log.Logger.infoWithStack("landiSwiperBT", "", e);
		}
		return csn;
	}


	/**
	 * Loads the random number first, then acts by type: 15 builds a two-block MAC input, 13
	 * encrypts either the data as hex (NORMAL_TRANS) or the hex of the text padded by
	 * padEncryptedData, and 14 always fails. It returns upper-case hex, or an empty string when a
	 * step fails.
	 */
	@Override
	public String encryptData(String data, final String type,
			final String randomNumber) {
		boolean success = true;
		String result = "";

		com.midario.zztong.hp.log.Logger.info("landiSwiperBT", "data:");

		success = this.loadRandom(randomNumber);
		if (success) {
			if ("15".equals(type)) {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				try {
					// block 1
					out.write(data.getBytes());
					// Data bytes plus 0x80, zero-filled to an 8-byte boundary; e.g. 6 bytes become
					// 8, while 8 bytes become 16 because the 0x80 starts a new block.
					out.write(0x80);
					while (out.size() % 8 != 0) {
						out.write(0x00);
					}

					// block 2
					out.write(0x80);

					// block3
					for (int i = 0; i < 7; i++) {
						out.write(0x00);

					}

					// The last 8 bytes are 0x80 and seven zeros, so a 6-byte input yields a
					// 16-byte block and an 8-byte input a 24-byte block.
					byte[] editBlock = out.toByteArray();
					com.midario.zztong.hp.log.Logger.info("landiSwiperBT", "mac :"
							+ HexUtils.toHexString(editBlock));
					success = this.computeMac(editBlock);
				} catch (IOException e) {
					com.midario.zztong.hp.log.Logger.errorWithStack("landiSwiperBT", "", e);
					try {
						out.close();
					} catch (IOException e1) {
						com.midario.zztong.hp.log.Logger.errorWithStack("landiSwiperBT", "", e1);
					}
				}

			} else if ("13".equals(type)) {
				// Under NORMAL_TRANS the data must already be hex; other types hex-encode the text
				// and pad it to 8-byte blocks first.
				if (transType == TransType.NORMAL_TRANS) {
					success = this.encryptData(HexUtils.hexToBytes(data));
				} else {

					String encData = padEncryptedData(data, type);
					success = this.encryptData(HexUtils.hexToBytes(encData));
				}
			} else if ("14".equals(type)) {
				com.midario.zztong.hp.log.Logger.error("landiSwiperBT",
						"never should running here.");
				success=false;
			}


			com.midario.zztong.hp.log.Logger.error("landiSwiperBT", String.valueOf(success));
			if (success) {
				result = encryptedData.toUpperCase(Locale.US);
			}
		}

		return result;
	}




	@Override
	public boolean printBitmap(int index, Bitmap image) {
		return false;
	}


	@Override
	public boolean checkTransType(TransType signal) {
		// Clears amount, so affirmAmount has to come after this call to set one.
		this.transType = signal;
		this.clearAmount();
		return true;
	}


	@Override
	public boolean printString(final String ksn) {
		return false;
	}

	@Override
	public boolean printStringAndBitmap(String ksn, Bitmap image) {
		return false;
	}



	@Override
	public SwipeResultCode affirmAmount(String amount, int code) {
		this.amount = amount;
		return SwipeResultCode.OK;
	}

	@Override
	public void setPlainPwd(String msg) {

	}

	@Override
	public SwipeResultCode inputPwd(String randomNumber, int timeout) {
		com.midario.zztong.hp.log.Logger.error("FDL","LandiSwiperBT:inputPwd>>>");
		SwipeResultCode re = SwipeResultCode.ERROR;
		String encPwd = null;
		String encData = null;
		String encPAN = null;

		if (isReaderReady()) {
			encPAN = resultFields.get("PlainAccountKey");
			encPwd = resultFields.get("pin");

			if (TextUtils.isEmpty(encPwd)) {
				if (TextUtils.isEmpty(encPAN)) {
					com.midario.zztong.hp.log.Logger.error("landiSwiperBT",
							"no card relative info.");
					return SwipeResultCode.ERROR;
				}
				SwipeResultCode pinResult = this.readReaderPassword();
				if (pinResult != SwipeResultCode.OK) {
					return pinResult;
				}
				encPwd = pinBlock;
				// An all-F block counts as no PIN, which makes the check below fail, so the call
				// returns ERROR.
				if(encPwd!=null && "FFFFFFFFFFFFFFFF".equalsIgnoreCase(encPwd))
					encPwd = null;
			}

			// 加密主账号及PIN

			if(transType==TransType.NORMAL_TRANS) {
				// Both transaction types encrypt the account the same way; any other or null
				// transType leaves encData null, so the call ends with ERROR.
				encData=encryptAccount(encPAN);
			}else if(transType==TransType.SUPER_TRANS) {
				encData=encryptAccount(encPAN);
			}
			if (!TextUtils.isEmpty(encPwd) && !TextUtils.isEmpty(encData)) {
				resultFields.put("pin", encPwd
						.toUpperCase(Locale.US));
				resultFields.put("account",
						encData);

				if(ClientEngine.getInstance().getValue(
						"transationType") != null &&ClientEngine.getInstance().getValue(
								"transationType").equals(
										"PurchaseAdvice")) {
					// Each value goes through type 13 encryption; transAmount is hex-encoded
					// first. The results are stored both in ClientEngine and in resultFields.
					String merchantId = encryptData(
							ShowHtml.transParams.get("merchantId"), "13",
							randomNumber);
					String orderId = encryptData(
							ShowHtml.transParams.get("orderId"), "13", randomNumber);
					String terminalId = encryptData(
							ShowHtml.transParams.get("terminalId"), "13",
							randomNumber);
					String transAmount = encryptData(
							HexUtils.encodeHex(ShowHtml.transParams.get("transAmount")), "13",
							randomNumber);
					com.midario.zztong.hp.log.Logger.error("merchantId", merchantId);
					com.midario.zztong.hp.log.Logger.error("orderId", orderId);
					com.midario.zztong.hp.log.Logger.error("terminalId", terminalId);
					com.midario.zztong.hp.log.Logger.error("transAmount", transAmount);

					ClientEngine.getInstance().putValue("merchantId",
							merchantId);
					ClientEngine.getInstance().putValue("orderId", orderId);
					ClientEngine.getInstance().putValue("terminalId",
							terminalId);
					ClientEngine.getInstance().putValue("transAmount",
							transAmount);
					resultFields.put("merchantId", merchantId);
					resultFields.put("orderId", orderId);
					resultFields.put("terminalId", terminalId);
					resultFields.put("transAmount", transAmount);
				}
				// Integer.parseInt throws NumberFormatException above 2147483647, and that
				// exception leaves inputPwd. A ten-digit amount gets "00" appended before
				// encryption, e.g. "0000001234" becomes "000000123400".
				if (!TextUtils.isEmpty(amount) && Integer.parseInt(amount)>0) {
					String encAmount=null;
					if(amount.length()==10) {
						encAmount = encryptData(
								amount+"00", "13", randomNumber);
					}else {
						encAmount = encryptData(
								amount, "13", randomNumber);
					}
					if (!TextUtils.isEmpty(encAmount)) {
						resultFields.put("amount", encAmount);
					} else {
						com.midario.zztong.hp.log.Logger.info("landiSwiperBT", "enc amount error!");
						return SwipeResultCode.ERROR;
					}
				}
				return SwipeResultCode.OK;

			} else {
				com.midario.zztong.hp.log.Logger.error("landiSwiperBT",
						"encData error!");
				re = SwipeResultCode.ERROR;
			}
		}

		return re;
	}

	/**
	 * Encrypts the account string's bytes as given, not hex-decoded, and returns upper-case hex,
	 * or an empty string on failure.
	 */
	public String encryptAccount(String accountNumber) {
		String ret = null;
		boolean success = this.encryptData(accountNumber.getBytes());
		if (success) {
			ret = encryptedData.toUpperCase(Locale.US);
		} else {
			ret = "";
		}
		return ret;
	}


	@Override
	public boolean closeDevice() {
		 success= false;
		 if(reader!=null){
			 reader.sendCommand(new CloseDeviceCallback(this));
		 }
		 synchronized(lock) {
			try {
				lock.wait(500);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		 }
		return this.success;
	}


	@Override
	public SwipeResult2 registerPwd(String randomNumber, int timeout) {
		return null;
	}


	/**
	 * Sends command 4 and waits on slot 5, then returns deviceSeed upper-cased; swipeCard uses it
	 * as the dynamic key for each swipe.
	 */
	public String readDeviceSerial() {
		reader
		.processCommand(4, new RandomNumberCallback(this), 30);

		try {
			waiter.waitForCommand(30, 5);
		} catch (TimeoutException e) {
			com.midario.zztong.hp.log.Logger.infoWithStack("landiSwiperBT", "", e);
		}

		return deviceSeed.toUpperCase(Locale.US);
	}


	@Override
	public boolean isConnected() {
		return deviceReady;
	}


	@Override
	public boolean stopOperation() {
		com.midario.zztong.hp.log.Logger.info("landiSwiperBT", "stopOperation>>>>>");
		success = true;
		amount="";
		track2="";
		pinMode=false;
		reader.sendSetupRequest(new CancelTradeCallback(this));
		synchronized(lock) {
			try {
				lock.wait(2000L);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		 }
		return success;
	}

	@Override
	public com.midario.framework.swiper.SwiperType getType() {
		return SwiperType.M35_BLUETOOTH;
	}


	/**
	 * Resets success, requests the track data and waits on slot 7; TrackDataListener stores the
	 * three tracks and sets success.
	 */
	public boolean readMagneticCard() {
		success = false;
		reader.readCardData(new TrackDataListener(this));
		try {
			waiter.waitForCommand(30, 7);
		} catch (TimeoutException e) {
			com.midario.zztong.hp.log.Logger.infoWithStack("landiSwiperBT", "", e);
		}
		return success;
	}

	/**
	 * Asks for a PIN with a timed record of 30 and an empty value, then waits on slot 4;
	 * PinKeyListener stores the hex PIN block and sets pinResult.
	 */
	public SwipeResultCode readReaderPassword() {
		com.midario.zztong.hp.log.Logger.info("landiSwiperBT", "getReaderPwd start");
		com.landicorp.android.transaction.model.TimedRecord times = new com.landicorp.android.transaction.model.TimedRecord();
		pinResult = SwipeResultCode.ERROR;
		times.setTimeMillis(30L);
		times.setValue("");
		reader.sendRequest(times, new PinKeyListener(this));
		try {
			waiter.waitForCommand(30, 4);
		} catch (TimeoutException e) {
			com.midario.zztong.hp.log.Logger.infoWithStack("landiSwiperBT", "", e);
		}
		return pinResult;
	}

	@Override
	public Hashtable<String, String> getCardInfo() {
		Hashtable<String, String> info = (Hashtable<String, String>) resultFields
				.clone();
		resultFields.clear();
		return info;
	}

}
