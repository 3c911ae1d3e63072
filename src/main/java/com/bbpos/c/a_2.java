/*
 * Adapts the app-facing API of the audio-jack reader to the Session transport. Public methods
 * forward each call, mostly to Session's static methods and some to the instance, converting c_2
 * values in option tables to InputMode by name. The inner Events listener takes channel callbacks
 * and passes each to the g listener, converting enums by matching constant names. isReady returns
 * the started flag, which f sets and e clears. g drops the listener so later events are ignored,
 * and the static e(String) and f(String) turn TLV text into a table and into field 55.
 */
package com.bbpos.c;

import android.content.Context;

import com.bbpos.transport.BatteryStatus;
import com.bbpos.transport.CardStatus;
import com.bbpos.transport.ChannelError;
import com.bbpos.transport.ChannelListener;
import com.bbpos.transport.ConnectionType;
import com.bbpos.transport.DisplayMessage;
import com.bbpos.transport.EmvResult;
import com.bbpos.transport.InputMode;
import com.bbpos.transport.Session;
import com.bbpos.transport.TlvStatus;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * The controller of the audio-jack reader, over Session on an AUDIO channel. Commands go to the
 * Session; its events come back to the g listener on the channel's thread.
 */
public class a_2 {

    /**
     * The items of field 55, in the order they are sent.
     */
    private static final String[] ICC_DATA_TAGS = {"9F26", "9F27", "9F10", "9F37", "9F36", "95", "9A", "9C",
            "9F02", "5F2A", "82", "9F1A", "9F03", "9F33", "9F34", "9F35", "9F1E", "84", "9F09", "9F41", "9F63"};

    /**
     * Volatile because events arrive on the channel's thread while g() may clear it elsewhere;
     * each handler reads it once into a local, so the null check and the call see the same object.
     */
    private volatile g listener;
    /**
     * Answered by isReady; set by f and cleared by e.
     */
    private volatile boolean started;
    private final Session session;

    public a_2(Context context, g listener) {
        this.listener = listener;
        // Built with the Events listener, its only route back into this class.
        this.session = new Session(new Events());
    }

    /**
     * Opens the audio channel.
     */
    public void f() {
        // Set before init so isReady already returns true if the channel asks during init.
        started = true;
        session.init(ConnectionType.AUDIO, null, null, null, null, false, null, null);
    }

    /**
     * Closes the audio channel.
     */
    public void e() {
        // Makes a repeated e(), or one before f(), do nothing.
        if (started) {
            started = false;
            Session.disconnect(ConnectionType.AUDIO);
        }
    }

    /**
     * Releases the controller: no more events reach the listener.
     */
    public void g() {
        // Only the listener is dropped; the channel stays open until e() is called.
        listener = null;
    }

    /**
     * Check card; checkCardMode may be a c_2.
     */
    public void a(Hashtable<String, Object> options) {
        // Sends a converted copy of the options; null options pass on as null.
        Session.startCheckCard(toSession(options));
    }

    /**
     * Cancel check card.
     */
    public void a() {
        Session.cancelCheckCard();
    }

    /**
     * Start EMV; checkCardMode may be a c_2.
     */
    public void b(Hashtable<String, Object> options) {
        Session.startTransactionOptions(toSession(options));
    }

    /**
     * Select the application at this position of the requested list.
     */
    public void a(int position) {
        // The position is passed on as given.
        Session.setDelay(position);
    }

    /**
     * Cancel the application selection.
     */
    public void b() {
        Session.cancelSetDelay();
    }

    /**
     * Set amount.
     */
    public void a(String amount, String cashbackAmount, String currencyCode, m transactionType) {
        // The transaction type m goes into the table unconverted, unlike the c_2 values that
        // toSession maps.
        Hashtable<String, Object> options = new Hashtable<String, Object>();
        options.put("amount", amount);
        options.put("cashbackAmount", cashbackAmount);
        options.put("currencyCode", currencyCode);
        options.put("transactionType", transactionType);
        Session.startTransaction(options);
    }

    /**
     * PIN entered on the phone.
     */
    public void a(String pin) {
        // Goes to the session instance, not a static method.
        session.sendPin(pin);
    }

    /**
     * Final confirmation.
     */
    public void a(boolean confirmed) {
        Session.setEnabled(confirmed);
    }

    /**
     * Terminal time, yyMMddHHmmss.
     */
    public void c(String terminalTime) {
        Session.setTime(terminalTime);
    }

    /**
     * Online process result (TLV hex).
     */
    public void b(String tlv) {
        Session.setText(tlv);
    }

    /**
     * EMV card number.
     */
    public void c() {
        Session.requestPan();
    }

    /**
     * KSN and CSN.
     */
    public void d() {
        Session.getKsn();
    }

    /**
     * One APDU.
     */
    public void d(String apdu) {
        Session.loadKey(apdu);
    }

    /**
     * APDUs by index: key name, diversification factor and APDU.
     */
    public void c(Hashtable<Integer, String[]> apdus) {
        session.loadKeys(apdus);
    }

    /**
     * Tag to value of the TLV text, with the names of the reader's own items: maskedPAN (C4),
     * encTrack2Eq (C2) and encTrack2EqRandomNumber (CA).
     */
    public static Hashtable<String, String> e(String tlv) {
        // Tag to value-hex table of the TLV text; the named keys below are added beside the
        // original tags.
        Hashtable<String, String> table = ChannelListener.parseTlvTable(tlv);
        String pan = table.get("C4");
        if (pan != null) {
            // Upper-cases, then strips trailing F digits: "1234ffff" becomes "1234".
            table.put("maskedPAN", pan.toUpperCase(Locale.ENGLISH).replaceAll("F+$", ""));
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
    public static String f(String tlv) {
        Hashtable<String, String> table = ChannelListener.parseTlvTable(tlv);
        StringBuilder data = new StringBuilder();
        // Output follows the order of ICC_DATA_TAGS, not the TLV text, and tags absent from the
        // table are skipped.
        for (String tag : ICC_DATA_TAGS) {
            String value = table.get(tag);
            if (value != null) {
                // Byte count is half the hex length.
                int length = value.length() / 2;
                // Lengths of 0x80 or more get the prefix 81: 200 hex digits give 100 bytes,
                // written "64"; 300 digits give 150 bytes, written "8196".
                data.append(tag).append(length >= 0x80 ? "81" : "").append(String.format(Locale.US, "%02X", length))
                        .append(value);
            }
        }
        return data.toString();
    }

    /**
     * Builds a new table so the caller's options stay unchanged; a c_2 whose name has no InputMode
     * constant makes valueOf throw IllegalArgumentException.
     */
    private static Hashtable<String, Object> toSession(Hashtable<String, Object> options) {
        if (options == null) {
            return null;
        }
        Hashtable<String, Object> result = new Hashtable<String, Object>();
        for (Map.Entry<String, Object> entry : options.entrySet()) {
            Object value = entry.getValue();
            if (value instanceof c_2) {
                value = InputMode.valueOf(((c_2) value).name());
            }
            result.put(entry.getKey(), value);
        }
        return result;
    }

    /**
     * Each handler passes one channel event to the listener current at that moment and does
     * nothing once g() has cleared it.
     */
    private class Events extends ChannelListener {

        @Override
        public boolean isReady() {
            return started;
        }

        @Override
        public void onError(ChannelError error) {
            g l = listener;
            // Enum conversions here and below go by constant name; a name missing from the target
            // enum throws IllegalArgumentException.
            if (l != null) l.a(h.valueOf(error.name()));
        }

        @Override
        public void onNotReady() {
            g l = listener;
            if (l != null) l.g();
        }

        @Override
        public void onBatteryStatus(BatteryStatus status) {
            g l = listener;
            if (l != null) l.a(b_2.valueOf(status.name()));
        }

        @Override
        public void onDeviceInfo(Hashtable<String, String> deviceInfo) {
            g l = listener;
            if (l != null) l.a(deviceInfo);
        }

        @Override
        public void onSilentDeviceInfo(boolean present) {
            g l = listener;
            if (l != null) l.d(present);
        }

        @Override
        public void onRequestTerminalTime() {
            g l = listener;
            if (l != null) l.d();
        }

        @Override
        public void onDisplayMessage(DisplayMessage message) {
            g l = listener;
            if (l == null) {
                return;
            }
            // The PIN prompt goes to l.b() instead of through the display message enum.
            if (message == DisplayMessage.ENTER_PIN) {
                l.b();
            } else {
                l.a(e.valueOf(message.name()));
            }
        }

        @Override
        public void onCheckCardCancelled(boolean success) {
            g l = listener;
            if (l != null) l.a(success);
        }

        @Override
        public void onInputMode(InputMode mode) {
            g l = listener;
            if (l != null) l.a(c_2.valueOf(mode.name()));
        }

        @Override
        public void onCardStatus(CardStatus status, Hashtable<String, String> data) {
            g l = listener;
            // NO_CARD maps to d.NONE; other statuses map by name.
            if (l != null) l.a(status == CardStatus.NO_CARD ? d.NONE : d.valueOf(status.name()), data);
        }

        @Override
        public void onCardPan(CardStatus status, String pan) {
            g l = listener;
            // The card status is not passed on; this and onPanResult both end in l.e.
            if (l != null) l.e(pan);
        }

        @Override
        public void onPanResult(String pan) {
            g l = listener;
            if (l != null) l.e(pan);
        }

        @Override
        public void onCardDataResult(boolean success, String data) {
            g l = listener;
            if (l != null) l.b(success, data);
        }

        @Override
        public void onPinBlock(Hashtable<String, String> data) {
            g l = listener;
            // Passes the values under the keys epb and pinKsn.
            if (l != null) l.a(data.get("epb"), data.get("pinKsn"));
        }

        @Override
        public void onEncryptDataResult(boolean success, Hashtable<String, String> data) {
            g l = listener;
            // A failed encryption is not reported to the listener.
            if (l != null && success) l.b(data.get("encryptedData"), data.get("ksn"));
        }

        @Override
        public void onRequestClearDisplay() {
            g l = listener;
            if (l != null) l.h_();
        }

        @Override
        public void onRequestSetAmount() {
            g l = listener;
            if (l != null) l.f_();
        }

        @Override
        public void onRequestSelectItem(List<String> items, boolean zoomIn) {
            g l = listener;
            // Passes a copy of the list; zoomIn is not passed on.
            if (l != null) l.a(new ArrayList<String>(items));
        }

        @Override
        public void onRequestServerCheck() {
            g l = listener;
            if (l != null) l.g_();
        }

        @Override
        public void onOnlineRequest(String tlv) {
            g l = listener;
            if (l != null) l.g(tlv);
        }

        @Override
        public void onReferralRequest(String tlv) {
            g l = listener;
            if (l != null) l.h(tlv);
        }

        @Override
        public void onAdviceRequest(String tlv) {
            g l = listener;
            if (l != null) l.i(tlv);
        }

        @Override
        public void onRequestConfirm() {
            g l = listener;
            if (l != null) l.i_();
        }

        @Override
        public void onTransactionResult(EmvResult result) {
            g l = listener;
            // An empty table goes with the result.
            if (l != null) l.a(com.bbpos.c.l.valueOf(result.name()), new Hashtable<String, String>());
        }

        @Override
        public void onTlvData(String tlv) {
            g l = listener;
            if (l != null) l.a(tlv);
        }

        @Override
        public void onKsnResult(Hashtable<String, String> ksn) {
            g l = listener;
            if (l != null) l.c(ksn);
        }

        @Override
        public void onKeyLoadResult(String result) {
            g l = listener;
            if (l != null) l.d(result);
        }

        @Override
        public void onKeysLoaded(Hashtable<Integer, String> results) {
            g l = listener;
            if (l != null) l.b(results);
        }

        @Override
        public void onPowerOnIccResult(boolean success, Hashtable<String, String> data) {
            g l = listener;
            // atrLength must be present and decimal, since Integer.parseInt rejects null and
            // non-digits with NumberFormatException.
            if (l != null) l.a(success, data.get("ksn"), data.get("atr"), Integer.parseInt(data.get("atrLength")));
        }

        @Override
        public void onPowerOffIccResult(boolean success) {
            g l = listener;
            if (l != null) l.b(success);
        }

        @Override
        public void onApduResult(boolean success, Hashtable<String, String> data) {
            g l = listener;
            if (l == null) {
                return;
            }
            // Missing data is reported as failure with an empty APDU and length 0.
            if (data == null) {
                l.a(false, "", 0);
            } else {
                String length = data.get("apduLength");
                // Without apduLength the length is half the APDU hex text: "9000" gives 2.
                l.a(true, data.get("apdu"), length == null ? data.get("apdu").length() / 2 : Integer.parseInt(length));
            }
        }

        @Override
        public void onReadSettingResult(TlvStatus status, String data) {
            g l = listener;
            // TlvStatus maps to k by constant name.
            if (l != null) l.a(k.valueOf(status.name()), data);
        }

        @Override
        public void onUpdateSettingResult(TlvStatus status) {
            g l = listener;
            if (l != null) l.a(k.valueOf(status.name()));
        }
    }
}
