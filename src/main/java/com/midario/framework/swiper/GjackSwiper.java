/*
 * Runs a CSwiperController reader as blocking calls: each operation starts a controller request,
 * then blocks on the CommandLock waiter with a command type, and a listener callback stores the
 * result and notifies the waiter with the matching type. The types are 3 for a swipe, 1 for a
 * single APDU, 7 for a batch sent under key 0 and 6 for a batch sent under key 0xff, while the
 * error, timeout, decode-error and interrupt callbacks notify -1. Results pass through the shared
 * fields apduResponse, swipeResult and cardData, which each operation resets before it waits.
 * swipeCard and getCsn only start work when the controller reports STATE_IDLE.
 */
package com.midario.framework.swiper;

import android.content.Context;
import android.text.TextUtils;

import com.bbpos.cswiper.CSwiperController;
import com.midario.framework.swiper.listener.SwipeListener;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.log.Logger;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.Locale;
import java.util.concurrent.TimeoutException;

class GjackSwiper extends AbstractBbposSwiper implements CSwiperController.CSwiperStateChangedListener {

    private static final String logTag = GjackSwiper.class.getSimpleName();
    /**
     * Cleared only by closeDevice and returned by isConnected; the plug and unplug callbacks just
     * log, so it does not follow the physical connection.
     */
    private volatile boolean available = true;
    /**
     * Last APDU response, written by the response callbacks and read by getCsn and encryptData
     * after their wait; both set it to null first so a timeout yields null instead of an earlier
     * response.
     */
    private String apduResponse;
    /**
     * Reset to a SWIPE_ERROR default at each swipeCard start, then overwritten by
     * onDecodeCompleted or, for a pending swipe, by onInterrupted.
     */
    private SwipeResult2 swipeResult;
    private CSwiperController cswiperController;

    protected SwipeListener listener;

    public GjackSwiper(Context context, SwipeListener listener) {
        // The waiter is created before the controller, which gets this object as its listener, so
        // any callback the controller delivers finds it set.
        waiter = new CommandLock();
        cswiperController = CSwiperController.createInstance(context, this);
        cswiperController.setDetectDeviceChange(true);
        this.listener = listener;
        available = true;
    }

    @Override
    public SwipeResult2 swipeCard(String amount, int timeout) {
        // This default is what returns when the controller is not idle, when the wait times out,
        // or after onDecodeError, which leaves the field alone.
        swipeResult = new SwipeResult2(SwipeResult.SWIPE_ERROR);
        if (cswiperController.getCSwiperState() == CSwiperController.CSwiperControllerState.STATE_IDLE) {
            // Emptied so onDecodeCompleted fills it for this swipe only.
            cardData.clear();
            cswiperController.startCSwiperWithRandomNumber(amount);
            try {
                // Type 3 is notified by onDecodeCompleted; a TimeoutException is only logged and
                // the current swipeResult is returned.
                waiter.waitForCommand(timeout, 3);
            } catch (TimeoutException e) {
                Logger.errorWithStack(logTag, "", e);
            }
        }
        return swipeResult;
    }

    @Override
    public String getCsn() {
        String result = null;
        if (cswiperController.getCSwiperState() == CSwiperController.CSwiperControllerState.STATE_IDLE) {
            apduResponse = null;
            final String CMD_START = "00b082000a";
            // The reply arrives through onApduResponseReceived, which strips the trailing four
            // characters and notifies type 1, so the result carries no status word.
            cswiperController.exchangeAPDU(CMD_START);
            try {
                waiter.waitForCommand(30, 1);
            } catch (TimeoutException e) {
                Logger.infoWithStack(logTag, "", e);
            }
            result = apduResponse;
        } else {
            // While the controller is busy nothing is sent; the call sleeps 200 ms and returns
            // null.
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                Logger.infoWithStack(logTag, "", e);
            }
        }
        return result;
    }

    @Override
    public String encryptData(String data, String index, String flag) {
        Logger.info(logTag, "index:" + index);

        this.apduResponse = null;
        // Drops the last two characters of flag, e.g. "ABCD12" gives "ABCD", so flag needs at
        // least two characters.
        String workingKey = flag.substring(0, flag.length() - 2);

        HashMap<Integer, String[]> cmdHashMap = new HashMap<>();
        try {

            if ("15".equals(index)) {
                ByteArrayOutputStream pinStream = new ByteArrayOutputStream();
                char[] p12 = data.toCharArray();
                try {
                    // Builds eight zero bytes, the data bytes in the default charset, 0x80, then
                    // zeros up to a multiple of 8; e.g. 6-byte data gives 8 + 6 + 1 = 15 bytes,
                    // padded to 16.
                    pinStream.write(new byte[]{0, 0, 0, 0, 0, 0, 0, 0});
                    pinStream.write(String.valueOf(p12).getBytes());
                    pinStream.write(0x80);
                    while (pinStream.size() % 8 != 0) {
                        pinStream.write(0x00);
                    }
                    byte[] pinBytes = pinStream.toByteArray();
                    pinStream.close();
                    // Each piece goes in its own batch under key 0xff and waits for type 6; a
                    // reply must end in 9000, which is stripped, and any other reply or none sets
                    // the result to null and ends the loop, so on success the last piece's reply
                    // is returned.
                    for (String pin : splitIntoMacBlocks(pinBytes)) {
                        HashMap<Integer, String[]> cmdHashMap2 = new HashMap<>(1);
                        cmdHashMap2.put(0xff, new String[]{"15", workingKey, pin});
                        apduResponse = null;
                        cswiperController.batchExchangeAPDU(cmdHashMap2);
                        // A timeout jumps to the outer catch, leaving the remaining pieces unsent.
                        waiter.waitForCommand(30, 6);
                        Logger.info(logTag, "macResult: " + this.apduResponse);
                        if (this.apduResponse != null && this.apduResponse.endsWith("9000")) {
                            this.apduResponse = this.apduResponse.substring(0, this.apduResponse.length() - 4).toUpperCase();
                        } else {
                            this.apduResponse = null;
                            break;
                        }
                    }
                } catch (IOException e) {
                    Logger.errorWithStack(logTag, "", e);
                }
            } else if ("13".equals(index)) {
                // The payload comes from encodeCommand; the reply under key 0 loses its status
                // word in onBatchApduResponseReceived and wakes type 7.
                String cmdCode = encodeCommand(data);
                Logger.info(logTag, "13 cmd length:" + (cmdCode == null ? 0 : cmdCode.length()));
                cmdHashMap.put(0, new String[]{"13", workingKey, cmdCode});
                cswiperController.batchExchangeAPDU(cmdHashMap);
                waiter.waitForCommand(30, 7);
            } else if ("14".equals(index)) {
                // Wraps data between a fixed hex prefix and ffffffff, e.g. "1234" becomes
                // "80fa000008061234ffffffff".
                String pin = "80fa00000806" + data + "ffffffff";
                cmdHashMap.put(0, new String[]{"14", workingKey, pin});
                cswiperController.batchExchangeAPDU(cmdHashMap);
                waiter.waitForCommand(30, 7);
            }

        } catch (TimeoutException e) {
            Logger.infoWithStack(logTag, "", e);
        }
        return apduResponse;
    }

    @Override
    public boolean closeDevice() {
        // The controller is deleted and nulled, so the instance is not reusable afterwards.
        available = false;
        listener = null;
        if (cswiperController != null) {
            cswiperController.deleteCSwiper();
            cswiperController = null;
        }
        return true;
    }

    @Override
    public boolean isConnected() {
        return available;
    }

    @Override
    public boolean stopOperation() {
        boolean result = false;
        if (cswiperController.getCSwiperState() != CSwiperController.CSwiperControllerState.STATE_IDLE) {
            cswiperController.stopCSwiper();
            result = true;
        }
        return result;
    }

    @Override
    public SwiperType getType() {
        return SwiperType.GJACK_VOICE_MAG;
    }

    @Override
    public void onBatchApduResponseReceived(HashMap<Integer, String> responseHashMap) {
        Logger.info(logTag, "onBatchApduResponseReceived--------------");
        // Key 0 carries replies for indexes 13 and 14 and is checked first, with its last four
        // characters stripped; key 0xff carries the raw reply for index 15, whose 9000 check
        // happens in encryptData.
        if (responseHashMap.get(0) != null) {
            this.apduResponse = responseHashMap.get(0).substring(0, responseHashMap.get(0).length() - 4).toUpperCase(Locale.US);
            waiter.notifyCommand(7);
        } else if (responseHashMap.get(0xff) != null) {
            Logger.info(logTag, "onBatchApduResponseReceived--------------" + responseHashMap.get(0xff));
            this.apduResponse = responseHashMap.get(0xff);
            waiter.notifyCommand(6);
        }
    }

    @Override
    public void onApduResponseReceived(String paramString) {
        Logger.info(logTag, "onApduResponseReceived--------------");
        // Removes the last four characters without checking them, e.g. a reply ending in 9000
        // keeps only the data before it.
        this.apduResponse = paramString.substring(0, paramString.length() - 4).toUpperCase();
        waiter.notifyCommand(1);
    }

    @Override
    public void onCardSwipeDetected() {
        Logger.info(logTag, "onCardSwipeDetected--------------");
    }

    @Override
    public void onDecodeCompleted(final HashMap<String, String> paramHashMap) {
        Logger.info(logTag, "onDecodeCompleted--------------" + paramHashMap.keySet());
        String encTrack2 = paramHashMap.get("encTrack2");
        String randomNumber = paramHashMap.get("randomNumber");
        String pan = paramHashMap.get("maskedPAN");
        //认为里面字段有任何空 则为失败
        if (!TextUtils.isEmpty(encTrack2) &&
                !TextUtils.isEmpty(randomNumber) &&
                !TextUtils.isEmpty(pan)) {

            String expireDate = paramHashMap.get("expiryDate");
            // The expiry is stored, as its first four characters, only when HexUtils.isValidExpiry
            // accepts it; the swipe still succeeds without it.
            if (HexUtils.isValidExpiry(expireDate)) {
                String plainExpireDate = expireDate.substring(0, 4);
                Logger.info("FDL", "GjackSwiper  -- plainExpireDate received");
                cardData.put("plainExpireDate", plainExpireDate);
            }else{
                Logger.info(logTag, "GjackSwiper IC card but no plainExpireDate");
            }
            cardData.put("track2", BusinessSwiper.padTo40(encTrack2.toUpperCase(Locale.US)));
            cardData.put("dynamicKeyData", randomNumber.toUpperCase(Locale.US));
            cardData.put("PlainAccountKey", pan);
            swipeResult = new SwipeResult2(SwipeResult.SWIPE_OK, pan);

        } else {
            swipeResult = new SwipeResult2(SwipeResult.SWIPE_ERROR);
        }
        // Notified on success and failure alike, so swipeCard wakes at once in both cases.
        waiter.notifyCommand(3);
    }

    @Override
    public void onDecodeError(CSwiperController.DecodeResult paramDecodeResult) {
        Logger.info(logTag, "onDecodeError--------------" + paramDecodeResult);
        waiter.notifyCommand(-1);
    }

    @Override
    public void onDevicePlugged() {
        Logger.info(logTag, "onDevicePlugged--------------");
    }

    @Override
    public void onDeviceUnplugged() {
        Logger.info(logTag, "onDeviceUnplugged--------------");
    }

    @Override
    public void onError(int paramInt, String paramString) {
        Logger.info(logTag, "onError--------------" + paramInt + " " + paramString);
        waiter.notifyCommand(-1);
    }

    @Override
    public void onGetKsnCompleted(String paramString) {
        Logger.info(logTag, "onGetKsnCompleted--------------" + paramString);
    }

    @Override
    public void onInterrupted() {
        Logger.info(logTag, "onInterrupted--------------");

        // Only a pending swipe, command type 3, is turned into SWIPE_CANCEL; other waits are just
        // woken.
        if (3 == waiter.getCommandType()) {
            Logger.info(logTag, "cancel swipeCard");
            swipeResult = new SwipeResult2(SwipeResult.SWIPE_CANCEL);
        }
        waiter.notifyCommand(-1);
    }

    @Override
    public void onNoDeviceDetected() {
        Logger.info(logTag, "onNoDeviceDetected--------------");
    }

    @Override
    public void onReturnEPBFromViPOS(String paramString) {
        Logger.info(logTag, "onReturnEPBFromViPOS--------------" + paramString);
    }

    @Override
    public void onReturnPinPadMappingFromViPOS(String paramString) {
        Logger.info(logTag, "onReturnPinPadMappingFromViPOS--------------" + paramString);
    }

    @Override
    public void onTimeout() {
        Logger.info(logTag, "onTimeout--------------");
        waiter.notifyCommand(-1);
    }

    @Override
    public void onWaitingForCardSwipe() {
        Logger.info(logTag, "onWaitingForCardSwipe--------------");
    }

    @Override
    public void onWaitingForDevice() {
        Logger.info(logTag, "onWaitingForDevice--------------");
    }

}
