// Stand-in for the vendor WisePad SDK (WisePadController, its listener and enums), the Bluetooth card
// reader with PIN pad: only the members the app calls. It acts as a reader holding the card of
// standin.TestCard: a swipe or an inserted chip card, the EMV steps of a chip card, the PIN entered on
// its keypad (standin.card.pin), encryption and MACs with the test keys; it answers on its own thread.
package com.bbpos.wisepad;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import standin.TestCard;

/**
 * Unlike the SDK, which talks to a real reader, every listener callback here is made up from
 * standin.TestCard settings and test keys on one daemon worker thread after TestCard.pause, and no
 * device is ever reached; a new getInstance call only swaps the listener on the one shared
 * instance.
 */
public class WisePadController {

    public enum BatteryStatus {
    }

    public enum CheckCardMode {
        SWIPE_OR_INSERT
    }

    public enum CheckCardResult {
        NONE, ICC, MCR
    }

    public enum CurrencyCharacter {
        YUAN
    }

    public enum DisplayText {
    }

    public enum EmvOption {
        START
    }

    public enum Error {
        COMM_LINK_UNINITIALIZED
    }

    public enum PhoneEntryResult {
    }

    public enum PinEntryResult {
        NO_PIN, ENTERED, CANCEL
    }

    public enum PinEntrySource {
    }

    public enum PrintResult {
    }

    public enum StartEmvResult {
    }

    public enum TerminalSettingStatus {
    }

    public enum TransactionResult {
        APPROVED, DECLINED, CANCEL, NOT_ICC
    }

    public enum TransactionType {
        GOODS
    }

    public interface WisePadControllerListener {
        void onAudioDeviceNotFound();

        void onBatteryLow(BatteryStatus batteryStatus);

        void onConnected(BluetoothDevice device);

        void onDevicePlugged();

        void onDeviceUnplugged();

        void onDisconnected();

        void onError(Error error, String message);

        void onPrintDataCancelled();

        void onPrintDataEnd();

        void onRequestAdviceProcess(String tlv);

        void onRequestCheckServerConnectivity();

        void onRequestClearDisplay();

        void onRequestDisplayText(DisplayText displayText);

        void onRequestFinalConfirm();

        void onRequestInsertCard();

        void onRequestOnlineProcess(String tlv);

        void onRequestPinEntry(PinEntrySource pinEntrySource);

        void onRequestPrintData(int index, boolean isReprint);

        void onRequestReferProcess(String pan);

        void onRequestSelectApplication(ArrayList<String> applications);

        void onRequestSetAmount();

        void onRequestTerminalTime();

        void onRequestVerifyID(String tlv);

        void onReturnAmount(Hashtable<String, String> data);

        void onReturnAmountConfirmResult(boolean confirmed);

        void onReturnApduResult(boolean isSuccess, String apdu, int apduLength);

        void onReturnApduResultWithPkcs7Padding(boolean isSuccess, String apdu);

        void onReturnBatchData(String tlv);

        void onReturnCancelCheckCardResult(boolean isSuccess);

        void onReturnCheckCardResult(CheckCardResult result, Hashtable<String, String> decodeData);

        void onReturnDeviceInfo(Hashtable<String, String> deviceInfo);

        void onReturnDisableInputAmountResult(boolean isSuccess);

        void onReturnEmvCardBalance(boolean isSuccess, String balance);

        void onReturnEmvCardDataResult(boolean isSuccess, String tlv);

        void onReturnEmvCardNumber(String cardNo);

        void onReturnEmvLoadLog(String[] logs);

        void onReturnEmvTransactionLog(String[] logs);

        void onReturnEnableInputAmountResult(boolean isSuccess);

        void onReturnEncryptDataResult(boolean isSuccess, Hashtable<String, String> data);

        void onReturnEncryptPinResult(Hashtable<String, String> data);

        void onReturnInjectSessionKeyResult(boolean isSuccess, Hashtable<String, String> data);

        void onReturnMagStripeCardNumber(CheckCardResult result, String cardNumber);

        void onReturnPhoneNumber(PhoneEntryResult result, String phoneNumber);

        void onReturnPinEntryResult(PinEntryResult result, Hashtable<String, String> data);

        void onReturnPowerOffIccResult(boolean isSuccess);

        void onReturnPowerOnIccResult(boolean isSuccess, String ksn, String atr, int atrLength);

        void onReturnPrintResult(PrintResult result);

        void onReturnReadTerminalSettingResult(TerminalSettingStatus status, String tagValue);

        void onReturnReversalData(String tlv);

        void onReturnScanResults(List<BluetoothDevice> devices);

        void onReturnStartEmvResult(StartEmvResult result, String ksn);

        void onReturnTransactionLog(String tlv);

        void onReturnTransactionResult(TransactionResult result);

        void onReturnTransactionResult(TransactionResult result, Hashtable<String, String> data);

        void onReturnUpdateTerminalSettingResult(TerminalSettingStatus status);

        void onReturnViposBatchExchangeApduResult(Hashtable<Integer, String> data);

        void onReturnViposExchangeApduResult(String apdu);

        void onScanStopped();

        void onScanTimeout();

        void onWaitingForCard(CheckCardMode checkCardMode);

        void onWaitingReprintOrPrintNext();
    }

    /**
     * The items of field 55, in the order they are sent.
     */
    private static final String[] ICC_DATA_TAGS = {"9F26", "9F27", "9F10", "9F37", "9F36", "95", "9A", "9C",
            "9F02", "5F2A", "82", "9F1A", "9F03", "9F33", "9F34", "9F35", "9F1E", "84", "9F09", "9F41", "9F63"};

    private static WisePadController instance;

    private final ExecutorService worker = Executors.newSingleThreadExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "standin-reader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private volatile WisePadControllerListener listener;
    private volatile boolean connected;

    private String random = "";
    private String amount = "000000000000";
    private boolean emvRunning;
    private boolean approved;
    private int keyIndex = 0x13;
    private final ByteArrayOutputStream macData = new ByteArrayOutputStream();

    private WisePadController() {
    }

    public static synchronized WisePadController getInstance(Context context, WisePadControllerListener listener) {
        if (instance == null) {
            instance = new WisePadController();
        }
        instance.listener = listener;
        return instance;
    }

    private interface Answer {
        void to(WisePadControllerListener l);
    }

    /**
     * Answers on the reader's thread after its working time; commands before connect get an error.
     */
    private void answer(final boolean needsLink, final Answer answer) {
        worker.execute(new Runnable() {
            @Override
            public void run() {
                TestCard.pause();
                WisePadControllerListener l = listener;
                if (l == null) {
                    return;
                }
                if (needsLink && !connected) {
                    l.onError(Error.COMM_LINK_UNINITIALIZED, "not connected");
                } else {
                    answer.to(l);
                }
            }
        });
    }

    private void answer(Answer answer) {
        answer(true, answer);
    }

    public void connect(final BluetoothDevice bluetoothDevice) {
        // The BluetoothDevice is never contacted: connect succeeds after the pause and hands the
        // same device object back in onConnected.
        answer(false, new Answer() {
            public void to(WisePadControllerListener l) {
                connected = true;
                l.onConnected(bluetoothDevice);
            }
        });
    }

    public void disconnect() {
        answer(false, new Answer() {
            public void to(WisePadControllerListener l) {
                if (connected) {
                    connected = false;
                    emvRunning = false;
                    l.onDisconnected();
                }
            }
        });
    }

    /**
     * No scan is ever running: devices are picked from the phone's own discovery.
     */
    public void stopScan() {
    }

    public void getDeviceInfo() {
        answer(new Answer() {
            // Fixed values stand in for what a reader would report: productId and firmwareVersion
            // never change, and only track 2 is marked as supported.
            public void to(WisePadControllerListener l) {
                Hashtable<String, String> info = new Hashtable<String, String>();
                info.put("csn", TestCard.csn());
                info.put("productId", "0368");
                info.put("pinKsn", TestCard.ksn());
                info.put("emvKsn", TestCard.ksn());
                info.put("trackKsn", TestCard.ksn());
                info.put("firmwareVersion", "1.00");
                info.put("batteryPercentage", TestCard.get("device.battery", "100"));
                info.put("isSupportedTrack1", "false");
                info.put("isSupportedTrack2", "true");
                info.put("isSupportedTrack3", "false");
                l.onReturnDeviceInfo(info);
            }
        });
    }

    /**
     * A swipe reports its tracks, track 2 encrypted under the session key of the random number; an
     * inserted card is reported as ICC and read by startEmv.
     */
    public void checkCard(final Hashtable<String, Object> options) {
        // No card is read: the standin mode alone picks the result, and randomNumber is the only
        // option used; with mode "none" nothing follows onWaitingForCard.
        random = options.get("randomNumber") == null ? "" : options.get("randomNumber").toString();
        answer(new Answer() {
            public void to(WisePadControllerListener l) {
                l.onWaitingForCard(CheckCardMode.SWIPE_OR_INSERT);
                String mode = TestCard.mode();
                if ("none".equals(mode)) {
                    return;
                }
                TestCard.pause();
                if ("insert".equals(mode)) {
                    l.onReturnCheckCardResult(CheckCardResult.ICC, null);
                } else if ("swipe".equals(mode)) {
                    String track2 = TestCard.track2().replace('=', 'D');
                    Hashtable<String, String> data = new Hashtable<String, String>();
                    data.put("formatID", "60");
                    data.put("maskedPAN", TestCard.pan());
                    data.put("PAN", TestCard.pan());
                    data.put("expiryDate", TestCard.expiry());
                    data.put("serviceCode", TestCard.serviceCode());
                    data.put("ksn", TestCard.ksn());
                    data.put("track2Length", String.valueOf(track2.length()));
                    data.put("encTrack2", TestCard.hex(TestCard.encryptTrack(track2, TestCard.hex(random))));
                    data.put("randomNumber", random);
                    l.onReturnCheckCardResult(CheckCardResult.MCR, data);
                } else {
                    l.onReturnCheckCardResult(CheckCardResult.NONE, new Hashtable<String, String>());
                }
            }
        });
    }

    public void cancelCheckCard() {
        answer(new Answer() {
            public void to(WisePadControllerListener l) {
                l.onReturnCancelCheckCardResult(true);
            }
        });
    }

    public void getEmvCardNumber() {
        answer(new Answer() {
            public void to(WisePadControllerListener l) {
                l.onReturnEmvCardNumber(TestCard.inserted() ? TestCard.pan() : "");
            }
        });
    }

    /**
     * The EMV steps: terminal time, amount (confirmed on the keypad), application selection when the
     * card has several (standin.card.apps), online processing, final confirmation, result.
     */
    public void startEmv(final Hashtable<String, Object> options) {
        if (options.get("randomNumber") != null) {
            random = options.get("randomNumber").toString();
        }
        answer(new Answer() {
            public void to(WisePadControllerListener l) {
                if (!TestCard.inserted()) {
                    l.onReturnTransactionResult(TransactionResult.NOT_ICC, new Hashtable<String, String>());
                    return;
                }
                emvRunning = true;
                approved = false;
                l.onRequestTerminalTime();
            }
        });
    }

    public void sendTerminalTime(String terminalTime) {
        answer(new Answer() {
            public void to(WisePadControllerListener l) {
                if (emvRunning) {
                    l.onRequestSetAmount();
                }
            }
        });
    }

    /**
     * The amount is shown on the reader and confirmed on its keypad; amounts are in cents.
     */
    public void setAmount(final String amount, String cashbackAmount, String currencyCode,
                          TransactionType transactionType, CurrencyCharacter[] currencyCharacters) {
        // The amount is never shown to anyone: the confirmation below is always true without
        // keypad input, and cashback, currency code, transaction type and currency characters are
        // ignored.
        try {
            // The amount comes in cents without a decimal point (12-digit form).
            this.amount = String.format(Locale.US, "%012d", Long.parseLong(amount.trim()));
        } catch (RuntimeException e) {
            this.amount = "000000000000";
        }
        answer(new Answer() {
            public void to(WisePadControllerListener l) {
                l.onReturnAmountConfirmResult(true);
                if (emvRunning) {
                    String apps = TestCard.get("card.apps", "");
                    if (apps.contains(",")) {
                        ArrayList<String> list = new ArrayList<String>();
                        for (String app : apps.split(",")) {
                            list.add(app.trim());
                        }
                        l.onRequestSelectApplication(list);
                    } else {
                        l.onRequestOnlineProcess(onlineData());
                    }
                }
            }
        });
    }

    public void cancelSetAmount() {
        answer(new Answer() {
            public void to(WisePadControllerListener l) {
                if (emvRunning) {
                    emvRunning = false;
                    l.onReturnTransactionResult(TransactionResult.CANCEL, new Hashtable<String, String>());
                }
            }
        });
    }

    public void selectApplication(int index) {
        answer(new Answer() {
            public void to(WisePadControllerListener l) {
                if (emvRunning) {
                    l.onRequestOnlineProcess(onlineData());
                }
            }
        });
    }

    public void cancelSelectApplication() {
        cancelSetAmount();
    }

    /**
     * The online data: the PAN, the track 2 equivalent encrypted under the session random number, the
     * expiry, the sequence number and the EMV data for the amount.
     */
    private String onlineData() {
        LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
        String pan = TestCard.pan();
        data.put("C4", pan.length() % 2 == 0 ? pan : pan + "F");
        data.put("C2", TestCard.hex(TestCard.encryptTrack(TestCard.track2().replace('=', 'D'), TestCard.hex(random))));
        data.put("CA", random);
        data.put("5F24", TestCard.expiry() + "31");
        String sequence = TestCard.sequence();
        data.put("5F34", sequence.substring(sequence.length() - 2));
        data.putAll(TestCard.emvData(amount, "00"));
        return TestCard.tlv(data);
    }

    public void sendOnlineProcessResult(final String tlv) {
        answer(new Answer() {
            public void to(WisePadControllerListener l) {
                if (emvRunning) {
                    // Approval rests only on the text 8A023030 appearing anywhere in the
                    // upper-cased reply; the TLV is not parsed and no card checks the issuer data.
                    approved = tlv != null && tlv.toUpperCase(Locale.US).contains("8A023030");
                    l.onRequestFinalConfirm();
                }
            }
        });
    }

    public void sendFinalConfirmResult(final boolean confirmed) {
        answer(new Answer() {
            public void to(WisePadControllerListener l) {
                if (emvRunning) {
                    emvRunning = false;
                    l.onReturnTransactionResult(confirmed && approved ? TransactionResult.APPROVED
                            : TransactionResult.DECLINED, new Hashtable<String, String>());
                }
            }
        });
    }

    /**
     * The PIN typed on the reader's keypad, as an ISO format 0 block under the PIN key.
     */
    public void startPinEntry(Hashtable<String, Object> options) {
        final Object randomNumber = options.get("randomNumber");
        // No keypad is read: the PIN block is always built from standin.card.pin, the result is
        // always ENTERED, and encWorkingKey is always empty.
        answer(new Answer() {
            public void to(WisePadControllerListener l) {
                Hashtable<String, String> data = new Hashtable<String, String>();
                data.put("epb", TestCard.hex(TestCard.pinBlock(TestCard.pin(), TestCard.pan())));
                data.put("ksn", TestCard.ksn());
                data.put("randomNumber", randomNumber == null ? "" : randomNumber.toString());
                data.put("encWorkingKey", "");
                l.onReturnPinEntryResult(PinEntryResult.ENTERED, data);
            }
        });
    }

    public void cancelPinEntry() {
        answer(new Answer() {
            public void to(WisePadControllerListener l) {
                l.onReturnPinEntryResult(PinEntryResult.CANCEL, new Hashtable<String, String>());
            }
        });
    }

    /**
     * This reader asks for no PIN during EMV (the PIN comes from startPinEntry), so a PIN sent here is
     * not used.
     */
    public void sendPinEntryResult(String pin) {
    }

    /** Nor is a PIN bypass during EMV: the PIN comes from startPinEntry. */
    public void bypassPinEntry() {
    }

    public void viposExchangeApdu(final String apdu) {
        // No APDU reaches a card or secure module: apdu() answers locally from the test keys,
        // handling only 80 1A and 80 FA and giving 6E00 or 6D00 for anything else.
        answer(new Answer() {
            public void to(WisePadControllerListener l) {
                l.onReturnViposExchangeApduResult(apdu(apdu));
            }
        });
    }

    /**
     * Each entry is the key (13 data, 14 PIN, 15 MAC), its diversification factor and the APDU run with
     * it; the replies come back under the same indexes.
     */
    public void viposBatchExchangeApdu(final Hashtable<Integer, String[]> apdus) {
        answer(new Answer() {
            public void to(WisePadControllerListener l) {
                Hashtable<Integer, String> replies = new Hashtable<Integer, String>();
                for (Map.Entry<Integer, String[]> entry : apdus.entrySet()) {
                    keyIndex = Integer.parseInt(entry.getValue()[0], 16);
                    replies.put(entry.getKey(), apdu(entry.getValue()[2]));
                }
                l.onReturnViposBatchExchangeApduResult(replies);
            }
        });
    }

    /**
     * 80 1A selects the key (P1); 80 FA encrypts (P1 0) or MACs (P1 5 a single block, 7 the first, 3 a
     * middle and 1 the last block) its data. Replies end with the status word.
     */
    private String apdu(String apdu) {
        byte[] command = TestCard.hex(apdu);
        if (command.length < 5 || command[0] != (byte) 0x80) {
            return "6E00";
        }
        byte[] data = Arrays.copyOfRange(command, 5, Math.min(command.length, 5 + (command[4] & 0xFF)));
        if (command[1] == (byte) 0x1A) {
            keyIndex = command[2] & 0xFF;
            return "9000";
        } else if (command[1] == (byte) 0xFA) {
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

    /**
     * Tag to value (under the tag in upper and in lower case), with the names of the reader's own
     * items: maskedPAN (C4), encTrack2Eq (C2) and encTrack2EqRandomNumber (CA).
     */
    public static Hashtable<String, String> decodeTlv(String tlv) {
        Hashtable<String, String> table = new Hashtable<String, String>();
        for (String[] item : parse(tlv)) {
            table.put(item[0], item[1]);
            table.put(item[0].toLowerCase(Locale.US), item[1]);
        }
        if (table.get("C4") != null) {
            table.put("maskedPAN", table.get("C4").replaceAll("F+$", ""));
        }
        if (table.get("C2") != null) {
            table.put("encTrack2Eq", table.get("C2"));
        }
        if (table.get("CA") != null) {
            table.put("encTrack2EqRandomNumber", table.get("CA"));
        }
        return table;
    }

    /**
     * The ICC data (field 55) in the TLV text.
     */
    public static String viposGetIccData(String tlv) {
        Hashtable<String, String> table = decodeTlv(tlv);
        StringBuilder data = new StringBuilder();
        for (String tag : ICC_DATA_TAGS) {
            String value = table.get(tag);
            if (value != null) {
                int length = value.length() / 2;
                data.append(tag).append(length >= 0x80 ? "81" : "").append(String.format(Locale.US, "%02X", length))
                        .append(value);
            }
        }
        return data.toString();
    }

    /**
     * BER-TLV items as {tag, value}, upper-case hex.
     */
    private static List<String[]> parse(String tlv) {
        List<String[]> items = new ArrayList<String[]>();
        String hex = tlv.toUpperCase(Locale.US);
        int i = 0;
        while (i + 4 <= hex.length()) {
            int start = i;
            i += 2;
            if ((Integer.parseInt(hex.substring(start, start + 2), 16) & 0x1F) == 0x1F) {
                while ((Integer.parseInt(hex.substring(i, i + 2), 16) & 0x80) != 0) {
                    i += 2;
                }
                i += 2;
            }
            String tag = hex.substring(start, i);
            int length = Integer.parseInt(hex.substring(i, i + 2), 16);
            i += 2;
            if (length >= 0x80) {
                int count = length & 0x7F;
                length = Integer.parseInt(hex.substring(i, i + count * 2), 16);
                i += count * 2;
            }
            if (i + length * 2 > hex.length()) {
                break;
            }
            items.add(new String[]{tag, hex.substring(i, i + length * 2)});
            i += length * 2;
        }
        return items;
    }
}
