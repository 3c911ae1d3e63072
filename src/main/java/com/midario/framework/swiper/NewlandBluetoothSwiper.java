/*
 * Drives a Bluetooth card terminal through the device SDK: it reads magnetic-stripe, contact IC
 * and contactless cards, takes PIN entry, and encrypts or MACs data with working keys held on the
 * terminal. A transaction is expected to run checkTransType, then affirmAmount, then swipeCard,
 * then inputPwd, and finally getCardInfo. These calls share state through the transType, amount,
 * randomKey and resultData fields. swipeCard opens the card reader and branches on the module type
 * the reader reports. Magstripe tracks are read here and encrypted under a fresh random key. The
 * IC branches hand off to EmvTransListener and end by throwing a DeviceRTException with code
 * Integer.MIN_VALUE and message "IC"; swipeCard catches it and returns lastResult, which
 * buildIcData fills in. The device calls that start with connect() reconnect first and return a
 * null or error result when that fails.
 */
package com.midario.framework.swiper;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.midario.framework.ClientEngine;
import com.midario.framework.task.HexUtils;
import com.midario.pos.hp.ShowHtml;
import com.midario.pos.hp.StringResourceIds;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.log.Logger;
import com.newland.me.ConnUtils;
import com.newland.me.DeviceManager;
import com.newland.mtype.Device;
import com.newland.mtype.DeviceInfo;
import com.newland.mtype.DeviceOutofLineException;
import com.newland.mtype.DeviceRTException;
import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.conn.DeviceConnParams;
import com.newland.mtype.event.AbstractProcessDeviceEvent;
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.emv.QPBOCModule;
import com.newland.mtype.module.common.lcd.LCD;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.Swiper;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.common.swiper.TrackSecurityPaddingType;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.bluetooth.BlueToothV100ConnParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

/**
 * Newland蓝牙刷卡器的实现，驱动为com.newland.me.ME3xDriver。
 */
class NewlandBluetoothSwiper implements ExtendedSwiper
{
    /**
     * Static monitor shared by every instance. waitForUnlock blocks on it and signalUnlock wakes
     * it, so the contact-IC EMV flow can hold swipeCard's thread until the flow reports that it is
     * done.
     */
    private static Object        LOCK           = new Object();

    /**
     * Guard flag for LOCK. It is set only by signalUnlock and reset to false both before startEmv
     * and after a successful wait, so an earlier signal cannot release a later wait.
     */
    private static volatile boolean unlocked    = false;

    /**
     * Set by checkTransType. It decides whether swipeCard shows the amount and how the "13" path
     * of encryptData and inputPwd turn the account into hex.
     */
    private TransType            transType;

    /**
     * IC result produced by buildIcData. It is cleared before each IC flow, so swipeCard reports
     * SWIPE_ERROR when the listener never builds it.
     */
    private SwipeResult2         lastResult;

    /**
     * Hex of 8 random bytes (16 characters), made anew on each swipeCard. It is passed to the
     * terminal as the track-encryption check value, and it is later returned to the caller as
     * "dynamicKeyData".
     */
    private String               randomKey;

    /**
     * Connection parameters from initDevice. connect() re-attaches them to the device as its
     * bundle after each reconnect.
     */
    private DeviceConnParams     connParams;

    private String               displayText;

    /**
     * Listener handed to the EMV and contactless flows. It receives the PIN key in swipeCard
     * before each card read.
     */
    private EmvTransListener     session;

    /**
     * Driver class passed to DeviceManager.init. checkDeviceReady also uses this constant as its
     * monitor.
     */
    static final String          driverName     = "com.newland.me.ME3xDriver";

    /**
     * Result of the last init or connect attempt. It is not a live link probe, and isConnected
     * returns it as stored.
     */
    volatile boolean             available      = true;

    protected DeviceManager      deviceManager;

    /**
     * Card data gathered by swipeCard, buildIcData and inputPwd, keyed by names such as "track2",
     * "dcdata", "PlainAccountKey" and "pin". getCardInfo hands out a copy of it and clears it.
     */
    private Hashtable<String, String> resultData     = new Hashtable<String, String>();

    /**
     * Amount string from affirmAmount, treated as minor units: "1250" is shown as 12.5.
     * checkTransType resets it to null.
     */
    private String               amount         = null;
    PinInputEvent                pinEvent = null;
    private Context              context;

    /**
     * Builds the listener first, then initialises the device manager for the given Bluetooth
     * address. It does not connect yet; a failed init only logs the error and marks the instance
     * unavailable.
     */
    public NewlandBluetoothSwiper(Context context, String mac)
    {
        session = new EmvTransListener(this);

        deviceManager = ConnUtils.getDeviceManager();
        try
        {
            initDevice(context, new BlueToothV100ConnParams(mac));
        }
        catch (Exception e)
        {
            Logger.infoWithStack("NewlandSwiperBT", "", e);
            available = false;
        }
    }

    /**
     * Returns the event if it succeeded and null if the user cancelled. Any other failure is
     * thrown: an event with no exception becomes DeviceRTException -100, a RuntimeException is
     * rethrown as it is, and a checked exception is wrapped in DeviceRTException 1003.
     */
    private <T extends AbstractProcessDeviceEvent> T checkEvent(T event,
            int defaultExCode)
    {
        if (!event.isSuccess())
        {
            if (event.isUserCanceled())
                event = null;
            else if (event.getException() == null)
            {
                throw new DeviceRTException(-100, "unknown exception!defaultExCode:"
                        + defaultExCode);
            }
            else if (event.getException() instanceof RuntimeException)
            {
                throw (RuntimeException) event.getException();
            }
            else
            {
                throw new DeviceRTException(1003, "open card reader meet error!",
                        event.getException());
            }
        }
        return event;
    }

    /**
     * Reads tracks two and three in one call, encrypted under working key index 4 built from the
     * hex pinKey. checkValue carries the random key generated by swipeCard.
     */
    private SwipResult readTracksEncrypted(Swiper swiper, int ksnIndex, String mode,
            String pinKey, byte[] checkValue) {
        WorkingKey trackKey = new WorkingKey(ksnIndex, HexUtils.hexToBytes(pinKey));
        SwipResult result = swiper.readSimposResult(new SwiperReadModel[]{
                SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK},
                TrackSecurityPaddingType.STANDARD_MODEL, trackKey, mode, checkValue,
                null);
        return result;
    }

    /**
     * Opens the card reader for the given module types and blocks until a card is presented or the
     * wait ends. A null return means the user cancelled. Magstripe returns a SwipResult. Both IC
     * branches always end by throwing DeviceRTException(Integer.MIN_VALUE, "IC"), and the caller
     * reads lastResult instead. The reader is closed in finally on every path, including throws.
     */
    private SwipResult startCardRead(ModuleType[] cardreadTypes, String displayMsg,
            BigDecimal amount, String pinKey, byte[] crc, long timeout, TimeUnit unit,
            EmvEventListener emvListener)
    {
        String text = "";

        // Throws DeviceOutofLineException before any module lookup when there is no manager or no
        // device.
        checkDeviceReady();
        CardReader cardRead = (CardReader) deviceManager.getDevice().getStandardModule(
                ModuleType.COMMON_CARDREADER);

        if (cardRead == null)
        {
            throw new DeviceRTException(1003, "not support read card!");
        }

        // 开启读卡器
        try
        {

            // EventWaiter is the SDK callback; await() blocks this thread until openCardReader
            // delivers its event.
            EventWaiter<OpenCardReaderEvent> eventWaiter = new EventWaiter<OpenCardReaderEvent>(
                    this);
            cardRead.openCardReader(displayMsg, cardreadTypes, timeout, unit,
                    eventWaiter);// 打开读卡器

            // 等待刷卡结果
            try
            {                 
                eventWaiter.await();
            }
            catch (InterruptedException e)
            {
                // An interrupted wait cancels the pending read on the terminal and is reported as
                // a timeout, not as an error.
                cardRead.cancelCardRead();
                return new SwipResult(SwipResultType.READTRACK_TIMEOUT);
            }
            finally
            {
                // Runs on both outcomes so the swipe prompt never stays on the terminal screen.
                clearDisplay(); // 清屏，清除刷卡提示操作。
            }
            // 校验结果
            OpenCardReaderEvent openCardReaderEvent = eventWaiter.event;
            if (!openCardReaderEvent.isSuccess())
            {
                if (openCardReaderEvent.isUserCanceled())
                {
                    return null;
                }
                else if (openCardReaderEvent.isFailed()
                        || openCardReaderEvent.getException() != null)
                {
                    // A ProcessTimeoutException maps to READTRACK_TIMEOUT; any other failure, or a
                    // failure with no exception, maps to SWIP_FAILED.
                    if (openCardReaderEvent.getException() instanceof ProcessTimeoutException)
                    {
                        return new SwipResult(SwipResultType.READTRACK_TIMEOUT);
                    }
                    else
                    {
                        return new SwipResult(SwipResultType.SWIP_FAILED);
                    }
                }
                return new SwipResult(SwipResultType.SWIP_FAILED);
            }
            ModuleType moduleType[] = openCardReaderEvent.getOpenedCardReaders();
            // A successful event that names no reader is treated as a cancel and returns null.
            if ((moduleType == null) || (moduleType.length <= 0))
            {
                Logger.error("startTransfer",
                        "start cardreader,but return is none!may user canceled?");
                return null;
            }
            // Exactly one reader type is expected. Several at once are refused with
            // DeviceRTException 1003, which the finally still follows by closing the reader.
            if (moduleType.length > 1)
            {
                text = "should return only one type of cardread action!but is "
                        + moduleType.length;
                Logger.warn("startTransfer", text);
                throw new DeviceRTException(1003, text);
            }

            switch (moduleType[0])
            {
            case COMMON_SWIPER:
                // 读取刷卡器数据
                SwipResult swipRslt = readTracksEncrypted(
                        (Swiper) deviceManager.getDevice().getStandardModule(
                                ModuleType.COMMON_SWIPER), 4,
                        "BY_MIDARIO_MODEL", pinKey, crc);

                Logger.error("swipRslt.getRsltType()", swipRslt.getRsltType().name());
                Logger.error("SwipResultType.SUCCESS", SwipResultType.SUCCESS.name());
                // Only SUCCESS is passed through. Every other result type collapses to
                // SWIP_FAILED, so swipeCard cannot tell those cases apart.
                if (swipRslt.getRsltType() == SwipResultType.SUCCESS)
                {
                    return swipRslt;
                }
                return new SwipResult(SwipResultType.SWIP_FAILED);
            case COMMON_NCCARD:
                // 读取ic数据
                if (amount == null)
                {
                    amount = new BigDecimal(0);
                }
                QPBOCModule qpbocModule = (QPBOCModule) deviceManager.getDevice()
                        .getStandardModule(ModuleType.COMMON_QPBOC);
                EmvTransInfo transInfo = qpbocModule.startQPBOC(0, 0x0B,
                        amount, timeout, unit, true);

                // lastResult is cleared before the listener runs. If onRequestOnline throws, the
                // exception is printed, and the "IC" throw below then makes swipeCard report
                // SWIPE_ERROR.
                lastResult = null;
                try
                {
                    emvListener.onRequestOnline(null, transInfo);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                throw new DeviceRTException(Integer.MIN_VALUE, "IC");
            case COMMON_ICCARD:
                // 取得emv控制器
                EmvModule emvModule = (EmvModule) deviceManager.getDevice()
                        .getStandardModule(ModuleType.COMMON_EMV);
                // Online PIN config is left unset, so the PIN is taken separately in inputPwd
                // unless the EMV flow supplies one.
                emvModule.setOnlinePinConfig(null);// 此处不设置联机密码输入
                lastResult = null;
                // The flag is reset before startEmv so that only a signalUnlock issued during this
                // flow ends waitForUnlock.
                unlocked = false;
                emvModule.getEmvTransController(emvListener).startEmv(0, 0x01, new BigDecimal("0"), true);
                // Blocks until signalUnlock is called. If this thread is interrupted,
                // waitForUnlock only logs it and returns.
                waitForUnlock();
                throw new DeviceRTException(Integer.MIN_VALUE, "IC");
            default:
                text = "not support cardreader module:" + moduleType[0];
                throw new DeviceRTException(1003, text);
            }
        }
        finally
        {
            cardRead.closeCardReader();
        }
    }
    /**
     * Encrypts hex data with working key index 5 after reconnecting. The data is padded to 8-byte
     * blocks first: "1234567890" becomes 12 34 56 78 90 00 00 00. The result is returned as
     * uppercase hex, and null is returned if the connection or any step fails.
     */
    private String encryptBlock(String dataKey, String pinKey)
    {

        // 如果发现连接断开，尝试重新连接!
        if (!connect())
        {
            return null;
        }

        try
        {
            Logger.info("NewlandSwiperBT", "encData: before, length:" + (dataKey == null ? 0 : dataKey.length()));
            WorkingKey workingKey = new WorkingKey(5,
                    HexUtils.hexToBytes(pinKey));
            // padToBlock8 with padding 0 fills with zero bytes only. Input that is already a
            // multiple of 8 bytes is left unchanged.
            byte[] sourceAccount = padToBlock8(HexUtils.hexToBytes(dataKey), 0);
            Logger.info("NewlandSwiperBT", "encData: before, length:"
                    + (sourceAccount == null ? 0 : sourceAccount.length));
            byte[] encryptData = ((PinInput) deviceManager.getDevice()
                    .getStandardModule(ModuleType.COMMON_PININPUT)).encrypt(
                            workingKey, EncryptType.DISPERSE_ECB, sourceAccount, new byte[]{0,0,0,0,0,0,0,0});
            String tempData = HexUtils.toHexString(encryptData);
            Logger.info("NewlandSwiperBT", "encData: after:" + tempData);
            return tempData.toUpperCase(Locale.US);

        }
        catch (Exception e)
        {
            Logger.infoWithStack("NewlandSwiperBT", "encData", e);
        }
        return null;
    }


    /**
     * Computes a MAC over the given bytes with working key index 3. Only the first 4 bytes of the
     * device result are kept, returned as 8 uppercase hex characters. Returns null when connect or
     * the device call fails.
     */
    private String calcMac2(byte[] sourceAccount, String pinKey)
    {
        // 如果发现连接断开，尝试重新连接!
        if (!connect())
        {
            return null;
        }
        try
        {
            byte[] encryptData = ((PinInput) deviceManager.getDevice()
                    .getStandardModule(ModuleType.COMMON_PININPUT)).calcMac(MacAlgorithm.DISPERSE_MAC_X99, PinManageType.FIXED,
                            new WorkingKey(3,
                                    HexUtils.hexToBytes(pinKey)),sourceAccount);
            byte[] e4 = new byte[4];
            System.arraycopy(encryptData, 0, e4, 0, 4);
            String tempData = HexUtils.toHexString(e4);
            return tempData.toUpperCase(Locale.US);

        }
        catch (Exception e)
        {
            Logger.infoWithStack("NewlandSwiperBT", "calc mac failed", e);
        }
        return null;
    }
      
    /**
     * Stores the context and connection parameters before init, because connect() and the string
     * lookups in swipeCard, inputPwd and registerPwd depend on them later.
     */
    private void initDevice(Context context, DeviceConnParams con)
    {
        this.connParams = con;
        this.context = context;
       
        deviceManager.init(context, driverName, con, new ConnectionCloseListener(this));
    }

    /**
     * Builds the IC field as concatenated tag-length-value records from the EMV transaction info,
     * then records the card sequence number, encrypted IC track two, account, expiry and online
     * PIN in resultData. It sets lastResult only if every step completes. An IOException is only
     * logged, while a DeviceRTException from readEncryptedCard propagates. randomKey must already
     * hold the key set by swipeCard.
     */
    void buildIcData(EmvTransInfo transInfo, String pinKey) {

        try
        {

            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            Logger.error("82", ISOUtils.hexString(transInfo.getApplicationInterchangeProfile()));
            byte[] taginfo = transInfo.getApplicationInterchangeProfile();
            // Each tag is written only when the getter returns bytes. Its length is written as a
            // single byte, so each value must be shorter than 256 bytes.
            if (taginfo != null)
            {
                bao.write(0x82);
                bao.write(taginfo.length);
                bao.write(taginfo);
            }
            Logger.error("9F36", ISOUtils.hexString(transInfo.getAppTransactionCounter()));
            taginfo = transInfo.getAppTransactionCounter();
            if (taginfo != null)
            {
                bao.write(0x9f);
                bao.write(0x36);
                bao.write(taginfo.length);
                bao.write(taginfo);
            }
            Logger.error("9F26", ISOUtils.hexString(transInfo.getAppCryptogram()));
            taginfo = transInfo.getAppCryptogram();
            if (taginfo != null)
            {
                bao.write(0x9f);
                bao.write(0x26);
                bao.write(taginfo.length);
                bao.write(taginfo);
            }
            Logger.error("9F27", HexUtils.toHexString(new byte[] { transInfo.getCryptogramInformationData() }));
            taginfo = new byte[] { transInfo.getCryptogramInformationData() };
            if (taginfo != null)
            {
                bao.write(0x9f);
                bao.write(0x27);
                bao.write(taginfo.length);
                bao.write(taginfo);
            }
            Logger.error("9F33", ISOUtils.hexString(transInfo.getTerminal_capabilities()));
            taginfo = transInfo.getTerminal_capabilities();
            if (taginfo != null)
            {
                bao.write(0x9f);
                bao.write(0x33);
                bao.write(taginfo.length);
                bao.write(taginfo);
            }
            Logger.error("95", ISOUtils.hexString(transInfo.getTerminalVerificationResults()));
            taginfo = transInfo.getTerminalVerificationResults();
            if (taginfo != null)
            {
                bao.write(0x95);
                bao.write(taginfo.length);
                bao.write(taginfo);
            }
            Logger.error("9F37", ISOUtils.hexString(transInfo.getUnpredictableNumber()));
            taginfo = transInfo.getUnpredictableNumber();
            if (taginfo != null)
            {
                bao.write(0x9f);
                bao.write(0x37);
                bao.write(taginfo.length);
                bao.write(taginfo);
            }


            Logger.error("9F02", transInfo.getAmountAuthorisedNumeric());
            // Amounts come as numeric strings and go through HexUtils.convertAmount before being
            // hex-decoded into the tag value.
            taginfo = HexUtils.hexToBytes(HexUtils.convertAmount(transInfo.getAmountAuthorisedNumeric()));
            if (taginfo != null)
            {
                bao.write(0x9f);
                bao.write(0x02);
                bao.write(taginfo.length);
                bao.write(taginfo);
            }
            Logger.error("9F03", transInfo.getAmountOtherNumeric());
            taginfo = HexUtils.hexToBytes(HexUtils.convertAmount(transInfo.getAmountOtherNumeric()));
            if (taginfo != null)
            {
                bao.write(0x9f);
                bao.write(0x03);
                bao.write(taginfo.length);
                bao.write(taginfo);
            }
            Logger.error("9F1A", transInfo.getTerminalCountryCode());
            taginfo = HexUtils.hexToBytes(transInfo.getTerminalCountryCode());
            if (taginfo != null)
            {
                bao.write(0x9f);
                bao.write(0x1a);
                bao.write(taginfo.length);
                bao.write(taginfo);
            }
            Logger.error("5F2A", transInfo.getTransactionCurrencyCode());
            taginfo = HexUtils.hexToBytes(transInfo.getTransactionCurrencyCode());
            if (taginfo != null)
            {
                bao.write(0x5f);
                bao.write(0x2a);
                bao.write(taginfo.length);
                bao.write(taginfo);
            }
            Logger.error("9A", transInfo.getTransactionDate());
            taginfo = HexUtils.hexToBytes(transInfo.getTransactionDate());
            if (taginfo != null)
            {
                bao.write(0x9a);
                bao.write(taginfo.length);
                bao.write(taginfo);
            }
            Logger.error("9C", HexUtils.toHexString(new byte[] { transInfo.getTransactionType().byteValue() }));
            taginfo = new byte[] { transInfo.getTransactionType().byteValue() };
            if (taginfo != null)
            {
                bao.write(0x9c);
                bao.write(taginfo.length);
                bao.write(taginfo);
            }

            // 9F10
            Logger.error("9F10", ISOUtils.hexString(transInfo.getIssuerApplicationData()));
            taginfo = transInfo.getIssuerApplicationData();
            if (taginfo != null)
            {
                bao.write(0x9f);
                bao.write(0x10);
                bao.write(taginfo.length);
                bao.write(taginfo);
            }

            // The TLV bytes end up under "dcdata", and inputPwd takes the presence of "dcdata" to
            // mean an IC card was read.
            byte[] temp = bao.toByteArray();
            bao.close();
            String result = HexUtils.toHexString(temp);


            String icNumber = transInfo.getCardSequenceNumber();
            // Left-padded to three digits, so "1" is stored as "001". An empty sequence number
            // leaves "icnumber" absent.
            if(!TextUtils.isEmpty(icNumber)) {
                while(icNumber.length() < 3) {
                    icNumber = "0" + icNumber;
                }
                resultData.put("icnumber", icNumber);
            }

            String cardNo = transInfo.getCardNo();
            byte[] pin = transInfo.getOnLinePin();

            // Reads the track-two-equivalent data again, encrypted under key index 4 with the same
            // random check value as the magstripe path. This keeps "track2" in the same form for
            // both card types.
            SwipResult track2= readEncryptedCard(pinKey, ISOUtils.hex2byte(randomKey));
            if(track2.getSecondTrackData() != null) {
                String track2Data = HexUtils.toHexString(track2.getSecondTrackData());
                Logger.info("FDL", "TRACK2_KEY = " + track2Data);
                resultData.put("track2", track2Data.toUpperCase(Locale.US));
            }

            resultData.put("dcdata", result.toUpperCase(Locale.US));
            resultData.put("PlainAccountKey",cardNo);

            String expiredate = transInfo.getCardExpirationDate();
            Logger.info("FDL", "NewlandSwiperBT  -- plainExpireDate:" + expiredate);
            // The expiry is the first four characters of the EMV expiration date. When that is
            // empty, the four hex digits after the first lowercase 'd' of the track-two-equivalent
            // data are used instead, so "...d2512101..." gives "2512".
            if (!TextUtils.isEmpty(expiredate)) {
                expiredate = expiredate.substring(0, 4);
                Logger.info("FDL", "NewlandSwiperBT  -- plainExpireDate:" + expiredate);
                resultData.put("plainExpireDate", expiredate);
            } else {
                String track2KeyString = HexUtils.toHexString(transInfo.getTrack_2_eqv_data());
                Logger.info("FDL", "TRACK2_KEY read from IC data");
                if(!TextUtils.isEmpty(track2KeyString) && track2KeyString.contains("d")) {
                    try {
                        int dIndex = track2KeyString.indexOf("d");
                        expiredate = track2KeyString.substring(dIndex + 1, dIndex + 5);
                        Logger.info("FDL", "TRACK2_KEY = " + expiredate);
                        resultData.put("plainExpireDate", expiredate);
                    } catch(Exception e) {
                        e.printStackTrace();
                    }
                }
                Logger.info("NewlandSwiperBT", "NewlandSwiperBT IC card but no plainExpireDate");
            }

            // pin
            boolean noPin = true;
            // An all-zero PIN block means no PIN was entered. It is dropped, which leaves "pin"
            // unset and noPin true, so inputPwd will prompt for a PIN.
            if (pin != null)
            {
                if("0000000000000000".equals(HexUtils.toHexString(pin))){//NOPIN
                    pin = null;
                }
            }
            if (pin != null)
            {
                noPin = false;
                resultData.put("pin", HexUtils.toHexString(pin));
            }
            lastResult = new SwipeResult2(SwipeResult.SWIPE_OK, cardNo, noPin);
        }
        catch (IOException e)
        {
            Logger.error("doICTransfer", e.toString());
        }
    }

    /**
     * Returns length bytes from SecureRandom, or null when length is below 1.
     */
    public static byte[] randomBytes(int length)
    {
        if (length < 1)
            return null;
        SecureRandom random = new SecureRandom();
        // 产生length位的byte数组
        byte[] randomBytes = new byte[length];
        random.nextBytes(randomBytes);
        return randomBytes;
    }

    /**
     * 长度不是8B的整数倍时，在尾部加上0x00，再用padding填充到8B的整数倍
     *
     * @param b 原始数据
     * @param padding 填充字节
     * @return 填充后的数据，写入失败时为null
     */
    public static byte[] padToBlock8(byte[] b, int padding)
    {
        ByteArrayOutputStream bao = new ByteArrayOutputStream();
        try
        {
            bao.write(b);
        }
        catch (IOException e)
        {
            return null;
        }
        if (bao.size() % 8 != 0)
        {
            bao.write(0);
            while (bao.size() % 8 != 0)
            {
                bao.write(padding);
            }
        }
        return bao.toByteArray();
    }

    /**
     * 将data转为十六进制，算法为15时追加80，再用'0'补足到16个字符的整数倍
     */
    private String toPaddedHex(String data, String hashAlgorithm) {

        String realData = toHexString(data);
        if("15".equals(hashAlgorithm)) {
            realData = realData + "80";
        }
        if (realData.length() % 16 != 0) {
            StringBuilder sb = new StringBuilder();
            sb.append(realData);
            while (sb.toString().length() % 16 != 0){
                sb.append("0");
            }
            realData = sb.toString();
        }

        return realData;
    }


    /**
     * An 8-byte key used as swipeCard's per-swipe random key. A failure in randomBytes is printed
     * and yields null.
     */
    public static byte[] generateRandomKey() {
        byte[] b = null;
        try {
            b = randomBytes(8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return b;
    }


    /**
     * Concatenates Integer.toHexString of each char with no zero padding. This gives two digits
     * only for chars 0x10 to 0xFF: 'A' gives "41", while '\n' gives just "a".
     */
    private String toHexString(String keyData){

        String result = "";
        int max = keyData.length();
        for (int i = 0; i < max; i++) {
            char c = keyData.charAt(i);
            String b = Integer.toHexString(c);
            result = result + b;
        }
        return result;
    }

    /**
     * Loops on the flag so that spurious wakeups keep waiting, then consumes the signal by
     * resetting it. On interrupt it logs and returns without consuming the signal.
     */
    public static void waitForUnlock() {
        synchronized (LOCK) {
            try {
                Logger.error("lock", "lock");
                while (!unlocked) {
                    LOCK.wait();
                }
                unlocked = false;
            } catch (InterruptedException e) {
                Logger.error("unlock", e.toString());
            }
        }
    }

    /**
     * Sets the flag before notify while holding the lock, so a signal sent before the waiter
     * arrives is not lost. notify wakes only one waiting thread.
     */
    public static void signalUnlock() {
        synchronized (LOCK) {
            Logger.error("unlock", "unlock");
            unlocked = true;
            LOCK.notify();
        }
    }

    /**
     * Tolerates a missing manager, device or LCD module, so it is harmless after closeDevice or on
     * terminals without a screen.
     */
    private void clearDisplay()
    {
        if (deviceManager != null)
        {
            Device device = deviceManager.getDevice();
            if (device != null)
            {
                LCD lcd = (LCD) device.getStandardModule(ModuleType.COMMON_LCD);
                if (lcd != null)
                {
                    lcd.clearScreen();
                }
            }
        }
    }

    /**
     * Called from checkTransType so that an amount from a previous transaction is not shown or
     * encrypted in the next one.
     */
    private void clearAmount()
    {
        this.amount = null;
    }

    /**
     * 检查设备是否就绪
     *
     * @throws DeviceOutofLineException 设备未连接时
     */
    private void checkDeviceReady()
    {
        synchronized (driverName)
        {
            if ((deviceManager == null) || (deviceManager.getDevice() == null))
            {
                throw new DeviceOutofLineException("device not connect!");
            }
        }
    }

    /**
     * Starts one card read over magstripe, contact IC and contactless. It maps the outcome to
     * SWIPE_OK, SWIPE_CANCEL, SWIPE_TIMEOUT or SWIPE_ERROR. Card data from earlier swipes is
     * discarded first, and a new random key is drawn for this read.
     */
    @Override
    public SwipeResult2 swipeCard(String pinKey,
                                  int timeout)
    {
        SwipResult swipResult;
        randomKey = HexUtils.toHexString(generateRandomKey());
        resultData.clear();
        String displyText = context.getString(StringResourceIds.newland_swipe);
        // The amount line is shown only when an amount was affirmed and the type is not
        // SUPER_TRANS. For example, "1250" gives the amount label, then "12.5", then a newline,
        // then the swipe prompt.
        if(!TextUtils.isEmpty(amount) && transType != TransType.SUPER_TRANS) {
            BigDecimal _amount = new BigDecimal(amount).divide(new BigDecimal(100));
            displayText = context.getString(StringResourceIds.newland_amount) + _amount.toString() + "\n" + displyText;
        } else {
            displayText = displyText;
        }

        SwipeResult2 returnResult;
        try
        {

            clearDisplay();
            try
            {
                BigDecimal bigDecimalAmount = null;
                if(!TextUtils.isEmpty(amount)) {
                    bigDecimalAmount = new BigDecimal(amount);
                }
                // The listener must get the PIN key before the read starts, because the IC flows
                // call it while startCardRead is still waiting.
                session.setPin(pinKey);

                swipResult = startCardRead(new ModuleType[]{ModuleType.COMMON_SWIPER, ModuleType.COMMON_ICCARD, ModuleType.COMMON_NCCARD}, displayText, bigDecimalAmount, pinKey, HexUtils.hexToBytes(randomKey), timeout,
                        TimeUnit.SECONDS, session);// 启动刷卡读卡
            }
            catch (DeviceRTException e)
            {
                // The "IC" exception is the normal end of both IC flows. lastResult tells whether
                // buildIcData finished. Any other DeviceRTException is rethrown to the outer
                // catch, which maps it to SWIPE_ERROR.
                if((e.code == Integer.MIN_VALUE) && "IC".equals(e.getMessage())) {
                    Logger.error("icSwipeResult","icSwipeResult");
                    if(lastResult == null) {
                        return new SwipeResult2(SwipeResult.SWIPE_ERROR);
                    } else {
                        resultData.put("dynamicKeyData", randomKey.toUpperCase(Locale.US));
                        return lastResult;
                    }
                }
                throw e;
            }
            catch (Exception e)
            {
                e.printStackTrace();
                return new SwipeResult2(SwipeResult.SWIPE_ERROR);
            }
            finally
            {
                clearDisplay();
            }
            if (swipResult == null)
            {
                returnResult = new SwipeResult2(SwipeResult.SWIPE_CANCEL);
            }
            else
            {
                if (SwipResultType.READTRACK_TIMEOUT == swipResult.getRsltType())
                {
                    returnResult = new SwipeResult2(SwipeResult.SWIPE_TIMEOUT);
                }
                else if (swipResult.getSecondTrackData() == null)
                {
                    returnResult = new SwipeResult2(SwipeResult.SWIPE_ERROR);
                }
                else
                {
                    // 刷磁卡成功
                    String track2Data = HexUtils.toHexString(swipResult.getSecondTrackData());
                    // On success, "track2", "dynamicKeyData", "PlainAccountKey", "account_hash"
                    // and "plainExpireDate" are filled. inputPwd requires "account_hash" and
                    // "PlainAccountKey" to be present for a magstripe card.
                    resultData.put("track2", track2Data.toUpperCase(Locale.US));
                    resultData.put("dynamicKeyData", randomKey.toUpperCase(Locale.US));
                    resultData.put("PlainAccountKey", swipResult.getAccount().getAcctNo());
                    resultData.put("account_hash", swipResult.getAccount().getAcctHashId());
                    String expiredate = swipResult.getValidDate();
                    if (!TextUtils.isEmpty(expiredate)) {
                        expiredate = expiredate.substring(0, 4);
                        Logger.info("FDL", "GjackSwiper  -- plainExpireDate:" + expiredate);
                        resultData.put("plainExpireDate", expiredate);
                    } else {
                        Logger.info("NewlandSwiperBT", "GjackSwiper IC card but no plainExpireDate");
                    }

                    returnResult = new SwipeResult2(SwipeResult.SWIPE_OK,
                            swipResult.getAccount().getAcctNo());
                    // extraData holds the first digit of the service code, for example "2" from
                    // "201".
                    returnResult.extraData = swipResult.getServiceCode().substring(0, 1);
                }
            }
        }
        catch (ProcessTimeoutException e)
        {
            Logger.infoWithStack("NewlandSwiperBT", "", e);
            returnResult = new SwipeResult2(SwipeResult.SWIPE_TIMEOUT);
        }
        catch (DeviceRTException e)
        {
            Logger.infoWithStack("NewlandSwiperBT", "", e);
            returnResult = new SwipeResult2(SwipeResult.SWIPE_ERROR);
        }
        return returnResult;
    }

    /**
     * Runs the terminal's PIN pad with working key index 2 and a fixed ten-'F' pad, waiting for
     * the async event. It returns the event, returns null when the user cancels, and throws
     * through checkEvent (default code 1004) on other failures. If interrupted, it cancels the
     * entry on the terminal and rethrows.
     */
    public PinInputEvent startPinInput(AccountInputType inputType, byte[] pinKey,
            String accountNo, int maxLen, boolean shotcutEn, String displayMsg,
            long maxInputTime)
            throws InterruptedException
    {
        checkDeviceReady();

        // 得到密码输入控制器，负责输入密码
        PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(
                ModuleType.COMMON_PININPUT);
        // 开始密码输入
        EventWaiter<PinInputEvent> eventWaiter = new EventWaiter<PinInputEvent>(this);
        pinInput.startStandardPinInput(new WorkingKey(2, pinKey),
                PinManageType.FIXED, inputType, accountNo, maxLen, new byte[]{
                'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F'}, shotcutEn, displayMsg,
                (int) maxInputTime, TimeUnit.SECONDS, eventWaiter);
        try
        {
            eventWaiter.await();
        }
        catch (InterruptedException e)
        {
            pinInput.cancelPinInput();
            throw e;
        }
        finally
        {
            clearDisplay(); // 清屏，清除密码输入界面。
        }
        // 校验密码输入结果
        PinInputEvent pinInputResult = checkEvent(eventWaiter.event, 1004);
        if (pinInputResult == null)
        {
            return null;
        }
        else
        {
            return pinInputResult;
        }
    }

    /**
     * 读取IC卡二磁道等效数据的加密结果，读取失败时抛出DeviceRTException
     */
    public SwipResult readEncryptedCard(String pinkey, byte[] checkValue)
    {
        // Reads only the IC card's track-two-equivalent data, encrypted under key index 4 with the
        // given check value. Any result other than SUCCESS becomes DeviceRTException 1003.
        Swiper swiper = (Swiper) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);
        SwipResult swipeResult = swiper.readEncryptResult(new SwiperReadModel[] { SwiperReadModel.READ_IC_SECOND_TRACK }, TrackSecurityPaddingType.STANDARD_MODEL, new WorkingKey(4, HexUtils.hexToBytes(pinkey)), "BY_MIDARIO_MODEL", checkValue, null);
        if (swipeResult.getRsltType() != SwipResultType.SUCCESS)
        {
            throw new DeviceRTException(1003, "swip failed:" + swipeResult.getRsltType());
        }
        return swipeResult;
    }

    /**
     * Reconnects, then reads the device CSN. When ZZTConfig.serverConfig.useSwiperCsn is false,
     * ZZTConfig.defaultCsn is returned instead. Every '=' is replaced by 'D'. Any failure is
     * logged and gives null.
     */
    @Override
    public String getCsn()
    {
        // 如果发现连接断开，尝试重新连接!
        if (!connect()) {
            return null;
        }

        try {
            DeviceInfo deviceInfo = deviceManager.getDevice().getDeviceInfo();
            Logger.infoValue("getCSN", deviceInfo);
            String deviceSn = deviceInfo.getCSN();
            if (deviceInfo != null && !ZZTConfig.serverConfig.useSwiperCsn) {
                deviceSn = ZZTConfig.defaultCsn;
            }
            if (!TextUtils.isEmpty(deviceSn)) {
                deviceSn = deviceSn.replace("=", "D");
            }

            Logger.error("CSN",deviceSn);
            return deviceSn;
        } catch (ProcessTimeoutException e) {
            Logger.infoWithStack("NewlandSwiperBT", "", e);
        } catch (Exception e) {
            Logger.infoWithStack("NewlandSwiperBT", "", e);
        }
        return null;
    }

    /**
     * Algorithm "15" computes a 4-byte MAC, "13" block-encrypts the data, and any other value
     * returns null. For "15", "ABC" becomes 41 42 43 80 00 00 00 00 followed by a second block of
     * 80 00 00 00 00 00 00 00, and calcMac2 runs over those 16 bytes.
     */
    @Override
    public String encryptData(String sourceAccount,String hashAlgorithm,
            String pinKey)
    {
        String mac = null;
        byte[] macBytes=null;
        if("15".equals(hashAlgorithm)) {
            ByteArrayOutputStream bao = new ByteArrayOutputStream();
            try
            {
                String data = String.valueOf(sourceAccount.toCharArray());
                // getBytes() uses the platform default charset, so characters outside ASCII change
                // the MAC input length.
                bao.write( data.getBytes());
                bao.write( 0x80);
                while(bao.size() % 8 != 0){
                    bao.write( 0 );
                }
                bao.write( 0x80);
                for(int i=0;i<7;i++){
                    bao.write( 0x00);
                }
                macBytes = bao.toByteArray();
                Logger.info("NewlandSwiperBT", "mac :" + HexUtils.toHexString(macBytes));
                mac = calcMac2(macBytes, pinKey);
            }
            catch (IOException e)
            {
                Logger.infoWithStack("NewlandSwiperBT", "", e);
                try
                {
                    bao.close();
                }
                catch (IOException e1)
                {
                    Logger.infoWithStack("NewlandSwiperBT", "", e1);
                }
            }

        } else if("13".equals(hashAlgorithm)) {
            // Under NORMAL_TRANS the input must already be a hex string, and it goes straight to
            // encryptBlock. Other types convert each character to hex first via toPaddedHex.
            if (transType == TransType.NORMAL_TRANS) {
                mac = encryptBlock(sourceAccount, pinKey);
            } else {
                String actual = toPaddedHex(sourceAccount, hashAlgorithm);
                mac = encryptBlock(actual, pinKey);
            }
        }
        return  mac;
    }

    @Override
    public boolean printBitmap(int timeout, Bitmap image) {
        return false;
    }

    @Override
    public void setPlainPwd(String prompt)
    {
        // Don't need implementation

    }

    /**
     * Starts a transaction: it stores the type and drops any earlier amount, so affirmAmount must
     * be called after this.
     */
    @Override
    public boolean checkTransType(TransType transType)
    {
        this.transType = transType;
        clearAmount();
        return true;
    }

    @Override
    public boolean printString(String ksn) {
        // NOT Required
        return false;
    }

    @Override
    public boolean printStringAndBitmap(String prompt, Bitmap image) {
        // NOT Required
        return false;
    }

    /**
     * Only stores the amount for display and encryption in swipeCard and inputPwd. No device call
     * is made, so the result is always OK.
     */
    @Override
    public SwipeResultCode affirmAmount(String amount, int timeout) {
        this.amount = amount;
        return SwipeResultCode.OK;
    }

    /**
     * Completes a swiped transaction. It takes the PIN if the card read did not already provide
     * one, then encrypts the account, the amount and, for PurchaseAdvice, the merchant fields into
     * resultData. It returns CANCEL when no card data is present, TIMEOUT or ERROR when the device
     * fails, and OK only when the PIN and the encrypted account are both present.
     */
    @Override
    public SwipeResultCode inputPwd(String pinKey, int timeout)
    {
        // 如果发现连接断开，尝试重新连接!
        if(!connect()) {
            return SwipeResultCode.ERROR;
        }

        String account_hash = this.resultData.get("account_hash");
        String plainAccountKey = this.resultData.get("PlainAccountKey");
        String dcdata = this.resultData.get("dcdata");
        String pin = this.resultData.get("pin");

        // An IC read needs "dcdata"; a magstripe read needs both "account_hash" and
        // "PlainAccountKey". Without either set there is nothing to bind the PIN to.
        if(TextUtils.isEmpty(dcdata) && (TextUtils.isEmpty(account_hash) || TextUtils.isEmpty(plainAccountKey))) {
            Logger.error("NewlandSwiperBT", "no card relative info.");
            return SwipeResultCode.CANCEL;
        }

        String displyText = context.getString(StringResourceIds.newland_input_pwd);
        if(!TextUtils.isEmpty(amount)) {
            BigDecimal _amount = new BigDecimal(amount).divide(new BigDecimal(100));
            displyText = context.getString(StringResourceIds.newland_amount) + _amount.toString() + "\n" + displyText;
        }
        if(TextUtils.isEmpty(pin)){
            clearDisplay();
            try
            {
                PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
                // For IC cards the async startPinInput is used, where an interrupt is treated like
                // a cancel. For magstripe the SDK's blocking overload returns the event directly.
                // Both use key index 2, a six-digit maximum and an all-zero account field.
                if(!TextUtils.isEmpty(dcdata)) {
                    try {
                        pinEvent = startPinInput(AccountInputType.UNUSE_ACCOUNT, HexUtils.hexToBytes(pinKey), "00000000000000000000", 6, true, displyText, timeout);
                    } catch (InterruptedException e) {
                        Logger.error("startPininput",e.toString());
                        pinEvent = null;
                    }
                } else {
                    pinEvent = pinInput.startStandardPinInput(new WorkingKey(2, HexUtils.hexToBytes(pinKey)),PinManageType.FIXED,
                            AccountInputType.UNUSE_ACCOUNT,"00000000000000000000", 6, new byte[]{'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F', 'F'}, true, displyText,timeout,TimeUnit.SECONDS);
                }
                clearDisplay();
                if(pinEvent == null){
                    return SwipeResultCode.CANCEL;
                }
            }
            catch (ProcessTimeoutException e)
            {
                return SwipeResultCode.TIMEOUT;
            }
            catch (DeviceRTException e)
            {
                return SwipeResultCode.ERROR;
            }
            pin =  HexUtils.toHexString(pinEvent.getEncrypPin());
            // An all-zero PIN block is treated as no PIN. The check further down then fails and
            // the method returns ERROR.
            if("0000000000000000".equals(pin)){
                pin = null;
            }
        }

        String fask = null;

        if (transType == TransType.NORMAL_TRANS)
        {
            // NORMAL_TRANS hex-encodes the account here because encryptData passes NORMAL input
            // straight through as hex. SUPER_TRANS passes the plain account and lets encryptData
            // convert it.
            fask = encryptData(HexUtils.encodeHex(plainAccountKey), "13", pinKey);
        } else if (transType == TransType.SUPER_TRANS) {
            fask = encryptData(plainAccountKey, "13", pinKey);
            if (ClientEngine.getInstance().getValue("transationType") != null
                    && ClientEngine.getInstance().getValue("transationType").equals("PurchaseAdvice")) {
                Logger.error("devtrace", "\u65b0\u589e\u5185\u5bb9");
                String merchantId = (String) ShowHtml.transParams.get("merchantId");
                String merchantId_1 = (String) ShowHtml.transParams.get("orderId");
                String merchantId_2 = (String) ShowHtml.transParams.get("terminalId");
                String merchantId_3 = (String) HexUtils.convertAmount(ShowHtml.transParams.get("transAmount"));
                Logger.error("devtrace", "\u52a0\u5bc6\u4e4b\u524dmerchantId" + merchantId);
                Logger.error("devtrace", "\u52a0\u5bc6\u4e4b\u524d\u7684orderId" + merchantId_1);
                Logger.error("devtrace", "\u52a0\u5bc6\u4e4b\u524d\u7684terminalId" + merchantId_2);
                Logger.error("devtrace", (String) ShowHtml.transParams.get("transAmount") + "\u52a0\u5bc6\u4e4b\u524d\u7684amount" + merchantId_3);

                // Each field is encrypted separately under the same key. The results go into
                // ClientEngine before the null check, so a failed field can be stored there as
                // null even though the method then returns ERROR.
                String pin_merchantId = encryptData(ShowHtml.transParams.get("merchantId"),"13",pinKey);
                String pin_orderId = encryptData(ShowHtml.transParams.get("orderId"),"13",pinKey);
                String pin_terminalId = encryptData(ShowHtml.transParams.get("terminalId"),"13",pinKey);
                String pin_amount = encryptData(HexUtils.convertAmount(ShowHtml.transParams.get("transAmount")),"13",pinKey);
                Logger.error("merchantId", pin_merchantId);
                Logger.error("orderId", pin_orderId);
                Logger.error("terminalId", pin_terminalId);
                Logger.error("transAmount", pin_amount);

                ClientEngine.getInstance().putValue("merchantId", pin_merchantId);
                ClientEngine.getInstance().putValue("orderId", pin_orderId);
                ClientEngine.getInstance().putValue("terminalId", pin_terminalId);
                ClientEngine.getInstance().putValue("transAmount", pin_amount);

                if (pin_merchantId == null || pin_orderId == null || pin_terminalId == null || pin_amount == null) {
                    return SwipeResultCode.ERROR;
                }
                resultData.put("merchantId", pin_merchantId);
                resultData.put("orderId", pin_orderId);
                resultData.put("terminalId", pin_terminalId);
                resultData.put("transAmount", pin_amount);
            }
        }

        if(!TextUtils.isEmpty(pin) && (!TextUtils.isEmpty(fask))) {
            resultData.put("pin", pin.toUpperCase(Locale.US));
            resultData.put("account", fask);

            if(!TextUtils.isEmpty(amount)) {
                // Under NORMAL_TRANS the amount digits are read directly as hex, so "1250"
                // encrypts the block 12 50 00 00 00 00 00 00. A failure here returns ERROR even
                // though the PIN and account are already in resultData.
                String fAmount = encryptData(amount, "13", pinKey);
                if(!TextUtils.isEmpty(fAmount)) {
                    resultData.put("amount", fAmount);
                } else {
                    Logger.info("NewlandSwiperBT", "enc amount error!");
                    return SwipeResultCode.ERROR;
                }
            }
        } else {
            Logger.error("NewlandSwiperBT", "encData error!");
            return SwipeResultCode.ERROR;
        }

        return SwipeResultCode.OK;
    }

    /**
     * Destroys the device manager and drops the context and connection parameters. After this,
     * connect() catches the resulting exception and reports false, and swipeCard and registerPwd
     * cannot look up their prompt strings.
     */
    @Override
    public boolean closeDevice()
    {
        context = null;
        connParams = null;
        available = false;
        if (deviceManager != null)
        {
            deviceManager.destroy();
            deviceManager = null;
        }
        return true;
    }

    /**
     * Reconnects and runs a blocking PIN entry with key index 2. It returns the encrypted PIN
     * block as hex in SWIPE_OK, SWIPE_TIMEOUT on ProcessTimeoutException, and SWIPE_CANCEL on a
     * null event. Other device exceptions propagate to the caller.
     */
    @Override
    public SwipeResult2 registerPwd(String pinKey, int timeout)
    {
        // 如果发现连接断开，尝试重新连接!
        if(!connect()) {
            return new SwipeResult2(SwipeResult.SWIPE_ERROR);
        }
        
        String displyText = context.getString(StringResourceIds.newland_input_pwd);
        PinInputEvent pinEvent = null;

        try
        {
            PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(
                    ModuleType.COMMON_PININPUT);
            clearDisplay();  //  清除刷卡提示   
            pinEvent = pinInput.startStandardPinInput(new WorkingKey(2,
                    HexUtils.hexToBytes(pinKey)), PinManageType.FIXED,
                AccountInputType.UNUSE_ACCOUNT,
                "00000000000000000000", 6, new byte[] { 'F', 'F', 'F', 'F', 'F', 'F', 'F',
                        'F', 'F', 'F' }, true, displyText,
                timeout, TimeUnit.SECONDS);
            clearDisplay();
        }
        catch (ProcessTimeoutException e)
        {
            return new SwipeResult2(SwipeResult.SWIPE_TIMEOUT);
        }
        if (pinEvent == null)
        {
            return new SwipeResult2(SwipeResult.SWIPE_CANCEL);
        }
        String pin_new = HexUtils.toHexString(pinEvent.getEncrypPin());
        return new SwipeResult2(SwipeResult.SWIPE_OK, pin_new);
    }

    /**
     * Called at the start of most device operations, even when already connected. It pauses 300
     * ms, reconnects, and re-attaches the connection parameters. Any exception leaves available
     * false, which is also the return value.
     */
    public boolean connect()
    {
        try
        {
            Thread.sleep(300);

            deviceManager.connect();
            deviceManager.getDevice().setBundle(connParams);
            available = true;
        }
        catch (Exception e)
        {
            Logger.infoWithStack("NewlandSwiperBT", "", e);
            Logger.error("NewlandSwiperBT", "〈〈〈〈〈connect〉〉〉〉〉Exception");
            available = false;
        }
        return available;
    }

    @Override
    public boolean isConnected()
    {
        return available;
    }

    /**
     * Resets the device only while the manager reports CONNECTED. It returns false when the state
     * is anything else or when the reset throws.
     */
    @Override
    public boolean stopOperation()
    {
        boolean stopped = false;
        if( DeviceManager.DeviceConnState.CONNECTED == deviceManager.getDeviceConnState()){
            try{
                deviceManager.getDevice().reset();
                stopped = true;
            }catch(Exception e){
                Logger.infoWithStack("NewlandSwiperBT", "撤消指令执行失败!", e);
            }
        }

        return stopped;
    }

    @Override
    public SwiperType getType()
    {
        return SwiperType.NEWLAND_BLUETOOTH;
    }

    /**
     * Hands out a copy and clears the original, so each card's data can be read only once. A
     * second call before the next swipe returns an empty table.
     */
    @Override
    public Hashtable<String, String> getCardInfo()
    {
        Hashtable<String, String> h = (Hashtable<String, String>) resultData.clone();
        resultData.clear();
        return h;
    }

}
