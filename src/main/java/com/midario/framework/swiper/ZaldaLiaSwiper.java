/*
 * Puts a CdcSwiperController behind the same blocking pattern: swipeCard and getCsn start a
 * controller request and wait on the CommandLock with type 3 or 1, while the SwiperCallback
 * methods fill cardData or ksn and notify that type, and onError and onDisconnected notify -1.
 * encryptData instead uses the return values of the controller's encryptPinByCard, encryptPin and
 * calcMac without waiting. The controller is built by initSdk in the constructor, and getCsn
 * connects by address on each call. closeDevice and onDisconnected release and null the
 * controller, after which swipeCard answers SWIPE_CANCEL.
 */
package com.midario.framework.swiper;

import android.content.Context;
import android.text.TextUtils;

import com.zaldalia.p27.lib.cdc.CdcSwiperController;
import com.zaldalia.p27.lib.bluetooth4.BluetoothDevice2;
import com.midario.framework.swiper.listener.SwipeListener;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.log.Logger;
import com.valnoren.cardswiper.Convert;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeoutException;

public class ZaldaLiaSwiper extends AbstractBbposSwiper implements com.zaldalia.p27.lib.cdc.SwiperCallback {

    private static String logTag = "DynamiCodeP27";
    private static int defaultFlag = 1;
    /**
     * First argument of the startSwiper call in swipeCard.
     */
    private static int commandCode = 2;

    private String deviceAddress;
    private Context context;
    private String macResult;
    /**
     * Set true in the constructor before any link exists, then set by connectDevice and cleared by
     * closeDevice and onDisconnected; isConnected returns it.
     */
    public boolean connected = false;
    private CdcSwiperController swiperController;
    private SwipeListener listener;
    /**
     * KSN from onDeviceInfo, returned by getCsn; it is never cleared, so a timed-out read returns
     * whatever value is already held.
     */
    private String ksn;
    /**
     * Rebuilt by beginSwipe; swipeCard passes the timeout as beginSwipe's second argument, so
     * track2Length holds the timeout and track1 holds the amount.
     */
    private CardInfo swipeState;
    /**
     * Reused for the IC account number and for encryptData results; onError and stopOperation set
     * it to null.
     */
    private String plainAccountKey = "";

    public ZaldaLiaSwiper(Context context, String deviceAddress, SwipeListener listener) {
        this.deviceAddress = deviceAddress;
        this.context = context;
        this.listener = listener;
        this.waiter = new CommandLock();
        connected = true;
        initSdk();
    }


    private void beginSwipe(String amount, int defaultFlag) {
        // Clearing cardData keeps fields from an earlier swipe out of the checks in swipeCard.
        cardData.clear();
        swipeState = new CardInfo();
        swipeState.track1Length = 0;
        swipeState.track1 = amount;
        swipeState.track2Length = defaultFlag;
    }

    @Override
    public SwipeResult2 swipeCard(String amount, int timeout) {

        SwipeResult2 swipeResult = null;

        // Null after closeDevice, onDisconnected or a failed initSdk.
        if (swiperController == null) {
            Logger.info(logTag, "swipeCard:swiperController is null");
            return new SwipeResult2(SwipeResult.SWIPE_CANCEL);
        }

        beginSwipe(amount, timeout);
        swiperController.startSwiper(commandCode, "0", amount, timeout);
        try {
            // Type 3 is notified by onTransactionData or onCardTypeError; a TimeoutException
            // returns SWIPE_TIMEOUT without reading cardData.
            waiter.waitForCommand(timeout, 3);
        } catch (TimeoutException e) {
            Logger.infoWithStack(logTag, "", e);
            swipeResult = new SwipeResult2(SwipeResult.SWIPE_TIMEOUT);
            return swipeResult;
        }

        // DW_TRADE is set to "2" by onCardTypeError and is checked first; it yields SWIPE_OK with
        // a null account and extraData "2", and is removed afterwards.
        String result = cardData.get("DW_TRADE");
        if (!TextUtils.isEmpty(result)) {
            swipeResult = new SwipeResult2(SwipeResult.SWIPE_OK, null);
            swipeResult.extraData = result;
            cardData.remove("DW_TRADE");
        } else {
            // For card type 00, dynamicKeyData, track2 and PlainAccountKey must all be present,
            // checked in that order; the first missing one gives SWIPE_ERROR, and success returns
            // the account with extraData 00.
            if (cardData.get("cardType") != null && cardData.get("cardType").equals("00")) {//磁卡
                if (cardData.get("dynamicKeyData") == null) {
                    Logger.error(logTag, "no dynamic key");
                    swipeResult = new SwipeResult2(SwipeResult.SWIPE_ERROR);
                } else if (cardData.get("track2") == null) {
                    Logger.error(logTag, "no track2");
                    swipeResult = new SwipeResult2(SwipeResult.SWIPE_ERROR);

                } else if (cardData.get("PlainAccountKey") == null) {
                    Logger.error(logTag, "no plain account");
                    swipeResult = new SwipeResult2(SwipeResult.SWIPE_ERROR);
                } else {
                    swipeResult = new SwipeResult2(SwipeResult.SWIPE_OK, cardData.get("PlainAccountKey"));
                    swipeResult.extraData = cardData.get("cardType");
                }
            } else if(cardData.get("cardType") != null && cardData.get("cardType").equals("01")){ // ic卡
                swipeState.valid = true;
                plainAccountKey = cardData.get("PlainAccountKey");
                // The controller can be released while waiting, e.g. by onDisconnected, which this
                // reports as SWIPE_CANCEL.
                if (swiperController == null) {
                    Logger.info(logTag, "bbpos cancel card");
                    swipeResult = new SwipeResult2(SwipeResult.SWIPE_CANCEL);
                } else {


                    if (TextUtils.isEmpty(plainAccountKey)) {
                        swipeResult = new SwipeResult2(SwipeResult.SWIPE_ERROR);
                    } else {
                        swipeResult = new SwipeResult2(SwipeResult.SWIPE_OK, plainAccountKey);
                    }
                }
            } else {
                // A missing or unknown card type gives SWIPE_ERROR, or SWIPE_CANCEL once the
                // controller is gone.
                if (swiperController == null) {
                    Logger.info(logTag, "bbpos cancel card");
                    swipeResult = new SwipeResult2(SwipeResult.SWIPE_CANCEL);
                } else {
                    swipeResult = new SwipeResult2(SwipeResult.SWIPE_ERROR);
                }
            }
        }
        return swipeResult;
    }

    @Override
    public String getCsn() {

        Logger.info(logTag, "getCSN()----");
        // Connects on every call; with a null controller, connectDevice throws inside its own try
        // and catches it, so getCsn returns null.
        if (!connectDevice()) {
            return null;
        }


        if (swiperController != null) {
            // onDeviceInfo stores the KSN and notifies type 1; any exception from the 20 wait is
            // printed and ignored.
            swiperController.getDeviceInfo();
            try {
                waiter.waitForCommand(20L, 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (this.ksn != null) {
            Logger.info(logTag, "getCSN----" + this.ksn);
            return this.ksn;
        }

        return null;
    }

    @Override
    public String encryptData(String data, String index, String flag) {
        if (index.equals("13")) {
            // Index 13 data must parse as a float or a NumberFormatException leaves encryptData;
            // the value is only logged.
            float amount = Float.parseFloat(data);
            if (amount > 0) {
                Logger.error(logTag, "我大于0了-----" + amount);
            } else {
                Logger.error(logTag, "我小于0了-----" + amount);
            }
        }

        Logger.error(logTag, "encData index: " + index);
        String encData = null;
        // Only the index 15 branch uses workingKey, but flag needs at least two characters for
        // every index.
        String workingKey = flag.substring(0, flag.length() - 2);
        if ("13".equals(index)) {
            // Zero-pads the hex form to a multiple of 16 characters before encryptPinByCard.
            data = padHexData(data, 0);
            Logger.error(logTag, "encData-data length: " + data.length());
            plainAccountKey = swiperController.encryptPinByCard(data);
            Logger.error(logTag, "加密后data:" + plainAccountKey);
            encData = plainAccountKey;
        } else if ("14".equals(index)) {
            plainAccountKey = swiperController.encryptPin(data);
            Logger.error(logTag, "加密后PIN:" + plainAccountKey);
            encData = plainAccountKey;
        } else if ("15".equals(index)) {
            // data, 0x80, zeros up to an 8-byte boundary, then a trailing 0x80 block
            ByteArrayOutputStream pinStream = new ByteArrayOutputStream();
            byte[] data1;
            try {
                // E.g. 6-byte data plus 0x80 is 7 bytes, one zero makes 8, and the final 0x80
                // block makes 16 bytes, or 32 hex characters.
                pinStream.write(String.valueOf(data.toCharArray()).getBytes());
                pinStream.write(0x80);
                while (pinStream.size() % 8 != 0) {
                    pinStream.write(0x00);
                }
                pinStream.write(0x80);
                for (int i = 0; i < 7; i++) {
                    pinStream.write(0x00);
                }
                data1 = pinStream.toByteArray();
                encData = HexUtils.toHexString(data1);
            } catch (IOException e) {
                Logger.errorWithStack(logTag, "", e);
                try {
                    pinStream.close();
                } catch (IOException e1) {
                    Logger.errorWithStack(logTag, "", e1);
                }
            }
            Logger.error(logTag, "加密前Mac length:" + (encData == null ? 0 : encData.length()));
            macResult = swiperController.calcMac(encData, workingKey);
            Logger.error(logTag, "加密后Mac:" + macResult);
            encData = macResult;
        }
        // Null for an index other than 13, 14 or 15.
        return encData;
    }

    @Override
    public void onError(int i) {
        Logger.info(logTag, "onError" + i);
        // Wakes any waiting call with -1 and discards the held account key.
        plainAccountKey = null;
        if (waiter != null) {
            waiter.notifyCommand(-1);
        }
    }

    @Override
    public void onDevicesFound(List<BluetoothDevice2> list) {
        Logger.info(logTag, "onDeviceListRefresh---" + list);
    }

    @Override
    public void onDeviceInfo(Map<String, String> paramHashMap) {
        Logger.error(logTag, "onReturnDeviceInfo" + paramHashMap.get("KSN"));
        // Stored even when the map has no KSN entry, in which case getCsn returns null.
        ksn = paramHashMap.get("KSN");
        this.waiter.notifyCommand(1);
    }

    /**
     * SUPER_TRANS hex-encodes the text bytes. Other types pass data through HexUtils.hexToBytes
     * first. padLen 0 zero-pads to 16 hex characters, e.g. 10 becomes 16. padLen 1 adds 80,
     * zero-pads, then a fixed 8-byte block. Any other padLen adds no padding.
     */
    public String padHexData(String data, int padLen) {
        StringBuffer sb = new StringBuffer();
        if (transType == TransType.SUPER_TRANS) {
            Logger.error(logTag, "super");
            // For SUPER_TRANS the text bytes are hex-encoded, e.g. "12" gives "3132" under an
            // ASCII-compatible charset, which padLen 0 then pads to 16 characters.
            sb.append(Convert.bytesToHexString(data.getBytes()));
        } else {
            Logger.error(logTag, "normal");
            sb.append(Convert.bytesToHexString(HexUtils.hexToBytes(data)));
        }
        if (padLen == 0) {
            int len = sb.length();
            while (len % 16 > 0) {
                sb.append("00");
                len = sb.length();
            }
        } else if (padLen == 1) {
            // E.g. 4 hex characters plus 80 is 6, padded to 16, then the fixed block makes 32.
            sb.append("80");
            int len = sb.length();
            while (len % 16 > 0) {
                sb.append("00");
                len = sb.length();
            }
            sb.append("8000000000000000");
        }
        return sb.toString();
    }

    @Override
    public void onConnected() {
        Logger.info(logTag, "onDeviceConnected");
        // Asking for device info here makes onDeviceInfo fire and notify type 1 after each
        // connect, whether or not getCsn is waiting.
        swiperController.getDeviceInfo();

    }

    @Override
    public void onTransactionData(Map<String, String> transactionData) {
        Logger.info(logTag, "onReturnCardInfo");

        String isIC = transactionData.get("ICCARDFLAG");
        Logger.error("FDL", "isIC" + isIC);
        // Flag 01 is handled as IC and also stores the expiry; icnumber and dcdata are stored only
        // when both CRDSQN and ICDATA are present. Any other flag, including none, is handled as
        // magnetic.
        if (isIC != null && isIC.equals("01")) {//IC卡
            cardData.put("cardType", transactionData.get("ICCARDFLAG"));
            cardData.put("PlainAccountKey", transactionData.get("ACCOUNT1"));
            cardData.put("dynamicKeyData", transactionData.get("RAMDOM"));
            cardData.put("plainExpireDate", transactionData.get("EXPIRED"));
            cardData.put("track2", transactionData.get("TRACK2"));
            String icNumber = transactionData.get("CRDSQN");
            String dciData = transactionData.get("ICDATA");
            if (icNumber != null && dciData != null) {
                cardData.put("icnumber", icNumber);
                cardData.put("dcdata", dciData);
            }
        } else {//磁卡
            cardData.put("cardType", transactionData.get("ICCARDFLAG"));
            cardData.put("PlainAccountKey", transactionData.get("ACCOUNT1"));
            cardData.put("track2", transactionData.get("TRACK2"));
            cardData.put("dynamicKeyData", transactionData.get("RAMDOM"));

        }
        Logger.info(logTag, "onReturnCardInfo" + cardData.keySet());
        // Notifies type 3 for both card kinds; swipeCard then picks the result from cardType.
        this.waiter.notifyCommand(3);
    }

    @Override
    public boolean closeDevice() {
        Logger.error(logTag, ">>>>closeDevice<<<<");

        // stopOperation runs before release so stopScan still reaches the controller.
        this.stopOperation();
        this.connected = false;
        this.context = null;
        listener = null;
        if (swiperController != null) {
            swiperController.release();
            swiperController = null;
        }
        return true;
    }


    @Override
    public void onDisconnected() {
        Logger.info(logTag, "onDeviceDisconnected---销毁刷卡器");
        this.stopOperation();
        this.connected = false;
        this.context = null;
        listener = null;
        if (swiperController != null) {
            swiperController.release();
            swiperController = null;
        }
        // Unlike closeDevice, this also wakes a waiting call with -1.
        if (waiter != null) {
            waiter.notifyCommand(-1);
        }
    }


    @Override
    public boolean isConnected() {
        return this.connected;
    }

    @Override
    public boolean stopOperation() {
        Logger.error(logTag, ">>>>stopOperation<<<<");
        // Clears the account key and cardData and stops scanning; always returns true.
        plainAccountKey = null;
        cardData.clear();
        if (swiperController != null) {
            swiperController.stopScan();
        }
        return true;

    }

    @Override
    public SwiperType getType() {
        return SwiperType.P27_BLUETOOTH;
    }


    @Override
    public void onCancelled() {
        Logger.info(logTag, "onTimeout");
    }

    @Override
    public void onCardTypeError() {
        Logger.info(logTag, "onNeedInsertICCard");
        // Marks DW_TRADE so the woken swipeCard returns SWIPE_OK with extraData 2.
        this.cardData.put("DW_TRADE", "2");
        this.waiter.notifyCommand(3);
    }

    public void initSdk() {
        try {
            // Creates the controller only once; an exception leaves it null, which swipeCard
            // reports as SWIPE_CANCEL.
            if (swiperController == null) {
                Logger.error(logTag, ">>>>ItronSwiper:initSdk<<<<" + swiperController);
                swiperController = new CdcSwiperController(context, this);
                Logger.error(logTag, ">>>>ItronSwiper:initSdk<<<<" + swiperController);
            }
        } catch (Exception e) {
            Logger.error(logTag, ">>>>ItronSwiper:initSdk :Exception<<<<" + e);
            e.printStackTrace();
        }
    }

    public boolean connectDevice() {
        try {

            Logger.error(logTag, "〈〈〈〈〈connect〉〉〉〉〉");
            swiperController.connectDevice(deviceAddress, 20L);
            connected = true;

        } catch (Exception e) {
            Logger.infoWithStack(logTag, "", e);

            Logger.error(logTag, "〈〈〈〈〈connect〉〉〉〉〉Exception");
            connected = false;
        }
        // Returns the flag. It is true when the connect call returns and false when it throws.
        return connected;
    }

    @Override
    public void onStopped() {
        Logger.info(logTag, "onDeviceConnectedFailed---连接失败");
    }

    @Override
    public void onScanFinished() {
        Logger.info(logTag, "onDeviceScanStopped");
    }

    @Override
    public void onScanStarted() {
        Logger.info(logTag, "onWaitingForCardSwipe");
    }

    @Override
    public void onBluetoothDisabled() {
        Logger.info(logTag, "onWaitingForDevice");
    }
}
