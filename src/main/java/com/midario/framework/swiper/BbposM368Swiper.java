/*
 * Drives a BBPOS WisePad reader over Bluetooth for magnetic-stripe and chip cards, and turns the
 * controller's callback API into blocking calls. Each request method sends a controller command
 * and then waits on the shared CommandLock under a numeric command type. The matching callback
 * stores its outcome in response, checkCardResult, pinResult or cardData and then notifies that
 * type; cancel, error, unplug and disconnect callbacks notify -1 instead. A transaction runs
 * swipeCard first, which resets cardData and emvState, then affirmAmount and inputPwd, and then
 * prepareAdditionalData, which runs readIccCardData for chip cards. encryptData sends every
 * encryption and MAC request to the device through batch APDU exchange.
 */
package com.midario.framework.swiper;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.graphics.Bitmap;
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
import com.midario.framework.ClientEngine;
import com.midario.framework.swiper.listener.SwipeListener;
import com.midario.framework.task.HexUtils;
import com.midario.pos.hp.ShowHtml;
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

/**
 * BBPOS M368 蓝牙刷卡器
 */
class BbposM368Swiper extends AbstractBbposSwiper implements
        WisePadControllerListener, ExtendedSwiper {

    /**
     * Log tag; also the first argument of the Logger calls in this class.
     */
    static final String TAG = BbposM368Swiper.class.getSimpleName();
    /**
     * 联机处理时依次发送的APDU指令
     */
    protected static String[] apduCommands = {"801a1301082012101111245180",
            "80fa000018363232383738303231323231393330373030000000000000"};


    /**
     * Set to null by closeDevice and onDisconnected; swipeCard checks for null and reports
     * SWIPE_CANCEL rather than sending a command.
     */
    protected WisePadController padController;
    /**
     * Outcome of the last card check. NONE means a swipe was started but no usable card data was
     * read. null means the check was cancelled or failed, set by stopOperation, onError or
     * onReturnCancelCheckCardResult. swipeCard and inputPwd choose their branches from this value.
     */
    CheckCardResult checkCardResult;
    /**
     * 是否调用结束方法
     */
    private volatile boolean running = true;
    /**
     * Holds the result of the last onReturnPinEntryResult call that carried data; onError and
     * onDisconnected force it to CANCEL. It is not reset per swipe, so it keeps its value until
     * one of those callbacks changes it.
     */
    private PinEntryResult pinResult = PinEntryResult.NO_PIN;
    /**
     * 判断是否输入金额
     */
    private Boolean amountSet = false;
    /**
     * Needed by onRequestSelectApplication to load the credit and debit labels; cleared on close
     * or disconnect.
     */
    private Context context;
    /**
     * Single result slot shared by every command. A callback writes it just before notifying, and
     * the waiting method reads it after waking. Because all commands share this one field, only
     * one pending command at a time can deliver its result correctly.
     */
    private String response;
    protected SwipeListener listener;
    /**
     * Amount stored by affirmAmount; used by inputPwd and onRequestSetAmount.
     */
    private String amount;
    /**
     * Per-swipe state whose fields are reused. track1 holds the swipe's random number,
     * track2Length the swipe timeout, and track1Length the index into apduCommands during online
     * processing. track2 is read as an already chosen AID, and valid marks a chip read. Rebuilt by
     * resetEmvState on each swipe.
     */
    CardInfo emvState;

    /**
     * Connects at construction to the Bluetooth device stored on the application instance.
     * getInstance(context, this) registers this object as the listener for every controller
     * callback below.
     */
    public BbposM368Swiper(Context context, String userKey,
                           SwipeListener listener) {
        Logger.info(TAG, "BBposM368--------初始化："
                           + ZZTApplication.getAppInstance().bluetoothDevice.getName()
                           + "," + ZZTApplication.getAppInstance().bluetoothDevice.getAddress());
        // Passing this as the listener routes all device responses to the onXxx methods of this
        // class.
        padController = WisePadController.getInstance(context, this);
        padController.connect(ZZTApplication.getAppInstance().bluetoothDevice);
        // 创建堵塞队列
        waiter = new CommandLock();
        this.context = context;
        this.listener = listener;
    }

    /**
     * Returns the position of item by equals, or list.size() when it is absent; it does not return
     * -1. Example: for [A, B] and C it returns 2. item must not be null, because item.equals is
     * called on it.
     */
    static int indexOfString(ArrayList<String> list, String item) {
        int index = 0;
        for (; index < list.size(); index++) {
            if (item.equals(list.get(index)))
                break;
        }
        return index;
    }

    /**
     * Picks the cancel call from the command type the lock is waiting on. Type 4 (PIN or amount
     * wait) cancels PIN entry, type 9 (EMV wait) cancels set-amount, and anything else cancels the
     * card check. Clearing checkCardResult first lets swipeCard report SWIPE_CANCEL once it wakes.
     */
    @Override
    public boolean stopOperation() {
        Logger.info(TAG, "stopOperation........");
        checkCardResult = null;
        // 取消指令
        if (waiter.getCommandType() == 4) {
            Logger.info(TAG, "stopOperation........NEW_INPUT_PWD");
            padController.cancelPinEntry();
        } else if (waiter.getCommandType() == 9) {
            Logger.info(TAG, "stopOperation........OLD_INPUT_PWD");
            padController.cancelSetAmount();
        } else {
            Logger.info(TAG, "stopOperation........cancelCheckCard");
            padController.cancelCheckCard();
        }
        // 停止阻塞
        waiter.notifyCommand(-1);
        return true;
    }

    /**
     * Releases everything this object holds. After this, running is false and isConnected reports
     * false, and listener, waiter and the controller are gone, so no further commands can be sent.
     */
    @Override
    public boolean closeDevice() {
        Logger.info(TAG, "close.....");
        running = false;
        listener = null;
        context = null;
        emvState = null;
        waiter = null;

        if (padController != null) {
            padController.stopScan();
            padController.disconnect();
            padController = null;
        }
        return true;
    }

    @Override
    public boolean isConnected() {
        return running;
    }

    @Override
    public SwipeResult2 registerPwd(String lastTrans, int timeout) {
        Logger.info(TAG, "registerPwd");
        return null;
    }

    /**
     * Starts a swipe-or-insert check with the timeout and lastTrans as the random number, and
     * blocks on type 3 until onReturnCheckCardResult answers. A magnetic card needs
     * dynamicKeyData, track2 and PlainAccountKey in cardData, otherwise the result is SWIPE_ERROR.
     * A chip card sets emvState.valid and then asks the device for the card number under type 8. A
     * null checkCardResult after waking means a cancel or error callback fired, which gives
     * SWIPE_CANCEL.
     */
    @Override
    public SwipeResult2 swipeCard(String lastTrans, int timeout) {
        SwipeResult2 result = null;
        if (padController == null) {
            Logger.info(TAG, "swipeCard:wisePadController is null");
            result = new SwipeResult2(SwipeResult.SWIPE_CANCEL);
        } else {
            Logger.info(TAG, "swipeCard:等待刷卡。。。。");
            Hashtable<String, Object> hash = new Hashtable<String, Object>();
            hash.put("checkCardTimeout", timeout + "");// 超时
            hash.put("randomNumber", lastTrans);
            hash.put("checkCardMode", CheckCardMode.SWIPE_OR_INSERT);
            // Must run before checkCard. It empties cardData and stores lastTrans and timeout,
            // which later PIN entry and readIccCardData reuse.
            resetEmvState(lastTrans, timeout);
            // NONE marks "swipe started but no usable card yet". inputPwd rejects it, and
            // onReturnCheckCardResult falls back to it when MCR fields are missing.
            checkCardResult = CheckCardResult.NONE;
            padController.checkCard(hash);
            try {
                // 设置为刷卡阻塞状态
                waiter.waitForCommand(timeout, 3);
            } catch (TimeoutException ex) {
                Logger.infoWithStack(TAG, "", ex);
                return new SwipeResult2(SwipeResult.SWIPE_TIMEOUT);
            }
            Logger.info(TAG, "swipeCard:解锁。。。" + checkCardResult);
            if (CheckCardResult.MCR == checkCardResult) {
                if (cardData.get("dynamicKeyData") == null) {
                    Logger.error(TAG, "no dynamic key");
                    result = new SwipeResult2(SwipeResult.SWIPE_ERROR);
                } else if (cardData.get("track2") == null) {
                    Logger.error(TAG, "no track2");
                    result = new SwipeResult2(SwipeResult.SWIPE_ERROR);
                } else if (cardData.get("PlainAccountKey") == null) {
                    Logger.error(TAG, "no plain account");
                    result = new SwipeResult2(SwipeResult.SWIPE_ERROR);
                } else {
                    result = new SwipeResult2(SwipeResult.SWIPE_OK, cardData.get("PlainAccountKey"));
                    // cardType is the first digit of the service code, taken in
                    // onReturnCheckCardResult.
                    result.extraData = cardData.get("cardType");
                }
            } else if (CheckCardResult.ICC == checkCardResult) {
                // 解析卡信息
                emvState.valid = true;
                response = null;
                padController.getEmvCardNumber();
                try {
                    // 设置为读取卡号阻塞状态
                    waiter.waitForCommand(30, 8);
                } catch (TimeoutException ex) {
                    Logger.infoWithStack(TAG, "", ex);
                    return new SwipeResult2(SwipeResult.SWIPE_TIMEOUT);
                }
                if (checkCardResult == null) {
                    Logger.info(TAG, "bbpos cancel card");
                    result = new SwipeResult2(SwipeResult.SWIPE_CANCEL);
                } else if (TextUtils.isEmpty(response)) {
                    result = new SwipeResult2(SwipeResult.SWIPE_ERROR);
                } else {
                    // Stored so that inputPwd can encrypt the account number for chip cards as
                    // well.
                    cardData.put("PlainAccountKey", response);
                    result = new SwipeResult2(SwipeResult.SWIPE_OK, response);
                }
            } else {
                if (checkCardResult == null) {
                    Logger.info(TAG, "bbpos cancel card");
                    result = new SwipeResult2(SwipeResult.SWIPE_CANCEL);
                } else {
                    result = new SwipeResult2(SwipeResult.SWIPE_ERROR);
                }
            }
        }
        return result;
    }

    /**
     * Requests device info and blocks on type 1 until onReturnDeviceInfo puts the csn in response.
     * On timeout the value stays null unless a late callback set it. The result is upper-cased
     * with Locale.US. Example: a response of ab12 is returned as AB12.
     */
    @Override
    public String getCsn() {
        Logger.info(TAG, "getCSN........");
        response = null;
        if (padController != null) {
            // 获取csn
            padController.getDeviceInfo();
            try {
                // 设置 csn阻塞状态
                waiter.waitForCommand(30, 1);
            } catch (TimeoutException ex) {
                Logger.infoWithStack(TAG, "", ex);
            }
            Logger.info(TAG, "getCSN........csn = " + response);
        }
        return response != null ? response.toUpperCase(Locale.US) : null;
    }

    /**
     * Sends data to the device for encryption or MAC, choosing the command by tag_1d: 15 is MAC,
     * 13 goes through encodeCommand, 14 builds a fixed command around data. Any other tag returns
     * null. The last two characters of sno are removed first, so sno must have at least two
     * characters. A timeout leaves response as it was, normally null.
     */
    @Override
    public String encryptData(String data, String tag_1d, String sno) {
        Logger.info(TAG, "index:" + tag_1d + " factor:" + sno);
        response = null;
        // Example: sno 1234567890 becomes 12345678.
        sno = sno.substring(0, sno.length() - 2);
        final Hashtable<Integer, String[]> hash = new Hashtable<Integer, String[]>();
        try {
            if ("15".equals(tag_1d)) {
                // 计算MAC
                char[] cs = data.toCharArray();
                @SuppressWarnings("resource")
                ByteArrayOutputStream bo = new ByteArrayOutputStream();
                try {
                    //8字节0x00 + 数据 + 0x80 + 0x00，填充整8字节
                    bo.write(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
                    bo.write(String.valueOf(cs).getBytes());
                    bo.write(0X80);
                    while (bo.size() % 8 != 0) {
                        bo.write(0);
                    }
                    byte[] bs = bo.toByteArray();
                    bo.close();
                    // 分块发送，每块须以9000结尾
                    for (String block : splitIntoMacBlocks(bs)) {
                        Hashtable<Integer, String[]> blockHash = new Hashtable<Integer, String[]>(1);
                        blockHash.put(255, new String[]{"15", sno, block});
                        response = null;
                        padController.viposBatchExchangeApdu(blockHash);
                        // A timeout here escapes the inner catch, which only handles IOException,
                        // and is caught by the outer one.
                        waiter.waitForCommand(30, 6);
                        Logger.info(TAG, block + " macResult: " + response);
                        if (response != null && response.endsWith("9000")) {
                            response = response.substring(0, response.length() - 4).toUpperCase();
                            continue;
                        }
                        response = null;
                        break;
                    }
                } catch (IOException e) {
                    Logger.errorWithStack(TAG, "", e);
                }
            } else if ("13".equals(tag_1d)) {
                String cdata = encodeCommand(data);
                Logger.info(TAG, "13 cmd");
                // Key 0 makes onReturnViposBatchExchangeApduResult strip the last four characters
                // and notify type 7.
                hash.put(0, new String[]{"13", sno, cdata});
                padController.viposBatchExchangeApdu(hash);
                waiter.waitForCommand(30, 7);
            } else if ("14".equals(tag_1d)) {
                // data is inserted between the fixed prefix and the ff padding without a length or
                // format check.
                hash.put(0, new String[]{"14", sno, "80fa000008" + "06" + data + "ffffffff"});
                padController.viposBatchExchangeApdu(hash);
                waiter.waitForCommand(30, 7);
            }
        } catch (TimeoutException ex) {
            Logger.infoWithStack(TAG, "", ex);
        }
        return response;
    }

    @Override
    public SwipeResultCode affirmAmount(String amount, int type) {
        Logger.info(TAG, "affirmAmount");
        // Only stores the amount. inputPwd encrypts it, and onRequestSetAmount sends it to the
        // device.
        this.amount = amount;
        return SwipeResultCode.OK;
    }

    /**
     * Collects the PIN for magnetic cards and encrypts amount and account for both card types. For
     * a magnetic card it sends the amount and waits on type 4. onReturnAmountConfirmResult then
     * sets amountSet and starts PIN entry, and onReturnPinEntryResult stores the PIN and notifies
     * type 4; a declined amount also notifies type 4 but leaves amountSet false. Chip cards skip
     * the amount step here. Their PIN comes from readIccCardData, which runs after this method.
     */
    @Override
    public SwipeResultCode inputPwd(String sno, int pwdScreenTimeout) {
        Logger.info(TAG, "inputPwd");
        // NONE means the swipe produced no usable data, so nothing can be encrypted.
        if (checkCardResult == CheckCardResult.NONE) {
            return SwipeResultCode.ERROR;
        }
        // 对于IC卡读卡，不在此处设置金额
        if (checkCardResult == CheckCardResult.ICC) {
        } else if (checkCardResult == CheckCardResult.MCR) {
            // 磁条卡，要在此处设置金额
            amountSet = false;
            String serviceCode = cardData.get("serviceCode");
            // 获取货币类型
            CurrencyCharacter[] chars = {CurrencyCharacter.YUAN};
            // 处理消费通知
            if (ClientEngine.getInstance().getValue("transationType") != null
                    && ClientEngine.getInstance().getValue("transationType").equals("PurchaseAdvice")) {
                // 处理过的消费金额（不含点），货币代码（三位数字），货币类型
                padController.setAmount(
                        ShowHtml.transParams.get("transAmount"), "", "156",
                        TransactionType.GOODS, chars);
            } else {
                // affirmAmount must have been called first, otherwise amount is null when it is
                // converted.
                String mount = HexUtils.convertAmount(amount);
                Logger.info(TAG, "onRequestSetAmount:mount=" + mount);
                padController.setAmount(mount, "", "156", TransactionType.GOODS, chars);
            }
            try {
                // 设置为设置金额阻塞状态
                waiter.waitForCommand(pwdScreenTimeout, 4);
            } catch (TimeoutException ex) {
                Logger.infoWithStack(TAG, "", ex);
                return SwipeResultCode.ERROR;
            }

        }
        // 对于磁卡，检查卡号/密码
        String data = cardData.get("dynamicKeyData");
        String track2 = cardData.get("track2");
        String account = cardData.get("PlainAccountKey");
        String cardType = cardData.get("cardType");
        String pin = cardData.get("pin");
        // The checks run in this order: an unconfirmed amount or a cancelled PIN gives CANCEL, and
        // an empty PIN block gives ERROR.
        if (checkCardResult == CheckCardResult.MCR) {
            if (!amountSet) {
                Logger.info(TAG, "m368 isSetAmount:" + amountSet);
                return SwipeResultCode.CANCEL;
            }
            if (pinResult == PinEntryResult.CANCEL) {
                Logger.info(TAG, "m368 PinEntryResult.CANCEL");
                return SwipeResultCode.CANCEL;
            }
            if (TextUtils.isEmpty(pin)) {
                Logger.info(TAG, "enc pin error!");
                return SwipeResultCode.ERROR;
            }
            cardData.put("pin", pin);
        }
        //金额加密
        if (!TextUtils.isEmpty(amount)) {
            Logger.info(TAG, "enc amount:" + amount);
            String amt = encryptData(amount, "13", sno);
            Logger.info(TAG, "enc amount result:" + amt);
            if (TextUtils.isEmpty(amt)) {
                Logger.info(TAG, "enc amount error!");
                return SwipeResultCode.ERROR;
            }
            cardData.put("amount", amt);
        }
        //处理账号
        if (cardData.get("account") == null) {
            account = cardData.get("PlainAccountKey");
            if (account == null) {
                Logger.error(TAG, "no enc account and no plain account! error");
                return SwipeResultCode.ERROR;
            }
            Logger.info(TAG, "enc account");
            String accountnw;
            // Only normal transactions pass the account through HexUtils.encodeHex before
            // encryption.
            if (transType == TransType.NORMAL_TRANS) {
                accountnw = encryptData(HexUtils.encodeHex(account), "13", sno);
            } else {
                accountnw = encryptData(account, "13", sno);
            }
            Logger.info(TAG, "enc account result:" + accountnw);
            if (TextUtils.isEmpty(accountnw)) {
                Logger.info(TAG, "enc account error!");
                return SwipeResultCode.ERROR;
            }
            cardData.put("account", accountnw);
            // 处理消费通知参数
            if (ClientEngine.getInstance().getValue("transationType") != null
                    && ClientEngine.getInstance().getValue("transationType").equals("PurchaseAdvice")) {
                // 判断消费通知
                String merchantIdtoken = encryptData(
                        ShowHtml.transParams.get("merchantId"), "13", sno);
                String orderId = encryptData(
                        ShowHtml.transParams.get("orderId"), "13", sno);
                String terminalId = encryptData(
                        ShowHtml.transParams.get("terminalId"), "13", sno);
                String mount = encryptData(
                        HexUtils.convertAmount(ShowHtml.transParams.get("transAmount")), "13", sno);
                Logger.error("merchantId", merchantIdtoken);
                Logger.error("orderId", orderId);
                Logger.error("terminalId", terminalId);
                Logger.error("transAmount", mount);
                ClientEngine.getInstance().putValue("merchantId", merchantIdtoken);
                ClientEngine.getInstance().putValue("orderId", orderId);
                ClientEngine.getInstance().putValue("terminalId", terminalId);
                ClientEngine.getInstance().putValue("transAmount", mount);
                cardData.put("merchantId", merchantIdtoken);
                cardData.put("orderId", orderId);
                cardData.put("terminalId", terminalId);
                cardData.put("transAmount", mount);
            }
        }
        return SwipeResultCode.OK;
    }

    @Override
    public boolean printBitmap(int index, Bitmap bitmap) {
        Logger.info(TAG, "printBitMap");
        return false;
    }

    @Override
    public boolean printString(String text) {
        Logger.info(TAG, "printString");
        return false;
    }

    @Override
    public SwiperType getType() {
        return SwiperType.ME368_BLUETOOTH;
    }

    @Override
    public boolean printStringAndBitmap(String text, Bitmap bitmap) {
        return false;
    }

    @Override
    public void setPlainPwd(String msg) {
        Logger.info(TAG, "setPlainPwd");
    }

    /**
     * Adds the chip-card EMV data to the inherited preparation. A chip read whose readIccCardData
     * result is not SWIPE_OK turns the overall result false even if the inherited step succeeded.
     */
    @Override
    protected boolean prepareAdditionalData() {
        boolean result = super.prepareAdditionalData();
        if (emvState.valid) {
            Logger.info(TAG, "ic trans. startEmv to get DCData");
            SwipeResult2 r = readIccCardData();
            if (r.status != SwipeResult.SWIPE_OK) {
                result = false;
            }
        }
        return result;
    }

    /**
     * Runs an EMV transaction to collect chip data into cardData. startEmv leads the device to
     * onRequestOnlineProcess, which stores the TLV string in response and starts the APDU chain.
     * The chain ends in onReturnTransactionResult, which notifies type 9. The stored TLV is then
     * decoded for PAN, track 2 equivalent, random number, sequence number, expiry, ICC data and
     * PIN. When the TLV has no PIN, a PIN entry is started here.
     */
    public SwipeResult2 readIccCardData() {
        // Reuses the swipe timeout and random number saved by resetEmvState, so swipeCard must
        // have run first.
        int timeout = emvState.track2Length;
        String lastTrans = emvState.track1;
        Hashtable<String, Object> hash = new Hashtable<String, Object>();
        hash.put("emvOption", EmvOption.START);
        hash.put("checkCardMode", CheckCardMode.SWIPE_OR_INSERT);
        hash.put("randomNumber", lastTrans);
        response = null;
        padController.startEmv(hash);
        Logger.info(TAG, "iccStartEmv:  读取ICC的信息");
        try {
            // 设置为启动IC卡阻塞状态
            waiter.waitForCommand(timeout * 5, 9);
        } catch (TimeoutException ex) {
            Logger.errorWithStack(TAG, "", ex);
        }

        // The listener is stopped whether or not the EMV wait succeeded.
        if (listener != null) {
            listener.stop();
        }
        Logger.info(TAG, "iccStartEmv:ICC的信息返回");
        String result = response;
        response = null;
        SwipeResult2 swipe;
        if (TextUtils.isEmpty(result)) {
            swipe = new SwipeResult2(SwipeResult.SWIPE_ERROR);
        } else {
            // 解析返回信息
            Hashtable<String, String> ic = WisePadController.decodeTlv(result);
            Object[] key_set = ic.keySet().toArray();
            String decodeData = "";
            for (Object key : key_set) {
                decodeData += key + "\n";
                Logger.error(TAG, "key:" + key);
            }
            Logger.error(TAG, decodeData);
            // 放置卡号
            String cardno = ic.get("maskedPAN");
            if (!TextUtils.isEmpty(cardno)) {
                cardData.put("PlainAccountKey", cardno.toUpperCase(Locale.US));
            } else {
                Logger.info(TAG, "IC card but no PAN");
            }
            // 放置2磁
            String data = ic.get("encTrack2Eq");
            if (!TextUtils.isEmpty(data)) {
                // padTo40 is applied so that chip and swipe track2 values are stored the same way.
                cardData.put("track2", BusinessSwiper.padTo40(data.toUpperCase(Locale.US)));
            } else {
                Logger.info(TAG, "IC card but no BANK_TRACK2");
            }
            // 放置伪随机数
            String dyn = ic.get("encTrack2EqRandomNumber");
            if (!TextUtils.isEmpty(dyn)) {
                cardData.put("dynamicKeyData", dyn.toUpperCase(Locale.US));
            } else {
                Logger.info(TAG, "IC card but no BANK_DYNAMIC");
            }

            // 放置序列号
            String icnumber = ic.get("5f34");
            if (!TextUtils.isEmpty(icnumber)) {
                // A leading zero is added, e.g. 01 becomes 001.
                icnumber = "0" + icnumber;
                cardData.put("icnumber", icnumber);
            } else {
                Logger.info(TAG, "IC card but no icNumber");
            }

            // 处理卡有效期
            String cardExpire = ic.get("5F24");
            if (!TextUtils.isEmpty(cardExpire)) {
                // Keeps the first four characters, e.g. 251231 becomes 2512; a value shorter than
                // four characters would throw.
                cardExpire = cardExpire.substring(0, 4);
                Logger.info("FDL", "BbposM368  -- plainExpireDate:" + cardExpire);

                cardData.put("plainExpireDate", cardExpire);
            } else {
                Logger.info(TAG, "IC card but no plainExpireDate");
            }

            // 放置IC卡数据
            String dcData = WisePadController.viposGetIccData(result);
            if (!TextUtils.isEmpty(dcData)) {
                cardData.put("dcdata", dcData.toUpperCase(Locale.US));
                // pin
                String pin = ic.get("99");
                Logger.error(TAG, "IC card pin present:" + !TextUtils.isEmpty(pin));
                Logger.error(TAG, "手动加密的密码 pin present:"
                                       + (cardData.get("pin") != null));
                // No PIN in the TLV, so a PIN pad entry is started with the saved timeout and
                // random number. The wait uses the same type 4 that onReturnPinEntryResult
                // notifies. Cancel gives SWIPE_CANCEL and an empty stored PIN gives SWIPE_ERROR.
                if (TextUtils.isEmpty(pin)) {
                    Logger.error(TAG, "IC card pin is null:");
                    Hashtable<String, Object> hash1 = new Hashtable<String, Object>();
                    hash1.put("pinEntryTimeout", emvState.track2Length);// 超时
                    hash1.put("randomNumber", emvState.track1);
                    padController.startPinEntry(hash1);
                    try {
                        // 设置为输入密码阻塞状态
                        waiter.waitForCommand(timeout, 4);
                    } catch (TimeoutException ex) {
                        Logger.infoWithStack(TAG, "", ex);
                        return new SwipeResult2(SwipeResult.SWIPE_ERROR);
                    }
                    if (pinResult == PinEntryResult.CANCEL) {
                        Logger.error(TAG, "startPinEntry IC card pin is PinEntryResult.CANCEL:");
                        return new SwipeResult2(SwipeResult.SWIPE_CANCEL);
                    }
                    if (cardData.get("pin") == null || "".equals(cardData.get("pin"))) {
                        Logger.error(TAG, "startPinEntry IC card pin is null:");
                        return new SwipeResult2(SwipeResult.SWIPE_ERROR);
                    }
                } else {
                    cardData.put("pin", pin);
                }
                // cardno is the masked PAN and may be null if the TLV had none.
                swipe = new SwipeResult2(SwipeResult.SWIPE_OK, cardno);
            } else {
                Logger.error(TAG, "IC card but no dcData");
                swipe = new SwipeResult2(SwipeResult.SWIPE_ERROR);
            }
        }

        return swipe;
    }

    /**
     * Clears all card data from any earlier swipe. It also fixes the APDU index at 0, which
     * onReturnViposExchangeApduResult counts up from.
     */
    private void resetEmvState(String lastTrans, int timeout) {
        cardData.clear();
        emvState = new CardInfo();
        emvState.track1Length = 0;
        emvState.track1 = lastTrans;
        emvState.track2Length = timeout;
    }

    @Override
    public void onAudioDeviceNotFound() {
        Logger.info(TAG, "onAudioDeviceNotFound");
    }

    @Override
    public void onBatteryLow(BatteryStatus status) {
        Logger.info(TAG, "onBatteryLow:" + status);
        // Only SwiperDoneCallback listeners are told, through onBatteryLow.
        if (listener != null && listener instanceof SwiperDoneCallback) {
            ((SwiperDoneCallback) listener).onBatteryLow();
        }
    }

    @Override
    public void onConnected(BluetoothDevice bluetooth) {
        // Reads device info as soon as the link is up. onReturnDeviceInfo then overwrites response
        // with the csn and notifies type 1 even when no getCsn call is waiting.
        padController.getDeviceInfo();
    }

    @Override
    public void onDevicePlugged() {
        Logger.info(TAG, "onDevicePlugged:");
    }

    @Override
    public void onDeviceUnplugged() {
        Logger.info(TAG, "onDeviceUnplugged:");
        // Releases any pending wait so that the caller does not block for the full timeout.
        waiter.notifyCommand(-1);
    }

    @Override
    public void onDisconnected() {
        Logger.info(TAG, "onBTv2Disconnected");
        // Forcing CANCEL makes a pending magnetic-card PIN check in inputPwd return CANCEL.
        pinResult = PinEntryResult.CANCEL;
        // 清理引用
        response = null;
        // With the controller gone, the next swipeCard returns SWIPE_CANCEL without sending
        // anything.
        padController = null;
        context = null;
        listener = null;
        emvState = null;
        if (waiter != null) {
            waiter.notifyCommand(-1);
        }
    }

    @Override
    public void onError(Error arg0, String arg1) {
        Logger.info(TAG, "onError ...Error" + arg0);
        // 顺便加上退密码
        pinResult = PinEntryResult.CANCEL;
        response = null;
        checkCardResult = null;
        if (waiter != null) {
            waiter.notifyCommand(-1);
        }
    }

    @Override
    public void onPrintDataCancelled() {

    }

    @Override
    public void onPrintDataEnd() {

    }

    @Override
    public void onRequestAdviceProcess(String arg0) {
        Logger.info(TAG, "onRequestAdviceProcess:" + arg0);
    }

    @Override
    public void onRequestCheckServerConnectivity() {
        Logger.info(TAG, "onRequestCheckServerConnectivity:");
    }

    @Override
    public void onRequestClearDisplay() {
        Logger.info(TAG, "onRequestClearDisplay:");
    }

    @Override
    public void onRequestDisplayText(DisplayText arg0) {
        Logger.info(TAG, "onRequestDisplayText:" + arg0);
    }

    @Override
    public void onRequestFinalConfirm() {
        Logger.info(TAG, "onRequestFinalConfirm:");
        // Confirms automatically, with no user prompt.
        padController.sendFinalConfirmResult(true);

    }

    @Override
    public void onRequestInsertCard() {

    }

    @Override
    public void onRequestOnlineProcess(String arg0) {
        Logger.info(TAG, "onRequestOnlineProcess:" + arg0);
        // Keeps the online-process TLV for readIccCardData and sends the first of apduCommands;
        // the remaining ones follow from onReturnViposExchangeApduResult.
        response = arg0;
        padController.viposExchangeApdu(apduCommands[0]);
    }

    @Override
    public void onRequestPinEntry(PinEntrySource arg0) {

    }

    @Override
    public void onRequestPrintData(int arg0, boolean arg1) {

    }

    @Override
    public void onRequestReferProcess(String arg0) {
        Logger.info(TAG, "onRequestReferProcess:" + arg0);
    }

    /**
     * When emvState.track2 already holds an AID, that entry is selected by position, or selection
     * is cancelled if it is not offered. Otherwise only AIDs containing CREDIT or DEBIT are kept,
     * in their original order, with localized labels. An empty list posts a cancel task, and a
     * non-empty one is shown to the user through the listener.
     */
    @Override
    public void onRequestSelectApplication(ArrayList<String> arg0) {
        Logger.info(TAG, "onRequestSelectApplication:");
        // 用户已经选择了，直接选择
        String selectedAid = emvState.track2;
        if (!TextUtils.isEmpty(selectedAid)) {
            int index = arg0.indexOf(selectedAid);
            Logger.info(TAG, "user already select " + selectedAid + " and index is " + index);
            if (-1 != index) {
                padController.selectApplication(index);
            } else {
                padController.cancelSelectApplication();
                Logger.error(TAG, "error!");
            }
            return;
        }

        ArrayList<String> apps = new ArrayList<String>(2);
        ArrayList<String> appNames = new ArrayList<String>(2);
        for (int i = 0; i < arg0.size(); i++) {
            String aid = arg0.get(i);
            // 过滤不是 借贷记的类型
            if (aid.contains("CREDIT")) {
                appNames.add(context.getString(StringResourceIds.card_credit));
                // 若两张卡是同一类型（credit或debit）则保持原出现的顺序（即优先级）
                apps.add(aid);
            } else if (aid.contains("DEBIT")) {
                appNames.add(context.getString(StringResourceIds.card_debit));
                apps.add(aid);
            }
        }
        if (apps.size() == 0) {
            Logger.error(TAG, "No available application to select. cancel it");
            listener.post(new AltSelectCancelTask(this));
        } else {
            // Receives both the filtered list and the device's full list, since the index the
            // device expects refers to the full list.
            AltApplicationSelectListener dialogListener = new AltApplicationSelectListener(this, apps, arg0);
            listener.startSearch(appNames, dialogListener);
        }
    }

    /**
     * Mirrors the amount logic in inputPwd, so the two must be kept in step.
     */
    @Override
    public void onRequestSetAmount() {
        Logger.info(TAG, "onRequestSetAmount:");
        // 获取货币类型
        CurrencyCharacter[] chars = {CurrencyCharacter.YUAN};
        // 处理消费通知
        if (ClientEngine.getInstance().getValue("transationType") != null
                && ClientEngine.getInstance().getValue("transationType").equals("PurchaseAdvice")) {
            // 处理过的消费金额（不含点），货币代码（三位数字），货币类型
            padController.setAmount(
                    ShowHtml.transParams.get("transAmount"), "", "156",
                    TransactionType.GOODS, chars);
        } else {
            String mount = HexUtils.convertAmount(amount);
            Logger.info(TAG, "onRequestSetAmount:mount=" + mount);
            padController.setAmount(mount, "", "156", TransactionType.GOODS, chars);
        }
    }

    @Override
    public void onRequestTerminalTime() {
        Logger.info(TAG, "onRequestTerminalTime:");
        // Twelve digits of local time, e.g. 2 p.m. 5 s 30 min on 9 March 2024 gives 240309143005.
        String terminalTime = new SimpleDateFormat("yyMMddHHmmss")
                .format(Calendar.getInstance().getTime());
        padController.sendTerminalTime(terminalTime);
    }

    @Override
    public void onRequestVerifyID(String arg0) {
        Logger.info(TAG, "onRequestVerifyID:");
    }

    @Override
    public void onReturnAmount(Hashtable<String, String> arg0) {
        Logger.info(TAG, "onReturnAmount....Hashtable<String, String>" + arg0);
    }

    /**
     * A confirmation only matters for magnetic cards. It sets amountSet and starts PIN entry with
     * the saved timeout and random number, and the PIN result later wakes inputPwd's type-4 wait.
     * For chip cards a true result does nothing.
     */
    @Override
    public void onReturnAmountConfirmResult(boolean arg0) {
        Logger.info(TAG, "onReturnAmountConfirmResult.. boolean " + arg0);
        if (arg0) {
            // 针对手动存在密码，进行过账等操作
            if (checkCardResult == CheckCardResult.MCR) {
                amountSet = arg0;
                Hashtable<String, Object> hash = new Hashtable<String, Object>();
                hash.put("pinEntryTimeout", emvState.track2Length);// 超时
                hash.put("randomNumber", emvState.track1);
                padController.startPinEntry(hash);
                Logger.error(TAG, "startPinEntry--");
            }
        } else {// 输入错误按退出处理
            // Wakes the inputPwd wait with type 4. Because amountSet stays unset, inputPwd
            // returns CANCEL.
            padController.cancelSetAmount();
            // 进行通知
            waiter.notifyCommand(4);
        }

    }

    @Override
    public void onReturnApduResult(boolean result, String obj,
                                   int arg2) {

    }

    @Override
    public void onReturnApduResultWithPkcs7Padding(boolean arg0, String arg1) {

    }

    @Override
    public void onReturnBatchData(String arg0) {
        Logger.info(TAG, "onReturnBatchData:" + arg0);

    }

    /**
     * Treated like a cancel: the null result makes swipeCard return SWIPE_CANCEL once the -1
     * notify wakes it.
     */
    @Override
    public void onReturnCancelCheckCardResult(boolean boolean1) {
        Logger.info(TAG, "onReturnCancelCheckCardResult:" + boolean1);
        checkCardResult = null;
        waiter.notifyCommand(-1);
    }

    /**
     * Saves the result and, for a magnetic card, copies expiry, random number, padded encrypted
     * track 2, PAN, card type and service code into cardData. Any of PAN, random number or
     * encrypted track 2 missing turns the result into NONE. Type 3 is notified for every result,
     * including chip and NONE, so swipeCard always wakes.
     */
    @Override
    public void onReturnCheckCardResult(CheckCardResult arg0,
                                        Hashtable<String, String> arg1) {
        Logger.info(TAG, "onReturnCheckCardResult:" + arg0);
        checkCardResult = arg0;
        if (arg0 == CheckCardResult.MCR) {
            String formatID = arg1.get("formatID");
            String cardNumber = arg1.get("maskedPAN");
            String pan = arg1.get("PAN");
            String expiryDate = arg1.get("expiryDate");
            String cardholderName = arg1.get("cardholderName");
            String ksn = arg1.get("ksn");
            String serviceCode = arg1.get("serviceCode");
            String track1Length = arg1.get("track1Length");
            String track2Length = arg1.get("track2Length");
            String track3Length = arg1.get("track3Length");
            String encryptedTracks = arg1.get("encTracks");
            String encryptedTrack1 = arg1.get("encTrack1");
            String encryptedTrack2 = arg1.get("encTrack2");
            String encryptedTrack3 = arg1.get("encTrack3");
            String track1Status = arg1.get("track1Status");
            String track2Status = arg1.get("track2Status");
            String track3Status = arg1.get("track3Status");
            String partialTrack = arg1.get("partialTrack");
            String productType = arg1.get("productType");
            String finalMessage = arg1.get("finalMessage");
            String randomNumber = arg1.get("randomNumber");
            String encWorkingKey = arg1.get("encWorkingKey");

            // 处理卡有效期
            if (!TextUtils.isEmpty(expiryDate)) {
                // First four characters only, e.g. 2512xx gives 2512.
                expiryDate = expiryDate.substring(0, 4);
                Logger.info("FDL", "BbposM368  -- plainExpireDate:" + expiryDate);

                cardData.put("plainExpireDate", expiryDate);
            } else {
                Logger.info(TAG, " BbPosSwiper IC card but no plainExpireDate");
            }
            // randomNumber and encTrack2 are stored only when present. The emptiness check below
            // downgrades the result to NONE.
            if (!TextUtils.isEmpty(randomNumber)) {
                cardData.put("dynamicKeyData", randomNumber.toUpperCase(Locale.US));
            }
            if (!TextUtils.isEmpty(encryptedTrack2)) {
                cardData.put("track2", BusinessSwiper.padTo40(encryptedTrack2.toUpperCase(Locale.US)));
            }
            String card = pan;
            if (!TextUtils.isEmpty(card)) {
                cardData.put("PlainAccountKey", card);
            }
            String cardType = null;
            if (!TextUtils.isEmpty(serviceCode) && serviceCode.length() > 0) {
                // Card type is the first digit of the service code, e.g. 201 gives 2.
                cardType = serviceCode.substring(0, 1);
            }
            if (!TextUtils.isEmpty(cardType)) {
                cardData.put("cardType", cardType);
                cardData.put("serviceCode", serviceCode);
            }
            if (TextUtils.isEmpty(pan) || TextUtils.isEmpty(randomNumber)
                    || TextUtils.isEmpty(encryptedTrack2)) {
                Logger.error(TAG, "PAN or dynamicKeyData or encTrack2 empty! notify re-swipe");
                checkCardResult = CheckCardResult.NONE;
            }
        }
        waiter.notifyCommand(3);
    }

    /**
     * Only the csn is used; it is stored in response and type 1 is notified, which serves getCsn
     * and the request made in onConnected.
     */
    @Override
    public void onReturnDeviceInfo(Hashtable<String, String> arg0) {
        Logger.info(TAG, "onReturnDeviceInfo:");
        String isSupportedTrack1 = arg0.get("isSupportedTrack1");
        String isSupportedTrack2 = arg0.get("isSupportedTrack2");
        String isSupportedTrack3 = arg0.get("isSupportedTrack3");
        String bootloaderVersion = arg0.get("bootloaderVersion");
        String firmwareVersion = arg0.get("firmwareVersion");
        String isUsbConnected = arg0.get("isUsbConnected");
        String isCharging = arg0.get("isCharging");
        String batteryLevel = arg0.get("batteryLevel");
        String batteryPercentage = arg0.get("batteryPercentage");
        String hardwareVersion = arg0.get("hardwareVersion");
        String pid = arg0.get("productId");
        String pinKsn = arg0.get("pinKsn");
        String emvKsn = arg0.get("emvKsn");
        String trackKsn = arg0.get("trackKsn");
        String csn = arg0.get("csn");
        String vendorID = arg0.get("vendorID");
        String terminalSettingVersion = arg0.get("terminalSettingVersion");
        String deviceSettingVersion = arg0.get("deviceSettingVersion");
        String formatID = arg0.get("formatID");
        this.response = csn;
        Logger.info(TAG, "onReturnDeviceInfo csn:" + this.response);
        waiter.notifyCommand(1);
    }

    @Override
    public void onReturnDisableInputAmountResult(boolean arg0) {
        Logger.info(TAG, "onReturnDisableInputAmountResult..boolean "
                + arg0);

    }

    @Override
    public void onReturnEmvCardBalance(boolean arg0, String arg1) {
        Logger.info(TAG, "onReturnEmvCardBalance...boolean " + arg0 + "String.." + arg1);

    }

    @Override
    public void onReturnEmvCardDataResult(boolean arg0, String arg1) {
        Logger.info(TAG, "onReturnEmvCardDataResult:" + arg0 + " " + arg1);

    }

    /**
     * Answers the getEmvCardNumber request from swipeCard's chip branch.
     */
    @Override
    public void onReturnEmvCardNumber(String arg0) {
        Logger.info(TAG, "onReturnEmvCardNumber");
        this.response = arg0;
        waiter.notifyCommand(8);
    }

    @Override
    public void onReturnEmvLoadLog(String[] arg0) {
        Logger.info(TAG, "onReturnEmvLoadLog");

    }

    @Override
    public void onReturnEmvTransactionLog(String[] arg0) {
        Logger.info(TAG, "onReturnEmvTransactionLog...String[]" + arg0);

    }

    @Override
    public void onReturnEnableInputAmountResult(boolean arg0) {
        Logger.info(TAG, "onReturnEnableInputAmountResult..boolean"
                + arg0);

    }

    @Override
    public void onReturnEncryptDataResult(boolean arg0,
                                          Hashtable<String, String> arg1) {

    }

    @Override
    public void onReturnEncryptPinResult(Hashtable<String, String> arg0) {


    }

    @Override
    public void onReturnInjectSessionKeyResult(boolean arg0,
                                               Hashtable<String, String> arg1) {


    }

    @Override
    public void onReturnMagStripeCardNumber(CheckCardResult arg0, String arg1) {
        Logger.info(TAG, "onReturnMagStripeCardNumber..CheckCardResult" + arg0 + "String.." + arg1);

    }

    @Override
    public void onReturnPhoneNumber(PhoneEntryResult arg0, String arg1) {
        Logger.info(TAG, "onReturnPhoneNumber..PhoneEntryResult" + arg0 + "String--" + arg1);

    }

    /**
     * Only a result that carries data updates pinResult and stores the encrypted PIN block (epb)
     * and ksn. Type 4 is notified in every case. So a result without data wakes the waiter while
     * pinResult and cardData keep their earlier values.
     */
    @Override
    public void onReturnPinEntryResult(PinEntryResult arg0,
                                       Hashtable<String, String> arg1) {
        if(arg1!=null){
            this.pinResult = arg0;
            Logger.info(TAG, "onReturnPinEntryResult..PinEntryResult" + arg0);
            String pin = arg1.get("epb");
            String ksn = arg1.get("ksn");
            String pinRandomNumber = arg1.get("randomNumber");
            String encWorkingKey = arg1.get("encWorkingKey");
            cardData.put("pin", pin);//加密
            cardData.put("ksn", ksn);
        }
        waiter.notifyCommand(4);
    }

    @Override
    public void onReturnPowerOffIccResult(boolean arg0) {
        Log.i(TAG, "onReturnPowerOffIccResult----" + arg0);

    }

    @Override
    public void onReturnPowerOnIccResult(boolean arg0, String arg1,
                                         String arg2, int arg3) {
        Log.i(TAG, "onReturnPowerOnIccResult----");

    }

    @Override
    public void onReturnPrintResult(PrintResult arg0) {
        Log.i(TAG, "onReturnPrintResult----" + arg0);

    }

    @Override
    public void onReturnReadTerminalSettingResult(TerminalSettingStatus arg0,
                                                  String arg1) {
        Logger.info(TAG, "onReturnReadTerminalSettingResult..TerminalSettingStatus" + arg0);

    }

    @Override
    public void onReturnReversalData(String arg0) {
        Logger.info(TAG, "onReturnReversalData:" + arg0);

    }

    @Override
    public void onReturnScanResults(List<BluetoothDevice> arg0) {
        Log.i(TAG, "onReturnScanResults----" + arg0);

    }

    @Override
    public void onReturnStartEmvResult(StartEmvResult arg0, String arg1) {
        Logger.info(TAG, "onReturnStartEmvResult:" + arg0 + " " + arg1);

    }

    @Override
    public void onReturnTransactionLog(String arg0) {
        Logger.info(TAG, "onReturnTransactionLog:" + arg0);

    }

    @Override
    public void onReturnTransactionResult(TransactionResult arg0) {
        Logger.info(TAG, "onReturnTransactionResult:" + arg0);

    }

    /**
     * Notifies type 9 whatever the result, which ends readIccCardData's EMV wait.
     */
    @Override
    public void onReturnTransactionResult(TransactionResult arg0,
                                          Hashtable<String, String> arg1) {
        Logger.info(TAG, "onReturnTransactionResult:" + arg0);
        if (TransactionResult.APPROVED == arg0) {
        }
        waiter.notifyCommand(9);
    }

    @Override
    public void onReturnUpdateTerminalSettingResult(
            TerminalSettingStatus arg0) {
        Logger.info(TAG, "onReturnUpdateTerminalSettingResult..TerminalSettingStatus" + arg0);

    }

    /**
     * Key 0 answers tag 13 and 14 requests: the last four characters are cut and the rest
     * upper-cased, e.g. ABCD9000 becomes ABCD, and type 7 is notified. Key 255 answers MAC blocks
     * and is passed on raw under type 6, so encryptData can check for 9000 itself. If neither key
     * is present nothing is notified and the waiter times out.
     */
    @Override
    public void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data) {
        Logger.info(TAG, "onReturnViposBatchExchangeApduResult:");
        if (data.get(0) != null) {
            Logger.info(TAG, "enc data result:" + data.get(0));
            // 去标记
            response = data.get(0).substring(0, data.get(0).length() - 4).toUpperCase(Locale.US);
            waiter.notifyCommand(7);
        } else if (data.get(255) != null) {
            Logger.info(TAG, "onBatchApduResponseReceived--------------" + data.get(255));
            response = data.get(255);
            waiter.notifyCommand(6);
        }
    }

    /**
     * Steps through apduCommands using emvState.track1Length as the index. After the first reply
     * the index is 1 and the second command is sent. After the second reply it is 2, equal to the
     * array length, so the online-process result is sent to the device instead.
     */
    @Override
    public void onReturnViposExchangeApduResult(String arg0) {
        Logger.info(TAG, "onReturnViposExchangeApduResult:" + arg0);
        emvState.track1Length++;
        if (emvState.track1Length < apduCommands.length) {
            padController.viposExchangeApdu(apduCommands[emvState.track1Length]);
        } else {
            padController.sendOnlineProcessResult("8A023030");
        }
    }

    @Override
    public void onScanStopped() {
        Log.i(TAG, "onScanStopped----");

    }

    @Override
    public void onScanTimeout() {
        Log.i(TAG, "onScanTimeout----");

    }

    @Override
    public void onWaitingForCard(CheckCardMode arg0) {
        Logger.info(TAG, "onWaitingForCard:");
    }

    @Override
    public void onWaitingReprintOrPrintNext() {
        Log.i(TAG, "onWaitingReprintOrPrintNext----");

    }

}
