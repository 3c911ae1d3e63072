/*
 * Drives a Bluetooth card reader through the sdk object, which the constructor creates with this
 * class as its event listener. swipeCard runs an IC transaction and copies the returned fields
 * into the inherited cardData. If no account comes back, it blocks on waiter2 until onError or
 * stopOperation releases it, and swipeActive then tells a cancel from an error. encryptData
 * chooses PIN-key encryption, PIN transfer or MAC calculation by index, using a key derived from
 * cardId.
 */
package com.midario.framework.swiper;

import android.content.Context;
import android.util.Log;

import com.b.c.a.BluetoothCardReader;
import com.b.c.a.CommandResult;
import com.cardreader.bluetooth.sdk.CurrencyField;
import com.cardreader.bluetooth.sdk.DateField;
import com.b.c.a.ReadMode;
import com.b.c.a.ReaderListener;
import com.cardreader.bluetooth.sdk.TimeField;
import com.cardreader.bluetooth.sdk.TransTypeField;
import com.b.c.a.TransactionParams;
import com.cardreader.common.util.HexUtil;
import com.midario.framework.swiper.listener.SwipeListener;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.log.Logger;
import com.valnoren.cardswiper.Convert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

public class ItronSwiper extends AbstractBbposSwiper implements ReaderListener {
	/**
	 * Set true by the constructor before any connection exists, then overwritten by openDevice and
	 * closeDevice. isConnected reports only this flag.
	 */
	public boolean ready = false;
	private String csn = "";
	/**
	 * Cleared only by stopOperation. swipeCard sets it again and reads it to return SWIPE_CANCEL
	 * rather than SWIPE_ERROR.
	 */
	private boolean swipeActive = true;
	private String encResult = "";
	private Context context;
	protected SwipeListener listener;
	private BluetoothCardReader sdk;
	/**
	 * Blocks swipeCard when the transaction gave no account. onError and stopOperation release it
	 * with notifyCommand(-1).
	 */
	protected CommandLock waiter2;
	private String address;

	private byte[] cachedKey = null;
	byte[] defaultKey = "23347".getBytes();
	/**
	 * Static, so the last MAC is shared by all instances. It is reset to empty before each MAC
	 * request.
	 */
	private static String macResult = "";

	/**
	 * context must be assigned before initSdk runs, because the reader instance is obtained with
	 * it.
	 */
	public ItronSwiper(Context paramContext, String address,
			SwipeListener paramSwipeListener) {

		Logger.error("ItronSwiper", ">>>>ItronSwiper<<<<");

		this.context = paramContext;
		this.listener = paramSwipeListener;
		this.ready = true;
		waiter2 = new CommandLock();
		this.address = address;
		initSdk();
	}

	/**
	 * paramString needs at least 14 characters: the first 8 fill the date field and the next 6
	 * fill the time field. Currency 0156 and transaction type 00 are fixed. paramInt is passed to
	 * waiter2.waitForCommand when no account is returned.
	 */
	@Override
	public SwipeResult2 swipeCard(String paramString, int paramInt) {
		Logger.error("ItronSwiper", ">>>>swipeCard<<<<");
		Logger.error("ItronSwiper", paramString);
		Logger.error("ItronSwiper",
				"dateTime: " + paramString.substring(0, 8));
		Logger.error("ItronSwiper",
				"time: " + paramString.substring(8, 14));
		this.swipeActive = true;
		CommandResult cresult = new CommandResult();

		TransactionParams params = new TransactionParams();
		DateField dateField = new DateField();
		dateField.setValue(paramString.substring(0, 8));
		TimeField timeField = new TimeField();
		timeField.setValue(paramString.substring(8, 14));
		CurrencyField currencyField = new CurrencyField();
		currencyField.setValue("0156");
		TransTypeField transTypeField = new TransTypeField();
		transTypeField.setValue("00");

		params.setDate(dateField);
		params.setCurrency(currencyField);
		params.setTime(timeField);
		params.setTransType(transTypeField);

		// transaction option bytes, given as bit strings
		int flags1 = HexUtil.parseBinary("10001000");
		int flags2 = HexUtil.parseBinary("00111011");
		int flags3 = HexUtil.parseBinary("00000000");
		cresult = this.sdk.icTransaction((byte) 0, new byte[] { (byte) flags1,
				(byte) flags2, (byte) flags3, 2 }, "123".getBytes(), "100", null,
				30, params, ReadMode.HAN_YIN);
		if (cresult != null) {
			// Only a resultCode of 0 fills cardData. The account bytes become the plain card
			// number string.
			if (cresult.resultCode == 0) {
					 String plainKey = new
							String(cresult.account, 0, cresult.account.length); 
					cardData.put("cardType", String.valueOf(cresult.cardType));
	                cardData.put("PlainAccountKey", plainKey);
					cardData.put("dynamicKeyData", HexUtil.bytesToHex(cresult.randomNumber, 0, cresult.randomNumber.length));
					cardData.put("plainExpireDate",
							HexUtil.bytesToHex(cresult.expiryDate, 0, cresult.expiryDate.length));
					// track2 is the decimal track-2 length followed by the uppercase hex of the
					// first encryptedTrackLengths[1] bytes of trackData, then passed through
					// padTo40.
					cardData.put(
							"track2",
							BusinessSwiper.padTo40(String.valueOf(cresult.trackLengths[1])
									+ HexUtil.bytesToHex(cresult.trackData, 0, cresult.encryptedTrackLengths[1])
											.toUpperCase(Locale.US)));
					// The IC fields are stored only when both the card sequence and field 55 are
					// present. icnumber gets a leading 0.
					if(cresult.cardSequence != null && cresult.field55 != null){
						cardData.put("icnumber", "0"+HexUtil.bytesToHex(cresult.cardSequence, 0, cresult.cardSequence.length));
						cardData.put("dcdata", HexUtil.bytesToHex(cresult.field55, 0, cresult.field55.length));
					}
		
					Log.e("ItronSwiper", "SwiperCard:" + cardData.keySet());
			} 
		}
		SwipeResult2 swipeResult = null;
		// An account from the transaction returns SWIPE_OK at once, with the card type as
		// extraData.
		if (cardData.get("PlainAccountKey") != null) {
			swipeResult = new SwipeResult2(SwipeResult.SWIPE_OK,
					cardData.get("PlainAccountKey"));
			swipeResult.extraData = cardData.get("cardType");
		} else {
			// A timeout gives SWIPE_TIMEOUT. Both releasers clear cardData, so after stopOperation
			// the result is SWIPE_CANCEL because swipeActive is false, and after onError it is
			// SWIPE_ERROR.
			try {
				waiter2.waitForCommand(paramInt, 3);
			} catch (TimeoutException e) {
				Logger.infoWithStack("ItronSwiper", "",
						e);
				return new SwipeResult2(SwipeResult.SWIPE_TIMEOUT);
			}
			if (cardData.get("PlainAccountKey") != null) {
				swipeResult = new SwipeResult2(SwipeResult.SWIPE_OK,
						cardData.get("PlainAccountKey"));
				swipeResult.extraData = cardData.get("cardType");
			} else if (!swipeActive) {
				Logger.info("ItronSwiper", "--isStop--" + swipeActive);
				swipeResult = new SwipeResult2(SwipeResult.SWIPE_CANCEL);
			} else
				swipeResult = new SwipeResult2(SwipeResult.SWIPE_ERROR);
		}
		return swipeResult;
	}

	@Override
	public String getCsn() {
		if (openDevice()) {

			Logger.error("ItronSwiper", ">>>>getCSN<<<<");
			ReadMode readMode = ReadMode.HAN_YIN;
			CommandResult cresult = this.sdk.readCardData(readMode);
			if (cresult.extraData != null) {

				String strCSN = new String(cresult.extraData, 0, cresult.extraData.length);
				Logger.error("ItronSwiper", ">>>>getCSN strCSN:<<<<"
						+ strCSN);

				csn = strCSN.substring(0, 20);
				Logger.error("ItronSwiper", ">>>>getCSN strCSN:<<<<" + csn);
			}
		}
		return csn == null ? null : csn.toUpperCase(Locale.US);
	}


	/**
	 * Encrypts data, a PIN or a MAC block depending on the index ("13", "14" or "15").
	 */
	@Override
	public String encryptData(String data, String index, String cardId) {

		Logger.error("ItronSwiper", "encData index: " + index);
		
		// The key is cardId without its last two characters, read as hex, so cardId needs at least
		// two characters.
		String keys=cardId.substring(0, cardId.length()-2);
		Logger.error("ItronSwiper", keys);
		
		if ("13".equals(index)) {

			// Index 13: data is turned into hex, zero-padded to whole 8-byte blocks and encrypted
			// with psamEncrypt. A null reply returns null.
			data = padToHex(data, 0);

			Logger.error("ItronSwiper", "encData-data: " + data);

			int i = 0;

			byte[] halfBlock = new byte[HexUtil.hexToBytes(data).length / 2];
			byte[] rawBytes = HexUtil.toBytes(data);
			System.arraycopy(rawBytes, i, halfBlock, 0,
					halfBlock.length);
			
			
			encResult = null;
			byte[] result = sdk.psamEncrypt(0, HexUtil.hexToBytes(keys),
					HexUtil.hexToBytes(data));
			if (result != null) {
				encResult =  HexUtil.bytesToHex(result, 0, result.length);
			}
			return encResult;
		} else if ("14".equals(index)) {

				HexUtil.hexToBytes(HexUtil.firstKeyHalf() + HexUtil.secondKeyHalf());
				
				// Index 14: the PIN block is 06, then the digits, then FFFFFFFF. Example: data
				// 123456 gives 06123456FFFFFFFF, which is 8 bytes.
				String password = "06" + data + "FFFFFFFF";

				encResult = null;
				CommandResult cresult = this.sdk.transPin(HexUtil.hexToBytes(keys),
						HexUtil.hexToBytes(password));
				
				if (cresult != null && cresult.responseData != null) {
					encResult = HexUtil.bytesToHex(cresult.responseData, 0,
							cresult.responseData.length);
				}
				return encResult;

		} else if ("15".equals(index)) {

			// Index 15: the data bytes get 0x80 plus zero bytes up to a multiple of 8, then one
			// more block, 80 followed by seven zero bytes. Example: ABC (3 bytes) becomes ABC 80
			// 00 00 00 00 plus that block, 16 bytes in all.
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			try {
				baos.write(String.valueOf(data.toCharArray()).getBytes());
				baos.write(0x80);
				while (baos.size() % 8 != 0) {
					baos.write((byte) 0x00);
				}
				baos.write(0x80);
				for (int i = 0; i < 7; i++) {
					baos.write(0x00);
				}
				data = HexUtils.toHexString(baos.toByteArray());
			} catch (IOException e) {
				Logger.errorWithStack("ItronSwiper", "",
						e);
				data = null;
			} finally {
				try {
					baos.close();
				} catch (IOException e) {
					Logger.errorWithStack("ItronSwiper",
							"", e);
				}
			}
			Logger.error("ItronSwiper", "加密前Mac:" + data);

			macResult = "";
			CommandResult cresult = this.sdk.getMac(1, 0, 1, null, HexUtil.hexToBytes(keys),
					HexUtil.hexToBytes(data));
			// Only a zero resultCode that carries a MAC yields a value. The last 8 hex digits are
			// dropped, so an 8-byte MAC leaves 8 digits. Otherwise the empty string is returned.
			if (cresult != null && cresult.resultCode == 0) {
				if (cresult.mac != null) {
					String keyData = HexUtil.bytesToHex(cresult.mac, 0,
							cresult.mac.length);
					macResult = keyData.substring(0, keyData.length() - 8).toUpperCase();
				}
			}
			Logger.error("ItronSwiper", "加密后Mac:" + macResult);
			return macResult;
		}
		// Any other index returns null.
		return null;
		
	}


	/**
	 * 失败
	 * @param errorMsg 失败内容
	 */
	@Override
	public void onError(int errorCode, String errorMsg) {
		Logger.info(
				"ItronSwiper",
				">>>>onError<<<<int errorCode, String errorMsg ="
						+ errorMsg);
		// Clearing cardData and waking waiter2 makes a waiting swipeCard return SWIPE_ERROR,
		// because swipeActive stays true.
		encResult = null;
		cardData.clear();
		waiter2.notifyCommand(-1);
	}
	@Override
	public void onShowMessage(String paramString) {
		Logger.info("ItronSwiper", ">>>>onShowMessage<<<<" + paramString);
	}
	
	/**
	 * Builds the hex form of data, from its raw bytes for SUPER_TRANS or by decoding and
	 * re-encoding its hex otherwise. padFlag 0 appends 00 up to a multiple of 16 digits; for
	 * example, 0102030405 gets three 00s. padFlag 1 first appends 80, pads the same way, then adds
	 * 8000000000000000. Any other flag adds nothing.
	 */
	public String padToHex(String data, int padFlag) {

		StringBuffer hexData = new StringBuffer();

		if (this.transType == TransType.SUPER_TRANS) {
			Logger.error("ItronSwiper", "super");
			hexData.append(Convert.bytesToHexString(data.getBytes()));
		} else {
			Logger.error("ItronSwiper", "normal");
			hexData.append(Convert.bytesToHexString(HexUtils.hexToBytes(data)));
		}

		if (padFlag == 0) {// 补0x0000
			for (int i = hexData.length(); i % 16 > 0; i = hexData.length()) {
				hexData.append("00");
			}

		} else if (padFlag == 1) {// 补0x80+0x0000
			hexData.append("80");
			for (int i = hexData.length(); i % 16 > 0; i = hexData.length()) {
				hexData.append("00");
			}
			hexData.append("8000000000000000");
		}

		return hexData.toString();
	}



	/**
	 * stopOperation runs first, so a waiting swipeCard is released before the reader is closed and
	 * dropped.
	 */
	@Override
	public boolean closeDevice() {

		Logger.error("ItronSwiper", ">>>>closeDevice<<<<");

		this.stopOperation();
		this.ready = false;
		context = null;
		listener = null;
		if(sdk != null){
			sdk.closeDevice();
			sdk = null;
		}
		return true;
	}

	/**
	 * Creates the reader only when none exists. A failure is logged and leaves sdk null.
	 */
	public void initSdk() {
		Logger.error("ItronSwiper", ">>>>ItronSwiper:initSdk<<<<");
		try {
			if(sdk == null)
				sdk = BluetoothCardReader.getInstance(context, this);
		} catch (Exception e) {
			Logger.error("ItronSwiper", ">>>>ItronSwiper:initSdk :Exception<<<<"+e);
			e.printStackTrace();
		}
	}

	/**
	 * 判断设备是否连接
	 * 
	 * @return
	 */
	@Override
	public boolean isConnected() {

		Logger.info("ItronSwiper", ">>>>isSwiperReady<<<<" + this.ready);

		return this.ready;
	}

	@Override
	public void onICWaitingOper() {
		Logger.info("ItronSwiper", ">>>>onICWaitingOper<<<<");
	}

	@Override
	public void onTimeout() {
		Logger.info("ItronSwiper", ">>>>onTimeout<<<<");
	}

	@Override
	public void onWaitingOper() {
		Logger.info("ItronSwiper", ">>>>onWaitingOper<<<<");
	}

	@Override
	public void onWaitingPin() {
		Logger.info("ItronSwiper", ">>>>onWaitingPin<<<<");
	}

	/**
	 * A zero return from the reader's openDevice counts as connected. Any other value clears
	 * ready.
	 */
	public boolean openDevice() {

		Log.e("ItronSwiper", "open address:"+this.address);

		if (sdk.openDevice(this.address) == 0) {
			Logger.error("ItronSwiper", ">>>>openDevice<<<<设备连接成功");
			this.ready = true;
		} else {
			Logger.error("ItronSwiper", ">>>>openDevice<<<<设备连接失败");
			this.ready = false;
		}
		return this.ready;
	}

	/**
	 * 停止操作
	 * 
	 * @return
	 */
	@Override
	public boolean stopOperation() {

		Logger.error("ItronSwiper", ">>>>stopOperation<<<<");

		// With swipeActive false and cardData cleared, a swipeCard woken by notifyCommand returns
		// SWIPE_CANCEL.
		this.swipeActive = false;
		encResult = null;
		cardData.clear();
		waiter2.notifyCommand(-1);
		// The null check lets this run again after closeDevice has dropped sdk.
		if(sdk != null)
			sdk.stopDiscovery();
		return true;
	}

	/**
	 * 判断设备的类型
	 * 
	 * @return
	 */
	@Override
	public SwiperType getType() {
		Logger.info("ItronSwiper", ">>>>getSwiperModel<<<<");

		return SwiperType.I21B_BLUETOOTH;
	}

}
