/*
 * Drives a Bluetooth card reader through the WisePadController library and turns its asynchronous
 * listener callbacks into blocking calls for card checks, device info, EMV reads, PIN entry and
 * encryption. Each request method clears the shared lastResult slot, issues a controller command,
 * then blocks in waiter.waitForCommand with a numeric type. The matching callback stores its data
 * in lastResult, checkCardResult or cardData and calls waiter.notifyCommand with the same type: 1
 * device info, 3 card check, 4 PIN or amount, 6 MAC block, 7 single encryption, 8 EMV card number,
 * 9 EMV transaction end. swipeCard must run first, because prepareSwipe stores the random number
 * and timeout in swipeState, and readIccData, PIN entry and APDU chaining read them later.
 * stopOperation, onError and a cancelled card check set checkCardResult to null and notify -1,
 * which swipeCard reports as a cancel.
 */
package com.midario.framework.swiper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.bbpos.wisepad.WisePadController;
import com.bbpos.wisepad.WisePadController.BatteryStatus;
import com.bbpos.wisepad.WisePadController.CheckCardMode;
import com.bbpos.wisepad.WisePadController.CheckCardResult;
import com.bbpos.wisepad.WisePadController.CurrencyCharacter;
import com.bbpos.wisepad.WisePadController.DisplayText;
import com.bbpos.wisepad.WisePadController.EmvOption;
import com.bbpos.wisepad.WisePadController.Error;
import com.bbpos.wisepad.WisePadController.PhoneEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntryResult;
import com.bbpos.wisepad.WisePadController.PinEntrySource;
import com.bbpos.wisepad.WisePadController.PrintResult;
import com.bbpos.wisepad.WisePadController.StartEmvResult;
import com.bbpos.wisepad.WisePadController.TerminalSettingStatus;
import com.bbpos.wisepad.WisePadController.TransactionResult;
import com.bbpos.wisepad.WisePadController.TransactionType;
import com.bbpos.wisepad.WisePadController.WisePadControllerListener;
import com.midario.framework.swiper.listener.SwipeListener;
import com.midario.framework.task.HexUtils;
import com.midario.pos.hp.StringResourceIds;
import com.midario.pos.hp.ZZTApplication;
import com.midario.zztong.hp.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

public class BbposM188Swiper extends AbstractBbposSwiper implements WisePadControllerListener {

	static final String logTag = BbposM188Swiper.class.getSimpleName();
	protected WisePadController padController;
	protected SwipeListener callback;
	/**
	 * Per-swipe scratch record whose fields are reused: track1 holds the random number,
	 * track2Length the timeout, track1Length the index into apduCommands, track2 a preselected
	 * application name, and valid marks an IC card.
	 */
	CardInfo swipeState;
	/**
	 * NONE while a card check is pending, the reader's result once onReturnCheckCardResult runs,
	 * and null after a cancel or error.
	 */
	WisePadController.CheckCardResult checkCardResult;
	/**
	 * One slot shared by every command; each requester clears it before issuing its command so
	 * that a value left by an earlier command is not returned.
	 */
	private String lastResult;
	
	/**
	 * Only closeDevice clears this flag, and isConnected reports it.
	 */
	private volatile boolean open = true;
	/**
	 * Written by onReturnPinEntryResult and set to CANCEL by onError.
	 */
	private PinEntryResult pinResult = PinEntryResult.NO_PIN;
	private Boolean amountConfirmed = false;
	private Context context;

	/**
	 * Keys under which card data is kept in cardData for later steps; MAC_KEY holds the random
	 * number the reader returns with encrypted track data, and TRACK2_KEY holds encrypted track 2
	 * padded by BusinessSwiper.padTo40.
	 */
	public final String ACCOUNT_KEY = "account";
	public final String ACCOUNT_PLAIN_KEY = "PlainAccountKey";
	public final String PIN_KEY = "pin";
	public final String AMOUNT_KEY = "amount";
	public final String TRACK2_KEY = "track2";
	public final String TRACK3_KEY = "track3";
	public final String MAC_KEY = "dynamicKeyData";
	public final String ICNUMBER_KEY = "icnumber";
	public final String IC_KEY = "dcdata";
	public final String PLAINEXPIREDATE = "plainExpireDate";
	public final String TRANS_TYPE_KEY = "transationType";
	public final String MERCHANT_ID_KEY = "merchantId";
	public final String TERMINAL_ID_KEY = "terminalId";
	public final String ORDER_ID_KEY = "orderId";
	public final String TRANS_AMOUNT_KEY = "transAmount";

	/**
	 * Sent one after another by onReturnViposExchangeApduResult, using swipeState.track1Length as
	 * the index; after the last one the online result is sent instead.
	 */
	protected static String[] apduCommands = new String[] { "8A023030",
			"80fa000018363232383738303231323231393330373030000000000000" };

	public BbposM188Swiper(Context context, String name,
			SwipeListener callback2) {
		// The device comes from ZZTApplication.bluetoothDevice, which must be set before
		// construction because its name is read at once. getInstance registers this object as the
		// listener for every callback below. The name argument is not read.
		Logger.info(logTag, "BBposM188--------初始化：" + ZZTApplication.getInstance().bluetoothDevice.getName());
		padController = WisePadController.getInstance(context, this);//创建对象
		padController.connect(ZZTApplication.getInstance().bluetoothDevice);
		this.waiter = new CommandLock();
		this.context = context;
		this.callback = callback2;
		
	}

	/**
	 * Linear search with equals. A miss returns data.size() rather than -1, so ["A","B"] searched
	 * for "C" gives 2, and callers must compare the result with the size. A null selectAid throws
	 * NullPointerException when data is not empty.
	 */
	static int indexOfItem(ArrayList<String> data, String selectAid) {
		int len = data.size();
		for (int i = 0; i < len; i++) {
			if (selectAid.equals(data.get(i))) {
				return i;
			}
		}
		return len;
	}

	private void prepareSwipe(String randomId, int timeout) {
		// Clearing cardData keeps values from a previous card out of this transaction, and
		// track1Length restarts the APDU chain at index 0.
		this.cardData.clear();
		this.swipeState = new CardInfo();
		swipeState.track1Length = 0;
		swipeState.track1 = randomId;
		swipeState.track2Length = timeout;
	}
	
	@Override
	public SwipeResult2 swipeCard(String random, int timeout) {
		// A null controller means closeDevice or onDisconnected already ran, so the swipe is
		// reported as cancelled rather than attempted.
		if (padController == null) {
			Logger.info(logTag, "swipeCard:wisePadController is null");
			return new SwipeResult2(SwipeResult.SWIPE_CANCEL);
		}
		Logger.info(logTag, "swipeCard:等待刷卡。。。。");
		Hashtable<String, Object> checkCardTable = new Hashtable<String, Object>();
		// The timeout goes to the reader as a decimal string and is also the wait length, so both
		// sides give up at about the same time.
		checkCardTable.put("checkCardTimeout",timeout + "");
		checkCardTable.put("randomNumber", random);
		checkCardTable.put("checkCardMode", CheckCardMode.SWIPE_OR_INSERT);
		prepareSwipe(random, timeout);
		// Reset before checkCard so that only the callback for this swipe can set the outcome.
		checkCardResult = CheckCardResult.NONE;
		padController.checkCard(checkCardTable);//启动刷卡等待
		try {
			waiter.waitForCommand(timeout, 3);
		} catch (TimeoutException e) {
			Logger.infoWithStack(logTag, "", e);
			return new SwipeResult2(SwipeResult.SWIPE_TIMEOUT);
		}
		Logger.info(logTag, "swipeCard:解锁。。。" + checkCardResult);
		if (CheckCardResult.MCR == checkCardResult) {
			// onReturnCheckCardResult already downgrades MCR to NONE when PAN, random number or
			// encrypted track 2 is empty, so these checks cover values that are missing from the
			// map; extraData carries the first digit of the service code.
			if (cardData.get(MAC_KEY) == null) {
				Logger.error(logTag, "no dynamic key");
				return new SwipeResult2(SwipeResult.SWIPE_ERROR);
			}
			if (cardData.get(TRACK2_KEY) == null) {
				Logger.error(logTag, "no track2");
				return new SwipeResult2(SwipeResult.SWIPE_ERROR);
			}
			if (cardData.get(ACCOUNT_PLAIN_KEY) == null) {
				Logger.error(logTag, "no plain account");
				return new SwipeResult2(SwipeResult.SWIPE_ERROR);
			}
			SwipeResult2 sr = new SwipeResult2(SwipeResult.SWIPE_OK,cardData.get(ACCOUNT_PLAIN_KEY));
			sr.extraData = this.cardData.get("cardType");
			return sr;
		}
		if (CheckCardResult.ICC == checkCardResult) {
			// valid makes prepareAdditionalData run readIccData later; here only the card number
			// is fetched, with a second wait of type 8 that onReturnEmvCardNumber answers.
			swipeState.valid = true;
			this.lastResult = null;
			padController.getEmvCardNumber();
			try {
				waiter.waitForCommand(30L, 8);
			} catch (TimeoutException e) {
				Logger.infoWithStack(logTag, "", e);
				return new SwipeResult2(SwipeResult.SWIPE_TIMEOUT);
			}
			if (checkCardResult == null) {//<< 防止没有点击密码键盘关闭按钮出现的时候 程序阻塞
				Logger.info(logTag, "bbpos cancel card");
				return new SwipeResult2(SwipeResult.SWIPE_CANCEL);
			}
			// The reader returned no card number, so the IC read counts as failed.
			if (TextUtils.isEmpty(lastResult)) {
				return new SwipeResult2(SwipeResult.SWIPE_ERROR);
			}
			this.cardData.put(ACCOUNT_PLAIN_KEY, lastResult);
			return new SwipeResult2(SwipeResult.SWIPE_OK, lastResult);
		}
		// Null means stopOperation, onError or a cancelled check ended the wait; any other value,
		// such as NONE for incomplete stripe data, ends as SWIPE_ERROR.
		if (checkCardResult == null) {
			Logger.info(logTag, "bbpos cancel card");
			return new SwipeResult2(SwipeResult.SWIPE_CANCEL);
		}
		return new SwipeResult2(SwipeResult.SWIPE_ERROR);
	}


	/**
	 * 获取设备号：
	 */
	@Override
	public String getCsn() {
		// Requests device info and waits for type 1; onReturnDeviceInfo puts the csn in
		// lastResult. A timeout is only logged, so the method returns whatever lastResult then
		// holds, null unless the callback arrived. A non-null value is upper-cased with Locale.US
		// so the result does not depend on the device locale.
		Logger.info(logTag, "getCSN........");
		this.lastResult = null;
		if (padController != null) {
			padController.getDeviceInfo();
			try {
				waiter.waitForCommand(30L, 1);
			} catch (TimeoutException e) {
				Logger.infoWithStack(logTag, "", e);
			}
			Logger.info(logTag, "getCSN........csn = " + lastResult);
		}
		if (null == lastResult) {
			return null;
		}
		return lastResult.toUpperCase(Locale.US);
	}

	@Override
	public String encryptData(String plain, String type, String macKey) {
        // Sends plain to the reader for encryption or MAC calculation, as selected by type "13",
        // "14" or "15", and returns the reply with its status trimmed. Any other type returns
        // null.
        Logger.info(logTag, "data:"+plain + " index:"+type+ " factor:"+macKey);
		this.lastResult = null;
		// macKey minus its last two characters is sent as the random number with every command; a
		// macKey shorter than two characters throws StringIndexOutOfBoundsException.
		String randomNumber = macKey.substring(0,macKey.length()-2);
		Hashtable hashtable = new Hashtable();
		try {
			if("15".equals(type)) {
				char[] src = plain.toCharArray();
				ByteArrayOutputStream bos = new ByteArrayOutputStream();
				try {
					// The buffer is eight zero bytes, the bytes of plain in the platform default
					// charset, a 0x80 marker, then zeros up to a multiple of eight; for plain
					// "ABC" that is 8 + 3 + 1 = 12 bytes, padded to 16.
					bos.write(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
					bos.write(String.valueOf(src).getBytes());
					bos.write(0x80);
					while (bos.size() % 8 != 0) {
						bos.write(0);
					}
					byte[] bb = bos.toByteArray();
					bos.close();
					// Each string returned by splitIntoMacBlocks goes to the reader as its own
					// batch command, one wait per block.
					ArrayList<String> bbb = splitIntoMacBlocks(bb);
                    for (String d : bbb) {
                        hashtable = new Hashtable(1);
                        // Key 0xff routes the reply to the branch of
                        // onReturnViposBatchExchangeApduResult that keeps the raw reply and
                        // notifies type 6.
                        hashtable.put(0xff, new String[]{"15", randomNumber, d});
                        this.lastResult = null;
                        padController.viposBatchExchangeApdu(hashtable);
                        waiter.waitForCommand(30L, 6);
                        Logger.info(logTag, d + " macResult: " + lastResult);
                        // Each reply must end in 9000, or the result becomes null and the
                        // remaining blocks are skipped; on success the last four characters are
                        // removed, so after the loop lastResult holds the trimmed reply to the
                        // last block.
                        if(null==this.lastResult || !this.lastResult.endsWith("9000")) {
                        	this.lastResult = null;
                        	break;
                        }
                        this.lastResult = this.lastResult.substring(0,this.lastResult.length() - 4).toUpperCase();
                    }
				} catch (IOException e) {
					Logger.infoWithStack(logTag, "", e);
				}
			} else if("13".equals(type)) {
				// Key 0 routes the reply to the branch that strips the last four characters itself
				// and notifies type 7.
				String data = encodeCommand(plain);
                Logger.info(logTag, "13 cmd:"+ data);
				hashtable.put(0, new String[] { "13", randomNumber, data });
				padController.viposBatchExchangeApdu(hashtable);
				waiter.waitForCommand(30L, 7);
			}else if("14".equals(type)) {
				// The command is the fixed prefix, plain and a fixed suffix joined as hex text;
				// plain is inserted as given.
				hashtable.put(0, new String[] { "14", randomNumber, "80fa00000806" + plain + "ffffffff" });
				padController.viposBatchExchangeApdu(hashtable);
				waiter.waitForCommand(30L, 7);
			}
		} catch (TimeoutException e) {
			Logger.infoWithStack(logTag, "", e);
		}
		return lastResult;
	}

	@Override
	public boolean closeDevice() {
		// Clearing open makes isConnected report false, and dropping padController makes a later
		// swipeCard return SWIPE_CANCEL and getCsn return null; the reader is disconnected before
		// scanning is stopped.
		Logger.info(logTag, "close.....");
		open = false;
		callback = null;
		context = null;
		swipeState = null;
		waiter = null;
		if (padController != null) {
			padController.disconnect();
			padController.stopScan();
			padController = null;
		}
		return true;
	}

	public SwipeResult2 readIccData() {
		// Reuses the timeout and random number stored by prepareSwipe, so swipeCard must have run
		// first.
		int timeout = swipeState.track2Length;
		String randomId = swipeState.track1;
		Hashtable<String, Object> startEmvTable = new Hashtable<String, Object>();
		startEmvTable.put("emvOption", EmvOption.START);
		startEmvTable.put("checkCardMode", CheckCardMode.SWIPE_OR_INSERT);
		startEmvTable.put("randomNumber", randomId);
		this.lastResult = null;
		// Runs the EMV flow to collect the IC data that swipeCard's card-number step did not read.
		// During the flow onRequestOnlineProcess stores the TLV in lastResult, final confirmation
		// is given automatically and PIN entry is bypassed.
		this.padController.startEmv(startEmvTable);//读IC卡信息
		Logger.info(logTag, "iccStartEmv:  读取ICC的信息");
		try {
			Log.e(logTag, "iccStartEmv ");
			// Waits five times the swipe timeout for type 9, sent by onReturnTransactionResult; a
			// timeout is only logged, and the method goes on with whatever TLV arrived.
			this.waiter.waitForCommand(timeout * 5, 9);
		} catch (TimeoutException e) {
			Logger.infoWithStack(logTag, "", e);
		}
		if (callback != null){
			// The listener is stopped whether or not the wait timed out.
			callback.stop();
		}
		Logger.info(logTag, "iccStartEmv:ICC的信息返回");
		String iccStr = this.lastResult;
		this.lastResult = null;
		if (TextUtils.isEmpty(iccStr)) {
			return new SwipeResult2(SwipeResult.SWIPE_ERROR);
		}
		// Only the key names of the decoded TLV are logged, at error level.
		Hashtable<String, String> decryptData = WisePadController.decodeTlv(iccStr);
		Object[] keyArray = decryptData.keySet().toArray();
		String str = "";
		for (Object key:keyArray) {
			str = str + key + "\n";
		}
		Logger.error(logTag, str);
		// Each field below is optional: a missing one is logged and left out of cardData, and only
		// dcdata decides success.
		String pan = decryptData.get("maskedPAN");
		if (!TextUtils.isEmpty(pan)) {
			this.cardData.put(ACCOUNT_PLAIN_KEY, pan.toUpperCase(Locale.US));
		} else {
			Logger.info(logTag, "IC card but no PAN");
		}
		String track2 = decryptData.get("encTrack2Eq");
		if (!TextUtils.isEmpty(track2)) {
			this.cardData.put(TRACK2_KEY, BusinessSwiper.padTo40(track2.toUpperCase(Locale.US)));
		} else {
			Logger.info(logTag, "IC card but no BANK_TRACK2");
		}
		String mac = decryptData.get("encTrack2EqRandomNumber");//动态口令随机数
		if (!TextUtils.isEmpty(mac)) {
			this.cardData.put(MAC_KEY, mac.toUpperCase(Locale.US));
		} else {
			Logger.info(logTag, "IC card but no BANK_DYNAMIC");
		}
		// The 5f34 value gets a leading zero, so "01" is stored as "001".
		String icNumber = decryptData.get("5f34");
		if (!TextUtils.isEmpty(icNumber)) {
	        StringBuilder icNumberbuilder=new StringBuilder(icNumber);
	        icNumberbuilder.insert(0, "0");
			icNumber = icNumberbuilder.toString();
			this.cardData.put(ICNUMBER_KEY, icNumber);
		} else {
			Logger.info(logTag, "IC card but no icNumber");
		}
		 //ic卡过期时间取值
        String plainExpireDate = decryptData.get("5F24");
        if(!TextUtils.isEmpty(plainExpireDate)){
			// Only the first four characters are kept, so "271231" is stored as "2712"; a value
			// shorter than four characters throws StringIndexOutOfBoundsException.
			String plainExpireDate2 = plainExpireDate.substring(0, 4);
			Logger.info("FDL", "BbposM188  -- plainExpireDate:"+plainExpireDate2);

			if (!TextUtils.isEmpty(plainExpireDate2)) {
				Logger.info("FDL", "BbposM188  ---encData--- plainExpireDate:"+ plainExpireDate2);
				this.cardData.put(PLAINEXPIREDATE,plainExpireDate2);
			} else {
				Logger.error("FDL", "enc plainExpireDate error!");
			}
			Logger.info("FDL", "BbposM368  -- plainExpireDate:"+plainExpireDate2);
		} else {
			Logger.info(logTag, "IC card but no plainExpireDate");
		}

		// The IC data comes from the same TLV; success returns the masked PAN, which is null if
		// that tag was missing.
		String dcdata = WisePadController.viposGetIccData(iccStr);//获取IC信息
		Log.e(logTag, "mdcData length: " + (dcdata == null ? 0 : dcdata.length()));
		if (!TextUtils.isEmpty(dcdata)) {
			this.cardData.put(IC_KEY, dcdata.toUpperCase(Locale.US));
			return new SwipeResult2(SwipeResult.SWIPE_OK, pan);
		}
		Logger.error(logTag, "IC card but no dcData");
		return new SwipeResult2(SwipeResult.SWIPE_ERROR);
	}

	
	@Override
	public boolean isConnected() {
		// Reflects only whether closeDevice has run; onDisconnected does not change it.
		return open;
	}

	@Override
	public boolean stopOperation() {
		Logger.info(logTag, "stopOperation........");
		// Cleared first so that swipeCard sees null and reports a cancel. Command type 4 (PIN)
		// cancels PIN entry, type 9 (EMV) cancels amount entry, and anything else cancels the card
		// check.
		checkCardResult = null;
		if (4 == waiter.getCommandType()) {
			Logger.info(logTag, "stopOperation........NEW_INPUT_PWD");
			padController.cancelPinEntry();//取消。。。。
		} else if (9 == waiter.getCommandType()) {
			Logger.info(logTag, "stopOperation........OLD_INPUT_PWD");
			padController.cancelSetAmount();//取消。。。。
		} else {
			Logger.info(logTag, "stopOperation........cancelCheckCard");
			padController.cancelCheckCard();//取消。。刷卡。。
		}
		waiter.notifyCommand(-1);
		return true;
	}

	@Override
	public SwiperType getType() {
		return SwiperType.M188_BLUETOOTH;
	}

	@Override
	protected boolean prepareAdditionalData() {
		// The base class data is prepared first; only an IC swipe, marked valid in swipeCard, then
		// runs the EMV read, and its failure makes the result false while keeping whatever
		// cardData it already filled.
		boolean result = super.prepareAdditionalData();
		if (swipeState.valid) {
			Logger.info(logTag, "ic trans. startEmv to get DCData");
			SwipeResult2 sr2 = readIccData();
			if (sr2.status != SwipeResult.SWIPE_OK) {
				result = false;
			}
		}
		return result;
	}

	@Override
	public void onAudioDeviceNotFound() {
		Logger.info(logTag, "onAudioDeviceNotFound");
	}

	@Override
	public void onBatteryLow(BatteryStatus batteryStatus) {
		Logger.info(logTag, "onBatteryLow:" + batteryStatus);
		// Forwarded only when the listener also implements SwiperDoneCallback; instanceof is false
		// for null, so the null check adds nothing.
		if (callback != null && callback instanceof SwiperDoneCallback) {
			((SwiperDoneCallback)callback).onBatteryLow();
		}
	}
	
	/**
	 *刷卡器蓝牙连接成功，第一步，向pos机获取设备信息：回调方法onReturnDeviceInfo方法
	 */
	@Override
	public void onConnected(BluetoothDevice device) {
		// The answer arrives in onReturnDeviceInfo, which stores the csn and notifies type 1
		// whether or not getCsn is waiting.
		padController.getDeviceInfo();//向pos机获取设备信息：回调方法onReturnDeviceInfo方法
	}

	/**
	 * pos机插入audio端口的回调
	 */
	@Override
	public void onDevicePlugged() {
		Logger.info(logTag, "onDevicePlugged:");

	}

	/**
	 * pos机拔除audio端口的回调
	 */
	@Override
	public void onDeviceUnplugged() {
		Logger.info(logTag, "onDeviceUnplugged:");
		// Notifies -1 so that a blocked request does not wait for a reply from a reader that is
		// gone.
		waiter.notifyCommand(-1);//重置初始化

	}

	/**
	 * 蓝牙连接断开的回调
	 */
	@Override
	public void onDisconnected() {
		// Dropping padController makes a later swipeCard return SWIPE_CANCEL; waiter and open are
		// left as they are.
		Logger.info(logTag, "onBTv2Disconnected");
		lastResult = null;
		padController = null;
		context = null;
		callback = null;
		swipeState = null;
	}

	@Override
	public void onError(Error error, String message) {
		// Marks PIN entry as cancelled and clears both result slots, so a waiting swipeCard
		// reports a cancel. The waiter null check covers errors that arrive after closeDevice.
		Logger.info(logTag, "onError ...Error" + error);
		pinResult = PinEntryResult.CANCEL ;
		lastResult = null;
		this.checkCardResult = null;
		if (waiter != null){
			waiter.notifyCommand(-1); //重置初始化
		}
	}

	@Override
	public void onPrintDataCancelled() {

	}

	@Override
	public void onPrintDataEnd() {

	}

	@Override
	public void onRequestAdviceProcess(String tlv) {
		Logger.info(logTag, "onRequestAdviceProcess:" + tlv);
	}

	@Override
	public void onRequestCheckServerConnectivity() {
		Logger.info(logTag, "onRequestCheckServerConnectivity:");
	}

	@Override
	public void onRequestClearDisplay() {
		Logger.info(logTag, "onRequestClearDisplay:");
	}

	/*
	 * 刷卡器显示的时候要显示的那个文本:
	 */
	@Override
	public void onRequestDisplayText(DisplayText displayText) {
		Logger.info(logTag, "onRequestDisplayText:" + displayText);
	}

	@Override
	public void onRequestFinalConfirm() {
		Logger.info(logTag, "onRequestFinalConfirm:");
		// The final confirmation is given automatically, with no prompt to the user.
		padController.sendFinalConfirmResult(true);
	}

	/**IC插入
	 *刷卡器引导语
	 */
	@Override
	public void onRequestInsertCard() {
		Logger.info(logTag, "onRequestInsertCard");

	}

	@Override
	public void onRequestOnlineProcess(String tlv) {
		Logger.info(logTag, "onRequestOnlineProcess");
		// The TLV is kept for readIccData to parse, and a fixed online result is sent so the EMV
		// flow goes on to onReturnTransactionResult.
		lastResult = tlv;
		padController.sendOnlineProcessResult("8A023030");
	}

	@Override
	public void onRequestPinEntry(PinEntrySource pinEntrySource) {
		// PIN entry on the EMV path is skipped; magnetic stripe cards get their PIN through
		// startPinEntry in onReturnAmountConfirmResult.
		padController.bypassPinEntry();
	}

	@Override
	public void onRequestPrintData(int index, boolean isReprint) {

	}

	@Override
	public void onRequestReferProcess(String pan) {
		Logger.info(logTag, "onRequestReferProcess:" + pan);
	}

	/*
	 * 选择界面：
	 */
	@Override
	public void onRequestSelectApplication(ArrayList<String> applications) {
		Logger.info(logTag, "onRequestSelectApplication:");
		// A preselected application name in swipeState.track2 is matched exactly with indexOf; if
		// it is not offered, the selection is cancelled.
		String selected = swipeState.track2;
		if (!TextUtils.isEmpty(selected)) {
			int i = applications.indexOf(selected);
			Logger.info(logTag, "user already select " + selected + " and index is " + i);
			if (-1 != i) {
				padController.selectApplication(i);
			} else {
				padController.cancelSelectApplication();
				Logger.error(logTag, "error!");
			}
		} else {
			// Otherwise only applications whose names contain CREDIT or DEBIT are offered, under
			// localized labels; a name containing both counts as credit. temp keeps the raw names
			// in the same order as names, so the chosen index maps back to temp, and the full list
			// goes to the listener as well.
			ArrayList<String> names = new ArrayList<>(2);
			ArrayList<String> temp = new ArrayList<String>(2);
			for (int i=0;i<applications.size();i++){
				String application = applications.get(i);
				if (application.contains("CREDIT")) {
					names.add(this.context.getString(StringResourceIds.card_credit));
					temp.add(application);
				} else if (application.contains("DEBIT")) {
					names.add(this.context.getString(StringResourceIds.card_debit));
					temp.add(application);
				}
			}
			// With nothing to offer, the cancellation is posted through the listener instead of
			// asking the user.
			if (temp.size() == 0){
				Logger.error(logTag, "No available application to select. cancel it");
				callback.post(new ImplSelectCancelTask(this));
			} else {
				ApplicationSelectListener listener = new ApplicationSelectListener(this,temp, applications);
				callback.startSearch(names, listener);
			}
		}
	}

	@Override
	public void onRequestSetAmount() {
		Logger.info(logTag, "onRequestSetAmount:");
		CurrencyCharacter[] currency = { CurrencyCharacter.YUAN };
		// Fixed values are sent: amount "1", no cashback, currency code 156 (the ISO 4217 numeric
		// code for yuan, matching the YUAN symbol) and a goods transaction, so no caller amount
		// reaches the reader here.
		padController.setAmount("1", "", "156", TransactionType.GOODS, currency);
	}

	@Override
	public void onRequestTerminalTime() {
		Logger.info(logTag, "onRequestTerminalTime:");
		// The time is sent as twelve digits, two each for year, month, day, hour, minute and
		// second, in the default time zone.
		SimpleDateFormat sdf = new SimpleDateFormat("yyMMddHHmmss");
		String terminalTime = sdf.format(Calendar.getInstance().getTime());
		padController.sendTerminalTime(terminalTime);

	}

	@Override
	public void onRequestVerifyID(String tlv) {
		Logger.info(logTag, "onRequestVerifyID:");
	}

	@Override
	public void onReturnAmount(Hashtable<String, String> data) {
		Logger.info(logTag, "onReturnAmount....Hashtable<String, String>" + data);
	}

	@Override
	public void onReturnAmountConfirmResult(boolean confirmed) {
		Logger.info(logTag, "onReturnAmountConfirmResult.. boolean " + confirmed);
		if (confirmed) {
			// Only a magnetic stripe card starts PIN entry here, using the timeout and random
			// number from prepareSwipe; a confirmation for any other card result does nothing.
			if (checkCardResult == CheckCardResult.MCR) {
				this.amountConfirmed = confirmed;
				Hashtable<String, Object> hashtable = new Hashtable<String, Object>();
				hashtable.put("pinEntryTimeout", swipeState.track2Length);
				hashtable.put("randomNumber", swipeState.track1);
				padController.startPinEntry(hashtable);
				Logger.error(logTag, "startPinEntry--");
			}
		} else {
			// A declined amount cancels amount entry and notifies type 4, ending a wait on the PIN
			// step.
			padController.cancelSetAmount();
			waiter.notifyCommand(4);
		}
	}

	@Override
	public void onReturnApduResult(boolean isSuccess, String apdu, int apduLength) {

	}

	@Override
	public void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apdu) {

	}

	@Override
	public void onReturnBatchData(String tlv) {
		Logger.info(logTag, "onReturnBatchData:" + tlv);
	}

	@Override
	public void onReturnCancelCheckCardResult(boolean isSuccess) {
		Logger.info(logTag, "onReturnCancelCheckCardResult:" + isSuccess);
		// Nulling the result makes a waiting swipeCard report a cancel.
		checkCardResult = null;
		waiter.notifyCommand(-1);
	}

	@Override
	public void onReturnCheckCardResult(CheckCardResult result, Hashtable<String, String> hashtable) {
		Logger.info(logTag, "onReturnCheckCardResult:" +result);
		// The result is stored before the data is parsed; many values are read, but only the
		// expiry date, random number, encrypted track 2, PAN and service code are kept.
		this.checkCardResult = result;
		if (result == CheckCardResult.MCR){
            String formatID = hashtable.get("formatID");
            String maskedPAN = hashtable.get("maskedPAN");
            String PAN = hashtable.get("PAN");
            String expiryDate = hashtable.get("expiryDate");

            String cardholderName = hashtable.get("cardholderName");
            String ksn = hashtable.get("ksn");
            String serviceCode = hashtable.get("serviceCode");

            String track1Length = hashtable.get("track1Length");
            String track2Length = hashtable.get("track2Length");
            String track3Length = hashtable.get("track3Length");
            String encTracks = hashtable.get("encTracks");
            String encTrack1 = hashtable.get("encTrack1");
            String encTrack2 = hashtable.get("encTrack2");
            String encTrack3 = hashtable.get("encTrack3");
            String track1Status = hashtable.get("track1Status");
            String track2Status = hashtable.get("track2Status");
            String track3Status = hashtable.get("track3Status");
            String partialTrack = hashtable.get("partialTrack");
            String productType = hashtable.get("productType");
            String finalMessage = hashtable.get("finalMessage");
            String randomNumber = hashtable.get("randomNumber");
            String encWorkingKey = hashtable.get("encWorkingKey");
			if(!TextUtils.isEmpty(expiryDate)){
				// The first four characters of the expiry date are kept; a value shorter than four
				// throws StringIndexOutOfBoundsException.
				String plainExpireDate2 = expiryDate.substring(0, 4);
				Logger.info("FDL", "BbposM368  -- plainExpireDate:"+plainExpireDate2);

				this.cardData.put(PLAINEXPIREDATE,plainExpireDate2);

			} else {
				Logger.info(logTag, " BbPosSwiper" +
						" IC card but no plainExpireDate");
			}

            if (!TextUtils.isEmpty(randomNumber)) {
                cardData.put(MAC_KEY, randomNumber.toUpperCase(Locale.US));
            }

			if (!TextUtils.isEmpty(encTrack2)) {
				cardData.put(TRACK2_KEY, BusinessSwiper.padTo40(encTrack2.toUpperCase(Locale.US)));
			}

            if (!TextUtils.isEmpty(PAN)) {
                cardData.put(ACCOUNT_PLAIN_KEY, PAN);
            }

			if (null != serviceCode && serviceCode.length() > 0) {
				// The first service-code digit becomes cardType, so "201" gives "2", and the full
				// code is stored too.
				String cardType = serviceCode.substring(0, 1);
				if(!TextUtils.isEmpty(cardType)){
					cardData.put("cardType",cardType);
					cardData.put("serviceCode", serviceCode);
				}

			}

            // A downgrade to NONE makes swipeCard return SWIPE_ERROR, so the card must be swiped
            // again.
            if (TextUtils.isEmpty(PAN) || TextUtils.isEmpty(randomNumber) || TextUtils.isEmpty(encTrack2)) {
				Logger.error(logTag, "PAN or dynamicKeyData or encTrack2 empty! notify re-swipe");
				this.checkCardResult = CheckCardResult.NONE;
			}
		}
		// Type 3 is notified for every result, including ICC and NONE.
		waiter.notifyCommand(3);
	}

	@Override
	public void onReturnDeviceInfo(Hashtable<String, String> deviceInfo) {
		Logger.info(logTag, "onReturnDeviceInfo:" + deviceInfo);

		String isSupportedTrack1 = deviceInfo.get("isSupportedTrack1");
		String isSupportedTrack2 = deviceInfo.get("isSupportedTrack2");
		String isSupportedTrack3 = deviceInfo.get("isSupportedTrack3");
		String bootloaderVersion = deviceInfo.get("bootloaderVersion");
		String firmwareVersion = deviceInfo.get("firmwareVersion");
		String isUsbConnected = deviceInfo.get("isUsbConnected");
		String isCharging = deviceInfo.get("isCharging");
		String batteryLevel = deviceInfo.get("batteryLevel");
		String batteryPercentage = deviceInfo.get("batteryPercentage");
		String hardwareVersion = deviceInfo.get("hardwareVersion");
		String pid = deviceInfo.get("productId");
		String pinKsn = deviceInfo.get("pinKsn");
		String emvKsn = deviceInfo.get("emvKsn");
		String trackKsn = deviceInfo.get("trackKsn");
		String csn = deviceInfo.get("csn");
		String vendorID = deviceInfo.get("vendorID");
		String terminalSettingVersion = deviceInfo.get("terminalSettingVersion");
		String deviceSettingVersion = deviceInfo.get("deviceSettingVersion");
		String formatID = deviceInfo.get("formatID");
		// Only the csn is used; the other fields are read and then dropped.
		lastResult = csn;
		Logger.info(logTag, "onReturnDeviceInfo csn:" + lastResult);

		waiter.notifyCommand(1);


	}

	@Override
	public void onReturnDisableInputAmountResult(boolean isSuccess) {
		Logger.info(logTag, "onReturnDisableInputAmountResult..boolean " + isSuccess);

	}

	@Override
	public void onReturnEmvCardBalance(boolean isSuccess, String balance) {
		Logger.info(logTag, "onReturnEmvCardBalance...boolean " + isSuccess + "String.." + balance);

	}

	@Override
	public void onReturnEmvCardDataResult(boolean isSuccess, String tlv) {
		Logger.info(logTag, "onReturnEmvCardDataResult:" + isSuccess + " " + tlv);
	}

	@Override
	public void onReturnEmvCardNumber(String cardNo) {
		Logger.info(logTag, "onReturnEmvCardNumber");
		// Answers the type 8 wait in swipeCard's ICC branch.
		this.lastResult = cardNo;
		waiter.notifyCommand(8);
	}

	@Override
	public void onReturnEmvLoadLog(String[] logs) {
		Logger.info(logTag, "onReturnEmvLoadLog");
	}

	@Override
	public void onReturnEmvTransactionLog(String[] logs) {
		Logger.info(logTag, "onReturnEmvTransactionLog...String[]" + logs );
	}

	@Override
	public void onReturnEnableInputAmountResult(boolean isSuccess) {
		Logger.info(logTag, "onReturnEnableInputAmountResult..boolean" + isSuccess );
	}

	@Override
	public void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data) {

	}

	@Override
	public void onReturnEncryptPinResult(Hashtable<String, String> data) {

	}

	@Override
	public void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> data) {

	}

	@Override
	public void onReturnMagStripeCardNumber(CheckCardResult result, String cardNumber) {
		Logger.info(logTag, "onReturnMagStripeCardNumber..CheckCardResult" + result);
	}

	@Override
	public void onReturnPhoneNumber(PhoneEntryResult result, String phoneNumber) {
		 Logger.info(logTag, "onReturnPhoneNumber..PhoneEntryResult" + result + "String--" + phoneNumber);
	}

	@Override
	public void onReturnPinEntryResult(PinEntryResult result, Hashtable<String, String> hashtable) {
		// The PIN block and ksn are stored only when data came back, but type 4 is notified in
		// every case so that a wait on the PIN step ends.
		if (hashtable != null) {
			pinResult = result;
			Logger.info(logTag, "onReturnPinEntryResult..PinEntryResult" + result);
			String epb = hashtable.get("epb");
			String ksn = hashtable.get("ksn");
			String randomNumber = hashtable.get("randomNumber");
			String encWorkingKey = hashtable.get("encWorkingKey");
			cardData.put(PIN_KEY, epb);
			cardData.put("ksn", ksn);
		}
		waiter.notifyCommand(4);
	}

	@Override
	public void onReturnPowerOffIccResult(boolean isSuccess) {
		Log.i(logTag, "onReturnPowerOffIccResult----"+isSuccess);
	}

	@Override
	public void onReturnPowerOnIccResult(boolean isSuccess,
			String ksn, String atr, int atrLength) {
		Log.i(logTag, "onReturnPowerOnIccResult----");
	}

	@Override
	public void onReturnPrintResult(PrintResult result) {
		Log.i(logTag, "onReturnPrintResult----"+result);
	}

	@Override
	public void onReturnReadTerminalSettingResult(
			TerminalSettingStatus status, String tagValue) {
		Logger.info(logTag, "onReturnReadTerminalSettingResult..TerminalSettingStatus" + status);
	}

	@Override
	public void onReturnReversalData(String tlv) {
		Logger.info(logTag, "onReturnReversalData:" + tlv);
	}

	@Override
	public void onReturnScanResults(List<BluetoothDevice> devices) {
		Log.i(logTag, "onReturnScanResults----"+devices);
	}

	@Override
	public void onReturnStartEmvResult(StartEmvResult result, String ksn) {
		Logger.info(logTag, "onReturnStartEmvResult:" + result + " " + ksn);

	}

	@Override
	public void onReturnTransactionLog(String tlv) {
		Logger.info(logTag, "onReturnTransactionLog:" + tlv);
	}

	@Override
	public void onReturnTransactionResult(TransactionResult result) {
		Logger.info(logTag, "onReturnTransactionResult: __1" + result);
	}

	@Override
	public void onReturnTransactionResult(TransactionResult result,
			Hashtable<String, String> data) {
		Logger.info(logTag, "onReturnTransactionResult: __2" + result);
		if (TransactionResult.APPROVED == result) {

		}
		// Type 9 is notified whatever the result, ending readIccData's wait; the approved case
		// adds nothing.
		waiter.notifyCommand(9);
	}

	@Override
	public void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status) {
		Logger.info(logTag, "onReturnUpdateTerminalSettingResult..TerminalSettingStatus" + status);
	}

	@Override
	public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> hashtable) {
		Logger.info(logTag, "onReturnViposBatchExchangeApduResult:");
        // A reply under key 0 answers type 13 or 14: its last four characters are stripped with no
        // status check, and type 7 is notified. A reply under 0xff is kept raw for encryptData to
        // check. A reply under neither key notifies nothing, so the caller times out.
        if (hashtable.get(0) != null) {
			Logger.info(logTag, "enc data result:" + hashtable.get(0));
			lastResult = hashtable.get(0).substring(0, hashtable.get(0).length() - 4).toUpperCase(Locale.US);
			waiter.notifyCommand(7);
		} else if (hashtable.get(0xff) != null) {
            Logger.info(logTag, "onBatchApduResponseReceived--------------"+hashtable.get(0xff));
			lastResult = hashtable.get(0xff);
			waiter.notifyCommand(6);
		}
	}

	@Override
	public void onReturnViposExchangeApduResult(String apdu) {
		Logger.info(logTag, "onReturnViposExchangeApduResult:" + apdu);
		// Advances the chain: after the first reply the index is 1 and apduCommands[1] is sent;
		// after the next it is 2, equal to the length, so the online result is sent instead.
		swipeState.track1Length++;
		if (swipeState.track1Length < apduCommands.length) {
			padController.viposExchangeApdu(apduCommands[swipeState.track1Length]);
		} else{
			padController.sendOnlineProcessResult("8A023030");
		}
	}

	@Override
	public void onScanStopped() {
		Log.i(logTag, "onScanStopped----");
	}

	@Override
	public void onScanTimeout() {
		Log.i(logTag, "onScanTimeout----");
	}

	@Override
	public void onWaitingForCard(CheckCardMode checkCardMode) {
		Logger.info(logTag, "onWaitingForCard:");
	}

	@Override
	public void onWaitingReprintOrPrintNext() {
		Log.i(logTag, "onWaitingReprintOrPrintNext----");
	}

}
