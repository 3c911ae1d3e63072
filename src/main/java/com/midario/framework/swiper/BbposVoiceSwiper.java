/*
 * Drives a card reader through com.bbpos.c.a_2 by pairing each blocking request with a device
 * callback. A request clears shared state, sends a command and waits on waiter with a numeric
 * code; the matching callback fills checkCardResult, resultData or cardData and calls
 * notifyCommand with that code. swipeCard is the entry point: a magnetic swipe is finished in the
 * check-card callback, while an IC card only yields its number there and later runs the full EMV
 * read from prepareAdditionalData through getIccResult. session carries the random number,
 * timeout, APDU pointer, chosen application and IC flag between these steps.
 */
package com.midario.framework.swiper;

import android.content.Context;
import android.text.TextUtils;

import com.midario.framework.swiper.listener.SwipeListener;
import com.midario.pos.hp.StringResourceIds;
import com.midario.zztong.hp.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

/**
 * The device calls back into the one- and two-letter methods below, and their log messages name
 * each event; only those that set state or call notifyCommand take part in the blocking requests.
 */
class BbposVoiceSwiper extends AbstractBbposSwiper implements com.bbpos.c.g {
    static final String TAG = BbposVoiceSwiper.class.getSimpleName();

    private Context context;
    /**
     * Set to null by closeDevice; CancelTask and AppSelectCallback check for null before using it.
     */
    protected com.bbpos.c.a_2 bbposDevice;
    protected SwipeListener listener;
    /**
     * Besides the fields set in resetSession, track2 holds the application name the user chose and
     * valid marks a card read through the chip.
     */
    CardInfo session;

    // 检测结果
    com.bbpos.c.d checkCardResult;

    /**
     * Set true in the constructor and false only in closeDevice; isConnected reports nothing else.
     */
    private volatile boolean running = true;
    /**
     * One reply slot shared by every request: each request clears it before sending and reads it
     * after its wait, so only one request may be in flight at a time.
     */
    private String resultData;
    /**
     * Sent in order during online processing: g sends the first and each reply in d moves
     * session.track1Length to the next.
     */
    protected static String[] APDU_COMMANDS = {
            "801a1301082012101111245180",
            "80fa000018363232383738303231323231393330373030000000000000"
    };

    /**
     * The device is given this object as its callback, and waiter exists before any request method
     * can wait on it.
     */
    public BbposVoiceSwiper(Context context, SwipeListener listener) {
        this.context = context;
        bbposDevice = new com.bbpos.c.a_2(context, this);
        bbposDevice.f();
        waiter = new CommandLock();
        this.listener = listener;
        running = true;
    }

    /**
     * Returns the first index whose entry equals name, or list.size() when there is none, so
     * ["A","B"] with "C" gives 2; name must not be null.
     */
    static int indexOfItem(ArrayList<String> list, String name) {
        int ret = 0;
        for (; ret < list.size(); ret++) {
            if (name.equals(list.get(ret)))
                break;
        }
        return ret;
    }

    /**
     * Clears cardData and replaces session so nothing from the previous card carries into this
     * one.
     */
    private void resetSession(String randomNumber, int timeout) {
        cardData.clear();
        session = new CardInfo();
        session.track1Length = 0; //apdu cmd pointer
        session.track1 = randomNumber; //random number
        session.track2Length = timeout; //terminal timeout

    }

    /**
     * Starts a check-card with the given random number and timeout, blocks on code 3 and maps the
     * result: swipe data is checked for key fields, a chip card is followed by a card-number
     * request, null means cancelled and anything else is an error.
     */
    @Override
    public SwipeResult2 swipeCard(String number, int timeout) {
        Logger.info(TAG, "swipeCard:等待刷卡。。。。");
        SwipeResult2 ret;
        Hashtable<String, Object> paraTable = new Hashtable<String, Object>();
        paraTable.put("checkCardTimeout", timeout + "");
        paraTable.put("randomNumber", number);
        paraTable.put("checkCardMode", com.bbpos.c.c_2.SWIPE_OR_INSERT);

        // Reset before the device is started so its callback writes into a clean cardData.
        resetSession(number, timeout);

        // NONE means no answer yet; it is still NONE if the wait ends without a check-card result,
        // which falls to the final SWIPE_ERROR branch.
        checkCardResult = com.bbpos.c.d.NONE;
        // Both a(d, Hashtable) and a(boolean) answer this by notifying code 3.
        bbposDevice.a(paraTable);

        try {
            waiter.waitForCommand(timeout, 3);// checkcard
        } catch (TimeoutException e) {
            Logger.infoWithStack(TAG, "", e);
            return new SwipeResult2(SwipeResult.SWIPE_TIMEOUT);
        }
        Logger.info(TAG, "swipeCard:解锁。。。");
        // The callback has already turned a swipe with an empty PAN, random number or encrypted
        // track 2 into NONE, so these checks guard the stored values themselves.
        if (com.bbpos.c.d.MCR == checkCardResult) {
            if (cardData.get("dynamicKeyData") == null) {
                Logger.error(TAG, "no dynamic key");
                ret = new SwipeResult2(SwipeResult.SWIPE_ERROR);
            } else if (cardData.get("track2") == null) {
                Logger.error(TAG, "no track2");
                ret = new SwipeResult2(SwipeResult.SWIPE_ERROR);
            } else if (cardData.get("PlainAccountKey") == null) {
                Logger.error(TAG, "no plain account");
                ret = new SwipeResult2(SwipeResult.SWIPE_ERROR);
            } else {
                ret = new SwipeResult2(SwipeResult.SWIPE_OK, cardData.get("PlainAccountKey"));
                // cardType is the first character of the service code, or null if the device sent
                // none.
                ret.extraData = cardData.get("cardType");
            }
        } else if (com.bbpos.c.d.ICC == checkCardResult) {
            // valid makes prepareAdditionalData run the full EMV read later in this session.
            session.valid = true;
            resultData = null;

            // The card number comes back through e(String), which stores it in resultData and
            // notifies code 8.
            bbposDevice.c();
            try {
                waiter.waitForCommand(30L, 8);
            } catch (TimeoutException e) {
                Logger.infoWithStack(TAG, "", e);
                return new SwipeResult2(SwipeResult.SWIPE_TIMEOUT);
            }
            if (TextUtils.isEmpty(resultData)) {
                ret = new SwipeResult2(SwipeResult.SWIPE_ERROR);
            } else {
                cardData.put("PlainAccountKey", resultData);
                ret = new SwipeResult2(SwipeResult.SWIPE_OK, resultData);
            }
        } else if (null == checkCardResult) {
            // Only the cancel callback a(boolean) sets checkCardResult to null.
            Logger.info(TAG, "bbpos cancel card");
            ret = new SwipeResult2(SwipeResult.SWIPE_CANCEL);
        } else {
            ret = new SwipeResult2(SwipeResult.SWIPE_ERROR);
        }
        return ret;
    }

    /**
     * Returns the csn value from c(Hashtable) in upper case, or null on timeout or when the reply
     * has no csn; a timeout is only logged.
     */
    @Override
    public String getCsn() {
        String csn = null;
        resultData = null;
        bbposDevice.d();
        try {
            waiter.waitForCommand(30L, 1);
        } catch (TimeoutException e) {
            Logger.infoWithStack(TAG, "", e);
        }
        if (null != resultData) {
            csn = resultData.toUpperCase(Locale.US);
        }
        return csn;
    }

    /**
     * factor must have at least two characters; the last two are dropped to form the key. "15"
     * computes a MAC block by block, "13" and "14" each send one APDU, and any other command
     * returns null because resultData was cleared.
     */
    @Override
    public String encryptData(String dataHex, String command, String factor) {
        Logger.info(TAG, "index:" + command);
        resultData = null;
        String key = factor.substring(0, factor.length() - 2);
        Hashtable<Integer, String[]> apduList = new Hashtable<Integer, String[]>();
        try {
            if ("15".equals(command)) {
                char[] data = dataHex.toCharArray();
                ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
                try {
                    // Eight zero bytes, the data's bytes, then 0x80 and zeros up to a multiple of
                    // 8: four characters give 8 + 4 + 1 = 13 bytes, padded to 16.
                    outputStream.write(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
                    outputStream.write(String.valueOf(data).getBytes());
                    outputStream.write(0x80);
                    while (outputStream.size() % 8 != 0) {
                        outputStream.write(0);
                    }
                    byte[] buffer = outputStream.toByteArray();

                    outputStream.close();
                    // Each block goes under key 255; its reply comes back in b(Hashtable) under
                    // 0xff with code 6.
                    for (String block : splitIntoMacBlocks(buffer)) {
                        Hashtable<Integer, String[]> b16 = new Hashtable<Integer, String[]>(1);
                        b16.put(255, new String[]{"15", key, block});
                        // Cleared per block so a missing reply is not taken for the previous
                        // block's.
                        resultData = null;
                        bbposDevice.c(b16);
                        waiter.waitForCommand(30L, 6);
                        Logger.info(TAG, "macResult received: " + (resultData != null));
                        // The reply must end in status 9000, which is stripped; the last block's
                        // value is the result, and a failed block leaves null.
                        if (resultData != null && resultData.endsWith("9000")) {
                            resultData = resultData.substring(0, resultData.length() - 4).toUpperCase();
                        } else {
                            resultData = null;
                            break; //error exit
                        }
                    }
                } catch (IOException e) {
                    Logger.errorWithStack(TAG, "", e);
                }
            } else if ("13".equals(command)) {
                // Sent under key 0; b(Hashtable) strips the last four characters of the reply and
                // notifies code 7.
                String apdu = encodeCommand(dataHex);
                Logger.info(TAG, "13 cmd");
                apduList.put(0, new String[]{"13", key, apdu});
                bbposDevice.c(apduList);
                waiter.waitForCommand(30L, 7);
            } else if ("14".equals(command)) {
                // A fixed hex header, "06", dataHex and a fixed trailer, sent under key 0 like
                // command 13.
                String apdu = "80fa000008" + "06" + dataHex + "ffffffff";
                apduList.put(0, new String[]{"14", key, apdu});
                bbposDevice.c(apduList);
                waiter.waitForCommand(30L, 7);
            }
        } catch (TimeoutException e) {
            // A timeout from any branch, even mid-MAC, ends here with resultData still null, as it
            // was cleared before the send.
            Logger.infoWithStack(TAG, "", e);
        }
        return resultData;
    }

    /**
     * Forwarded only when the listener also implements SwiperDoneCallback.
     */
    @Override
    public void a(com.bbpos.c.b_2 batteryStatus) {
        Logger.info(TAG, "onBatteryLow:" + batteryStatus);
        if (listener != null && listener instanceof SwiperDoneCallback) {
            ((SwiperDoneCallback) listener).onBatteryLow();
        }
    }

    @Override
    public void a(com.bbpos.c.c_2 checkCardMode) {
        // 等待刷卡
        Logger.info(TAG, "onWaitingForCard:");
    }

    @Override
    public void a(com.bbpos.c.d checkCardMode, Hashtable<String, String> decodeData) {
        // 刷卡结果
        Logger.info(TAG, "onReturnCheckCardResult:" + checkCardMode);
        // Stored before the notify so swipeCard reads it once woken.
        checkCardResult = checkCardMode;

        // Nothing is read for a chip card here; swipeCard asks for the card number next.
        if (checkCardMode == com.bbpos.c.d.ICC) {
            Logger.error(TAG, "startEmv");
        } else if (checkCardMode == com.bbpos.c.d.MCR) {
            String pan = decodeData.get("PAN");
            String plainExpireDate = decodeData.get("expiryDate");
            if (plainExpireDate != null)
                cardData.put("plainExpireDate", plainExpireDate);

            String encTrack2 = decodeData.get("encTrack2");
            Logger.error(TAG, "bbpos-encTrack2 received: " + !TextUtils.isEmpty(encTrack2));
            String randomNumber = decodeData.get("randomNumber");
            // The random number is stored as dynamicKeyData, one of the three values swipeCard
            // requires.
            if (randomNumber != null)
                cardData.put("dynamicKeyData", randomNumber.toUpperCase(Locale.US));
            if (encTrack2 != null)
                cardData.put("track2", BusinessSwiper.padTo40(encTrack2.toUpperCase(Locale.US)));
            if (pan != null)
                cardData.put("PlainAccountKey", pan);

            String serviceCode = decodeData.get("serviceCode");
            // Only the first character is kept, so a service code "201" gives cardType "2".
            if (serviceCode != null && serviceCode.length() > 0) {
                String cardType = serviceCode.substring(0, 1);
                if (!TextUtils.isEmpty(cardType))
                    cardData.put("cardType", cardType);
            }

            // Demoting to NONE makes swipeCard return SWIPE_ERROR even though partial values may
            // already be in cardData.
            if (TextUtils.isEmpty(pan) || TextUtils.isEmpty(randomNumber) || TextUtils.isEmpty(encTrack2)) {
                Logger.error(TAG, "PAN or dynamicKeyData or encTrack2 empty! notify re-swipe");
                checkCardResult = com.bbpos.c.d.NONE;
            }
        }
        // Sent for every mode, including chip cards, so swipeCard always wakes.
        waiter.notifyCommand(3);
    }

    @Override
    public void a(com.bbpos.c.e displayText) {
        // 提示界面
        Logger.info(TAG, "onRequestDisplayText:" + displayText);
    }

    @Override
    public void a(com.bbpos.c.h errorState) {
        // 刷卡错误
        Logger.info(TAG, "onError:" + errorState);
        // Uses -1 instead of a request's own code and leaves checkCardResult unchanged.
        waiter.notifyCommand(-1);
    }

    @Override
    public void a(com.bbpos.c.i status, String responseData, int actionCode) {
        // nfc状态更改
        Logger.info(TAG, "onReturnNfcDataResult:");
    }

    @Override
    public void a(com.bbpos.c.j result, String data) {
        // 开始emv
        Logger.info(TAG, "onReturnStartEmvResult:" + result + " " + data);
    }

    @Override
    public void a(com.bbpos.c.k result) {
        // 终端更新结果
        Logger.info(TAG, "onReturnUpdateTerminalSettingResult:" + result);
    }

    @Override
    public void a(com.bbpos.c.k status, String result) {
        // 终端数据返回
        Logger.info(TAG, "onReturnReadTerminalSettingResult:" + status);
    }

    @Override
    public void a(com.bbpos.c.l transactionResult,
                  Hashtable<String, String> result) {
        // 交易结果返回
        Logger.info(TAG, "onReturnTransactionResult:" + transactionResult);
        if (com.bbpos.c.l.APPROVED == transactionResult) {
        }
        // Ends getIccResult's wait on code 9 whatever the outcome; the data that method parses was
        // stored earlier by g.
        waiter.notifyCommand(9);
    }

    @Override
    public void a(String tlv) {
        // TLV 数据
        Logger.info(TAG, "onReturnBatchData:");
    }

    @Override
    public void a(String pin, String ksn) {
        Logger.info(TAG, "onReturnEncryptPinResult:");
    }

    /**
     * A name saved by AppSelectCallback is reused directly; otherwise applications containing
     * CREDIT or DEBIT are offered to the user under localized labels.
     */
    @Override
    public void a(ArrayList<String> appList) {
        // 选择卡片
        Logger.info(TAG, "onRequestSelectApplication:");
        String trackCardType = session.track2;
        if (!TextUtils.isEmpty(trackCardType)) {
            int position = appList.indexOf(trackCardType);
            Logger.info(TAG, "user already select " + trackCardType + " and index is " + position);
            if (-1 != position) {
                // appList.indexOf gives -1 when the saved name is absent, which leads to b()
                // below.
                bbposDevice.a(position);
            } else {
                bbposDevice.b();
                Logger.error(TAG, "error!");
            }
        } else {
            int size = 2;
            ArrayList<String> bbposApps = new ArrayList<String>(size);
            ArrayList<String> matchedList = new ArrayList<String>(size);

            // CREDIT is tested first, so a name holding both words is labelled credit. For ["X
            // CREDIT","Y","Z DEBIT"], bbposApps becomes ["X CREDIT","Z DEBIT"].
            for (int i = 0; i < appList.size(); i++) {
                String app = appList.get(i);
                if (app.contains("CREDIT")) {
                    matchedList.add(context.getString(StringResourceIds.card_credit));
                    bbposApps.add(app);
                } else if (app.contains("DEBIT")) {
                    matchedList.add(context.getString(StringResourceIds.card_debit));
                    bbposApps.add(app);
                }
            }

            if (bbposApps.size() == 0) {
                Logger.error(TAG, "No available application to select. cancel it");
                // Posted through the listener rather than called here.
                listener.post(new CancelTask(this));
            } else {
                // The callback maps the user's index in bbposApps back to appList: picking 1 in
                // the example above looks up "Z DEBIT" and selects position 2.
                AppSelectCallback callback = new AppSelectCallback(this, bbposApps, appList);
                listener.startSearch(matchedList, callback);
            }
        }
    }

    @Override
    public void a(Hashtable<String, String> deviceInfo) {
        Logger.info(TAG, "onReturnDeviceInfo:");
    }

    @Override
    public void a(boolean isSuccess) {
        // 取消刷卡
        Logger.info(TAG, "onReturnCancelCheckCardResult:" + isSuccess);
        // null is the cancel marker read by swipeCard's SWIPE_CANCEL branch.
        checkCardResult = null;
        waiter.notifyCommand(3);
    }

    @Override
    public void a(boolean isSuccess, String result) {
        Logger.info(TAG, "onReturnApduResultWithPkcs7Padding:");
    }

    @Override
    public void a(boolean isSuccess, String apduResult, int apduResultLength) {
        // 命令响应结果
        Logger.info(TAG, "onReturnApduResult:" + isSuccess + " " + apduResultLength);
    }

    @Override
    public void a(boolean isSuccess, String result,
                  String atr, int atrLength) {

        Logger.info(TAG, "onReturnPowerOnIccResult:" + isSuccess + " " + result
                + " " + atr + " " + atrLength);

    }

    @Override
    public void b() {
        Logger.info(TAG, "onRequestPinEntry:");
        String pin = "111111";
        bbposDevice.a(pin);
    }

    @Override
    public void b(String tlv) {
        Logger.info(TAG, "onReturnTransactionLog:");
    }

    @Override
    public void b(String encryptedData, String randomKSN) {
        Logger.info(TAG, "onReturnEncryptDataResult:");

    }

    /**
     * Key 0 answers commands 13 and 14: the last four characters are stripped and code 7 is
     * notified. Key 0xff answers a MAC block and is kept whole with code 6, as encryptData checks
     * the status itself. Key 0 is tested first.
     */
    @Override
    public void b(
            Hashtable<Integer, String> apduResult) {
        Logger.info(TAG, "onReturnViposBatchExchangeApduResult:");
        if (apduResult.get(0) != null) {
            Logger.info(TAG, "enc data result received");
            resultData = apduResult.get(0)
                    .substring(0, apduResult.get(0).length() - 4).toUpperCase(Locale.US);
            waiter.notifyCommand(7);

        } else if (apduResult.get(0xff) != null) {
            Logger.info(TAG, "onBatchApduResponseReceived--------------");
            resultData = apduResult.get(0xff);
            waiter.notifyCommand(6);
        }

    }

    @Override
    public void b(boolean isSuccess) {
        Logger.info(TAG, "onReturnPowerOffIccResult: " + isSuccess);

    }

    @Override
    public void b(boolean isSuccess, String data) {
        Logger.info(TAG, "onReturnEmvCardDataResult:" + isSuccess);

    }

    @Override
    public void b(boolean isSuccess, String atr,
                  int atrLen) {
        Logger.info(TAG, "onReturnPowerOnNfcResult:");
    }

    @Override
    public void c(String reversalData) {
        // TLV 数据
        Logger.info(TAG, "onReturnReversalData:");
    }

    @Override
    public void c(Hashtable<String, String> dataTable) {
        Logger.info(TAG, "onReturnKsn:");
        // Code 1 wakes getCsn.
        resultData = dataTable.get("csn");
        waiter.notifyCommand(1);
    }

    @Override
    public void c(boolean isSuccess) {
        Logger.info(TAG, "onReturnPowerOffNfcResult:");
    }

    /**
     * Drops listener, context and session and stops the device with e() then g() before releasing
     * it; always returns true.
     */
    @Override
    public boolean closeDevice() {
        Logger.info(TAG, "close");

        listener = null;
        context = null;
        session = null;
        running = false;

        if (bbposDevice != null) {
            bbposDevice.e();
            bbposDevice.g();
            bbposDevice = null;
        }

        return true;
    }

    /**
     * Answers with the current time as twelve digits, two each for year, month, day, hour, minute
     * and second.
     */
    @Override
    public void d() {
        Logger.info(TAG, "onRequestTerminalTime:");
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
        Date curDate = Calendar.getInstance().getTime();
        String terminalTime = formatter.format(curDate);
        bbposDevice.c(terminalTime);
    }

    /**
     * With two commands: g sends index 0, the first reply moves the pointer to 1 and sends index
     * 1, the second moves it to 2 and sends the fixed value below.
     */
    @Override
    public void d(String result) {
        Logger.info(TAG, "onReturnViposExchangeApduResult:" + result);
        session.track1Length++;
        if (session.track1Length < APDU_COMMANDS.length) {
            bbposDevice.d(APDU_COMMANDS[session.track1Length]);
        } else {
            bbposDevice.b("8A023030");
        }
    }

    @Override
    public void d(boolean isHere) {
        Logger.info(TAG, "onDeviceHere:");
    }

    /**
     * Code 8 wakes the chip branch of swipeCard.
     */
    @Override
    public void e(String data) {
        Logger.info(TAG, "onReturnEmvCardNumber:");
        resultData = data;
        waiter.notifyCommand(8);
    }

    /**
     * Reports only the running flag; the device is not queried.
     */
    @Override
    public boolean isConnected() {
        return running;
    }

    @Override
    public boolean stopOperation() {
        bbposDevice.a();
        return true;
    }

    @Override
    public SwiperType getType() {
        return SwiperType.BBPOS_VOICE;
    }

    @Override
    public void f(String verifyID) {
        Logger.info(TAG, "onRequestVerifyID:");
    }

    /**
     * Answers the amount request with fixed arguments.
     */
    @Override
    public void f_() {
        Logger.info(TAG, "onRequestSetAmount:");
        bbposDevice.a("1", "", "156", com.bbpos.c.m.GOODS);
    }

    @Override
    public void g() {
        Logger.info(TAG, "onNoDeviceDetected:");
    }

    /**
     * The online-process data kept in resultData is what getIccResult parses after its wait; the
     * APDU sequence then starts at index 0, as resetSession set the pointer to 0.
     */
    @Override
    public void g(String onlineProcessData) {
        Logger.info(TAG, "onRequestOnlineProcess:");
        resultData = onlineProcessData;
        bbposDevice.d(APDU_COMMANDS[0]);
    }

    @Override
    public void g_() {
        Logger.info(TAG, "onRequestCheckServerConnectivity:");
    }

    @Override
    public void h() {
        Logger.info(TAG, "onDevicePlugged:");
    }

    @Override
    public void h(String referData) {
        Logger.info(TAG, "onRequestReferProcess:");
    }

    @Override
    public void h_() {
        Logger.info(TAG, "onRequestClearDisplay:");
    }

    @Override
    public void i() {
        Logger.info(TAG, "onDeviceUnplugged:");
        // Uses -1 like the error callback instead of a request's own code.
        waiter.notifyCommand(-1);
    }

    @Override
    public void i(String adviceData) {
        Logger.info(TAG, "onRequestAdviceProcess:");
    }

    @Override
    public void i_() {
        Logger.info(TAG, "onRequestFinalConfirm:");
        boolean isApproved = true;
        // The final confirmation is always answered with true.
        bbposDevice.a(isApproved);
    }

    @Override
    public void j() {
        Logger.info(TAG, "onPowerDown:");
    }

    /**
     * super runs first; only a session marked valid by a chip read also runs getIccResult, and a
     * non-OK result there makes the data not ready.
     */
    @Override
    protected boolean prepareAdditionalData() {
        boolean ready = super.prepareAdditionalData();
        if (session.valid) {
            Logger.info(TAG, "ic trans. startEmv to get DCData");

            if (getIccResult().status != SwipeResult.SWIPE_OK) {
                ready = false;
            }
        }
        return ready;
    }

    /**
     * Starts the EMV flow with the session's random number and timeout, waits for the transaction
     * result, then parses the stored online-process data into cardData; only the presence of
     * dcData decides success.
     */
    public SwipeResult2 getIccResult() {
        int timeout = session.track2Length;
        String randomNumber = session.track1;
        String timeoutStr = timeout + "";
        Hashtable<String, Object> paraTable = new Hashtable<String, Object>();
        SimpleDateFormat formatter = new SimpleDateFormat("yyMMddHHmmss");
        Date curDate = Calendar.getInstance().getTime();
        String str = formatter.format(curDate);
        paraTable.put("terminalTime", str);
        paraTable.put("checkCardTimeout", timeoutStr);
        paraTable.put("setAmountTimeout", timeoutStr);
        // Every stage gets the same timeout string taken from the session.
        paraTable.put("selectApplicationTimeout", timeoutStr);
        paraTable.put("finalConfirmTimeout", timeoutStr);
        paraTable.put("onlineProcessTimeout", timeoutStr);
        paraTable.put("randomNumber", randomNumber);
        paraTable.put("pinEntryTimeout", timeoutStr);
        paraTable.put("emvOption", "START");
        paraTable.put("checkCardMode", com.bbpos.c.c_2.SWIPE_OR_INSERT);
        resultData = null;

        // While this runs the device calls f_, a(ArrayList), i_ and g as it needs them; a(l,
        // Hashtable) ends the wait.
        bbposDevice.b(paraTable);

        Logger.info(TAG, "iccStartEmv:  读取ICC的信息");
        try {
            // Waits five times the session timeout, so 60 becomes 300; a timeout is only logged,
            // and empty data then gives SWIPE_ERROR.
            waiter.waitForCommand(timeout * 5, 9);// startEmv
        } catch (TimeoutException e) {
            Logger.errorWithStack(TAG, "", e);
        }

        if (listener != null) {
            // stop() is called after every wait, whether it succeeded or timed out.
            listener.stop();
        }
        Logger.info(TAG, "iccStartEmv:ICC的信息返回");
        // Kept in err and then cleared so no later request sees it.
        String err = resultData;

        Hashtable<String, String> tmpCardData;
        resultData = null; // clear
        SwipeResult2 ret;
        if (TextUtils.isEmpty(err)) {
            ret = new SwipeResult2(SwipeResult.SWIPE_ERROR);
        } else {
            // Parsed into a tag map by the static e(); only the key names are logged.
            tmpCardData = com.bbpos.c.a_2.e(err);
            Object[] keys = tmpCardData.keySet().toArray();
            String data = "";
            for (Object key : keys) {
                data = data + key + "\n";
            }
            Logger.error(TAG, data);
            String bankPan = tmpCardData.get("maskedPAN");
            if (!TextUtils.isEmpty(bankPan)) {
                cardData.put("PlainAccountKey", bankPan.toUpperCase(Locale.US));
            } else {
                Logger.info(TAG, "IC card but no PAN");
            }

            String bankTrack2 = tmpCardData.get("encTrack2Eq");

            if (!TextUtils.isEmpty(bankTrack2)) {
                cardData.put("track2", BusinessSwiper.padTo40(bankTrack2.toUpperCase(Locale.US)));
            } else {
                Logger.info(TAG, "IC card but no BANK_TRACK2");
            }

            String bankDynamic = tmpCardData.get("encTrack2EqRandomNumber");
            if (!TextUtils.isEmpty(bankDynamic)) {
                cardData.put("dynamicKeyData", bankDynamic.toUpperCase(Locale.US));
            } else {
                Logger.info(TAG, "IC card but no BANK_DYNAMIC");
            }

            String plainExpireDate = tmpCardData.get("5F24");// 有效期
            Logger.info(TAG, "BbposVoiceSwiper  -- plainExpireDate present:" + !TextUtils.isEmpty(plainExpireDate));
            if (!TextUtils.isEmpty(plainExpireDate)) {
                // Keeps the first four characters, so a six-digit value keeps its first four
                // digits.
                plainExpireDate = plainExpireDate.substring(0, 4);
                cardData.put("plainExpireDate", plainExpireDate);
            } else {
                Logger.info(TAG, "IC card but no plainExpireDate");
            }

            String icNumber = tmpCardData.get("5F34");// 卡序列号
            if (!TextUtils.isEmpty(icNumber)) {
                // Prefixed with "0", so "01" is stored as "001".
                icNumber = "0" + icNumber;
                cardData.put("icnumber", icNumber);
            } else {
                Logger.info(TAG, "IC card but no icNumber");
            }

            // A missing PAN, track 2 or random number is only logged; a missing dcData alone makes
            // the result an error.
            String dcData = com.bbpos.c.a_2.f(err);
            if (!TextUtils.isEmpty(dcData)) {
                cardData.put("dcdata", dcData.toUpperCase(Locale.US));
                // Carries bankPan as received, not the upper-case copy in cardData, and it may be
                // null.
                ret = new SwipeResult2(SwipeResult.SWIPE_OK, bankPan);
            } else {
                Logger.error(TAG, "IC card but no dcData");
                ret = new SwipeResult2(SwipeResult.SWIPE_ERROR);
            }
        }

        return ret;
    }
}
