/*
 * Abstract callback base whose only required member is isReady; every event method has an empty
 * body, so a subclass overrides just the events it handles. The TLV helpers form a chain:
 * parseTlvs splits hex into entries or returns null, findTlv picks one entry by tag and never
 * returns null, and parseTlvTable turns the entries into a tag-to-value map, throwing where
 * parseTlvs gave null.
 */
package com.bbpos.transport;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;

/**
 * Receives the events of a Session and its Channel. Every event does nothing unless overridden; the
 * static helpers parse the TLV payloads of the packets.
 */
public abstract class ChannelListener {

    /**
     * The only abstract method, so every subclass must say whether it is ready.
     */
    public abstract boolean isReady();

    public void flushLog() {
    }

    public void onError(ChannelError error) {
    }

    public void onNotReady() {
    }

    public void onSessionResult(boolean success) {
    }

    public void onBleUnavailable() {
    }

    public void onBluetooth2Connected() {
    }

    public void onBluetooth4Connected() {
    }

    public void onResendFailed() {
    }

    public void onBatteryStatus(BatteryStatus status) {
    }

    public void onDeviceInfo(Hashtable<String, String> deviceInfo) {
    }

    public void onSilentDeviceInfo(boolean present) {
    }

    public void onRequestTerminalTime() {
    }

    public void onDisplayMessage(DisplayMessage message) {
    }

    public void onCheckCardCancelled(boolean success) {
    }

    public void onInputMode(InputMode mode) {
    }

    public void onCardStatus(CardStatus status, Hashtable<String, String> data) {
    }

    public void onCardPan(CardStatus status, String pan) {
    }

    public void onPanResult(String pan) {
    }

    public void onCardDataResult(boolean success, String data) {
    }

    public void onPinEntryResult(PinEntryResult result, Hashtable<String, String> data) {
    }

    public void onPinBlock(Hashtable<String, String> data) {
    }

    public void onEncryptDataResult(boolean success, Hashtable<String, String> data) {
    }

    public void onRequestClearDisplay() {
    }

    public void onRequestSetAmount() {
    }

    public void onRequestSelectItem(List<String> items, boolean zoomIn) {
    }

    public void onRequestServerCheck() {
    }

    public void onOnlineRequest(String tlv) {
    }

    public void onReferralRequest(String tlv) {
    }

    public void onAdviceRequest(String tlv) {
    }

    public void onRequestConfirm() {
    }

    public void onTransactionResult(EmvResult result) {
    }

    public void onRawData(String data) {
    }

    public void onTlvData(String tlv) {
    }

    public void onKsnResult(Hashtable<String, String> ksn) {
    }

    public void onKeyLoadResult(String result) {
    }

    public void onKeysLoaded(Hashtable<Integer, String> results) {
    }

    public void onPowerOnIccResult(boolean success, Hashtable<String, String> data) {
    }

    public void onPowerOffIccResult(boolean success) {
    }

    public void onApduResult(boolean success, Hashtable<String, String> data) {
    }

    public void onReadSettingResult(TlvStatus status, String data) {
    }

    public void onUpdateSettingResult(TlvStatus status) {
    }

    public void onConfirmResult(boolean confirmed) {
    }

    public void onAmountInput(Hashtable<String, String> data) {
    }

    public void onInputAmountResponse(boolean accepted) {
    }

    public void onInputAmountCancelled(boolean success) {
    }

    public void onNumberInputResult(PinResult result, String number) {
    }

    public void onFirmwareBlockResult(int lengthPatched, boolean validPatch) {
    }

    public void onPrinterError(PrinterStatus status) {
    }

    public void onPrintDone() {
    }

    public void onQueryResult(boolean success, String question) {
    }

    public void onListResult(String[] items) {
    }

    /**
     * Parses BER-TLV hex; null when the text is not a complete TLV list.
     */
    static List<TlvEntry> parseTlvs(String hex) {
        List<TlvEntry> entries = new ArrayList<TlvEntry>();
        try {
            // Upper-casing first makes the returned tags and values upper case, so map keys from
            // parseTlvTable are upper case too; a null hex throws here and ends as null at the
            // catch.
            hex = hex.toUpperCase(Locale.ENGLISH);
            int i = 0;
            while (i < hex.length()) {
                int start = i;
                i += 2;
                // A first tag byte whose low five bits are all set starts a multi-byte tag:
                // following bytes with the high bit set continue it and the first byte with it
                // clear ends it. For 9F02, 0x9F & 0x1F is 0x1F and 0x02 has its high bit clear, so
                // the tag is 9F02; for 5A the loop is skipped.
                if ((Integer.parseInt(hex.substring(start, start + 2), 16) & 0x1F) == 0x1F) {
                    while ((Integer.parseInt(hex.substring(i, i + 2), 16) & 0x80) != 0) {
                        i += 2;
                    }
                    i += 2;
                }
                String tag = hex.substring(start, i);
                int lengthStart = i;
                int length = Integer.parseInt(hex.substring(i, i + 2), 16);
                i += 2;
                // At 0x80 or more the low seven bits count the length bytes that follow: 8181
                // gives count 1 and length 0x81, which is 129 bytes, and 820100 gives 256. A lone
                // 80 leaves an empty substring, which fails to parse and yields null.
                if (length >= 0x80) {
                    int count = length & 0x7F;
                    length = Integer.parseInt(hex.substring(i, i + count * 2), 16);
                    i += count * 2;
                }
                String lengthHex = hex.substring(lengthStart, i);
                // A value running past the end of the text makes the whole result null, not a list
                // of the entries read so far.
                if (i + length * 2 > hex.length()) {
                    return null;
                }
                entries.add(new TlvEntry(tag, lengthHex, hex.substring(i, i + length * 2)));
                i += length * 2;
            }
        } catch (RuntimeException e) {
            return null;
        }
        return entries;
    }

    /**
     * The first entry with the tag, or an entry with a null value when there is none.
     */
    static TlvEntry findTlv(List<TlvEntry> entries, String tag) {
        // Tag comparison ignores case, so 9f02 finds the upper-case 9F02 that parseTlvs stores; a
        // null list is treated like one with no match.
        if (entries != null) {
            for (TlvEntry entry : entries) {
                if (entry.tag.equalsIgnoreCase(tag)) {
                    return entry;
                }
            }
        }
        // The placeholder carries the asked tag with a null length and value, so callers can read
        // the value without a null check on the entry.
        return new TlvEntry(tag, null, null);
    }

    /**
     * Tag to value; throws when the text is not a TLV list.
     */
    public static Hashtable<String, String> parseTlvTable(String hex) {
        List<TlvEntry> entries = parseTlvs(hex);
        // Unlike parseTlvs, failure here is an exception, so callers never get a null table.
        if (entries == null) {
            throw new IllegalArgumentException("not a TLV list");
        }
        Hashtable<String, String> table = new Hashtable<String, String>();
        for (TlvEntry entry : entries) {
            // When a tag repeats, the first value is kept, matching the entry findTlv would
            // return.
            if (!table.containsKey(entry.tag)) {
                table.put(entry.tag, entry.value);
            }
        }
        return table;
    }
}
