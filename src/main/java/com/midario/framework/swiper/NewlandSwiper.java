/*
 * Reads a payment card through a card reader on an audio-port connection, then does the reader's
 * MAC, data-encryption and PIN-block work through its PIN input module. swipeCard reads either
 * magnetic tracks or, for a chip card, runs an EMV flow and blocks in awaitSignal until another
 * thread calls sendSignal. buildIcData stores the chip result in icResult, which swipeCard returns
 * when readCard throws its sentinel DeviceRTException (code Integer.MIN_VALUE, message "IC"). Both
 * paths write string entries into resultData, which getCardInfo returns and empties. encryptData
 * picks a routine by a type string, and each routine calls connect before using the device.
 */
package com.midario.framework.swiper;

import android.content.Context;
import android.text.TextUtils;

import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.log.Logger;
import com.midario.pos.hp.StringResourceIds;
import com.midario.zztong.hp.config.ZZTConfig;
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
import com.newland.mtype.module.common.emv.EmvModule;
import com.newland.mtype.module.common.emv.EmvTransController;
import com.newland.mtype.module.common.emv.EmvTransInfo;
import com.newland.mtype.module.common.pin.AccountInputType;
import com.newland.mtype.module.common.pin.EncryptType;
import com.newland.mtype.module.common.pin.MacAlgorithm;
import com.newland.mtype.module.common.pin.PinInput;
import com.newland.mtype.module.common.pin.PinInputEvent;
import com.newland.mtype.module.common.pin.PinManageType;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwipResult;
import com.newland.mtype.module.common.swiper.SwipResultType;
import com.newland.mtype.module.common.swiper.SwiperReadModel;
import com.newland.mtype.module.external.me11.ME11External;
import com.newland.mtype.module.external.me11.ME11SwipResult;
import com.newland.mtype.util.ISOUtils;
import com.newland.mtypex.audioport.AudioPortV100ConnParams;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.Hashtable;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

class NewlandSwiper implements SwiperCore {

    /**
     * Set true by Init and by a successful connect, false when device setup or connect fails or
     * after closeDevice. isConnected returns it without probing the device; volatile makes a write
     * on one thread visible to readers on others.
     */
    volatile boolean available = true;
    /**
     * connect attaches these parameters to the device's bundle on every connection; closeDevice
     * clears them.
     */
    private DeviceConnParams connParams;//初始化使用的连接参数
    private Context context;

    /**
     * Obtained once in Init and destroyed and nulled by closeDevice; after that, connect catches
     * the resulting exception and reports the reader as unavailable.
     */
    private DeviceManager deviceManager;

    /**
     * Built with this instance so its callbacks can reach back into this object; it receives the
     * ksn through setPin before each read and is handed to the EMV controller.
     */
    private EmvTransListenerAk listener;

    /**
     * LOCK and signaled are static, so every instance shares one wait/notify handoff; signaled
     * records a sendSignal that arrives before awaitSignal starts waiting, so that signal is not
     * lost.
     */
    private static Object LOCK = new Object();
    private static boolean signaled = false;
    /**
     * Filled by swipeCard and buildIcData, cleared at the start of each swipeCard and drained by
     * getCardInfo.
     */
    private Hashtable<String,String> resultData = new Hashtable<>();
    private String displayText;
    /**
     * Held as a string of minor units: swipeCard divides it by 100 for the prompt, e.g. "1250" is
     * shown as 12.5, and passes it undivided as the authorised amount; checkTransType resets it to
     * null.
     */
    private String amount = null;
    PinInputEvent pinInputEvent = null;
    private TransType transType;
    /**
     * Reset to null just before the EMV flow starts and set by buildIcData; if it is still null
     * when the chip path ends, swipeCard reports SWIPE_ERROR.
     */
    private SwipeResult2 icResult;
    /**
     * Hex of 8 fresh random bytes per swipe, i.e. 16 hex characters; sent to the reader as bytes
     * and reported back upper-cased under dynamicKeyData.
     */
    private String randomKey;

    /**
     * Device failures never escape construction; Init catches them and leaves available false.
     */
    public NewlandSwiper(Context context, String bootLoaderFileName) {
        Init(context);
    }

    /**
     * available is set true first so that a failure in initDevice can turn it false; the manager
     * must be fetched before initDevice, which calls init on it.
     */
    private void Init(Context context) {
        this.available = true;
        this.listener = new EmvTransListenerAk(this);
        this.deviceManager = ConnUtils.getDeviceManager();
        try {
            this.initDevice(context,new AudioPortV100ConnParams());
        } catch (Exception e) {
            Logger.infoWithStack("NewlandSwiperME11","",e);
            this.available = false;
        }
    }

    /**
     * Enables both swiper and chip reading in one call, then decides by the returned module type.
     * A null device result becomes a SWIP_FAILED result, an empty type list returns null (which
     * swipeCard maps to cancel), more than one type throws, a swipe returns the device result as
     * is, and a chip insertion runs EMV, waits, and ends by throwing the sentinel.
     */
    private SwipResult readCard(ModuleType[] moduleTypes, String displayStr, BigDecimal authAmount, String ksn, byte[] randomKey, long timeout, TimeUnit unit, EmvEventListenerAk listener) {
        SwipResult swipeResult;
        // The ksn must be at least 14 characters; characters 2 to 13 give 12 hex digits, i.e. 6
        // bytes once decoded. A shorter ksn throws StringIndexOutOfBoundsException, which
        // swipeCard's generic catch turns into SWIPE_ERROR.
        String dateStr = ksn.substring(2,14);
        Logger.info("startTransfer","Date:" + dateStr);
        // Fails at once with DeviceOutofLineException when the manager or its device is missing.
        checkDevice();
        CardReader cardReader = (CardReader) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_CARDREADER);
        if(cardReader == null){
            throw new DeviceRTException(1003, "not support read card!");
        }
        byte[] dateBytes = HexUtils.hexToBytes(dateStr);
        // Asks the reader for the second and third magnetic tracks.
        SwiperReadModel[] swiperModel = new SwiperReadModel[] {SwiperReadModel.READ_SECOND_TRACK,SwiperReadModel.READ_THIRD_TRACK};
        // Blocks for up to timeout in the given unit. The whole ksn is decoded into a working key,
        // the 6 date bytes and the random key go along with it, and the last argument is an empty
        // byte array.
        ME11SwipResult me11SwipeResult  = ((ME11External) deviceManager.getDevice().getExModule("ME11_EXTERNAL")).openCardReader(new ModuleType[]{ModuleType.COMMON_SWIPER,ModuleType.COMMON_ICCARD},timeout,unit,swiperModel,(byte)255,"BY_MIDARIO_MODEL"
                ,new WorkingKey(4,HexUtils.hexToBytes(ksn)),dateBytes,randomKey,new byte[0]);

        swipeResult = me11SwipeResult;
        if (swipeResult == null) {
            Logger.info("startTransfer", "swipeResult null");
            swipeResult = new SwipResult(SwipResultType.SWIP_FAILED);
        } else {
            ModuleType[] moduleTypesOut = me11SwipeResult.getReadModuleType();
            if (moduleTypesOut != null && moduleTypesOut.length > 0) {
                // Exactly one read type is accepted; two or more are treated as a device error.
                if (moduleTypesOut.length > 1) {
                    Logger.warn("startTransfer", "should return only one type of cardread action!but is " + moduleTypesOut.length);
                    throw new DeviceRTException(1003, "should return only one type of cardread action!but is " + moduleTypesOut.length);
                }

                switch(moduleTypesOut[0]) {
                    // The swipe path leaves the device result unchanged; swipeCard reads its track
                    // data, account and service code afterwards.
                    case COMMON_SWIPER:
                        byte[] swipeTrack2 = me11SwipeResult.getSecondTrackData();
                        byte[] swipeTrack3 = me11SwipeResult.getThirdTrackData();
                        break;
                    case COMMON_ICCARD:
                        EmvModule emvModule = (EmvModule) deviceManager.getDevice().getStandardModule(ModuleType.COMMON_ME11EMV);
                        EmvTransController controller = emvModule.getEmvTransController(listener);
                        BigDecimal amountBigDecimal = authAmount;
                        Logger.info("NewlandSwiperME11", "controller.startEmv");
                        // Cleared so that a result left over from an earlier chip read cannot be
                        // returned if this EMV run never reaches buildIcData.
                        icResult = null;
                        controller.startEmv(amountBigDecimal, new BigDecimal("0"), true);
                        Logger.info("NewlandSwiperME11", "end controller.startEmv");
                        // wait until the EMV flow has finished
                        NewlandSwiper.awaitSignal();
                        // A chip read never returns normally; this code and message tell swipeCard
                        // to return icResult rather than treat the throw as a failure.
                        throw new DeviceRTException(Integer.MIN_VALUE,"IC");

                    default:
                        throw new DeviceRTException(1003, "not support cardreader module:" + moduleTypesOut[0]);
                }

                // Reached only on the swipe path, since the chip path throws and any other type
                // throws in the default branch.
                swipeResult = me11SwipeResult;
            } else {
                Logger.error("startTransfer", "start cardreader,but return is none!may user canceled?");
                // An empty type list yields null, which swipeCard reports as SWIPE_CANCEL.
                swipeResult = null;
            }
        }

        return (SwipResult)swipeResult;
    }

    /**
     * Appends each character's code point in lower-case hex without zero padding, so "AB" gives
     * "4142" but a character below 0x10, such as a newline, gives the single digit "a"; padHex
     * uses the result.
     */
    private String toHex(String str) {
        String hex = "";
        final int len = str.length();

        for (int i = 0; i < len; ++i) {
            hex = hex + Integer.toHexString(str.charAt(i));
        }

        return hex;
    }

    /**
     * Returns null when connect fails and also when any step throws. Otherwise it decodes tx from
     * hex, zero-pads it to a multiple of 8 bytes, encrypts it with the PIN module under working
     * key 5 and returns upper-case hex.
     */
    private String encryptData(String tx, String pin) {
        String encryptData = null;
        if (!this.connect()) {
            return encryptData;
        }
        try {
            Logger.info("NewlandSwiperME11", "encData: before, length:" + tx.length());
            final WorkingKey encrypt = new WorkingKey(5, HexUtils.hexToBytes(pin));
            // With a fill value of 0 the padding is all zero bytes, e.g. 13 bytes become 16; input
            // already a multiple of 8 is not extended.
            byte[] data = this.padBytes(HexUtils.hexToBytes(tx),0);
            Logger.info("NewlandSwiperME11", "encData: before, padded length:" + (data == null ? 0 : data.length));
            final PinInput pinInput = (PinInput)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
            // The eight zero bytes are passed as the final argument alongside the padded data.
            final byte[] encrypt2 = pinInput.encrypt(encrypt, EncryptType.DISPERSE_ECB, data, new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 });
            encryptData = HexUtils.toHexString(encrypt2);
            Logger.info("NewlandSwiperME11", "encData: after:" + encryptData);
            encryptData = encryptData.toUpperCase(Locale.US);
        }
        catch (Exception e) {
            Logger.errorWithStack("NewlandSwiperME11", "encData", e);
        }
        return encryptData;
    }

    /**
     * Computes the MAC over the raw bytes under working key 3 and keeps only the first 4 result
     * bytes, returned as 8 upper-case hex characters. A result shorter than 4 bytes makes
     * arraycopy throw, and the catch then returns null.
     */
    private String calcMac3(byte[] tx, String pin) {
        String mac = null;
        if (!this.connect()) {
            return mac;
        }
        try {
            final PinInput pinInput = (PinInput)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
            byte[] hexToBytes = HexUtils.hexToBytes(pin);
            final WorkingKey workingKey = new WorkingKey(3, hexToBytes);
            final byte[] calculateMac = pinInput.calcMac(MacAlgorithm.DISPERSE_MAC_X99, PinManageType.FIXED, workingKey, tx);
            final byte[] tmp = new byte[4];
            System.arraycopy(calculateMac, 0, tmp, 0, 4);
            mac = HexUtils.toHexString(tmp);
            mac = mac.toUpperCase(Locale.US);
        }
        catch (Exception e) {
            Logger.errorWithStack("NewlandSwiperME11", "calc mac failed", e);
        }
        return mac;
    }

    /**
     * context is needed later by swipeCard for its prompt strings and connParams by connect;
     * CloseListener is given this instance.
     */
    private void initDevice(Context context, DeviceConnParams connParams) {
        this.connParams = connParams;
        this.context = context;
        this.deviceManager.init(context,"com.newland.me.ME11Driver",connParams,new CloseListener(this));
    }

    /**
     * Serialises the EMV data as tag-length-value entries in a fixed order: 82, 9F36, 9F26, 9F27,
     * 9F33, 95, 9F37, 9F02, 9F03, 9F1A, 5F2A, 9A, 9C, 9F10. Each entry is a one- or two-byte tag,
     * a single length byte and the value, and a byte-array field that is null is left out. The hex
     * of the whole stream goes into dcdata. An IOException is only logged, and icResult then stays
     * unset.
     */
    void buildIcData(EmvTransInfo emvTransInfo, String displayText1) {

        try {
            byte[] icData;
            ByteArrayOutputStream total = new ByteArrayOutputStream();
            Logger.error("82", ISOUtils.hexString(emvTransInfo.getApplicationInterchangeProfile()));
            ByteArrayOutputStream stream = total;
            byte[] data = emvTransInfo.getApplicationInterchangeProfile();
            if (data != null) {
                // A 2-byte value, for example, is written as 82 02 followed by its two bytes.
                stream.write(0x82);
                stream.write(data.length);
                stream.write(data);
            }
            Logger.error("9F36", ISOUtils.hexString(emvTransInfo.getAppTransactionCounter()));
            stream = total;
            data = emvTransInfo.getAppTransactionCounter();
            if (data != null) {
                stream.write(0x9f);
                stream.write(0x36);
                stream.write(data.length);
                stream.write(data);
            }
            Logger.error("9F26", ISOUtils.hexString(emvTransInfo.getAppCryptogram()));
            stream = total;
            data = emvTransInfo.getAppCryptogram();
            if (data != null) {
                stream.write(0x9f);
                stream.write(0x26);
                stream.write(data.length);
                stream.write(data);
            }
            Logger.error("9F27", HexUtils.toHexString(new byte[]{emvTransInfo.getCryptogramInformationData()}));
            stream = total;
            // The cryptogram information data is a single byte, so this entry is always written,
            // with length 1.
            data = new byte[]{emvTransInfo.getCryptogramInformationData()};
            if (data != null) {
                stream.write(0x9f);
                stream.write(0x27);
                stream.write(data.length);
                stream.write(data);
            }
            Logger.error("9F33", ISOUtils.hexString(emvTransInfo.getTerminal_capabilities()));
            stream = total;
            data = emvTransInfo.getTerminal_capabilities();
            if (data != null) {
                stream.write(0x9f);
                stream.write(0x33);
                stream.write(data.length);
                stream.write(data);
            }
            Logger.error("95", ISOUtils.hexString(emvTransInfo.getTerminalVerificationResults()));
            stream = total;
            data = emvTransInfo.getTerminalVerificationResults();
            if (data != null) {
                stream.write(0x95);
                stream.write(data.length);
                stream.write(data);
            }
            Logger.error("9F37", ISOUtils.hexString(emvTransInfo.getUnpredictableNumber()));
            stream = total;
            data = emvTransInfo.getUnpredictableNumber();
            if (data != null) {
                stream.write(0x9f);
                stream.write(0x37);
                stream.write(data.length);
                stream.write(data);
            }
            // amount
            Logger.error("9F02", emvTransInfo.getAmountAuthorisedNumeric());
            // The numeric amount goes through HexUtils.convertAmount before being decoded; the
            // entry is written only when the decoded bytes are non-null.
            byte[] amount = HexUtils.hexToBytes(HexUtils.convertAmount(emvTransInfo.getAmountAuthorisedNumeric()));
            if (amount != null) {
                total.write(0x9f);
                total.write(0x02);
                total.write(amount.length);
                total.write(amount);
            }
            // amount other
            Logger.error("9F03", emvTransInfo.getAmountOtherNumeric());
            byte[] amountOther = HexUtils.hexToBytes(HexUtils.convertAmount(emvTransInfo.getAmountOtherNumeric()));
            if (amountOther != null) {
                total.write(0x9f);
                total.write(0x03);
                total.write(amountOther.length);
                total.write(amountOther);
            }
            // terminalCounry
            Logger.error("9F1A", emvTransInfo.getTerminalCountryCode());
            byte[] terminalCounry = HexUtils.hexToBytes(emvTransInfo.getTerminalCountryCode());
            if (terminalCounry != null) {
                total.write(0x9f);
                total.write(0x1a);
                total.write(terminalCounry.length);
                total.write(terminalCounry);
            }
            // transCurrency
            Logger.error("5F2A", emvTransInfo.getTransactionCurrencyCode());
            byte[] transCurrency = HexUtils.hexToBytes(emvTransInfo.getTransactionCurrencyCode());
            if (transCurrency != null) {
                total.write(0x5f);
                total.write(0x2a);
                total.write(transCurrency.length);
                total.write(transCurrency);
            }
            // transDate
            Logger.error("9A", emvTransInfo.getTransactionDate());
            byte[] transDate = HexUtils.hexToBytes(emvTransInfo.getTransactionDate());
            if (transDate != null) {
                total.write(0x9a);
                total.write(transDate.length);
                total.write(transDate);
            }
            // transType
            Logger.error("9C", HexUtils.toHexString(new byte[]{emvTransInfo.getTransactionType().byteValue()}));
            // The transaction type is one byte, so tag 9C is always written with length 1.
            byte[] transType = new byte[]{emvTransInfo.getTransactionType().byteValue()};
            if (transType != null) {
                total.write(0x9c);
                total.write(transType.length);
                total.write(transType);
            }
            // issuerApplicationData
            Logger.error("9F10", ISOUtils.hexString(emvTransInfo.getIssuerApplicationData()));
            byte[] issuerApplicationData = emvTransInfo.getIssuerApplicationData();
            if (issuerApplicationData != null) {
                total.write(0x9f);
                total.write(0x10);
                total.write(issuerApplicationData.length);
                total.write(issuerApplicationData);
            }
            icData = total.toByteArray();
            total.close();
            final String dcdata = HexUtils.toHexString(icData);
            String icnumber = emvTransInfo.getCardSequenceNumber();
            // Left-pads the card sequence number with zeros to at least 3 characters, e.g. "1"
            // becomes "001" and "12" becomes "012"; longer values are kept, and a null or empty
            // value stores nothing.
            if(!TextUtils.isEmpty(icnumber)){
                while (icnumber.length() < 3)
                {
                    icnumber = 0 + icnumber;
                }
                resultData.put("icnumber",icnumber);
            }
            String account = emvTransInfo.getCardNo();
            byte[] pinBlock = emvTransInfo.getOnLinePin();
            String trackData = emvTransInfo.getCardNo();
            // The track2 entry holds the hex of the chip's track 2 equivalent data, upper-cased
            // like the track data stored on the swipe path.
            String dynamicKeyDataStr = HexUtils.toHexString(emvTransInfo.getTrack_2_eqv_data());
            resultData.put("track2",dynamicKeyDataStr.toUpperCase(Locale.US));
            resultData.put("dcdata", dcdata.toUpperCase(Locale.US));
            resultData.put("PlainAccountKey", account);

            String plainExpireDate = emvTransInfo.getCardExpirationDate();
            // Once HexUtils.isValidExpiry accepts the value, only its first 4 characters are kept.
            if(HexUtils.isValidExpiry(plainExpireDate)){
                plainExpireDate = plainExpireDate.substring(0,4);
                Logger.info("FDL", "GjackSwiper  -- plainExpireDate:" + plainExpireDate);
                resultData.put("plainExpireDate", plainExpireDate);
            }else{
                Logger.info("NewlandSwiperME11","GjackSwiper IC card but no plainExpireDate");
            }

            // A block of 8 zero bytes, 16 hex zeros, counts as no PIN, just like a null block.
            if (pinBlock != null && "0000000000000000".equals(HexUtils.toHexString(pinBlock))) {
                pinBlock = null;
            }
            // The PIN block is stored as hex under "pin" only when present; SwipeResult2 gets
            // false in that case and true otherwise.
            if (pinBlock != null) {
                resultData.put("pin", HexUtils.toHexString(pinBlock));
                icResult = new SwipeResult2(SwipeResult.SWIPE_OK,account,false);
            }else{
                icResult = new SwipeResult2(SwipeResult.SWIPE_OK,account,true);
            }

        } catch (IOException e) {
            Logger.error("doICTransfer", e.toString());
        }
    }

    /**
     * 产生bytes长度的随机数
     */
    public static byte[] randomBytes(int bytes){
        // Returns null for a zero or negative count; otherwise it returns fresh bytes from a new
        // SecureRandom.
        if (bytes < 1) {
            return null;
        } else {
            SecureRandom random = new SecureRandom();
            byte[] b = new byte[bytes];
            random.nextBytes(b);
            return b;
        }
    }

    /**
     * Copies the input and, when its length is not a multiple of 8, appends one 0x00 and then the
     * low 8 bits of showData until it is. For example, 10 bytes with showData 0xFF become 10 + 00
     * + five FF = 16. Aligned input gets no extra block, and a null array throws
     * NullPointerException from the write.
     */
    public static byte[] padBytes(byte[] bytes,int showData){
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            buffer.write(bytes);
        } catch (IOException e) {
            return null;
        }
        if (buffer.size() % 8 != 0) {
            buffer.write(0x00);
            while (buffer.size() % 8 != 0) {
                buffer.write(showData);
            }
        }
        return buffer.toByteArray();
    }

    /**
     * Converts the text with toHex, appends "80" for type "15", then right-pads with "0"
     * characters to a multiple of 16 hex digits (8 bytes). For example, "12" becomes "3132" and
     * then "3132000000000000".
     */
    private String padHex(String tx, String type) {
        String dataHex = this.toHex(tx);
        if ("15".equals(type)) {
            dataHex += "80";
        }
        if (dataHex.length() % 16 != 0) {
            final StringBuilder buff = new StringBuilder();
            buff.append(dataHex);
            while (buff.toString().length() % 16 != 0) {
                buff.append("0");
            }
            dataHex = buff.toString();
        }
        return dataHex;
    }

    /**
     * Builds a PIN block from the raw PIN bytes under working key 2, with no account input and
     * fixed key management. It returns upper-case hex, or null when connect fails or the device
     * call throws.
     */
    private String calcPinBlock(byte[] pin, String key) {
        String calculateMac = null;
        if (!this.connect()) {
            return null;
        }
        try {
            final PinInput pinInput = (PinInput)this.deviceManager.getDevice().getStandardModule(ModuleType.COMMON_PININPUT);
            final byte[] manageData = new byte[] { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
            calculateMac = HexUtils.toHexString(pinInput.startPinInputWithoutKeyboard(new WorkingKey(2, HexUtils.hexToBytes(key)), PinManageType.FIXED, AccountInputType.UNUSE_ACCOUNT, "", new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 }, 14, manageData, pin).getPinblock());
        }
        catch (Exception e) {
            Logger.errorWithStack("NewlandSwiperME11", "calc pin failed", e);
            calculateMac = null;
        }
        if (calculateMac != null) {
            calculateMac = calculateMac.toUpperCase(Locale.US);
        }
        return calculateMac;
    }

    /**
     * Yields 8 random bytes, which swipeCard turns into the 16-character randomKey.
     */
    public static byte[] generateKey()
    {
        try
        {
            byte[] d = NewlandSwiper.randomBytes(8);
            return d;
        }
        catch (Exception e)
        {

            e.printStackTrace();
            return null;
        }
    }

    /**
     * Loops on the flag so that a spurious wakeup does not end the wait and a signal sent before
     * waiting is still seen. Interrupts are logged and waiting goes on, so only sendSignal
     * releases the caller.
     */
    public static void awaitSignal() {
        synchronized (LOCK) {
            while (!signaled) {
                try {
                    Logger.error("lock", "lock");
                    LOCK.wait();
                } catch (InterruptedException e) {
                    Logger.error("unlock", e.toString());

                }
            }
            // Consumes the signal so that the next chip read blocks again.
            signaled = false;
        }
    }

    /**
     * Sets the flag before notify so that a thread that has not yet reached wait still passes
     * straight through; notify wakes a single waiter.
     */
    public static void sendSignal() {
        synchronized (LOCK) {
            Logger.error("unlock", "unlock");
            signaled = true;
            LOCK.notify();
        }
    }

    private void clearAmount() {
        this.amount = null;
    }

    /**
     * Throws DeviceOutofLineException when there is no manager or no device; otherwise it returns
     * without effect.
     */
    private void checkDevice() {
        synchronized ("com.newland.me.ME11Driver")
        {
            if ((deviceManager == null) || (deviceManager.getDevice() == null))
            {
                throw new DeviceOutofLineException("device not connect!");
            }
            return;

        }
    }

    /**
     * property is used as the ksn. A chip read yields icResult, or SWIPE_ERROR if that is null.
     * Any other exception from the read yields SWIPE_ERROR, a null result SWIPE_CANCEL and a track
     * timeout SWIPE_TIMEOUT. Missing track 2 data yields SWIPE_ERROR, and a good swipe yields
     * SWIPE_OK with the account. The outer catches map ProcessTimeoutException and
     * DeviceRTException raised outside the read, such as while building the prompt.
     */
    @Override
    public SwipeResult2 swipeCard(String property, int timeout) {
        SwipResult swipeResultTmp = null;
        SwipeResult2 swipeResultOut = null;
        String ksn = property;
        randomKey = HexUtils.toHexString(generateKey());
        // Cleared first so that entries from an earlier card cannot mix with this one.
        resultData.clear();//initial the resultData
        try {
            String start = this.context.getString(StringResourceIds.newland_swipe);
            // The amount is shown above the swipe prompt unless the type is SUPER_TRANS. For
            // example, "1250" gives the amount label, "12.5", a newline and then the prompt;
            // dividing by 100 always terminates, so no rounding mode is needed.
            if (!TextUtils.isEmpty(amount) && transType != TransType.SUPER_TRANS) {
                final BigDecimal origin = new BigDecimal(amount);
                final BigDecimal target = origin.divide(new BigDecimal("100"));
                start = this.context.getString(StringResourceIds.newland_amount) + target.toString() + "\n" + start;
            }
            displayText = start;
            try {
                BigDecimal authAmount = new BigDecimal(0);
                if (!TextUtils.isEmpty(amount)) {
                    authAmount = new BigDecimal(amount);
                }
                // The listener receives the ksn before the read starts, so it is in place before
                // any EMV callback arrives.
                listener.setPin(ksn);
                swipeResultTmp = readCard(new ModuleType[]{ModuleType.COMMON_SWIPER,ModuleType.COMMON_ICCARD},displayText, authAmount,
                        ksn, HexUtils.hexToBytes(randomKey), timeout, TimeUnit.SECONDS, listener);

            }catch (DeviceRTException e){
                // Only readCard's chip path throws this code with "IC". A MIN_VALUE code with any
                // other message falls through with swipeResultTmp still null and ends as
                // SWIPE_CANCEL.
                if(e.code == Integer.MIN_VALUE){
                    if("IC".equals(e.getMessage())){
                        Logger.error("icSwipeResult","icSwipeResult");
                        if (icResult != null){
                            // dynamicKeyData is added only when a chip result exists, alongside
                            // the entries buildIcData already stored.
                            this.resultData.put("dynamicKeyData", randomKey.toUpperCase(Locale.US));
                            return icResult;
                        }else {
                            return new SwipeResult2(SwipeResult.SWIPE_ERROR);
                        }
                    }
                }
                else{
                    Logger.errorWithStack("NewlandSwiperME11","",e);
                    swipeResultOut = new SwipeResult2(SwipeResult.SWIPE_ERROR);
                    return swipeResultOut;
                }

            }catch (Exception e){
                Logger.infoWithStack("NewlandSwiperME11","",e);
                swipeResultOut = new SwipeResult2(SwipeResult.SWIPE_ERROR);
                return swipeResultOut;
            }
            // Order matters: null is checked before getRsltType is called, and timeout before
            // track data.
            if (swipeResultTmp == null ) {
                swipeResultOut = new SwipeResult2(SwipeResult.SWIPE_CANCEL);
            } else if(SwipResultType.READTRACK_TIMEOUT == swipeResultTmp.getRsltType()){
                swipeResultOut = new SwipeResult2(SwipeResult.SWIPE_TIMEOUT);
            } else if (swipeResultTmp.getSecondTrackData() == null) {
                swipeResultOut = new SwipeResult2(SwipeResult.SWIPE_ERROR);
            } else {
                this.resultData.put("track2", HexUtils.toHexString(swipeResultTmp.getSecondTrackData()).toUpperCase(Locale.US));
                this.resultData.put("dynamicKeyData", randomKey.toUpperCase(Locale.US));
                this.resultData.put("PlainAccountKey", swipeResultTmp.getAccount().getAcctNo());
                this.resultData.put("account_hash", swipeResultTmp.getAccount().getAcctHashId());
                String  expireDate = swipeResultTmp.getValidDate();
                if(HexUtils.isValidExpiry(expireDate)){
                    expireDate = expireDate.substring(0,4);
                    Logger.info("FDL", "GjackSwiper  -- plainExpireDate:" + expireDate);
                    resultData.put("plainExpireDate", expireDate);
                }else{
                    Logger.info("NewlandSwiperME11","GjackSwiper IC card but no plainExpireDate");
                }
                swipeResultOut = new SwipeResult2(SwipeResult.SWIPE_OK, swipeResultTmp.getAccount().getAcctNo());
                // extraData carries only the first character of the card's service code.
                swipeResultOut.extraData = swipeResultTmp.getServiceCode().substring(0,1);
            }
        }catch (ProcessTimeoutException e){
            Logger.errorWithStack("NewlandSwiperME11","",e);
            swipeResultOut = new SwipeResult2(SwipeResult.SWIPE_TIMEOUT);
        }catch (DeviceRTException e){
            Logger.errorWithStack("NewlandSwiperME11","",e);
            swipeResultOut = new SwipeResult2(SwipeResult.SWIPE_ERROR);
        }

        return swipeResultOut;
    }

    /**
     * Connects, then reads the device's CSN. When device info exists but the server config turns
     * off useSwiperCsn, ZZTConfig.defaultCsn is used instead. Every "=" becomes "D", e.g. "12=34"
     * gives "12D34", and null is returned on connect failure or any exception.
     */
    @Override
    public String getCsn() {
        if (connect()) {
            try {
                DeviceInfo deviceInfo = deviceManager.getDevice().getDeviceInfo();
                Logger.infoValue("getCSN",deviceInfo);
                String sn = deviceInfo == null ? null : deviceInfo.getCSN();
                if(deviceInfo != null && !ZZTConfig.serverConfig.useSwiperCsn){
                    sn = ZZTConfig.defaultCsn;
                }
                if(!TextUtils.isEmpty(sn))
                    sn = sn.replace("=","D");
                Logger.error("CSN",sn);
                return sn;
            } catch (ProcessTimeoutException message) {
                Logger.errorWithStack("NewlandSwiperME11","",message);
            } catch (Exception message) {
                Logger.errorWithStack("NewlandSwiperME11","",message);
            }
            return null;
        }
        return null;
    }

    /**
     * Chooses the operation by type: "15" computes a MAC, "13" encrypts data, "14" builds a PIN
     * block, and any other type returns null.
     */
    @Override
    public String encryptData(String tx, String type, String pin) {
        String mac = null;
        // For "15" the text bytes, in the default charset, get 0x80 and zero padding to a multiple
        // of 8, then a further block 80 followed by seven 00. For example, "ABC" gives 41 42 43 80
        // 00 00 00 00 80 00 00 00 00 00 00 00, 16 bytes, while 7 bytes of text give 8 + 8 = 16 as
        // well.
        if ("15".equals(type)) {
            final ByteArrayOutputStream buff = new ByteArrayOutputStream();
            try {
                buff.write(String.valueOf(tx.toCharArray()).getBytes());
                buff.write(0x80);
                while (buff.size() % 8 != 0) {
                    buff.write(0x00);
                }
                buff.write(0x80);
                for (int i = 0; i < 7; ++i) {
                    buff.write(0x00);
                }
                final byte[] data = buff.toByteArray();
                Logger.info("NewlandSwiperME11", "mac :" + HexUtils.toHexString(data));
                mac = this.calcMac3(data, pin);
            }
            catch (IOException e) {
                Logger.errorWithStack("NewlandSwiperME11","",e);
                try {
                    buff.close();
                }
                catch (IOException e2) {
                    Logger.errorWithStack("NewlandSwiperME11","",e2);
                }
            }
        }
        else if ("13".equals(type)){
            // A NORMAL_TRANS passes tx straight through as hex; other types first turn the text
            // into hex with padHex.
            if(transType == TransType.NORMAL_TRANS){
                mac = this.encryptData(tx, pin);
            }else{
                final String dataHex = this.padHex(tx, type);
                mac = this.encryptData(dataHex, pin);
            }
        }
        else if ("14".equals(type)){
            // The text's bytes in the default charset are passed as the PIN digits.
            mac = this.calcPinBlock(tx.getBytes(), pin);
        }
        return mac;
    }

    /**
     * Records the type used by swipeCard and encryptData and drops any stored amount; it always
     * returns true.
     */
    @Override
    public boolean checkTransType(TransType transType) {
        this.transType = transType;
        this.clearAmount();
        return true;
    }

    /**
     * 关闭设备的方法，释放连接使用的资源
     */
    @Override
    public boolean closeDevice() {
        // A second call skips destroy because the manager is already null; after this, connect and
        // getCsn report failure.
        this.context = null;
        this.connParams = null;
        this.available = false;
        if (deviceManager != null) {
            this.deviceManager.destroy();
            this.deviceManager = null;
        }
        return true;
    }

    /**
     * Reconnects and attaches connParams to the device on every call; the crypto routines and
     * getCsn call it first and give up when it returns false.
     */
    public boolean connect(){
        try {
            this.deviceManager.connect();
            //获取连接控制句柄
            Device device = this.deviceManager.getDevice();
            device.setBundle(connParams);
            this.available = true;
        } catch (Exception e) {
            Logger.infoWithStack("NewlandSwiperME11","",e);
            this.available = false;
        }
        return this.available;
    }

    /**
     * Reports the last recorded state and does not contact the device.
     */
    @Override
    public boolean isConnected() {
        return this.available;
    }

    /**
     * Acts only while the manager reports CONNECTED. It cancels any card read, cancels the
     * device's current command and then resets the device, logging any error; it always returns
     * false.
     */
    @Override
    public boolean stopOperation() {
        if(deviceManager.getDeviceConnState() == DeviceManager.DeviceConnState.CONNECTED){
            Logger.error("NewlandSwiperME11", "stopOperation doInBackground execute");
            try {
                Device device = deviceManager.getDevice();
                if (device != null) {
                    CardReader cardReader = (CardReader) device.getStandardModule(ModuleType.COMMON_CARDREADER);
                    if (cardReader != null) {
                        cardReader.cancelCardRead();
                    }
                    device.cancelCurrentExecute();
                    device.reset();
                }

            }catch (Exception e){
                Logger.errorWithStack("NewlandSwiperME11", "撤消指令执行失败!", e);
            }

        }
        return false;
    }

    @Override
    public SwiperType getType() {
        return SwiperType.NEWLAND_VOICE_IC;
    }

    /**
     * Returns a shallow copy and then empties the table, so a second call before the next swipe
     * returns an empty table.
     */
    @Override
    public Hashtable<String, String> getCardInfo() {
        final Hashtable<String,String> clone = (Hashtable<String, String>) resultData.clone();
        resultData.clear();
        return clone;
    }
}
