// Stand-in for the vendor CSwiper SDK (CSwiperController, its listener and enums), the audio-jack
// magnetic stripe reader: only the members the app calls. It acts as a reader holding the card of
// standin.TestCard, encrypts and MACs with the test keys, and answers on its own thread.
package com.bbpos.cswiper;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.Future;

import standin.TestCard;

/**
 * Every listener callback runs on one daemon thread, so callbacks arrive off the caller's thread
 * and in the order their work was queued. setDetectDeviceChange(true) reports a plugged device at
 * once, without checking for one. A swipe run ends with no result when TestCard.mode() is none, or
 * when stopCSwiper has reset the state or interrupted it by the end of the pause; after that, any
 * mode but swipe gives a decode error. stopCSwiper acts only while recording, and deleteCSwiper
 * drops the listener and shuts the thread down, so later calls that queue work are rejected. APDUs
 * encrypt with the PIN key when key index 0x14 is selected and with the data key otherwise; MAC
 * data builds up across calls until a P1 5 or 7 command restarts it.
 */
public class CSwiperController {

    public enum CSwiperControllerState {
        STATE_IDLE, STATE_RECORDING
    }

    public enum DecodeResult {
        DECODE_SWIPE_FAIL
    }

    public interface CSwiperStateChangedListener {
        void onBatchApduResponseReceived(HashMap<Integer, String> responses);

        void onApduResponseReceived(String response);

        void onCardSwipeDetected();

        void onDecodeCompleted(HashMap<String, String> decodeData);

        void onDecodeError(DecodeResult result);

        void onDevicePlugged();

        void onDeviceUnplugged();

        void onError(int code, String message);

        void onGetKsnCompleted(String ksn);

        void onInterrupted();

        void onNoDeviceDetected();

        void onReturnEPBFromViPOS(String epb);

        void onReturnPinPadMappingFromViPOS(String mapping);

        void onTimeout();

        void onWaitingForCardSwipe();

        void onWaitingForDevice();
    }

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "standin-reader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile CSwiperStateChangedListener listener;
    private volatile CSwiperControllerState state = CSwiperControllerState.STATE_IDLE;
    private Future<?> swipe;
    private int keyIndex = 0x13;
    private final ByteArrayOutputStream macData = new ByteArrayOutputStream();

    private CSwiperController(CSwiperStateChangedListener listener) {
        this.listener = listener;
    }

    public static CSwiperController createInstance(Context context, CSwiperStateChangedListener listener) {
        return new CSwiperController(listener);
    }

    public void setDetectDeviceChange(boolean detect) {
        if (detect) {
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    CSwiperStateChangedListener l = listener;
                    if (l != null) {
                        l.onDevicePlugged();
                    }
                }
            });
        }
    }

    public CSwiperControllerState getCSwiperState() {
        return state;
    }

    /**
     * Waits for a swipe and reports its tracks, track 2 encrypted under the session key of the random
     * number. A chip card inserted or tapped cannot be read by this magnetic reader.
     */
    public synchronized void startCSwiperWithRandomNumber(final String randomNumber) {
        state = CSwiperControllerState.STATE_RECORDING;
        swipe = worker.submit(new Runnable() {
            @Override
            public void run() {
                CSwiperStateChangedListener l = listener;
                if (l == null) {
                    return;
                }
                l.onWaitingForDevice();
                l.onWaitingForCardSwipe();
                String mode = TestCard.mode();
                if ("none".equals(mode)) {
                    return;
                }
                TestCard.pause();
                if (Thread.currentThread().isInterrupted() || state == CSwiperControllerState.STATE_IDLE) {
                    return;
                }
                state = CSwiperControllerState.STATE_IDLE;
                if (!"swipe".equals(mode)) {
                    l.onDecodeError(DecodeResult.DECODE_SWIPE_FAIL);
                    return;
                }
                l.onCardSwipeDetected();
                String track2 = TestCard.track2().replace('=', 'D');
                HashMap<String, String> data = new HashMap<String, String>();
                data.put("maskedPAN", TestCard.pan());
                data.put("expiryDate", TestCard.expiry());
                data.put("serviceCode", TestCard.serviceCode());
                data.put("track2Length", String.valueOf(track2.length()));
                data.put("encTrack2", TestCard.hex(TestCard.encryptTrack(track2, TestCard.hex(randomNumber))));
                data.put("randomNumber", randomNumber);
                data.put("ksn", TestCard.ksn());
                l.onDecodeCompleted(data);
            }
        });
    }

    public synchronized void stopCSwiper() {
        if (state != CSwiperControllerState.STATE_IDLE) {
            state = CSwiperControllerState.STATE_IDLE;
            if (swipe != null) {
                swipe.cancel(true);
            }
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    CSwiperStateChangedListener l = listener;
                    if (l != null) {
                        l.onInterrupted();
                    }
                }
            });
        }
    }

    public void deleteCSwiper() {
        stopCSwiper();
        listener = null;
        worker.shutdown();
    }

    public void exchangeAPDU(final String apdu) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                TestCard.pause();
                CSwiperStateChangedListener l = listener;
                if (l != null) {
                    l.onApduResponseReceived(apdu(apdu));
                }
            }
        });
    }

    /**
     * Each entry is the key (13 data, 14 PIN, 15 MAC), its diversification factor and the APDU run with
     * it; the replies come back under the same indexes.
     */
    public void batchExchangeAPDU(final HashMap<Integer, String[]> apdus) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                TestCard.pause();
                HashMap<Integer, String> replies = new HashMap<Integer, String>();
                for (Map.Entry<Integer, String[]> entry : apdus.entrySet()) {
                    keyIndex = Integer.parseInt(entry.getValue()[0], 16);
                    replies.put(entry.getKey(), apdu(entry.getValue()[2]));
                }
                CSwiperStateChangedListener l = listener;
                if (l != null) {
                    l.onBatchApduResponseReceived(replies);
                }
            }
        });
    }

    /**
     * 00 B0 reads the CSN; 80 1A selects the key (P1); 80 FA encrypts (P1 0) or MACs (P1 5 a single
     * block, 7 the first, 3 a middle and 1 the last block) its data. Replies end with the status word.
     */
    private String apdu(String apdu) {
        byte[] command = TestCard.hex(apdu);
        if (command.length < 5) {
            return "6700";
        }
        byte[] data = Arrays.copyOfRange(command, 5, Math.min(command.length, 5 + (command[4] & 0xFF)));
        if (command[0] == 0x00 && command[1] == (byte) 0xB0) {
            return TestCard.csn() + "9000";
        } else if (command[0] == (byte) 0x80 && command[1] == (byte) 0x1A) {
            keyIndex = command[2] & 0xFF;
            return "9000";
        } else if (command[0] == (byte) 0x80 && command[1] == (byte) 0xFA) {
            int mode = command[2];
            if (mode == 0) {
                byte[] key = keyIndex == 0x14 ? TestCard.pinKey() : TestCard.dataKey();
                return TestCard.hex(TestCard.encrypt(key, data)) + "9000";
            }
            if (mode == 5 || mode == 7) {
                macData.reset();
            }
            macData.write(data, 0, data.length);
            return TestCard.hex(TestCard.mac(macData.toByteArray())) + "9000";
        }
        return "6D00";
    }
}
