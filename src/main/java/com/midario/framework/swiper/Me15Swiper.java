/*
 * Drives a Bluetooth card reader through its device SDK. It connects the reader, reads a magnetic
 * stripe or runs an EMV chip transaction, and turns the outcome into a SwipeResult2 plus a table
 * of hex fields that getCardInfo hands out once. swipeCard is the main path: it makes a fresh
 * random session key, sets the device clock and opens the reader. It then either reads encrypted
 * tracks directly or, for a chip card, blocks in waitLock until notifyUnlock is called and returns
 * pendingResult, which fillIcFields builds from the EMV data. encryptData, getCsn and the private
 * crypto helpers each call connectDevice first and work on the device's PIN module, returning
 * uppercase hex or null on failure. State kept between calls lives in resultFields, pendingResult,
 * dynamicKey and transType, and the static lock pair is shared by every instance.
 */
package com.midario.framework.swiper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.midario.framework.swiper.listener.SwipeListener;
import com.midario.framework.task.HexUtils;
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
import com.newland.mtype.module.common.cardreader.CardReader;
import com.newland.mtype.module.common.cardreader.OpenCardReaderEvent;
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransInfo;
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
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Random;
import java.util.concurrent.TimeUnit;

public class Me15Swiper implements SwiperCore{
    /**
     * Monitor for the chip-card hand-off; it is static, so one signal and one waiter slot are
     * shared across every instance of the class.
     */
    private static Object LOCK = new Object();
    /**
     * Set by notifyUnlock and consumed by waitLock, so a release that arrives before the wait is
     * remembered rather than lost.
     */
    private static boolean unlockSignal = false;
    private DeviceConnParams connParams;
    private Context context;
    /**
     * Hex of the 8 random bytes made on each swipeCard call (16 hex characters); sent to the
     * reader for track encryption and returned uppercase as dynamicKeyData.
     */
    private String dynamicKey;
    /**
     * Last type given to checkTransType; NORMAL_TRANS makes type 13 data go to the device as hex
     * unchanged, and SUPER_TRANS keeps the amount off the reader screen.
     */
    private TransType transType;
    private String displayMessage;
    /**
     * Chip-card outcome: startCardRead clears it before waiting, fillIcFields assigns it, and
     * swipeCard returns it after the wait; if it is still null there, swipeCard returns
     * SWIPE_ERROR.
     */
    private SwipeResult2 pendingResult;
    /**
     * Cleared when connecting fails; connectDevice and isConnected report it.
     */
    volatile boolean available = true;
    /**
     * Output fields of the last read (track2, dynamicKeyData, PlainAccountKey and others), cleared
     * at the start of swipeCard and emptied again by getCardInfo.
     */
    private Hashtable<String,String> resultFields = new Hashtable<String, String>();
    private String amount = null;
    PinInputEvent pinInputEvent = null;
    /**
     * Built with this instance and passed as the EMV listener when swipeCard starts a read.
     */
    private EmvTransListenerAp eventHandler = new EmvTransListenerAp(this);
    /**
     * Obtained once per instance; closeDevice destroys it and sets the field to null.
     */
    private DeviceManager deviceManager = ConnUtils.getDeviceManager();

    protected SwipeListener callback;

    /**
     * Builds Bluetooth connection parameters from the address and initialises the device manager;
     * this does not open the link, which connectDevice does later. Any exception is logged and
     * leaves the swiper marked unavailable.
     */
    public Me15Swiper(Context context, String address, SwipeListener callback) {
        this.available = true;
        this.callback = callback;
        DeviceConnParams mDevicePlugin = null;
        try {
            mDevicePlugin = new BlueToothV100ConnParams(address);
            connect(context, mDevicePlugin);
        } catch (Exception e) {
            Logger.infoWithStack(TAG, "", e);
            available = false;
        }

    }

    /**
     * Reads the second and third tracks in one device call, using a working key made from keyIndex
     * and the hex-decoded key string, plus the session key bytes. The amount argument is passed
     * through as given; startCardRead passes a fixed string literal.
     */
    private SwipResult readTracks(Swiper swiper, int keyIndex, String amount, String workingKey, byte[] dynamicKey) {
        SwipResult swipResult = swiper.readSimposResult(new SwiperReadModel[]{SwiperReadModel.READ_SECOND_TRACK, SwiperReadModel.READ_THIRD_TRACK}, TrackSecurityPaddingType.STANDARD_MODEL,
                new WorkingKey(keyIndex, HexUtils.hexToBytes(workingKey)), amount,
                dynamicKey, null);
        return swipResult;
    }

    /**
     * Opens the reader for the given card types with content shown on its screen, waits for the
     * open event, then branches on which reader fired. Returns null for a user cancel or an empty
     * reader list. An interrupted wait or a timeout gives READTRACK_TIMEOUT, and other failures or
     * a failed track read give SWIP_FAILED. A chip card never returns normally: after the EMV wait
     * it throws the Integer.MIN_VALUE exception that swipeCard recognises. timeout and timeUnit go
     * to the reader.
     */
    private SwipResult startCardRead(ModuleType[] cardTypes, String content, BigDecimal amount, String workingKey, byte[] dynamicKey, long timeout, TimeUnit timeUnit, EmvEventListenerAp eventListener) {
        this.checkDeviceConnected();
        SwipResult result = null;
        CardReader cardReader = (CardReader) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_CARDREADER);
        if (cardReader == null) {
            throw new DeviceRTException(1003, "not support read card!");
        } else {
            try {
                // The waiter is passed as the open-reader listener, and await blocks this thread
                // until the reader reports.
                EventWaiterAp openCardEventWaiter = new EventWaiterAp<>(this);

                cardReader.openCardReader(content, cardTypes, timeout, timeUnit, openCardEventWaiter);

                try {
                    openCardEventWaiter.await();
                } catch (InterruptedException e) {
                    // An interrupted wait cancels the pending read and is reported as a timeout.
                    cardReader.cancelCardRead();
                    return new SwipResult(SwipResultType.READTRACK_TIMEOUT);
                } finally {
                    // The screen is cleared whether the wait ended normally or by interrupt.
                    clearLcd();
                }

                OpenCardReaderEvent event = (OpenCardReaderEvent)openCardEventWaiter.event;
                // Failure mapping: a user cancel gives null (swipeCard turns it into
                // SWIPE_CANCEL), a ProcessTimeoutException gives READTRACK_TIMEOUT, and every
                // other failure gives SWIP_FAILED.
                if (!event.isSuccess()) {
                    if (event.isUserCanceled()) {
                        return null;
                    } else if (event.getException() != null && event.getException() instanceof ProcessTimeoutException) {
                        return new SwipResult(SwipResultType.READTRACK_TIMEOUT);
                    } else if(event.isFailed()  || event.getException() != null){
                        return new SwipResult(SwipResultType.SWIP_FAILED);
                    }else{
                        return new SwipResult(SwipResultType.SWIP_FAILED);
                    }
                }

                ModuleType[] openedCardReaders = event.getOpenedCardReaders();
                if (openedCardReaders != null && openedCardReaders.length > 0) {
                    // The reader was opened for two modules but only one may fire; more than one
                    // is treated as a device error.
                    if (openedCardReaders.length > 1) {
                        Logger.warn("startTransfer", "should return only one type of cardread action!but is " + openedCardReaders.length);
                        throw new DeviceRTException(1003, "should return only one type of cardread action!but is " + openedCardReaders.length);
                    } else {
                        switch( openedCardReaders[0]) {
                            case COMMON_SWIPER:
                                Swiper swiper = (Swiper) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);
                                // Reads with key index 4; any result type other than SUCCESS is
                                // collapsed to SWIP_FAILED.
                                result =this.readTracks(swiper, 4, "BY_MIDARIO_MODEL", workingKey, dynamicKey);
                                Logger.error("swipRslt.getRsltType()", result.getRsltType().name());
                                Logger.error("SwipResultType.SUCCESS", SwipResultType.SUCCESS.name());
                                if (result.getRsltType() == SwipResultType.SUCCESS) {
                                    return result;
                                } else {
                                    return new SwipResult(SwipResultType.SWIP_FAILED);
                                }
                            case COMMON_ICCARD:
                                EmvModule ic = (EmvModule) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_EMV);

                                ic.setOnlinePinConfig(null);

                                ic.getEmvTransController(eventListener).startEmv(0, 1, new BigDecimal("0"), true);
                                // Cleared after starting EMV so that swipeCard does not return a
                                // result left from an earlier chip read.
                                pendingResult = null;
                                // the EMV listener fills pendingResult and releases the lock
                                waitLock();

                                // Chip reads leave through this exception rather than a return
                                // value; swipeCard matches code Integer.MIN_VALUE with message IC
                                // and returns pendingResult. The finally block below still closes
                                // the reader.
                                throw new DeviceRTException(Integer.MIN_VALUE, "IC");
                            default:
                                throw new DeviceRTException(1003, "not support cardreader module:" + openedCardReaders[0]);
                        }
                    }
                } else {
                    // No opened reader means nothing was read; result is still null here, so the
                    // caller treats it as a cancel.
                    Logger.error("startTransfer", "start cardreader,but return is none!may user canceled?");
                    return result;
                }
            } finally {
                // Runs on every exit, including the chip-card exception, so the reader is closed
                // after each open attempt.
                if (cardReader != null) {
                    cardReader.closeCardReader();
                }

            }
        }
    }

    /**
     * Converts each character to its hex code, lowercase and with no zero padding. For example,
     * "AB" gives "4142", while a character below 16 gives a single digit, such as a tab giving
     * "9".
     */
    private String stringToHex(String s) {
        String str = "";
        for (int i = 0; i < s.length(); i++) {
            int ch = (int) s.charAt(i);
            String s4 = Integer.toHexString(ch);
            str = str + s4;
        }
        return str;
    }

    /**
     * Encrypts hex-string data on the PIN module. The data is decoded and zero-padded by
     * padToBlock to a multiple of 8 bytes, then encrypted with key index 5 built from the hex in
     * keyIndex. Returns uppercase hex, or null if connecting fails or the device call throws.
     */
    private String encryptData(String data, String keyIndex){
        String resultData = null;
        if (!this.connectDevice()) {
            return null;
        }

        try {
            WorkingKey workingKey = new WorkingKey(5, HexUtils.hexToBytes(keyIndex));
            byte[] bytes = padToBlock(HexUtils.hexToBytes(data), 0);
            PinInput pininput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
            byte[] result = pininput.encrypt(workingKey, EncryptType.DISPERSE_ECB, bytes, new byte[]{0x00, 0x00, 0x00, 0, 0, 0, 0, 0});
            resultData = HexUtils.toHexString(result);
            resultData = resultData.toUpperCase(Locale.US);

        } catch (Exception e) {
            Logger.errorWithStack(TAG, "encData", e);
        }

        return resultData;

    }

    /**
     * Computes an X99 MAC on the device with key index 3 and keeps its first 4 bytes, so a result
     * is 8 uppercase hex characters. Returns null when connecting fails or the device throws.
     */
    private String calcMac4(byte[] data, String keyIndex){
        String resultStr = null;
        if (!this.connectDevice()) {
            return null;
        }
        try {
            PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);

            WorkingKey tmpKey = new WorkingKey(3, HexUtils.hexToBytes(keyIndex));

            byte[] resultBytes = pinInput.calcMac(MacAlgorithm.DISPERSE_MAC_X99, PinManageType.FIXED, tmpKey, data);

            byte[] mac4 = new byte[4];
            System.arraycopy(resultBytes, 0, mac4, 0, 4);
            resultStr = HexUtils.toHexString(mac4);
            resultStr = resultStr.toUpperCase(Locale.US);

        } catch (Exception e) {
            Logger.errorWithStack(TAG, "calc mac failed", e);
        }

        return resultStr;

    }


    /**
     * Records the context and params and registers the driver by class name with a close listener;
     * connectDevice later opens the link and reuses connParams.
     */
    private void connect(Context context,DeviceConnParams params){

        this.connParams = params;

        this.context = context;
        deviceManager.init(context, "com.newland.me.ME3xDriver", params,
                new CloseListenerAp(this));

    }


    /**
     * Encodes the chip card's EMV data from transInfo as TLV bytes and reads the card's encrypted
     * track 2. It stores both, plus account, expiry and PIN fields, in resultFields before
     * assigning pendingResult. Only IOException is caught here, so a DeviceRTException from
     * readIcTrack2 leaves pendingResult unassigned.
     */
    void fillIcFields(EmvTransInfo transInfo, String workingKey) {
        try {
            ByteArrayOutputStream stream;
            stream = new ByteArrayOutputStream();
            // Each element is written as its tag bytes in decimal (130 is 0x82, and 159, 54 is
            // 0x9F36, matching the log labels), then one length byte, then the value. An element
            // whose getter returns null is left out.
            Logger.error("82", ISOUtils.hexString(transInfo.getApplicationInterchangeProfile()));
            byte[] dcData = transInfo.getApplicationInterchangeProfile();
            if (dcData != null) {
                stream.write(130);
                stream.write(dcData.length);
                stream.write(dcData);
            }
            Logger.error("9F36", ISOUtils.hexString(transInfo.getAppTransactionCounter()));
            dcData = transInfo.getAppTransactionCounter();
            if (dcData != null) {
                stream.write(159);
                stream.write(54);
                stream.write(dcData.length);
                stream.write(dcData);
            }
            Logger.error("9F26", ISOUtils.hexString(transInfo.getAppCryptogram()));
            dcData = transInfo.getAppCryptogram();
            if (dcData != null) {
                stream.write(159);
                stream.write(38);
                stream.write(dcData.length);
                stream.write(dcData);
            }
            byte[] temp = new byte[1];
            // The cryptogram information data is one int narrowed to a byte, so this element is
            // written with length 1 on every call.
            temp[0] = (byte) transInfo.getCryptogramInformationData();
            Logger.error("9F27", HexUtils.toHexString(temp));
            dcData = temp;
            if (dcData != null) {
                stream.write(159);
                stream.write(39);
                stream.write(dcData.length);
                stream.write(dcData);
            }
            Logger.error("9F33", ISOUtils.hexString(transInfo.getTerminal_capabilities()));
            dcData = transInfo.getTerminal_capabilities();
            if (dcData != null) {
                stream.write(159);
                stream.write(51);
                stream.write(dcData.length);
                stream.write(dcData);
            }
            Logger.error("95", ISOUtils.hexString(transInfo.getTerminalVerificationResults()));
            dcData = transInfo.getTerminalVerificationResults();
            if (dcData != null) {
                stream.write(149);
                stream.write(dcData.length);
                stream.write(dcData);
            }
            Logger.error("9F37", ISOUtils.hexString(transInfo.getUnpredictableNumber()));
            dcData = transInfo.getUnpredictableNumber();
            if (dcData != null) {
                stream.write(159);
                stream.write(55);
                stream.write(dcData.length);
                stream.write(dcData);
            }
            Logger.error("9F02", transInfo.getAmountAuthorisedNumeric());
            // Amounts arrive as strings and pass through HexUtils.convertAmount before hex
            // decoding, unlike the byte-array fields above.
            dcData = HexUtils.hexToBytes(HexUtils.convertAmount(transInfo.getAmountAuthorisedNumeric()));
            if (dcData != null) {
                stream.write(159);
                stream.write(2);
                stream.write(dcData.length);
                stream.write(dcData);
            }
            Logger.error("9F03", transInfo.getAmountOtherNumeric());
            dcData = HexUtils.hexToBytes(HexUtils.convertAmount(transInfo.getAmountOtherNumeric()));
            if (dcData != null) {
                stream.write(159);
                stream.write(3);
                stream.write(dcData.length);
                stream.write(dcData);
            }
            Logger.error("9F1A", transInfo.getTerminalCountryCode());
            dcData = HexUtils.hexToBytes(transInfo.getTerminalCountryCode());
            if (dcData != null) {
                stream.write(159);
                stream.write(26);
                stream.write(dcData.length);
                stream.write(dcData);
            }
            Logger.error("5F2A", transInfo.getTransactionCurrencyCode());
            dcData = HexUtils.hexToBytes(transInfo.getTransactionCurrencyCode());
            if (dcData != null) {
                stream.write(95);
                stream.write(42);
                stream.write(dcData.length);
                stream.write(dcData);
            }
            Logger.error("9A", transInfo.getTransactionDate());
            dcData = HexUtils.hexToBytes(transInfo.getTransactionDate());
            if (dcData != null) {
                stream.write(154);
                stream.write(dcData.length);
                stream.write(dcData);
            }
            byte[] tranTypeData = new byte[1];
            tranTypeData[0] = ((byte) ((byte) transInfo.getTransactionType().byteValue()));
            Logger.error("9C", HexUtils.toHexString(tranTypeData));
            dcData = tranTypeData;
            if (dcData != null) {
                stream.write(156);
                stream.write(dcData.length);
                stream.write(dcData);
            }
            Logger.error("9F10", ISOUtils.hexString(transInfo.getIssuerApplicationData()));
            dcData = transInfo.getIssuerApplicationData();
            if (dcData != null) {
                stream.write(159);
                stream.write(16);
                stream.write(dcData.length);
                stream.write(dcData);
            }
            // The TLV bytes are hex-encoded once the stream is complete and stored uppercase as
            // dcdata below.
            dcData = stream.toByteArray();
            stream.close();
            String tempDcData = HexUtils.toHexString(dcData);
            String icNuString = transInfo.getCardSequenceNumber();
            if (!TextUtils.isEmpty(icNuString)) {
                // left-pad the card sequence number to three digits
                while (icNuString.length() < 3) {
                    icNuString = "0" + icNuString;
                }

                resultFields.put("icnumber", icNuString);
            }
            String cardNo = transInfo.getCardNo();
            byte[] pinData = transInfo.getOnLinePin();
            transInfo.getCardNo();

            ///读一次IC
            SwipResult swipResult = this.readIcTrack2(workingKey, ISOUtils.hex2byte(dynamicKey));
            if (swipResult.getSecondTrackData() != null) {
                String avaialbeEnd = HexUtils.toHexString(swipResult.getSecondTrackData());
                resultFields.put("track2", avaialbeEnd.toUpperCase(Locale.US));
            }
            resultFields.put("dcdata", tempDcData.toUpperCase(Locale.US));
            resultFields.put("PlainAccountKey", cardNo);
            tempDcData = transInfo.getCardExpirationDate();
            boolean checkTypes = !TextUtils.isEmpty(tempDcData);
            if (checkTypes) {
                // Keeps the first four characters of the expiry date.
                String avaialbeEnd1 = tempDcData.substring(0, 4);
                Logger.info("FDL", "GjackSwiper  -- plainExpireDate read");
                resultFields.put("plainExpireDate", avaialbeEnd1);
            } else {
                Logger.info(TAG, "GjackSwiper IC card but no plainExpireDate");
            }
            boolean checkType = false;
            if (pinData != null) {
                // An all-zero 8-byte PIN block is treated the same as no PIN block.
                if ("0000000000000000".equals(HexUtils.toHexString(pinData))) {
                    pinData = null;
                }
            }

            if (pinData != null) {
                resultFields.put("pin", HexUtils.toHexString(pinData));
            } else {
                checkType = true;
            }

            // checkType is true exactly when no pin field was stored, that is, when no usable
            // online PIN was captured.
            pendingResult = new SwipeResult2(SwipeResult.SWIPE_OK, cardNo, checkType);
        } catch (IOException e) {
            Logger.error("doICTransfer", e.toString());
        }

    }

    /**
     * Returns size bytes from SecureRandom, or null when size is below 1.
     */
    public static byte[] randomBytes(int size){
        byte[] data = null;
        if(size < 1){
            return data;
        }
        Random random = new SecureRandom();
        data = new byte[size];
        random.nextBytes(data);
        return data;
    }


    /**
     * Pads to a multiple of 8 bytes. When needed it writes one 0x00 byte first, then paddingByte
     * until the length fits; for example, 5 bytes become 5 + 0x00 + two padding bytes = 8. Input
     * that is already a multiple of 8, including empty input, is returned unchanged. The
     * IOException branch returns null.
     */
    public static byte[] padToBlock(byte[] raw, int paddingByte) {
        byte[] encrypted = null;
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            bos.write(raw);
        } catch (IOException e) {
            return encrypted;
        }

        if (bos.size() % 8 != 0) {
            bos.write(0);

            while (bos.size() % 8 != 0) {
                bos.write(paddingByte);
            }
        }

        encrypted = bos.toByteArray();
        return encrypted;
    }

    /**
     * Turns text into hex with stringToHex, appends 80 when paddingType is 15, then right-pads
     * with '0' to a multiple of 16 hex characters (8 bytes). For example, "AB" gives "4142" and
     * then "4142000000000000".
     */
    private String padHexData(String data, String paddingType) {
        String tmpStr = stringToHex(data);
        if ("15".equals(paddingType)) {
            tmpStr = tmpStr + "80";
        }
        int dataLen = tmpStr.length();
        int blockSize = 16;
        if (dataLen % blockSize != 0) {
            StringBuilder stringBuilder = new StringBuilder();
            stringBuilder.append(tmpStr);
            while (stringBuilder.toString().length() % blockSize != 0) {
                stringBuilder.append("0");
            }
            tmpStr = stringBuilder.toString();
        }
        return tmpStr;
    }

    /**
     * Asks the PIN module for a PIN block without using the keypad, with key index 2 built from
     * the hex in keyIndex and panBlock as the account input. Returns the block as uppercase hex,
     * or null if connecting fails or the call throws.
     */
    private String getPinBlock(byte[] panBlock, String keyIndex){
        String resultStr = null;
        if (!this.connectDevice()) {
            return null;
        }
        try {
            PinInput pinInput = (PinInput) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);

            WorkingKey tmpKey = new WorkingKey(2, HexUtils.hexToBytes(keyIndex));
            PinInputEvent pinEvent = pinInput.startPinInputWithoutKeyboard(tmpKey,
                    PinManageType.FIXED, AccountInputType.UNUSE_ACCOUNT,
                    "", new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
                    14, new byte[]{0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00, 0x00},
                    panBlock);

            resultStr = HexUtils.toHexString(pinEvent.getPinblock());

        } catch (Exception e) {
            Logger.errorWithStack(TAG, "calc pin failed", e);
        }
        if (resultStr != null) {
            resultStr = resultStr.toUpperCase(Locale.US);
        }

        return resultStr;
    }

    /**
     * Eight random bytes, used as the per-swipe session key in swipeCard.
     */
    public static byte[] generateRandomKey() {
        byte[] randomKey = null;
        try {
            randomKey = randomBytes(8);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return randomKey;
    }

    /**
     * Blocks until notifyUnlock has set the signal, then resets it so the next wait blocks again.
     * The while loop re-checks after each wake-up, and an interrupt is only logged, so
     * interrupting the thread does not end the wait.
     */
    public static void waitLock() {
        synchronized(LOCK) {
            while(!unlockSignal) {
                try {
                    Logger.error("lock", "lock");
                    LOCK.wait();
                } catch (InterruptedException e) {
                    Logger.error("unlock", e.toString());

                }
            }
            unlockSignal = false;
        }
    }

    /**
     * Sets the signal and wakes one waiter; if nobody is waiting yet, the next waitLock returns at
     * once.
     */
    public static void notifyUnlock() {
        synchronized(LOCK) {
            Logger.error("unlock", "unlock");
            unlockSignal = true;
            LOCK.notify();
        }
    }

    /**
     * Clears the reader screen, doing nothing if the manager, the device or the LCD module is
     * absent.
     */
    private void clearLcd() {
        if (deviceManager != null) {
            Device dev = deviceManager.getDevice();
            if (dev != null) {
                LCD lcd = (LCD) dev.getStandardModule(ModuleType.COMMON_LCD);
                if (lcd != null) {
                    lcd.clearScreen();
                }
            }
        }
    }

    private void clearAmount() {
        this.amount = null;
    }

    /**
     * Throws DeviceOutofLineException when there is no manager or no device, such as after
     * closeDevice.
     */
    private void checkDeviceConnected() {
        synchronized("com.newland.me.ME3xDriver") {
            if (deviceManager == null || deviceManager.getDevice() == null) {
                throw new DeviceOutofLineException("device not connect!");
            }
        }
    }



    /**
     * Runs one card read. typeM is the reader timeout in seconds, and keyIndex supplies both the
     * device clock value and the working-key hex passed to the read. Returns SWIPE_OK with fields
     * left in resultFields for getCardInfo, or else SWIPE_CANCEL, SWIPE_TIMEOUT or SWIPE_ERROR.
     */
    @Override
    public SwipeResult2 swipeCard(String keyIndex, int typeM) {
        // A new session key on each call, so the dynamicKeyData stored below belongs to this read.
        dynamicKey = HexUtils.toHexString(generateRandomKey());
        resultFields.clear();
        SwipeResult2 result;
        try {
            // keyIndex must begin with a 14-character yyyyMMddHHmmss timestamp, which sets the
            // device clock. A shorter string throws StringIndexOutOfBoundsException, which this
            // method does not catch.
            String now = keyIndex.substring(0, 14);
            Date date = null;
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            try {
                // A timestamp that does not parse leaves the device clock unchanged but does not
                // stop the read.
                date = simpleDateFormat.parse(now);
            } catch (Exception e) {
                date = null;
                Logger.info("setDeviceDate set date fail", e.toString());
            }
            if (deviceManager == null || deviceManager.getDevice() == null) {
                return new SwipeResult2(SwipeResult.SWIPE_ERROR);
            }
            if (date != null) {
                deviceManager.getDevice().setDeviceDate(date);
                Logger.info("setDeviceDate", date.toString());
            }
            String swipeMsg = context.getString(StringResourceIds.newland_swipe);
            if (!TextUtils.isEmpty(amount) && transType != TransType.SUPER_TRANS) {
                BigDecimal showAmount = new BigDecimal(amount);
                BigDecimal temp = new BigDecimal("100");
                // amount is in minor units and is divided by 100 for display, so "1234" shows as
                // 12.34; division by 100 always terminates, so BigDecimal.divide does not throw
                // here.
                displayMessage = context.getString(StringResourceIds.newland_amount) + showAmount.divide(temp).toString() + "\n" + swipeMsg;
            } else {
                displayMessage = swipeMsg;
            }

            SwipResult swipResult;

            try {
                BigDecimal amountDecmal = new BigDecimal(0);
                if (!TextUtils.isEmpty(amount)) {
                    amountDecmal = new BigDecimal(amount);
                }
                eventHandler.setPin(keyIndex);
                //pos for reading COMMON_SWIPER and COMMON_ICCARD
                swipResult = this
                        .startCardRead(
                                new ModuleType[]{
                                        ModuleType.COMMON_SWIPER,
                                        ModuleType.COMMON_ICCARD
                                },
                                displayMessage,
                                amountDecmal,
                                keyIndex, HexUtils.hexToBytes(dynamicKey), typeM, TimeUnit.SECONDS, eventHandler);
            } catch (DeviceRTException e) {
                // Only the chip path uses this code. With message IC the result comes from
                // pendingResult, and any other message under the same code ends up as
                // SWIPE_CANCEL.
                if (e.code == Integer.MIN_VALUE) {
                    if ("IC".equals(e.getMessage())) {
                        Logger.error("icSwipeResult", "icSwipeResult");
                        if (null == pendingResult) {
                            return new SwipeResult2(SwipeResult.SWIPE_ERROR);
                        }

                        // The session key is added only when a chip result exists.
                        resultFields.put("dynamicKeyData", dynamicKey.toUpperCase(Locale.US));
                        return pendingResult;
                    }
                    swipResult = null;
                } else {
                    Logger.errorWithStack(TAG, "", e);
                    return new SwipeResult2(SwipeResult.SWIPE_ERROR);
                }
            } catch (Exception e) {
                Logger.infoWithStack(TAG, "", e);
                return new SwipeResult2(SwipeResult.SWIPE_ERROR);
            }

            // Maps the stripe outcome: null becomes SWIPE_CANCEL, a timeout becomes SWIPE_TIMEOUT,
            // and a result without track 2 data becomes SWIPE_ERROR.
            if (null == swipResult) {
                result = new SwipeResult2(SwipeResult.SWIPE_CANCEL);
            } else if (SwipResultType.READTRACK_TIMEOUT == swipResult.getRsltType()) {
                result = new SwipeResult2(SwipeResult.SWIPE_TIMEOUT);
            } else {
                if (swipResult.getSecondTrackData() == null) {
                    result = new SwipeResult2(SwipeResult.SWIPE_ERROR);
                    return result;
                } else {
                    String tempStr = HexUtils.toHexString(swipResult.getSecondTrackData());
                    resultFields.put("track2", tempStr.toUpperCase(Locale.US));

                    resultFields.put("dynamicKeyData", dynamicKey.toUpperCase(Locale.US));
                    resultFields.put("PlainAccountKey", swipResult.getAccount().getAcctNo());
                    //HashID
                    resultFields.put("account_hash",swipResult.getAccount().getAcctHashId());
                    tempStr = swipResult.getValidDate();
                    boolean checkType = !TextUtils.isEmpty(tempStr);
                    if (checkType) {
                        String avaialbeEnd = tempStr.substring(0, 4);
                        Logger.info("FDL", "GjackSwiper  -- plainExpireDate read");
                        resultFields.put("plainExpireDate", avaialbeEnd);
                    } else {
                        Logger.info(TAG, "GjackSwiper IC card but no plainExpireDate");
                    }
                    result = new SwipeResult2(SwipeResult.SWIPE_OK, swipResult.getAccount().getAcctNo());
                    // extraData carries only the first character of the card's service code.
                    result.extraData = swipResult.getServiceCode().substring(0,1);
                }
            }
        } catch (ProcessTimeoutException e) {
            // Reached by device errors outside the inner try, such as from setting the device
            // date.
            Logger.errorWithStack(TAG, "", e);
            result = new SwipeResult2(SwipeResult.SWIPE_TIMEOUT);
        } catch (DeviceRTException e) {
            Logger.errorWithStack(TAG, "", e);
            result = new SwipeResult2(SwipeResult.SWIPE_ERROR);
        }
        return result;

    }

    /**
     * Reads only the chip card's track 2 through the swiper module, with key index 4 and the given
     * session key; a result other than SUCCESS throws DeviceRTException code 1003.
     */
    public SwipResult readIcTrack2(String pinKey, byte[] dynamicKey) {
        Swiper swiper = (Swiper) this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_SWIPER);

        SwipResult swipResult = swiper.readSimposResult(new SwiperReadModel[]{SwiperReadModel.READ_IC_SECOND_TRACK}, TrackSecurityPaddingType.STANDARD_MODEL,
                new WorkingKey(4, HexUtils.hexToBytes(pinKey)), "BY_MIDARIO_MODEL", dynamicKey, null);
        if (swipResult.getRsltType() != SwipResultType.SUCCESS) {
            throw new DeviceRTException(1003, "swip failed:" + swipResult.getRsltType());
        }

        return swipResult;
    }


    /**
     * Connects, then reads the device serial (CSN). When the server config turns off useSwiperCsn,
     * the configured default replaces it. Each '=' becomes 'D', and any exception yields null.
     */
    @Override
    public String getCsn() {
        if (!this.connectDevice()) {
            return null;
        }

        try {
            //read device info
            DeviceInfo deviceInfo = deviceManager.getDevice().getDeviceInfo();
            Logger.infoValue("getCSN", deviceInfo);
            String csn = deviceInfo.getCSN();
            if(deviceInfo != null && !ZZTConfig.serverConfig.useSwiperCsn) {
                csn = ZZTConfig.defaultCsn;
            }
            if (!TextUtils.isEmpty(csn)) {
                csn = csn.replace("=", "D");
            }
            Logger.error("CSN", csn);
            return csn;

        } catch (ProcessTimeoutException e) {
            Logger.errorWithStack(TAG, "", e);
        } catch (Exception e) {
            Logger.errorWithStack(TAG, "", e);
        }

        return null;

    }

    /**
     * Dispatches on type: 15 computes a 4-byte MAC, 13 encrypts data, and 14 builds a PIN block;
     * any other type returns null.
     */
    @Override
    public String encryptData(String data, String type, String keyIndex) {
        String resultData = null;

        if("15".equals(type)) {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();

            try {
                // The MAC source is the data's bytes in the platform charset, then 0x80, then
                // zeros to the next 8-byte boundary, then a whole extra block of 0x80 and seven
                // zeros. For "ABC": 3 bytes + 0x80 + four zeros = 8, plus the extra block = 16
                // bytes.
                bos.write(String.valueOf(data.toCharArray()).getBytes());
                bos.write(0x80);
                while(bos.size() % 8 != 0){
                    bos.write(0);
                }
                bos.write(0x80);
                for(int i = 0; i < 7; i++){
                    bos.write(0);
                }
                byte[] macSource = bos.toByteArray();

                resultData = this.calcMac4(macSource, keyIndex);
            } catch (IOException e) {
                Logger.errorWithStack(TAG,  "", e);
            } finally{
                try {
                    bos.close();
                } catch (IOException e) {
                    Logger.errorWithStack(TAG, "", e);
                }
            }

        } else if("13".equals(type)) {
            // For NORMAL_TRANS the data is taken as hex already; otherwise its characters are
            // first turned into hex and zero-padded by padHexData.
            if(transType == TransType.NORMAL_TRANS){
                resultData = this.encryptData(data, keyIndex);
            } else {
                String padData = this.padHexData(data, type);
                resultData = this.encryptData(padData, keyIndex);
            }
        } else if("14".equals(type)) {
            // The characters of data, as bytes, serve as the account block for the PIN block.
            resultData = this.getPinBlock(data.getBytes(), keyIndex);
        }

        return resultData;

    }


    /**
     * Stores the transaction type and clears the amount; always returns true.
     */
    @Override
    public boolean checkTransType(TransType transType) {
        this.transType = transType;
        this.clearAmount();
        return true;
    }

    /**
     * Destroys the manager and drops context, params and availability; returns true even when
     * there was no manager.
     */
    @Override
    public boolean closeDevice() {
        this.context = null;
        this.connParams = null;
        this.available = false;
        if (deviceManager != null) {
            deviceManager.destroy();
            deviceManager = null;
        }
        return true;
    }


    /**
     * Tag for this class's log lines.
     */
    final String TAG = "NewlandSwiperME15";


    /**
     * Waits 300 ms, connects, and attaches connParams to the device. Any failure, including a
     * missing device, marks the swiper unavailable. This method never sets available back to true,
     * so on success it returns the earlier value.
     */
    public boolean connectDevice() {
        try {
            Thread.sleep(300);

            deviceManager.connect();
            deviceManager.getDevice().setBundle(this.connParams);

        } catch (Exception e) {
            Logger.infoWithStack(TAG, "", e);
            Logger.error(TAG, "〈〈〈〈〈connect〉〉〉〉〉Exception");
            available = false;
        }
        return  available;
    }

    @Override
    public boolean isConnected() {
        return this.available;
    }

    /**
     * Acts only while connected: it cancels any card read, cancels the running device command and
     * resets the device. Returns false whether or not the cancel succeeded.
     */
    @Override
    public boolean stopOperation() {
        if (DeviceManager.DeviceConnState.CONNECTED == deviceManager
                .getDeviceConnState()) {
            Logger.error(TAG, "stopOperation doInBackground execute");

            try {
                Device device = deviceManager.getDevice();
                if (device == null) {
                    return false;
                }
                CardReader reader = (CardReader) device.getStandardModule(ModuleType.COMMON_CARDREADER);
                if (reader != null) {
                    reader.cancelCardRead();
                }
                device.cancelCurrentExecute();
                device.reset();
            } catch (Exception e) {
                Logger.errorWithStack(TAG, "撤消指令执行失败!", e);
            }

        }
        return false;
    }

    @Override
    public SwiperType getType() {
        return SwiperType.ME15_BLUETOOTH;
    }



    /**
     * Returns a copy of the fields and clears the originals, so each read's fields are handed out
     * once and a second call returns an empty table.
     */
    @Override
    public Hashtable<String, String> getCardInfo() {
        Hashtable<String, String> temp = (Hashtable<String, String>)resultFields.clone();
        resultFields.clear();
        return temp;
    }
}
