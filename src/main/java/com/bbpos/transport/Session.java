/*
 * Drives a payment-card terminal over a packet channel. Public command methods check the link,
 * validate their input, encode it as hex TLVs and hand a Packet to the shared Channel. receive
 * checks each incoming frame's length and checksum, and handleResponse turns device replies and
 * events into ChannelListener callbacks. All state is static, so every Session instance shares one
 * channel, one listener and one held outgoing packet. The held packet lets error replies and
 * resend requests repeat a command. Multi-step flows keep their progress in static fields between
 * replies: key batches, deferred amounts on audio links, PAN requests and list collection.
 */
package com.bbpos.transport;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Has no instance fields. The instance methods init, receive, handleResponse, sendPin and loadKeys
 * still read and write the same static state as the static methods, so which object they are
 * called on makes no difference to that state.
 */
public final class Session
{
    /**
     * Created by init only while it is null, and set back to null by disconnect. Every command
     * method tests it first and reports COMM_LINK_UNINITIALIZED, sending nothing, when it is null.
     */
    private static Channel channel;

    /**
     * Static, so constructing another Session redirects every callback in this class to the new
     * listener. It also answers the isReady check that each command makes before sending.
     */
    private static ChannelListener listener;

    /**
     * 101 ascending voltages, indexed 0 to 100, so a table position reads directly as a battery
     * percentage. The device-info handler walks it with the measured voltage. For example, 3.8
     * stops at index 64 (3.801), so it reports 63.
     */
    private static final double[] BATTERY_VOLTAGES = {3.397, 3.442, 3.475, 3.5, 3.518, 3.534, 3.546, 3.555, 3.565,
            3.573, 3.579, 3.584, 3.588, 3.596, 3.601, 3.605, 3.609, 3.613, 3.618, 3.621, 3.626, 3.629, 3.634, 3.637,
            3.641, 3.644, 3.648, 3.651, 3.654, 3.657, 3.661, 3.663, 3.665, 3.669, 3.672, 3.675, 3.678, 3.681, 3.684,
            3.688, 3.692, 3.695, 3.698, 3.702, 3.706, 3.71, 3.714, 3.717, 3.721, 3.726, 3.73, 3.734, 3.738, 3.743,
            3.748, 3.753, 3.758, 3.763, 3.768, 3.773, 3.778, 3.784, 3.787, 3.795, 3.801, 3.806, 3.812, 3.819, 3.823,
            3.83, 3.837, 3.843, 3.85, 3.856, 3.862, 3.869, 3.877, 3.884, 3.889, 3.899, 3.907, 3.914, 3.922, 3.932,
            3.94, 3.948, 3.955, 3.966, 3.975, 3.982, 3.993, 4.002, 4.011, 4.022, 4.033, 4.043, 4.054, 4.066, 4.077,
            4.092, 4.11};

    /**
     * Read only by the display-message handler. When it equals "010000", message code 0x09 is
     * acknowledged without reaching the listener.
     */
    protected static String lastCode = "";

    /**
     * When true, a device-info reply produces only onSilentDeviceInfo(true), and the parsed result
     * table is dropped.
     */
    protected static boolean quiet = false;

    /**
     * Set by requestPan and cleared by startCheckCard and by the card-status event that consumes
     * it. While it is true, card-status, RESP_GET_PAN and card-data replies go to onCardPan or
     * onPanResult instead of onCardStatus or onCardDataResult.
     */
    private static boolean checkCardPending = false;
    /**
     * Becomes true when the device raises EVT_REQUEST_SET_AMOUNT and no amount is held. The next
     * startTransaction then sends at once, even on an audio link, and clears it.
     */
    private static boolean amountPending = false;

    /**
     * Chooses how RESP_LOAD_KEY is handled. loadKeys sets it after sending the first key of a
     * batch, so replies continue the batch. loadKey clears it, so the reply goes straight to
     * onKeyLoadResult.
     */
    private static boolean keysLoading = false;
    /**
     * Encoded amount TLVs that startTransaction holds back on an audio link until the device asks.
     * The empty string means nothing is held, and it is emptied again once sent.
     */
    private static String pendingAmount = "";

    /**
     * The last packet sent, kept for retries and resend requests. It is cleared by any valid reply
     * other than RESP_RESEND or a status 15 retry request.
     */
    private static Packet packet;
    /**
     * Counts the automatic repeats sendError makes of the held packet. Each command method resets
     * it to 0, so sendError repeats a command at most twice before reporting an error.
     * Acknowledgements sent by handleResponse leave it unchanged.
     */
    private static int retries;

    /**
     * The caller's key indexes in ascending order, parallel to keyTags, keyValues and keyHashes.
     * Position i in all four arrays describes the same key, and keyResults is keyed by these
     * numbers rather than by position.
     */
    private static int[] keyIndexes;
    private static String[] keyTags;
    private static String[] keyValues;
    private static String[] keyHashes;
    /**
     * Hex keys taken from parts four onward of an entry tagged "15". They are sent one per packet
     * after the main batch finishes. The field is null when there are none, and loadKey also sets
     * it to null.
     */
    private static String[] extraKeys;
    /**
     * Position of the key whose reply is awaited. The RESP_LOAD_KEY handler advances it, not
     * sendNextKey. Once it equals keyHashes.length, the main batch is over and only extra keys
     * remain.
     */
    private static int keyIndex;
    /**
     * Next element of extraKeys to send. It is advanced before the packet is enqueued, so it
     * already points past the key whose reply is pending.
     */
    private static int extraIndex;
    /**
     * Device replies (DF2C values) stored per caller index. The whole table is handed to
     * onKeysLoaded when the batch ends, whether it ends normally or on a reply that does not end
     * in "9000".
     */
    private static Hashtable<Integer, String> keyResults;
    /**
     * List items collected from EVT_LIST_ITEM until an empty item ends the list.
     */
    private static List<String> listItems = new ArrayList<String>();

    /**
     * Set while a packet only asks the channel to start its secure session; refresh ends it.
     */
    static boolean sessionActive = false;
    /**
     * The product id the device reported when the session started.
     */
    static String productId = "";

    /**
     * Only the flag changes; the channel, the held packet and the retry count stay as they are.
     */
    static void refresh() {
        sessionActive = false;
    }

    /**
     * Signals onNotReady whatever connection type is passed in.
     */
    static void reportFailure(ConnectionType connectionType) {
        listener.onNotReady();
    }

    /**
     * Overwrites the shared listener for all code here. No channel exists until init is called.
     */
    public Session(ChannelListener channelListener) {
        listener = channelListener;
    }

    /**
     * Does nothing when no channel has been created.
     */
    public static void reset() {
        if (channel != null) channel.reset();
    }

    /**
     * While retries is below 2 and a packet is held, sends a copy of it with its sequence set to
     * code and counts the retry. With no held packet it does nothing in that range. Once two
     * retries are used, codes 0x00 and 0x0f report CRC_ERROR and any other code reports
     * COMM_ERROR. Trace for repeated bad frames: the first two calls resend with sequence 0x0f,
     * and the third reports CRC_ERROR.
     */
    private static void sendError(byte code) {
        if (retries < 2) {
            if (packet != null) {
                retries++;
                Packet sendPacket = packet.copy();
                sendPacket.setSequence(code);
                channel.enqueuePacket(sendPacket);
            }
        } else {
            if (code == 0x00 || code == 0x0f) {
                listener.onError(ChannelError.CRC_ERROR);
            } else {
                listener.onError(ChannelError.COMM_ERROR);
            }
        }
    }

    /**
     * Sends the given value under tag DF24.
     *
     * @param delay the value
     */
    public static void setDelay(int delay) {
        // The guard every command uses. No channel gives COMM_LINK_UNINITIALIZED, and a listener
        // that is not ready gets onNotReady. Nothing is sent and the held packet is untouched in
        // both cases.
        if (channel == null) {
            listener.onError(ChannelError.COMM_LINK_UNINITIALIZED);
            return;
        } else if (!listener.isReady()) {
            listener.onNotReady();
            return;
        }
        // toLengthHex is given the byte count, which is half the hex character count. The TLV
        // therefore reads DF24, then the length, then the encoded delay.
        String delayString = HexUtil.toHex(delay, Integer.class);
        String d = "";
        d += "DF24";
        d += HexUtil.toLengthHex(delayString.length() / 2);
        d += delayString;
        // Resetting retries and storing the packet before enqueueing it is what lets sendError and
        // RESP_RESEND repeat this command later. The same two steps precede the send in every
        // command method.
        retries = 0;
        packet = new Packet(Constants.CMD_SET_DELAY, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(d));
        channel.enqueuePacket(packet);
    }

    /**
     * Closes the channel if it is of the given type.
     *
     * @param connectionType
     */
    public static void disconnect(ConnectionType connectionType) {
        // A null channel passes the test and returns without any callback. A type that differs
        // from the open channel's type leaves that channel open and reports
        // INVALID_FUNCTION_IN_CURRENT_MODE.
        if (channel == null || connectionType == channel.getType()) {
            if (channel != null) {
                channel.disconnect();
                // Dropping the reference lets a later init build a fresh channel, because init
                // creates one only when none exists.
                channel = null;
            }
        } else {
            listener.onError(ChannelError.INVALID_FUNCTION_IN_CURRENT_MODE);
        }
    }

    /**
     * Sends hex data under tag DF3B; an empty string is allowed.
     */
    public static void setText(String dataStringHex) {
        if (channel == null) {
            listener.onError(ChannelError.COMM_LINK_UNINITIALIZED);
            return;
        } else if (!listener.isReady()) {
            listener.onNotReady();
            return;
        }
        // Null is treated like the empty string. An empty string yields a DF3B TLV whose length is
        // zero.
        if (dataStringHex == null) dataStringHex = "";
        // Any other non-hex input is rejected with INPUT_INVALID before a packet is built.
        if (dataStringHex.equals("")
                || (HexUtil.isHex(dataStringHex))) {
            String dataString = "";
            dataString += "DF3B";
            dataString += HexUtil.toLengthHex(dataStringHex.length() / 2);
            dataString += dataStringHex;
            retries = 0;
            packet = new Packet(Constants.CMD_SET_TEXT, (byte) 0x00,
                    (byte) 0x00, HexUtil.hexToBytes(dataString));
            channel.enqueuePacket(packet);
        } else {
            listener.onError(ChannelError.INPUT_INVALID);
        }
    }

    /**
     * Sends CMD_CHECK_CARD with the window size and any recognised options. Unknown keys in
     * options are ignored.
     */
    public static void startCheckCard(Hashtable<String, Object> options) {
        if (channel == null) {
            listener.onError(ChannelError.COMM_LINK_UNINITIALIZED);
            return;
        } else if (!listener.isReady()) {
            listener.onNotReady();
            return;
        }
        String checkCardString = "";
        // The window size for the current connection type always comes first. The optional TLVs
        // follow in a fixed order: mode DF0E, timeout DF60, order id DF21, random number CA.
        String windowSizeString = HexUtil.toTlv(Channel.windowSizes.get(channel.getType()), "DF39");
        checkCardString += windowSizeString;
        // A null options table is allowed, and then only the window size is sent.
        if (options != null) {
            try {
                Object checkCardModeObject = options.get("checkCardMode");
                if (checkCardModeObject != null) {
                    String checkCardModeString = HexUtil.toTlv(checkCardModeObject, "DF0E");
                    // toTlv yields null for a value it cannot encode. That case, and any exception
                    // thrown while reading options, abort the command with INPUT_INVALID before
                    // anything is sent.
                    if (checkCardModeString == null) {
                        listener.onError(ChannelError.INPUT_INVALID);
                        return;
                    }
                    checkCardString += checkCardModeString;
                }
                Object checkCardTimeoutObject = options.get("checkCardTimeout");
                if (checkCardTimeoutObject != null) {
                    String checkCardTimeoutString = HexUtil.toTlv(checkCardTimeoutObject, "DF60");
                    if (checkCardTimeoutString == null) {
                        listener.onError(ChannelError.INPUT_INVALID);
                        return;
                    }
                    checkCardString += checkCardTimeoutString;
                }
                Object orderIdObject = options.get("orderID");
                if (orderIdObject != null) {
                    String orderIdString = HexUtil.toTlv(orderIdObject, "DF21");
                    if (orderIdString == null) {
                        listener.onError(ChannelError.INPUT_INVALID);
                        return;
                    }
                    checkCardString += orderIdString;
                }
                Object randomNumberObject = options.get("randomNumber");
                if (randomNumberObject != null) {
                    String randomNumberString = HexUtil.toTlv(randomNumberObject, "CA");
                    if (randomNumberString == null) {
                        listener.onError(ChannelError.INPUT_INVALID);
                        return;
                    }
                    checkCardString += randomNumberString;
                }
            } catch (Exception exception) {
                listener.onError(ChannelError.INPUT_INVALID);
                return;
            }
        }
        // Starting a plain card check cancels a pending PAN request, so the following card-status
        // events reach onCardStatus.
        checkCardPending = false;
        retries = 0;
        packet = new Packet(Constants.CMD_CHECK_CARD, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(checkCardString));
        channel.enqueuePacket(packet);
    }

    /**
     * Sends status "00" when enabled, "01" otherwise, under tag DE.
     *
     * @param enabled
     */
    public static void setEnabled(boolean enabled) {
        if (channel == null) {
            listener.onError(ChannelError.COMM_LINK_UNINITIALIZED);
            return;
        } else if (!listener.isReady()) {
            listener.onNotReady();
            return;
        }
        String value = "00";
        if (!enabled) value = "01";
        String d = "";
        d += "DE";
        d += HexUtil.toLengthHex(value.length() / 2);
        d += value;
        retries = 0;
        packet = new Packet(Constants.CMD_SET_ENABLED, (byte) 0x00, (byte) 0x00,
                HexUtil.hexToBytes(d));
        channel.enqueuePacket(packet);
    }

    /**
     * The two-argument form that handleResponse calls for acknowledgements. It carries no payload
     * and delegates with null data.
     */
    private void sendPacket(byte[] command, byte sequence) {
        sendPacket(command, sequence, null);
    }

    /**
     * Used for acknowledgements from handleResponse. It replaces the held packet with the
     * acknowledgement and leaves retries as it was, so a later status-15 reply or resend request
     * repeats the acknowledgement rather than the last command.
     */
    private static void sendPacket(byte[] command, byte sequence,
                                   byte[] data) {
        packet = new Packet(command, (byte) 0x00, sequence, data);
        channel.enqueuePacket(packet);
    }

    /**
     * Retrieves the connection type.
     *
     * @return the type
     */
    protected static ConnectionType getType() {
        // Returns NONE when no channel exists, so callers need no null check.
        return channel != null ? channel.getType() : ConnectionType.NONE;
    }

    /**
     * Sends one 512-byte firmware block.
     */
    private static void sendFirmwareBlock(int block) {
        if (channel == null) {
            listener.onError(ChannelError.COMM_LINK_UNINITIALIZED);
            return;
        } else if (!listener.isReady()) {
            listener.onNotReady();
            return;
        }
        // The image array is not kept in this class; both reads use a null array.
        String identifyString = "";
        // Block 0 alone also carries DF8223. Every block carries its number under DF8222 and its
        // bytes under DF1C, each with a length of half its hex length.
        if (block == 0) {
            String totalBlocksString = HexUtil.toHex(
                    (int) Math.ceil(((Object[]) null).length / 512.0) - 1,
                    Integer.class);
            identifyString += "DF8223";
            identifyString += HexUtil.toLengthHex(totalBlocksString.length() / 2);
            identifyString += totalBlocksString;
        }
        String blockCounterString = HexUtil.toHex(
                block, Integer.class);
        identifyString += "DF8222";
        identifyString += HexUtil.toLengthHex(blockCounterString.length() / 2);
        identifyString += blockCounterString;

        int startIndex = block << 9;
        byte[] blockBytes = new byte[Math.min(512, ((Object[]) null).length
                - startIndex)];
        System.arraycopy(null, block << 9, blockBytes, 0,
                blockBytes.length);
        String dataString = HexUtil.toHex(blockBytes, byte[].class);
        identifyString += "DF1C";
        identifyString += HexUtil.toLengthHex(dataString.length() / 2);
        identifyString += dataString;

        retries = 0;
        packet = new Packet(Constants.CMD_FIRMWARE_BLOCK, (byte) 0x00,
                (byte) 0x00, HexUtil.hexToBytes(identifyString));
        channel.enqueuePacket(packet);
    }

    /**
     * Returns true once the amount has been sent or held for later, and false after any reported
     * error.
     */
    public static boolean startTransaction(Hashtable<String, Object> options) {
        if (channel == null) {
            listener.onError(ChannelError.COMM_LINK_UNINITIALIZED);
            return false;
        } else if (!listener.isReady()) {
            listener.onNotReady();
            return false;
        }
        String checkCardString = "";
        try {
            // A null options table throws here and is caught below as INPUT_INVALID.
            Object amountObject = options.get("amount");
            Object cashbackAmountObject = options.get("cashbackAmount");
            // At least one of amount and cashbackAmount is required. toAmountTlv encodes them
            // together with the currency code and transaction type, and returns null for values it
            // rejects.
            if (amountObject == null && cashbackAmountObject == null) {
                listener.onError(ChannelError.INPUT_INVALID);
                return false;
            }
            Object currencyCodeObject = options.get("currencyCode");
            Object transactionTypeObject = options.get("transactionType");
            String transactionInfoString = HexUtil.toAmountTlv(amountObject, cashbackAmountObject,
                    currencyCodeObject, transactionTypeObject);
            if (transactionInfoString == null) {
                listener.onError(ChannelError.INPUT_INVALID);
                return false;
            }
            checkCardString += transactionInfoString;

            Object currencyCharactersObject = options.get("currencyCharacters");
            if (currencyCharactersObject != null) {
                String currencyCharactersString = HexUtil.toTlv(currencyCharactersObject, "DF32");
                if (currencyCharactersString == null) {
                    listener.onError(ChannelError.INPUT_INVALID);
                    return false;
                }
                checkCardString += currencyCharactersString;
            }
        } catch (Exception exception) {
            listener.onError(ChannelError.INPUT_INVALID);
            return false;
        }

        // On audio links the amount is held until the device asks for it.
        if (amountPending || channel.getType() != ConnectionType.AUDIO) {
            retries = 0;
            packet = new Packet(Constants.CMD_SET_AMOUNT, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(checkCardString));
            amountPending = false;
            channel.enqueuePacket(packet);
        } else {
            // A second call before the device asks replaces the held amount; only the latest is
            // ever sent.
            pendingAmount = checkCardString;
        }
        return true;
    }

    /**
     * Reset the packet.
     */
    protected static void clearPacket() {
        // With no held packet, sendError has nothing to repeat and RESP_RESEND reports
        // onResendFailed.
        packet = null;
    }

    /**
     * Sends the terminal time, given as twelve decimal digits.
     *
     * @param timeString
     */
    public static void setTime(String timeString) {
        if (channel == null) {
            listener.onError(ChannelError.COMM_LINK_UNINITIALIZED);
            return;
        } else if (!listener.isReady()) {
            listener.onNotReady();
            return;
        } else if (timeString.length() != 12) {
            listener.onError(ChannelError.INPUT_INVALID);
            return;
        }
        byte[] timeBytes;
        try {
            timeBytes = new byte[timeString.length() / 2];
            // Each pair of characters is read as a decimal number and stored as one byte, so the
            // pair "59" becomes 0x3B rather than BCD 0x59. Twelve characters give six bytes under
            // DF04. A pair that is not a number throws and is reported as INPUT_INVALID.
            for (int i = 0; i < timeString.length() - 1; i += 2) {
                timeBytes[i / 2] = (byte) Integer.parseInt(timeString.substring(i, i + 2));
            }
        } catch (Exception exception) {
            listener.onError(ChannelError.INPUT_INVALID);
            return;
        }
        String terminalTimeString = HexUtil.bytesToHex(timeBytes);
        String d = "";
        d += "DF04";
        d += HexUtil.toLengthHex(terminalTimeString.length() / 2);
        d += terminalTimeString;
        retries = 0;
        packet = new Packet(Constants.CMD_SET_TERMINAL_TIME, (byte) 0x00, (byte) 0x00,
                HexUtil.hexToBytes(d));
        channel.enqueuePacket(packet);
    }

    /**
     * Starts an EMV transaction with all options in one CMD_START_EMV packet. Absent options are
     * left out, and there is no deferral for audio links as there is in startTransaction.
     */
    public static void startTransactionOptions(Hashtable<String, Object> options) {
        if (channel == null) {
            listener.onError(ChannelError.COMM_LINK_UNINITIALIZED);
            return;
        } else if (!listener.isReady()) {
            listener.onNotReady();
            return;
        }
        String checkCardString = "";
        // As in startCheckCard, the window size leads. The other TLVs follow in the order they are
        // read below, each only when its option is present.
        String windowSizeString = HexUtil.toTlv(Channel.windowSizes.get(channel.getType()), "DF39");
        checkCardString += windowSizeString;
        // A null options table makes the first get throw, which the catch turns into
        // INPUT_INVALID.
        try {
            Object emvOptionObject = options.get("emvOption");
            if (emvOptionObject != null) {
                String emvOptionString = HexUtil.toTlv(emvOptionObject, "DF20");
                if (emvOptionString == null) {
                    listener.onError(ChannelError.INPUT_INVALID);
                    return;
                }
                checkCardString += emvOptionString;
            }
            Object orderIdObject = options.get("orderID");
            if (orderIdObject != null) {
                String orderIdString = HexUtil.toTlv(orderIdObject, "DF21");
                if (orderIdString == null) {
                    listener.onError(ChannelError.INPUT_INVALID);
                    return;
                }
                checkCardString += orderIdString;
            }
            Object randomNumberObject = options.get("randomNumber");
            if (randomNumberObject != null) {
                String randomNumberString = HexUtil.toTlv(randomNumberObject, "CA");
                if (randomNumberString == null) {
                    listener.onError(ChannelError.INPUT_INVALID);
                    return;
                }
                checkCardString += randomNumberString;
            }
            Object checkCardModeObject = options.get("checkCardMode");
            if (checkCardModeObject != null) {
                String checkCardModeString = HexUtil.toTlv(checkCardModeObject, "DF0E");
                if (checkCardModeString == null) {
                    listener.onError(ChannelError.INPUT_INVALID);
                    return;
                }
                checkCardString += checkCardModeString;
            }
            Object checkCardTimeoutObject = options.get("checkCardTimeout");
            if (checkCardTimeoutObject != null) {
                String checkCardTimeoutString = HexUtil.toTlv(checkCardTimeoutObject, "DF60");
                if (checkCardTimeoutString == null) {
                    listener.onError(ChannelError.INPUT_INVALID);
                    return;
                }
                checkCardString += checkCardTimeoutString;
            }
            Object pinEntryTimeoutObject = options.get("pinEntryTimeout");
            if (pinEntryTimeoutObject != null) {
                String pinEntryTimeoutString = HexUtil.toTlv(pinEntryTimeoutObject, "DF61");
                if (pinEntryTimeoutString == null) {
                    listener.onError(ChannelError.INPUT_INVALID);
                    return;
                }
                checkCardString += pinEntryTimeoutString;
            }
            Object selectApplicationTimeoutObject = options.get("selectApplicationTimeout");
            if (selectApplicationTimeoutObject != null) {
                String selectApplicationTimeoutString = HexUtil.toTlv(selectApplicationTimeoutObject, "DF64");
                if (selectApplicationTimeoutString == null) {
                    listener.onError(ChannelError.INPUT_INVALID);
                    return;
                }
                checkCardString += selectApplicationTimeoutString;
            }
            Object setAmountTimeoutObject = options.get("setAmountTimeout");
            if (setAmountTimeoutObject != null) {
                String setAmountTimeoutString = HexUtil.toTlv(setAmountTimeoutObject, "DF65");
                if (setAmountTimeoutString == null) {
                    listener.onError(ChannelError.INPUT_INVALID);
                    return;
                }
                checkCardString += setAmountTimeoutString;
            }
            Object onlineProcessTimeoutObject = options.get("onlineProcessTimeout");
            if (onlineProcessTimeoutObject != null) {
                String onlineProcessTimeoutString = HexUtil.toTlv(onlineProcessTimeoutObject, "DF67");
                if (onlineProcessTimeoutString == null) {
                    listener.onError(ChannelError.INPUT_INVALID);
                    return;
                }
                checkCardString += onlineProcessTimeoutString;
            }
            Object finalConfirmTimeoutObject = options.get("finalConfirmTimeout");
            if (finalConfirmTimeoutObject != null) {
                String finalConfirmTimeoutString = HexUtil.toTlv(finalConfirmTimeoutObject, "DF68");
                if (finalConfirmTimeoutString == null) {
                    listener.onError(ChannelError.INPUT_INVALID);
                    return;
                }
                checkCardString += finalConfirmTimeoutString;
            }

            Object amountObject = options.get("amount");
            Object cashbackAmountObject = options.get("cashbackAmount");
            // Unlike startTransaction, amounts are optional here. When either amount is present,
            // the currency code and transaction type are encoded with them in one block.
            if (amountObject != null || cashbackAmountObject != null) {
                Object currencyCodeObject = options.get("currencyCode");
                Object transactionTypeObject = options.get("transactionType");
                String transactionInfoString = HexUtil.toAmountTlv(amountObject, cashbackAmountObject,
                        currencyCodeObject, transactionTypeObject);
                if (transactionInfoString == null) {
                    listener.onError(ChannelError.INPUT_INVALID);
                    return;
                }
                checkCardString += transactionInfoString;
            }
            Object terminalTimeObject = options.get("terminalTime");
            if (terminalTimeObject != null) {
                String terminalTimeString = HexUtil.toTlv(terminalTimeObject, "DF04");
                if (terminalTimeString == null) {
                    listener.onError(ChannelError.INPUT_INVALID);
                    return;
                }
                checkCardString += terminalTimeString;
            }
            Object currencyCharactersObject = options.get("currencyCharacters");
            if (currencyCharactersObject != null) {
                String currencyCharactersString = HexUtil.toTlv(currencyCharactersObject, "DF32");
                if (currencyCharactersString == null) {
                    listener.onError(ChannelError.INPUT_INVALID);
                    return;
                }
                checkCardString += currencyCharactersString;
            }
            Object displayTextObject = options.get("enableDisplayText");
            if (displayTextObject != null) {
                String displayTextString = HexUtil.toTlv(displayTextObject, "DF22");
                if (displayTextString == null) {
                    listener.onError(ChannelError.INPUT_INVALID);
                    return;
                }
                checkCardString += displayTextString;
            }
        } catch (Exception exception) {
            listener.onError(ChannelError.INPUT_INVALID);
            return;
        }

        retries = 0;
        packet = new Packet(Constants.CMD_START_EMV, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(checkCardString));
        channel.enqueuePacket(packet);
    }

    /**
     * Asks the device to cancel the check card command.
     */
    public static void cancelCheckCard() {
        if (channel == null) {
            listener.onError(ChannelError.COMM_LINK_UNINITIALIZED);
            return;
        } else if (!listener.isReady()) {
            listener.onNotReady();
            return;
        }
        // The cancel request names its target by placing the command's header bytes under DF59.
        // RESP_CANCEL echoes them back, and handleResponse matches them against the command
        // constants to decide which callback to make.
        String value = HexUtil.bytesToHex(Constants.CMD_CHECK_CARD);
        String d2 = "";
        d2 += "DF59";
        d2 += HexUtil.toLengthHex(value.length() / 2);
        d2 += value;

        retries = 0;
        packet = new Packet(Constants.CMD_CANCEL, (byte) 0x00, (byte) 0x00,
                HexUtil.hexToBytes(d2));
        channel.enqueuePacket(packet);
    }

    /**
     * Runs only on an audio channel with no test in progress. handleResponse later ends the test
     * through AudioSession.finishTest, on RESP_AUDIO_TEST or on RESP_RESEND.
     */
    protected static void startAudioTest(String d) {
        if (channel == null) {
            listener.onError(ChannelError.COMM_LINK_UNINITIALIZED);
        } else if (channel.getType() != ConnectionType.AUDIO) {
            listener.onError(ChannelError.INVALID_FUNCTION_IN_CURRENT_MODE);
        } else if (AudioSession.testRunning) {
            listener.onError(ChannelError.DEVICE_BUSY);
        } else {
            AudioSession.startTest(d);
        }
    }

    /**
     * Asks the device to cancel the PIN command.
     */
    protected static void cancelSendPin() {
        if (channel == null) {
            listener.onError(ChannelError.COMM_LINK_UNINITIALIZED);
            return;
        } else if (!listener.isReady()) {
            listener.onNotReady();
            return;
        }
        // Also called by sendPin after it rejects a PIN. An invalid PIN therefore both reports
        // INPUT_INVALID and asks the device to stop its PIN step.
        String value = HexUtil.bytesToHex(Constants.CMD_SEND_PIN);
        String e = "";
        e += "DF59";
        e += HexUtil.toLengthHex(value.length() / 2);
        e += value;

        retries = 0;
        packet = new Packet(Constants.CMD_CANCEL, (byte) 0x00, (byte) 0x00,
                HexUtil.hexToBytes(e));
        channel.enqueuePacket(packet);
    }

    /**
     * Loads a single key given as hex.
     */
    public static void loadKey(String eString) {
        if (channel == null) {
            listener.onError(ChannelError.COMM_LINK_UNINITIALIZED);
            return;
        } else if (!listener.isReady()) {
            listener.onNotReady();
            return;
        }
        // A non-hex key is rejected with INPUT_INVALID; otherwise the key is sent alone under
        // DF2B.
        if (HexUtil.isHex(eString)) {
            // Clearing extraKeys, and keysLoading below, puts RESP_LOAD_KEY into single-key mode,
            // so the reply goes to onKeyLoadResult instead of continuing a batch.
            extraKeys = null;
            String e = "";
            e += "DF2B";
            e += HexUtil.toLengthHex(eString.length() / 2);
            e += eString;
            retries = 0;
            packet = new Packet(Constants.CMD_LOAD_KEY, (byte) 0x00,
                    (byte) 0x00, HexUtil.hexToBytes(e));
            channel.enqueuePacket(packet);
            keysLoading = false;
        } else {
            listener.onError(ChannelError.INPUT_INVALID);
        }
    }

    /**
     * Asks the device to cancel the delay command.
     */
    public static void cancelSetDelay() {
        if (channel == null) {
            listener.onError(ChannelError.COMM_LINK_UNINITIALIZED);
            return;
        } else if (!listener.isReady()) {
            listener.onNotReady();
            return;
        }
        // The same DF59 cancel as cancelCheckCard, naming CMD_SET_DELAY. RESP_CANCEL passes a
        // success silently and reports a refusal as CMD_NOT_AVAILABLE.
        String value = HexUtil.bytesToHex(Constants.CMD_SET_DELAY);
        String e = "";
        e += "DF59";
        e += HexUtil.toLengthHex(value.length() / 2);
        e += value;

        retries = 0;
        packet = new Packet(Constants.CMD_CANCEL, (byte) 0x00, (byte) 0x00,
                HexUtil.hexToBytes(e));
        channel.enqueuePacket(packet);
    }

    /**
     * Requests the card number.
     */
    public static void requestPan() {
        if (channel == null) {
            listener.onError(ChannelError.COMM_LINK_UNINITIALIZED);
            return;
        } else if (!listener.isReady()) {
            listener.onNotReady();
            return;
        }
        // Setting the flag before sending routes the following card-status, RESP_GET_PAN and
        // card-data replies to the PAN callbacks. The packet has no payload.
        checkCardPending = true;
        retries = 0;
        packet = new Packet(Constants.CMD_GET_PAN, (byte) 0x00, (byte) 0x00, null);
        channel.enqueuePacket(packet);
    }

    /**
     * Retrieves the KSNs of PIN, MagStripe and EMV.
     */
    public static void getKsn() {
        if (channel == null) {
            listener.onError(ChannelError.COMM_LINK_UNINITIALIZED);
            return;
        } else if (!listener.isReady()) {
            listener.onNotReady();
            return;
        }
        // DF0A lists the wanted tags back to back with no lengths. DF05, DF06, DF07, D8 and DF31
        // make 18 hex characters, so the length is 9 bytes. The RESP_GET_KSN handler requires the
        // first four in the reply; DF31 may be absent.
        String value = "";
        value += "DF05";
        value += "DF06";
        value += "DF07";
        value += "D8";
        value += "DF31";
        String ksn = "";
        ksn += "DF0A";
        ksn += HexUtil.toLengthHex(value.length() / 2);
        ksn += value;
        retries = 0;
        packet = new Packet(Constants.CMD_GET_KSN, (byte) 0x00, (byte) 0x00,
                HexUtil.hexToBytes(ksn));
        channel.enqueuePacket(packet);
    }

    /**
     * Sends the key at keyIndex as three TLVs: the tag under DF2E, the 14-character value under
     * DF4F (7 bytes), and the key under DF2B. It does not advance keyIndex; the RESP_LOAD_KEY
     * handler does that before calling it again.
     */
    private static void sendNextKey() {
        if (channel == null) {
            listener.onError(ChannelError.COMM_LINK_UNINITIALIZED);
            return;
        } else if (!listener.isReady()) {
            listener.onNotReady();
            return;
        }
        String tagString = keyTags[keyIndex];
        String valueString = keyValues[keyIndex];
        String hashString = keyHashes[keyIndex];
        String xString = "";
        xString += "DF2E";
        xString += HexUtil.toLengthHex(tagString.length() / 2);
        xString += tagString;
        xString += "DF4F";
        xString += HexUtil.toLengthHex(valueString.length() / 2);
        xString += valueString;
        xString += "DF2B";
        xString += HexUtil.toLengthHex(hashString.length() / 2);
        xString += hashString;
        retries = 0;
        packet = new Packet(Constants.CMD_LOAD_KEY, (byte) 0x00, (byte) 0x00,
                HexUtil.hexToBytes(xString));
        channel.enqueuePacket(packet);
    }

    /**
     * Runs after the main batch once the last reply ends in "9000". Each call sends one extra key
     * alone under DF2B and advances extraIndex. When none remain, or there never were any, it ends
     * the batch with onKeysLoaded.
     */
    private static void sendNextExtra() {
        if (extraKeys != null && extraIndex < extraKeys.length) {
            if (channel == null) {
                listener.onError(ChannelError.COMM_LINK_UNINITIALIZED);
                return;
            } else if (!listener.isReady()) {
                listener.onNotReady();
                return;
            }
            String xString = "";
            String extraKeyString = extraKeys[extraIndex];
            xString += "DF2B";
            xString += HexUtil.toLengthHex(extraKeyString.length() / 2);
            xString += extraKeyString;
            extraIndex++;
            retries = 0;
            packet = new Packet(Constants.CMD_LOAD_KEY, (byte) 0x00, (byte) 0x00,
                    HexUtil.hexToBytes(xString));
            channel.enqueuePacket(packet);
        } else {
            listener.onKeysLoaded(keyResults);
        }
    }

    /**
     * Creates the channel only once. Later calls leave the existing channel and its connection
     * type in place until disconnect clears it. The channel is given the shared listener and this
     * instance.
     */
    public final void init(ConnectionType connectionType,
                              BluetoothSocket bluetoothSocket, BluetoothGatt bluetoothGatt,
                              BluetoothGattCharacteristic bluetoothCharacteristic,
                              GattService gattService, boolean isGattTransfer, Object audioConfig,
                              Hashtable<String, String> extraParameters) {
        if (channel == null) {
            channel = new Channel(listener, this, connectionType, bluetoothSocket,
                    bluetoothGatt, bluetoothCharacteristic, gattService,
                    isGattTransfer, audioConfig, extraParameters);
        }
    }

    /**
     * To handle packets sent from the device.
     *
     * @param packetReceived the packet received
     */
    private void handleResponse(Packet packetReceived) {
        // The payload hex is parsed into TLV entries. When parsing fails, sendError is called with
        // 0x0c, which reports COMM_ERROR once retries has reached two.
        List<TlvEntry> tlvs = ChannelListener.parseTlvs(HexUtil.bytesToHex(packetReceived.getPayload()));
        if (tlvs == null) {
            sendError((byte) 0x0c);
            return;
        }
        // Dispatch compares the header with one constant after another, the first match wins, and
        // a header matching none is ignored. In the branches below, event headers (EVT_) are
        // answered with their ACK_ constant: sequence 0x00 when accepted, 0x0c when a field is
        // missing, unparsable or out of range. Response headers (RESP_) get no acknowledgement.
        if (Arrays.equals(packetReceived.getHeader(), Constants.RESP_DEVICE_INFO)) {
            String productIdString = ChannelListener.findTlv(tlvs, "D3").value;
            String formatIdString = ChannelListener.findTlv(tlvs, "D4").value;
            String vendorIdString = ChannelListener.findTlv(tlvs, "DF25").value;
            String isSupportedContactlessString = ChannelListener.findTlv(tlvs, "DF3A").value;
            String deviceConfigurationString = ChannelListener.findTlv(tlvs, "CD").value;
            String hardwareVersionString = ChannelListener.findTlv(tlvs, "DF12").value;
            String d5String = ChannelListener.findTlv(tlvs, "D5").value;
            String bootloaderVersionString = ChannelListener.findTlv(tlvs, "D6").value;
            String firmwareVersionString = ChannelListener.findTlv(tlvs, "D7").value;
            String uidString = ChannelListener.findTlv(tlvs, "D8").value;
            String chargeLevelString = ChannelListener.findTlv(tlvs, "D9").value;
            String isChargingString = ChannelListener.findTlv(tlvs, "DA").value;
            String isUsbConnectedString = ChannelListener.findTlv(tlvs, "DB").value;
            String pinKsnString = ChannelListener.findTlv(tlvs, "DF05").value;
            String emvKsnString = ChannelListener.findTlv(tlvs, "DF06").value;
            String trackKsnString = ChannelListener.findTlv(tlvs, "DF07").value;
            String usbKsiString = ChannelListener.findTlv(tlvs, "DF08").value;
            String csnString = ChannelListener.findTlv(tlvs, "DF31").value;
            String df0fString = ChannelListener.findTlv(tlvs, "DF0F").value;
            String df10String = ChannelListener.findTlv(tlvs, "DF10").value;
            String df11String = ChannelListener.findTlv(tlvs, "DF11").value;
            String supportedConnectionTypesString = ChannelListener.findTlv(tlvs, "DF3F").value;
            String supportedTracksString = ChannelListener.findTlv(tlvs, "DF40").value;
            String terminalSettingVersionString = ChannelListener.findTlv(tlvs, "DF5E").value;
            String deviceSettingVersionString = ChannelListener.findTlv(tlvs, "DF5D").value;

            // Absent tags, which appear as null values, become empty strings, so every key in the
            // result table has a value.
            if (productIdString == null) productIdString = "";
            if (formatIdString == null) formatIdString = "";
            else formatIdString = new String(HexUtil.hexToBytes(formatIdString));
            if (vendorIdString == null) vendorIdString = "";
            // DF40 holds one flag byte per track: "01" gives "true" and anything else "false". For
            // "010100", tracks 1 and 2 are true and track 3 is false. A value shorter than three
            // bytes throws.
            String supportedTrack1String = supportedTracksString == null ? ""
                    : "" + supportedTracksString.substring(0, 2).equals("01");
            String supportedTrack2String = supportedTracksString == null ? ""
                    : "" + supportedTracksString.substring(2, 4).equals("01");
            String supportedTrack3String = supportedTracksString == null ? ""
                    : "" + supportedTracksString.substring(4, 6).equals("01");
            if (supportedConnectionTypesString == null) supportedConnectionTypesString = "";
            else supportedConnectionTypesString = "" + supportedConnectionTypesString.substring(0, 2).equals("01");
            if (bootloaderVersionString == null) bootloaderVersionString = "";
            else bootloaderVersionString = new String(HexUtil.hexToBytes(bootloaderVersionString));
            if (firmwareVersionString == null) firmwareVersionString = "";
            else firmwareVersionString = new String(HexUtil.hexToBytes(firmwareVersionString));
            if (isUsbConnectedString == null) isUsbConnectedString = "";
            else isUsbConnectedString = "" + isUsbConnectedString.substring(0, 2).equals("01");
            if (isChargingString == null) isChargingString = "";
            else isChargingString = "" + isChargingString.substring(0, 2).equals("01");
            if (chargeLevelString == null) chargeLevelString = "";
            else chargeLevelString = "" + Math.round(Integer.parseInt(chargeLevelString, 16)
                    / 47.0 * 69.0 / 5.0 * 3.0 / 4.096) / 1000.0;
            if (hardwareVersionString == null) hardwareVersionString = "";
            else hardwareVersionString = new String(HexUtil.hexToBytes(hardwareVersionString));
            if (pinKsnString == null) pinKsnString = "";
            if (trackKsnString == null) trackKsnString = "";
            if (emvKsnString == null) emvKsnString = "";
            if (csnString == null) csnString = "";
            if (uidString == null) uidString = "";
            if (terminalSettingVersionString == null) terminalSettingVersionString = "";
            else terminalSettingVersionString = new String(HexUtil.hexToBytes(terminalSettingVersionString));
            if (deviceSettingVersionString == null) deviceSettingVersionString = "";
            else deviceSettingVersionString = new String(HexUtil.hexToBytes(deviceSettingVersionString));

            // Percentage is the last table index whose voltage is below the measured level.
            String batteryPercentage = "";
            String chargeLevelString2 = chargeLevelString;
            if (chargeLevelString2.equals("")) batteryPercentage = "";
            else {
                // The loop stops at the first entry not below the value. So 3.8 gives 63, anything
                // at or below 3.442 gives 0, and anything above 4.11 runs the whole table and
                // gives 100.
                double value = Double.parseDouble(chargeLevelString2);
                int percentage = 0;
                for (int i = 0; i < BATTERY_VOLTAGES.length; i++) {
                    if (value <= BATTERY_VOLTAGES[i]) {
                        break;
                    }
                    percentage = i;
                }
                batteryPercentage = percentage + "";
            }

            Hashtable<String, String> results = new Hashtable<String, String>();
            // The product id is stored under both key spellings so either lookup finds it.
            results.put("productID", productIdString);
            results.put("productId", productIdString);
            results.put("formatID", formatIdString);
            results.put("vendorID", vendorIdString);
            results.put("isSupportedTrack1", supportedTrack1String);
            results.put("isSupportedTrack2", supportedTrack2String);
            results.put("isSupportedTrack3", supportedTrack3String);
            results.put("isSupportedNfc", supportedConnectionTypesString);
            results.put("batteryPercentage", batteryPercentage);
            results.put("bootloaderVersion", bootloaderVersionString);
            results.put("firmwareVersion", firmwareVersionString);
            results.put("isUsbConnected", isUsbConnectedString);
            results.put("isCharging", isChargingString);
            results.put("batteryLevel", chargeLevelString2);
            results.put("hardwareVersion", hardwareVersionString);
            results.put("pinKsn", pinKsnString);
            results.put("trackKsn", trackKsnString);
            results.put("emvKsn", emvKsnString);
            results.put("csn", csnString);
            results.put("uid", uidString);
            results.put("terminalSettingVersion", terminalSettingVersionString);
            results.put("deviceSettingVersion", deviceSettingVersionString);
            // In quiet mode the table built above is not delivered.
            if (quiet) {
                listener.onSilentDeviceInfo(true);
            } else {
                listener.onDeviceInfo(results);
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_REQUEST_TERMINAL_TIME)) {
            // The acknowledgement goes out before the listener is told; the event carries no
            // fields to check.
            sendPacket(Constants.ACK_REQUEST_TERMINAL_TIME, (byte) 0x00);
            listener.onRequestTerminalTime();
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_DISPLAY_MESSAGE)) {
            DisplayMessage displayMessageEnum;
            try {
                String displayMessageString = ChannelListener.findTlv(tlvs, "DF0D").value;
                // A missing DF0D makes parseInt throw, and the catch answers that with 0x0c.
                switch (Integer.parseInt(displayMessageString, 16)) {
                    case 0x01:
                        displayMessageEnum = DisplayMessage.AMOUNT;
                        break;
                    case 0x02:
                        displayMessageEnum = DisplayMessage.AMOUNT_OK_OR_NOT;
                        break;
                    case 0x03:
                        displayMessageEnum = DisplayMessage.APPROVED;
                        break;
                    case 0x04:
                        displayMessageEnum = DisplayMessage.CALL_YOUR_BANK;
                        break;
                    case 0x05:
                        displayMessageEnum = DisplayMessage.CANCEL_OR_ENTER;
                        break;
                    case 0x06:
                        displayMessageEnum = DisplayMessage.CARD_ERROR;
                        break;
                    case 0x07:
                        displayMessageEnum = DisplayMessage.DECLINED;
                        break;
                    // Code 0x08 is acknowledged without any callback.
                    case 0x08:
                        sendPacket(Constants.ACK_DISPLAY_MESSAGE, (byte) 0x00);
                        return;
                    // Code 0x09 is likewise acknowledged silently when lastCode is "010000";
                    // otherwise it becomes ENTER_PIN.
                    case 0x09:
                        if (lastCode.equals("010000")) {
                            sendPacket(Constants.ACK_DISPLAY_MESSAGE, (byte) 0x00);
                            return;
                        }
                        displayMessageEnum = DisplayMessage.ENTER_PIN;
                        break;
                    case 0x0a:
                        displayMessageEnum = DisplayMessage.INCORRECT_PIN;
                        break;
                    case 0x0b:
                        displayMessageEnum = DisplayMessage.INSERT_CARD;
                        break;
                    case 0x0c:
                        displayMessageEnum = DisplayMessage.NOT_ACCEPTED;
                        break;
                    case 0x0d:
                        displayMessageEnum = DisplayMessage.PIN_OK;
                        break;
                    case 0x0e:
                        displayMessageEnum = DisplayMessage.PLEASE_WAIT;
                        break;
                    case 0x0f:
                        displayMessageEnum = DisplayMessage.PROCESSING_ERROR;
                        break;
                    case 0x10:
                        displayMessageEnum = DisplayMessage.REMOVE_CARD;
                        break;
                    case 0x11:
                        displayMessageEnum = DisplayMessage.USE_CHIP_READER;
                        break;
                    case 0x12:
                        displayMessageEnum = DisplayMessage.USE_MAG_STRIPE;
                        break;
                    case 0x13:
                        displayMessageEnum = DisplayMessage.TRY_AGAIN;
                        break;
                    case 0x14:
                        displayMessageEnum = DisplayMessage.REFER_TO_YOUR_PAYMENT_DEVICE;
                        break;
                    case 0x15:
                        displayMessageEnum = DisplayMessage.TRANSACTION_TERMINATED;
                        break;
                    case 0x16:
                        displayMessageEnum = DisplayMessage.TRY_ANOTHER_INTERFACE;
                        break;
                    case 0x17:
                        displayMessageEnum = DisplayMessage.ONLINE_REQUIRED;
                        break;
                    case 0x18:
                        displayMessageEnum = DisplayMessage.PROCESSING;
                        break;
                    case 0x19:
                        displayMessageEnum = DisplayMessage.WELCOME;
                        break;
                    case 0x1a:
                        displayMessageEnum = DisplayMessage.MULTIPLE_CARDS_DETECTED;
                        break;
                    case 0x1b:
                        displayMessageEnum = DisplayMessage.CAPK_LOADING_FAILED;
                        break;
                    case 0x1f:
                        displayMessageEnum = DisplayMessage.LAST_PIN_TRY;
                        break;
                    case 0x20:
                        displayMessageEnum = DisplayMessage.INSERT_OR_TAP_CARD;
                        break;
                    case 0x21:
                        displayMessageEnum = DisplayMessage.SELECT_ACCOUNT;
                        break;
                    case 0x22:
                        displayMessageEnum = DisplayMessage.APPROVED_PLEASE_SIGN;
                        break;
                    case 0x23:
                        displayMessageEnum = DisplayMessage.TAP_CARD_AGAIN;
                        break;
                    // Codes 0x24 and 0x10 both map to REMOVE_CARD, and 0x28 gives the same
                    // MULTIPLE_CARDS_DETECTED as 0x1a.
                    case 0x24:
                        displayMessageEnum = DisplayMessage.REMOVE_CARD;
                        break;
                    case 0x25:
                        displayMessageEnum = DisplayMessage.AUTHORISING;
                        break;
                    case 0x26:
                        displayMessageEnum = DisplayMessage.INSERT_OR_SWIPE_CARD_OR_TAP_ANOTHER_CARD;
                        break;
                    case 0x27:
                        displayMessageEnum = DisplayMessage.INSERT_OR_SWIPE_CARD;
                        break;
                    case 0x28:
                        displayMessageEnum = DisplayMessage.MULTIPLE_CARDS_DETECTED;
                        break;
                    // Codes outside the listed set, including 0x1c to 0x1e, are rejected with 0x0c
                    // and no callback.
                    default:
                        sendPacket(Constants.ACK_DISPLAY_MESSAGE,
                                (byte) 0x0c);
                        return;
                }
                sendPacket(Constants.ACK_DISPLAY_MESSAGE, (byte) 0x00);
                listener.onDisplayMessage(displayMessageEnum);
            } catch (Exception exception) {
                sendPacket(Constants.ACK_DISPLAY_MESSAGE, (byte) 0x0c);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_CHECK_CARD)) {
            // DF35 takes priority. When present, the reply is a cancellation outcome: 00 gives
            // true and 01 gives false. Only without it is DF0E read as the input mode, and a reply
            // with neither tag gives UNKNOWN.
            String sureNotString = ChannelListener.findTlv(tlvs, "DF35").value;
            String inputModeString = ChannelListener.findTlv(tlvs, "DF0E").value;
            if (sureNotString != null) {
                try {
                    boolean sureNotEnabled;
                    switch (Integer.parseInt(sureNotString, 16)) {
                        case 0x00:
                            sureNotEnabled = true;
                            break;
                        case 0x01:
                            sureNotEnabled = false;
                            break;
                        default:
                            listener.onError(ChannelError.UNKNOWN);
                            return;
                    }
                    listener.onCheckCardCancelled(sureNotEnabled);
                } catch (Exception exception) {
                    listener.onError(ChannelError.UNKNOWN);
                    return;
                }
            } else if (inputModeString != null) {
                try {
                    InputMode inputModeEnum;
                    switch (Integer.parseInt(inputModeString, 16)) {
                        case 0x01:
                            inputModeEnum = InputMode.SWIPE;
                            break;
                        case 0x02:
                            inputModeEnum = InputMode.INSERT;
                            break;
                        case 0x03:
                            inputModeEnum = InputMode.SWIPE_OR_INSERT;
                            break;
                        case 0x04:
                            inputModeEnum = InputMode.TAP;
                            break;
                        default:
                            listener.onError(ChannelError.UNKNOWN);
                            return;
                    }
                    listener.onInputMode(inputModeEnum);
                } catch (Exception exception) {
                    listener.onError(ChannelError.UNKNOWN);
                    return;
                }
            } else {
                listener.onError(ChannelError.UNKNOWN);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_CARD_STATUS)) {
            // All fields are read up front. Which ones matter depends on whether DF35
            // (cancellation) or DF50 (card status) is present, and DF35 is checked first.
            String sureNotString = ChannelListener.findTlv(tlvs, "DF35").value;
            String cardTypeString = ChannelListener.findTlv(tlvs, "DE").value;
            String cardStatusString = ChannelListener.findTlv(tlvs, "DF50").value;
            String deviceConfigurationString = ChannelListener.findTlv(tlvs, "CD").value;
            String maskedPanString = ChannelListener.findTlv(tlvs, "C4").value;
            String maskedFpString = ChannelListener.findTlv(tlvs, "DF03").value;
            String cardholderNameString = ChannelListener.findTlv(tlvs, "5F20").value;
            String serviceCodeString = ChannelListener.findTlv(tlvs, "5F30").value;
            String expiryDateString = ChannelListener.findTlv(tlvs, "5F24").value;
            String track1String = ChannelListener.findTlv(tlvs, "D0").value;
            String track2String = ChannelListener.findTlv(tlvs, "D1").value;
            String track3String = ChannelListener.findTlv(tlvs, "D2").value;
            String trackKsnString = ChannelListener.findTlv(tlvs, "DF00").value;
            String deviceKsnString = ChannelListener.findTlv(tlvs, "DF01").value;
            String randomNumberString = ChannelListener.findTlv(tlvs, "CA").value;
            String encryptedTracksString = ChannelListener.findTlv(tlvs, "DF41").value;
            String trackKsnString2 = ChannelListener.findTlv(tlvs, "DF07").value;
            if (sureNotString != null) {
                try {
                    boolean sureNotEnabled;
                    switch (Integer.parseInt(sureNotString, 16)) {
                        case 0x00:
                            sureNotEnabled = true;
                            break;
                        case 0x01:
                            sureNotEnabled = false;
                            break;
                        default:
                            sendPacket(Constants.ACK_CARD_STATUS, (byte) 0x0c);
                            return;
                    }
                    // The acknowledgement for a cancellation carries, as payload, a DE TLV holding
                    // one byte 00.
                    sendPacket(Constants.ACK_CARD_STATUS, (byte) 0x00, HexUtil.hexToBytes("DE0100"));
                    listener.onCheckCardCancelled(sureNotEnabled);
                } catch (Exception exception) {
                    sendPacket(Constants.ACK_CARD_STATUS, (byte) 0x0c);
                    return;
                }
            } else if (cardStatusString != null) {
                try {
                    CardStatus cardStatusEnum;
                    Hashtable<String, String> emvTags;
                    switch (Integer.parseInt(cardStatusString, 16)) {
                        case 0x00:
                            cardStatusEnum = CardStatus.NO_CARD;
                            emvTags = null;
                            break;
                        case 0x01:
                            cardStatusEnum = CardStatus.ICC;
                            emvTags = null;
                            break;
                        case 0x02:
                            cardStatusEnum = CardStatus.MCR;
                            emvTags = null;
                            // Without DF41 the clear fields are assembled here. With DF41,
                            // TrackData decodes the block instead.
                            if (encryptedTracksString == null) {
                                // F nibbles become X, and trailing X are then dropped. "1234FFFF"
                                // becomes "1234XXXX" and then "1234"; an F followed by other
                                // digits stays as X.
                                if (maskedPanString == null) maskedPanString = "";
                                else maskedPanString = maskedPanString.toUpperCase(Locale.ENGLISH).replaceAll("F", "X");
                                while (maskedPanString.endsWith("X")) maskedPanString = maskedPanString.substring(0, maskedPanString.length() - 1);
                                if (maskedFpString == null) maskedFpString = "";
                                if (expiryDateString == null) expiryDateString = "";
                                if (cardholderNameString == null) cardholderNameString = "";
                                if (trackKsnString2 == null) trackKsnString2 = "";
                                if (serviceCodeString == null) serviceCodeString = "";
                                // The first byte of each track value is its length, reported in
                                // decimal; the rest is the track data. A D0 value starting "0A"
                                // gives track1Length "10".
                                String track1Length = track1String == null ? ""
                                        : (Integer.parseInt(track1String.substring(0, 2), 16)) + "";
                                String track2Length = track2String == null ? ""
                                        : (Integer.parseInt(track2String.substring(0, 2), 16)) + "";
                                String track3Length = track3String == null ? ""
                                        : (Integer.parseInt(track3String.substring(0, 2), 16)) + "";
                                String track1 = track1String == null ? "" : track1String.substring(2);
                                String track2 = track2String == null ? "" : track2String.substring(2);
                                String track3 = track3String == null ? "" : track3String.substring(2);

                                String trackEncodingMode = "";
                                if (deviceConfigurationString != null) {
                                    byte[] deviceConfigurationBytes = HexUtil.hexToBytes(deviceConfigurationString);
                                    // Bit 3 of the second CD byte selects the encoding. CD "0008"
                                    // has 0x08 there, so the bit is 1 and BCD is reported. A CD
                                    // shorter than two bytes throws and is answered with 0x0c.
                                    // Without CD, the encoding is empty.
                                    int encodingIndex = (deviceConfigurationBytes[1] >> 3) & 0x1;
                                    if (encodingIndex == 1) trackEncodingMode = "BCD";
                                    else trackEncodingMode = "ASCII";
                                }

                                if (randomNumberString == null) randomNumberString = "";

                                // Keys with no source in this reply are filled with empty strings,
                                // and DF03 is stored under "PAN".
                                emvTags = new Hashtable<String, String>();
                                emvTags.put("formatID", "");
                                emvTags.put("maskedPAN", maskedPanString);
                                emvTags.put("PAN", maskedFpString);
                                emvTags.put("expiryDate", expiryDateString);
                                emvTags.put("cardholderName", cardholderNameString);
                                emvTags.put("ksn", trackKsnString2);
                                emvTags.put("serviceCode", serviceCodeString);
                                emvTags.put("track1Length", track1Length);
                                emvTags.put("track2Length", track2Length);
                                emvTags.put("track3Length", track3Length);
                                emvTags.put("encTracks", "");
                                emvTags.put("encTrack1", track1);
                                emvTags.put("encTrack2", track2);
                                emvTags.put("encTrack3", track3);
                                emvTags.put("partialTrack", "");
                                emvTags.put("track1Status", "");
                                emvTags.put("track2Status", "");
                                emvTags.put("track3Status", "");
                                emvTags.put("productType", "");
                                emvTags.put("trackEncoding", trackEncodingMode);
                                emvTags.put("finalMessage", "");
                                emvTags.put("randomNumber", randomNumberString);
                                emvTags.put("encWorkingKey", "");
                            } else {
                                TrackData trackData = new TrackData(HexUtil.hexToBytes(encryptedTracksString));
                                // A CRC failure inside the track block is still acknowledged with
                                // 0x00, and then reported as CRC_ERROR.
                                if (trackData.crcError) {
                                    sendPacket(Constants.ACK_CARD_STATUS, (byte) 0x00);
                                    listener.onError(ChannelError.CRC_ERROR);
                                    return;
                                }
                                emvTags = trackData.toHashtable();
                                // For format "61", the masked PAN comes from DF03 decoded as text,
                                // and the service code is cut to its first three characters.
                                // Without both tags, the event is acknowledged and dropped with no
                                // callback.
                                if (emvTags.get("formatID").equals("61")) {
                                    if (maskedFpString == null || serviceCodeString == null) {
                                        sendPacket(Constants.ACK_CARD_STATUS, (byte) 0x00);
                                        return;
                                    }
                                    emvTags.put("maskedPAN", new String(HexUtil.hexToBytes(maskedFpString)));
                                    emvTags.put("serviceCode", serviceCodeString.substring(0, 3));
                                }
                            }
                            break;
                        case 0x03:
                            cardStatusEnum = CardStatus.TAP_CARD_DETECTED;
                            emvTags = null;
                            break;
                        case 0xfe:
                            cardStatusEnum = CardStatus.BAD_SWIPE;
                            emvTags = null;
                            break;
                        case 0xff:
                            cardStatusEnum = CardStatus.NOT_ICC;
                            emvTags = null;
                            break;
                        // Status 0xfa is acknowledged as accepted but reported to the listener as
                        // INPUT_INVALID.
                        case 0xfa:
                            sendPacket(Constants.ACK_CARD_STATUS, (byte) 0x00);
                            listener.onError(ChannelError.INPUT_INVALID);
                            return;
                        case 0xfc:
                            cardStatusEnum = CardStatus.MAG_HEAD_FAIL;
                            emvTags = null;
                            break;
                        default:
                            sendPacket(Constants.ACK_CARD_STATUS, (byte) 0x0c);
                            return;
                    }
                    sendPacket(Constants.ACK_CARD_STATUS, (byte) 0x00);
                    // A pending PAN request consumes this event: the flag is cleared and onCardPan
                    // gets the number. For status MCR that is "PAN", falling back to "maskedPAN",
                    // then to empty; other statuses get an empty number.
                    if (checkCardPending) {
                        checkCardPending = false;

                        String cardNumberString = "";
                        if (cardStatusEnum == CardStatus.MCR) {
                            cardNumberString = emvTags.get("PAN");
                            String maskedPanString2 = emvTags.get("maskedPAN");
                            if (cardNumberString == null || cardNumberString.equals("")) {
                                if (maskedPanString2 == null || maskedPanString2.equals("")) cardNumberString = "";
                                else cardNumberString = maskedPanString2;
                            }
                        }
                        listener.onCardPan(cardStatusEnum, cardNumberString);
                    } else {
                        listener.onCardStatus(cardStatusEnum, emvTags);
                    }
                    return;
                } catch (Exception exception) {
                    sendPacket(Constants.ACK_CARD_STATUS, (byte) 0x0c);
                    return;
                }
            } else {
                sendPacket(Constants.ACK_CARD_STATUS, (byte) 0x0c);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_INPUT_MODE)) {
            // Uses the same code mapping as RESP_CHECK_CARD. As an event it is acknowledged: 0x00
            // before onInputMode, or 0x0c for an absent or unknown mode.
            String inputModeString = ChannelListener.findTlv(tlvs, "DF0E").value;
            if (inputModeString != null) {
                try {
                    InputMode inputModeEnum;
                    switch (Integer.parseInt(inputModeString, 16)) {
                        case 0x01:
                            inputModeEnum = InputMode.SWIPE;
                            break;
                        case 0x02:
                            inputModeEnum = InputMode.INSERT;
                            break;
                        case 0x03:
                            inputModeEnum = InputMode.SWIPE_OR_INSERT;
                            break;
                        case 0x04:
                            inputModeEnum = InputMode.TAP;
                            break;
                        default:
                            sendPacket(Constants.ACK_INPUT_MODE, (byte) 0x0c);
                            return;
                    }
                    sendPacket(Constants.ACK_INPUT_MODE, (byte) 0x00);
                    listener.onInputMode(inputModeEnum);
                    return;
                } catch (Exception exception) {
                    sendPacket(Constants.ACK_INPUT_MODE, (byte) 0x0c);
                    return;
                }
            } else {
                sendPacket(Constants.ACK_INPUT_MODE, (byte) 0x0c);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_PIN_ENTRY)) {
            // DF35 00 reports a PIN CANCEL with an empty table, and 01 reports nothing. Without
            // DF35, DE 01 reports CMD_NOT_AVAILABLE and DE 00 passes silently.
            String sureNotString = ChannelListener.findTlv(tlvs, "DF35").value;
            String statusString = ChannelListener.findTlv(tlvs, "DE").value;
            Hashtable<String, String> emvTags = new Hashtable<String, String>();
            if (sureNotString != null) {
                try {
                    boolean sureNot;
                    switch (Integer.parseInt(sureNotString, 16)) {
                        case 0x00:
                            sureNot = true;
                            break;
                        case 0x01:
                            sureNot = false;
                            break;
                        default:
                            listener.onError(ChannelError.UNKNOWN);
                            return;
                    }
                    if (sureNot) {
                        listener.onPinEntryResult(PinEntryResult.CANCEL,
                                emvTags);
                    }
                } catch (Exception exception) {
                    listener.onError(ChannelError.UNKNOWN);
                    return;
                }
            } else if (statusString != null) {
                try {
                    boolean isSupported;
                    switch (Integer.parseInt(statusString, 16)) {
                        case 0x00:
                            isSupported = true;
                            break;
                        case 0x01:
                            isSupported = false;
                            break;
                        default:
                            listener.onError(ChannelError.UNKNOWN);
                            return;
                    }
                    if (!isSupported) {
                        listener.onError(ChannelError.CMD_NOT_AVAILABLE);
                    }
                    return;
                } catch (Exception exception) {
                    listener.onError(ChannelError.UNKNOWN);
                    return;
                }
            } else {
                listener.onError(ChannelError.UNKNOWN);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_PIN_ENTRY_RESULT)) {
            // DF51 selects the result. CE, DF05, CA and DF5C are optional and reported as empty
            // strings when absent. The acknowledgement precedes the callback, and a missing DF51
            // gets 0x0c.
            String pinEntryResultString = ChannelListener.findTlv(tlvs, "DF51").value;
            String epbString = ChannelListener.findTlv(tlvs, "CE").value;
            String ks3String = ChannelListener.findTlv(tlvs, "DF05").value;
            String randomString = ChannelListener.findTlv(tlvs, "CA").value;
            String pinKeyString = ChannelListener.findTlv(tlvs, "DF5C").value;
            if (pinEntryResultString == null) {
                sendPacket(Constants.ACK_PIN_ENTRY_RESULT, (byte) 0x0c);
                return;
            }
            PinEntryResult pinEntryResultEnum;
            try {
                switch (Integer.parseInt(pinEntryResultString, 16)) {
                    case 0x00:
                        pinEntryResultEnum = PinEntryResult.ENTERED;
                        break;
                    case 0x01:
                        pinEntryResultEnum = PinEntryResult.CANCEL;
                        break;
                    case 0x02:
                        pinEntryResultEnum = PinEntryResult.TIMEOUT;
                        break;
                    case 0x03:
                        pinEntryResultEnum = PinEntryResult.KEY_ERROR;
                        break;
                    case 0x04:
                        pinEntryResultEnum = PinEntryResult.BYPASS;
                        break;
                    case 0x05:
                        pinEntryResultEnum = PinEntryResult.WRONG_PIN_LENGTH;
                        break;
                    case 0x06:
                        pinEntryResultEnum = PinEntryResult.INCORRECT_PIN;
                        break;
                    default:
                        sendPacket(Constants.ACK_PIN_ENTRY_RESULT,
                                (byte) 0x0c);
                        return;
                }
                if (epbString == null) epbString = "";
                if (ks3String == null) ks3String = "";
                if (randomString == null) randomString = "";
                if (pinKeyString == null) pinKeyString = "";
                Hashtable<String, String> emvTags = new Hashtable<String, String>();
                emvTags.put("epb", epbString);
                emvTags.put("ksn", ks3String);
                emvTags.put("randomNumber", randomString);
                emvTags.put("encWorkingKey", pinKeyString);
                sendPacket(Constants.ACK_PIN_ENTRY_RESULT, (byte) 0x00);
                listener.onPinEntryResult(pinEntryResultEnum,
                        emvTags);
                return;
            } catch (Exception exception) {
                sendPacket(Constants.ACK_PIN_ENTRY_RESULT, (byte) 0x0c);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_ENCRYPT_DATA)) {
            // DE 00 means success and then requires both DF1F and DF06. DE 01 reports failure with
            // an empty table. A missing DE makes parseInt throw, which is reported as UNKNOWN.
            String statusString = ChannelListener.findTlv(tlvs, "DE").value;
            String encryptedDataString = ChannelListener.findTlv(tlvs, "DF1F").value;
            String ksiString = ChannelListener.findTlv(tlvs, "DF06").value;
            try {
                boolean success;
                switch (Integer.parseInt(statusString, 16)) {
                    case 0x00:
                        success = true;
                        break;
                    case 0x01:
                        success = false;
                        break;
                    default:
                        listener.onError(ChannelError.UNKNOWN);
                        return;
                }
                Hashtable<String, String> encryptionResults = new Hashtable<String, String>();
                if (success) {
                    if (encryptedDataString == null || ksiString == null) {
                        listener.onError(ChannelError.UNKNOWN);
                        return;
                    }
                    encryptionResults.put("encryptedData", encryptedDataString);
                    encryptionResults.put("ksn", ksiString);
                }
                listener.onEncryptDataResult(success, encryptionResults);
                return;
            } catch (Exception exception) {
                listener.onError(ChannelError.UNKNOWN);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_ENCRYPT_DATA)) {
            // Follows the same rules as RESP_ENCRYPT_DATA, but failures are answered with 0x0c
            // instead of onError, and success is acknowledged before the callback.
            String statusString = ChannelListener.findTlv(tlvs, "DE").value;
            String encryptedDataString = ChannelListener.findTlv(tlvs, "DF1F").value;
            String ksiString = ChannelListener.findTlv(tlvs, "DF06").value;
            try {
                boolean success;
                switch (Integer.parseInt(statusString, 16)) {
                    case 0x00:
                        success = true;
                        break;
                    case 0x01:
                        success = false;
                        break;
                    default:
                        sendPacket(Constants.ACK_ENCRYPT_DATA, (byte) 0x0c);
                        return;
                }
                Hashtable<String, String> encryptionResults = new Hashtable<String, String>();
                if (success) {
                    if (encryptedDataString == null || ksiString == null) {
                        sendPacket(Constants.ACK_ENCRYPT_DATA,
                                (byte) 0x0c);
                        return;
                    }
                    encryptionResults.put("encryptedData", encryptedDataString);
                    encryptionResults.put("ksn", ksiString);
                }
                sendPacket(Constants.ACK_ENCRYPT_DATA, (byte) 0x00);
                listener.onEncryptDataResult(success, encryptionResults);
                return;
            } catch (Exception exception) {
                sendPacket(Constants.ACK_ENCRYPT_DATA, (byte) 0x0c);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_REQUEST_CLEAR_DISPLAY)) {
            // Acknowledged first and then passed on; there are no fields to check.
            sendPacket(Constants.ACK_REQUEST_CLEAR_DISPLAY, (byte) 0x00);
            listener.onRequestClearDisplay();
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_SET_TERMINAL_TIME)) {
            // nothing to do
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_START_EMV)) {
            // Only DE 01 produces a callback (INPUT_INVALID). DE 00 and an absent DE are silent.
            String statusString = ChannelListener.findTlv(tlvs, "DE").value;
            if (statusString != null) {
                try {
                    boolean valid;
                    switch (Integer.parseInt(statusString, 16)) {
                        case 0x00:
                            valid = true;
                            break;
                        case 0x01:
                            valid = false;
                            break;
                        default:
                            listener.onError(ChannelError.UNKNOWN);
                            return;
                    }
                    if (!valid) {
                        listener.onError(ChannelError.INPUT_INVALID);
                    }
                    return;
                } catch (Exception exception) {
                    listener.onError(ChannelError.UNKNOWN);
                    return;
                }
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_REQUEST_SET_AMOUNT)) {
            // An amount held back by startTransaction is sent right away with a fresh retry count.
            // Otherwise amountPending tells the next startTransaction to send immediately, and the
            // listener is asked for an amount.
            sendPacket(Constants.ACK_REQUEST_SET_AMOUNT, (byte) 0x00);
            if (!pendingAmount.equals("")) {
                retries = 0;
                packet = new Packet(Constants.CMD_SET_AMOUNT, (byte) 0x00, (byte) 0x00, HexUtil.hexToBytes(pendingAmount));
                pendingAmount = "";
                channel.enqueuePacket(packet);
            } else {
                amountPending = true;
                listener.onRequestSetAmount();
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_SET_AMOUNT)) {
            // DE 01 reports CMD_NOT_AVAILABLE; DE 00 and an absent DE are silent.
            String statusString = ChannelListener.findTlv(tlvs, "DE").value;
            if (statusString != null) {
                try {
                    boolean isSupported;
                    switch (Integer.parseInt(statusString, 16)) {
                        case 0x00:
                            isSupported = true;
                            break;
                        case 0x01:
                            isSupported = false;
                            break;
                        default:
                            listener.onError(ChannelError.UNKNOWN);
                            return;
                    }
                    if (!isSupported) {
                        listener.onError(ChannelError.CMD_NOT_AVAILABLE);
                    }
                    return;
                } catch (Exception exception) {
                    listener.onError(ChannelError.UNKNOWN);
                    return;
                }
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_SELECT_ITEM)) {
            String menuItemsString = ChannelListener.findTlv(tlvs, "DF27").value;
            String controlString = ChannelListener.findTlv(tlvs, "DF3E").value;
            if (menuItemsString == null || controlString == null) {
                sendPacket(Constants.ACK_SELECT_ITEM, (byte) 0x0c);
                return;
            }
            // Items are separated by zero bytes.
            byte[] menuItems = HexUtil.hexToBytes(menuItemsString);
            List<String> menuItemsList = new ArrayList<String>();
            ByteArrayOutputStream menuItem = new ByteArrayOutputStream();
            // An item is added only when a zero byte follows it, and empty runs are skipped. The
            // bytes "A 00 00 B 00" give ["A", "B"], while bytes after the last zero are not added.
            for (int i = 0; i < menuItems.length; i++) {
                if (menuItems[i] != 0x00) {
                    menuItem.write(menuItems[i]);
                } else {
                    if (menuItem.size() > 0) {
                        menuItemsList.add(new String(menuItem.toByteArray()));
                        menuItem.reset();
                    }
                }
            }

            // A menu with no items is rejected with 0x0c before the control byte is read.
            if (menuItemsList.size() == 0) {
                sendPacket(Constants.ACK_SELECT_ITEM, (byte) 0x0c);
                return;
            }
            boolean zoomInMode;
            try {
                // DF3E 01 turns zoom-in mode on and 00 turns it off; other values are rejected.
                switch (Integer.parseInt(controlString, 16)) {
                    case 0x00:
                        zoomInMode = false;
                        break;
                    case 0x01:
                        zoomInMode = true;
                        break;
                    default:
                        sendPacket(Constants.ACK_SELECT_ITEM,
                                (byte) 0x0c);
                        return;
                }
            } catch (Exception exception) {
                sendPacket(Constants.ACK_SELECT_ITEM, (byte) 0x0c);
                return;
            }
            sendPacket(Constants.ACK_SELECT_ITEM, (byte) 0x00);
            listener.onRequestSelectItem(menuItemsList, zoomInMode);
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_SET_DELAY)) {
            // nothing to do
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_REQUEST_SERVER_CHECK)) {
            // Acknowledged first and then passed on; there are no fields to check.
            sendPacket(Constants.ACK_REQUEST_SERVER_CHECK, (byte) 0x00);
            listener.onRequestServerCheck();
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_SEND_PIN)) {
            // nothing to do
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_PROCESS_REQUEST)) {
            String messageString = ChannelListener.findTlv(tlvs, "DF3B").value;
            String errorCodeString = ChannelListener.findTlv(tlvs, "DF3C").value;
            String isStoredFirmwareString = ChannelListener.findTlv(tlvs, "DF3D").value;
            // Only the first present tag counts, checked in the order DF3B, DF3C, DF3D. The
            // listener runs before the 0x00 acknowledgement. With none of the three tags, the
            // event gets 0x0c.
            if (messageString != null) {
                listener.onOnlineRequest(messageString);
            } else if (errorCodeString != null) {
                listener.onReferralRequest(errorCodeString);
            } else if (isStoredFirmwareString != null) {
                listener.onAdviceRequest(isStoredFirmwareString);
            } else {
                sendPacket(Constants.ACK_PROCESS_REQUEST, (byte) 0x0c);
                return;
            }
            sendPacket(Constants.ACK_PROCESS_REQUEST, (byte) 0x00);
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_SET_TEXT)) {
            // nothing to do
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_TRANSACTION_RESULT)) {
            String resultString = ChannelListener.findTlv(tlvs, "DF2A").value;
            String transactionInfoString = ChannelListener.findTlv(tlvs, "9F04").value;
            if (resultString != null) {
                EmvResult resultEnum;
                try {
                    // Results 0x00 to 0x0e and 0x14 are mapped. Any other value, or a missing
                    // DF2A, is answered with 0x0c and no callback.
                    switch (Integer.parseInt(resultString, 16)) {
                        case 0x00:
                            resultEnum = EmvResult.APPROVED;
                            break;
                        case 0x01:
                            resultEnum = EmvResult.TERMINATED;
                            break;
                        case 0x02:
                            resultEnum = EmvResult.DECLINED;
                            break;
                        case 0x03:
                            resultEnum = EmvResult.CANCEL;
                            break;
                        case 0x04:
                            resultEnum = EmvResult.CAPK_FAIL;
                            break;
                        case 0x05:
                            resultEnum = EmvResult.NOT_ICC;
                            break;
                        case 0x06:
                            resultEnum = EmvResult.CARD_BLOCKED;
                            break;
                        case 0x07:
                            resultEnum = EmvResult.DEVICE_ERROR;
                            break;
                        case 0x08:
                            resultEnum = EmvResult.CARD_NOT_SUPPORTED;
                            break;
                        case 0x09:
                            resultEnum = EmvResult.MISSING_MANDATORY_DATA;
                            break;
                        case 0x0a:
                            resultEnum = EmvResult.NO_EMV_APPS;
                            break;
                        case 0x0b:
                            resultEnum = EmvResult.INVALID_ICC_DATA;
                            break;
                        case 0x0c:
                            resultEnum = EmvResult.CONDITION_NOT_SATISFIED;
                            break;
                        case 0x0d:
                            resultEnum = EmvResult.APPLICATION_BLOCKED;
                            break;
                        case 0x0e:
                            resultEnum = EmvResult.NOT_ACCEPTED;
                            break;
                        case 0x14:
                            resultEnum = EmvResult.ICC_CARD_REMOVED;
                            break;
                        default:
                            sendPacket(Constants.ACK_TRANSACTION_RESULT,
                                    (byte) 0x0c);
                            return;
                    }
                    sendPacket(Constants.ACK_TRANSACTION_RESULT, (byte) 0x00);
                    listener.onTransactionResult(resultEnum);
                } catch (Exception exception) {
                    sendPacket(Constants.ACK_TRANSACTION_RESULT, (byte) 0x0c);
                    return;
                }
            } else {
                sendPacket(Constants.ACK_TRANSACTION_RESULT, (byte) 0x0c);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_REQUEST_CONFIRM)) {
            // Acknowledged first and then passed on; there are no fields to check.
            sendPacket(Constants.ACK_REQUEST_CONFIRM, (byte) 0x00);
            listener.onRequestConfirm();
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_SET_ENABLED)) {
            // nothing to do
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_GET_PAN)) {
            String sureNotString = ChannelListener.findTlv(tlvs, "DF35").value;
            if (sureNotString != null) {
                try {
                    // DF35 00 reports an empty result: to onPanResult while a PAN request is
                    // pending, and to onCardDataResult otherwise. DF35 01 is silent. The pending
                    // flag is not cleared here.
                    switch (Integer.parseInt(sureNotString, 16)) {
                        case 0x00:
                            if (checkCardPending) listener.onPanResult("");
                            else listener.onCardDataResult(false, "");
                            break;
                        case 0x01:
                            break;
                        default:
                            listener.onError(ChannelError.UNKNOWN);
                            return;
                    }
                } catch (Exception exception) {
                    listener.onError(ChannelError.UNKNOWN);
                    return;
                }
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_CARD_DATA)) {
            String thirdPartyInfoString = ChannelListener.findTlv(tlvs, "DF46").value;
            // The event is acknowledged before its content is checked, so even an empty DF46 gets
            // 0x00.
            sendPacket(Constants.ACK_CARD_DATA, (byte) 0x00);
            if (thirdPartyInfoString != null && thirdPartyInfoString.length() > 0) {
                if (checkCardPending) {
                    try {
                        // While a PAN is pending, DF46 is parsed as nested TLVs and the PAN is
                        // taken from 5A, else C4, else empty. F or f nibbles become X and trailing
                        // X are removed, so "1234ffff" yields "1234". A parse failure yields an
                        // empty PAN. The pending flag stays set here.
                        Hashtable<String, String> tlvs2 = ChannelListener.parseTlvTable(thirdPartyInfoString);
                        String panString = tlvs2.get("5A");
                        if (panString == null) {
                            panString = tlvs2.get("C4");
                        }
                        if (panString == null) {
                            panString = "";
                        }
                        panString = panString.replaceAll("f", "X");
                        panString = panString.replaceAll("F", "X");
                        while (panString.endsWith("X")) {
                            panString = panString.substring(0, panString.length() - 1);
                        }
                        listener.onPanResult(panString);
                    } catch (Exception exception) {
                        listener.onPanResult("");
                    }
                } else {
                    // Without a pending PAN request, the raw DF46 hex goes to onCardDataResult. An
                    // absent or empty DF46 reports false with null.
                    listener.onCardDataResult(true, thirdPartyInfoString);
                }
            } else {
                if (checkCardPending) {
                    listener.onPanResult("");
                } else {
                    listener.onCardDataResult(false, null);
                }
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_RAW_DATA)) {
            sendPacket(Constants.ACK_RAW_DATA, (byte) 0x00);
            // The whole payload, not a single tag, is passed on as hex.
            String rawDataString = HexUtil.bytesToHex(packetReceived.getPayload());
            listener.onRawData(rawDataString);
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_NOTIFY)) {
            // nothing to do
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_GET_KSN)) {
            String pinKsnString = ChannelListener.findTlv(tlvs, "DF05").value;
            String emvKsnString = ChannelListener.findTlv(tlvs, "DF06").value;
            String trackKsnString = ChannelListener.findTlv(tlvs, "DF07").value;
            String uidString = ChannelListener.findTlv(tlvs, "D8").value;
            String csnString = ChannelListener.findTlv(tlvs, "DF31").value;
            // DF05, DF06, DF07 and D8 are required; DF31 defaults to empty.
            if (pinKsnString == null || emvKsnString == null
                    || trackKsnString == null || uidString == null) {
                listener.onError(ChannelError.UNKNOWN);
                return;
            }
            if (csnString == null) csnString = "";

            Hashtable<String, String> ksnTable = new Hashtable<String, String>();
            ksnTable.put("pinKsn", pinKsnString);
            ksnTable.put("emvKsn", emvKsnString);
            ksnTable.put("trackKsn", trackKsnString);
            ksnTable.put("uid", uidString);
            ksnTable.put("csn", csnString);
            listener.onKsnResult(ksnTable);
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_POWER_ON_ICC)) {
            String sureNotString = ChannelListener.findTlv(tlvs, "DE").value;
            String statusWordString = ChannelListener.findTlv(tlvs, "DF13").value;
            String atrLengthString = ChannelListener.findTlv(tlvs, "DF42").value;
            String ksnString = ChannelListener.findTlv(tlvs, "DF06").value;
            try {
                boolean sureNot;
                // DE 00 is success. DF13 is reported under "atr". DF42, a hex length, is reported
                // in decimal and defaults to 0, so "0F" becomes "15". A missing DE throws and is
                // reported as UNKNOWN.
                switch (Integer.parseInt(sureNotString, 16)) {
                    case 0x00:
                        sureNot = true;
                        break;
                    case 0x01:
                        sureNot = false;
                        break;
                    default:
                        listener.onError(ChannelError.UNKNOWN);
                        return;
                }
                if (statusWordString == null) statusWordString = "";
                if (atrLengthString == null) atrLengthString = "0";
                if (ksnString == null) ksnString = "";

                Hashtable<String, String> cardResults = new Hashtable<String, String>();
                cardResults.put("atr", statusWordString);
                cardResults.put("atrLength", Integer.parseInt(atrLengthString, 16) + "");
                cardResults.put("ksn", ksnString);
                listener.onPowerOnIccResult(sureNot, cardResults);
                return;
            } catch (Exception exception) {
                listener.onError(ChannelError.UNKNOWN);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_POWER_OFF_ICC)) {
            String sureNotString = ChannelListener.findTlv(tlvs, "DE").value;
            try {
                boolean sureNot;
                // DE 00 reports true and DE 01 false; a missing DE or any other value reports
                // UNKNOWN.
                switch (Integer.parseInt(sureNotString, 16)) {
                    case 0x00:
                        sureNot = true;
                        break;
                    case 0x01:
                        sureNot = false;
                        break;
                    default:
                        listener.onError(ChannelError.UNKNOWN);
                        return;
                }
                listener.onPowerOffIccResult(sureNot);
            } catch (Exception exception) {
                listener.onError(ChannelError.UNKNOWN);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_APDU)) {
            String sureNotString = ChannelListener.findTlv(tlvs, "DE").value;
            String responseLengthString = ChannelListener.findTlv(tlvs, "DF43").value;
            String responseString = ChannelListener.findTlv(tlvs, "DF15").value;
            try {
                boolean sureNot;
                switch (Integer.parseInt(sureNotString, 16)) {
                    case 0x00:
                        sureNot = true;
                        break;
                    case 0x01:
                        sureNot = false;
                        break;
                    default:
                        listener.onError(ChannelError.UNKNOWN);
                        return;
                }
                Hashtable<String, String> apduResponse = null;
                // Success requires DF15. DF43, if present, is converted from hex to decimal, e.g.
                // "10" to "16". On failure the listener gets null for the table.
                if (sureNot) {
                    if (responseString == null) {
                        listener.onError(ChannelError.UNKNOWN);
                        return;
                    }
                    apduResponse = new Hashtable<String, String>();
                    apduResponse.put("apdu", responseString);
                    if (responseLengthString != null)
                        apduResponse.put("apduLength",
                                String.valueOf(Integer.parseInt(responseLengthString, 16)));
                }
                listener.onApduResult(sureNot, apduResponse);
            } catch (Exception exception) {
                listener.onError(ChannelError.UNKNOWN);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_READ_SETTING)) {
            String statusString = ChannelListener.findTlv(tlvs, "DF54").value;
            try {
                TlvStatus statusEnum;
                switch (Integer.parseInt(statusString, 16)) {
                    case 0x00:
                        statusEnum = TlvStatus.SUCCESS;
                        break;
                    case 0x01:
                        statusEnum = TlvStatus.TAG_NOT_FOUND;
                        break;
                    case 0x02:
                        statusEnum = TlvStatus.TAG_INCORRECT;
                        break;
                    case 0x03:
                        statusEnum = TlvStatus.BOOTLOADER_NOT_SUPPORT;
                        break;
                    default:
                        listener.onError(ChannelError.UNKNOWN);
                        return;
                }
                String dataString = "";
                // On success, the reply is rebuilt as one TLV string from every entry except the
                // status tag DF54, joining tag, length and value as parsed. A success with no
                // other entries is reported as UNKNOWN. Other statuses pass an empty string.
                if (statusEnum == TlvStatus.SUCCESS) {
                    for (int i = 0; i < tlvs.size(); ++i) {
                        TlvEntry entry = tlvs.get(i);
                        if (!entry.tag.equalsIgnoreCase("DF54")) {
                            dataString += entry.tag;
                            dataString += entry.length;
                            dataString += entry.value;
                        }
                    }
                    if (dataString.equals("")) {
                        listener.onError(ChannelError.UNKNOWN);
                        return;
                    }
                }
                listener.onReadSettingResult(statusEnum, dataString);
            } catch (Exception exception) {
                listener.onError(ChannelError.UNKNOWN);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_UPDATE_SETTING)) {
            String statusString = ChannelListener.findTlv(tlvs, "DF55").value;
            try {
                TlvStatus statusEnum;
                // The status codes here differ from RESP_READ_SETTING: 02 is LENGTH_INCORRECT, 03
                // TLV_INCORRECT and 04 BOOTLOADER_NOT_SUPPORT.
                switch (Integer.parseInt(statusString, 16)) {
                    case 0x00:
                        statusEnum = TlvStatus.SUCCESS;
                        break;
                    case 0x01:
                        statusEnum = TlvStatus.TAG_NOT_FOUND;
                        break;
                    case 0x02:
                        statusEnum = TlvStatus.LENGTH_INCORRECT;
                        break;
                    case 0x03:
                        statusEnum = TlvStatus.TLV_INCORRECT;
                        break;
                    case 0x04:
                        statusEnum = TlvStatus.BOOTLOADER_NOT_SUPPORT;
                        break;
                    default:
                        listener.onError(ChannelError.UNKNOWN);
                        return;
                }
                listener.onUpdateSettingResult(statusEnum);
            } catch (Exception exception) {
                listener.onError(ChannelError.UNKNOWN);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_PIN_BLOCK)) {
            String epbString = ChannelListener.findTlv(tlvs, "CE").value;
            String ksnString = ChannelListener.findTlv(tlvs, "DF05").value;
            // Both CE and DF05 are required. DF05 is passed as "pinKsn", not as "ksn" as in the
            // PIN entry result.
            if (epbString == null || ksnString == null) {
                sendPacket(Constants.ACK_PIN_BLOCK, (byte) 0x0c);
                return;
            }
            Hashtable<String, String> emvTags = new Hashtable<String, String>();
            if (epbString != null) emvTags.put("epb", epbString);
            if (ksnString != null) emvTags.put("pinKsn", ksnString);
            sendPacket(Constants.ACK_PIN_BLOCK, (byte) 0x00);
            listener.onPinBlock(emvTags);
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_AUDIO_TEST)) {
            String dataString = ChannelListener.findTlv(tlvs, "DF45").value;
            if (dataString == null) {
                AudioSession.finishTest(false);
                return;
            }
            // The test passes when each byte equals its own index.
            byte[] microphoneTestBuffer = HexUtil.hexToBytes(dataString);
            // The index is masked to a byte, so after 256 bytes the expected value wraps to 00.
            // "000102" passes, and "000203" fails at the second byte.
            for (int i = 0; i < microphoneTestBuffer.length; ++i) {
                if ((microphoneTestBuffer[i] & 0xff) != (i & 0xff)) {
                    AudioSession.finishTest(false);
                    return;
                }
            }
            AudioSession.finishTest(true);
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_CONFIRM_RESULT)) {
            String sureNotString = ChannelListener.findTlv(tlvs, "DE").value;
            try {
                boolean sureNot;
                // DE 00 reports true and DE 01 false, each after a 0x00 acknowledgement; anything
                // else gets 0x0c.
                switch (Integer.parseInt(sureNotString, 16)) {
                    case 0x00:
                        sureNot = true;
                        break;
                    case 0x01:
                        sureNot = false;
                        break;
                    default:
                        sendPacket(Constants.ACK_CONFIRM_RESULT,
                                (byte) 0x0c);
                        return;
                }
                sendPacket(Constants.ACK_CONFIRM_RESULT, (byte) 0x00);
                listener.onConfirmResult(sureNot);
            } catch (Exception exception) {
                sendPacket(Constants.ACK_CONFIRM_RESULT, (byte) 0x0c);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_INPUT_AMOUNT)) {
            String sureNotString = ChannelListener.findTlv(tlvs, "DE").value;
            String errorString = ChannelListener.findTlv(tlvs, "DF35").value;
            try {
                // DF35 takes priority and reports a cancellation. Otherwise DE reports the
                // response to the amount request. With neither tag, the listener gets UNKNOWN.
                if (errorString != null) {
                    boolean sureNot;
                    switch (Integer.parseInt(errorString, 16)) {
                        case 0x00:
                            sureNot = true;
                            break;
                        case 0x01:
                            sureNot = false;
                            break;
                        default:
                            listener.onError(ChannelError.UNKNOWN);
                            return;
                    }
                    listener.onInputAmountCancelled(sureNot);
                } else if (sureNotString != null) {
                    boolean sureNot;
                    switch (Integer.parseInt(sureNotString, 16)) {
                        case 0x00:
                            sureNot = true;
                            break;
                        case 0x01:
                            sureNot = false;
                            break;
                        default:
                            listener.onError(ChannelError.UNKNOWN);
                            return;
                    }
                    listener.onInputAmountResponse(sureNot);
                }
                else {
                    listener.onError(ChannelError.UNKNOWN);
                } return;
            } catch (Exception exception) {
                listener.onError(ChannelError.UNKNOWN);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_INPUT_AMOUNT)) {
            String amountString = ChannelListener.findTlv(tlvs, "9F02").value;
            String otherAmountString = ChannelListener.findTlv(tlvs, "9F03").value;
            String currencyCode = ChannelListener.findTlv(tlvs, "5F2A").value;
            String decimalPlacesString = ChannelListener.findTlv(tlvs, "5F36").value;
            String transactionTypeString = ChannelListener.findTlv(tlvs, "9C").value;
            String statusString = ChannelListener.findTlv(tlvs, "DF53").value;
            if (statusString == null) {
                sendPacket(Constants.ACK_INPUT_AMOUNT, (byte) 0x0c);
                return;
            }
            try {
                // DF53 01 is a cancellation, and 02 is acknowledged with no callback. Status 00
                // needs 9F02, 5F2A and 5F36.
                switch (Integer.parseInt(statusString, 16)) {
                    case 0x00:
                        if (amountString == null || currencyCode == null
                                || decimalPlacesString == null) {
                            sendPacket(Constants.ACK_INPUT_AMOUNT,
                                    (byte) 0x0c);
                            return;
                        }
                        int decimalPlaces = Integer.parseInt(decimalPlacesString, 16);
                        // The decimal point is inserted from the right, then leading zeros are
                        // stripped, stopping at "0.". With 2 places, "000000012345" becomes
                        // "123.45" and "000000000050" becomes "0.50". An all-zero amount with no
                        // places becomes empty. More places than digits throws and is answered
                        // with 0x0c.
                        if (decimalPlaces > 0) {
                            amountString = amountString.substring(0, amountString.length()
                                    - decimalPlaces) + "." + amountString.substring(amountString.length() - decimalPlaces);
                        }
                        while (amountString.startsWith("0") && !amountString.startsWith("0.")) {
                            amountString = amountString.substring(1);
                        }

                        Hashtable<String, String> emvTags = new Hashtable<String, String>();
                        emvTags.put("amount", amountString);
                        emvTags.put("currencyCode", currencyCode);
                        sendPacket(Constants.ACK_INPUT_AMOUNT, (byte) 0x00);
                        listener.onAmountInput(emvTags);
                        break;
                    case 0x01:
                        sendPacket(Constants.ACK_INPUT_AMOUNT, (byte) 0x00);
                        listener.onInputAmountCancelled(true);
                        break;
                    case 0x02:
                        sendPacket(Constants.ACK_INPUT_AMOUNT, (byte) 0x00);
                        break;
                    default:
                        sendPacket(Constants.ACK_INPUT_AMOUNT, (byte) 0x0c);
                        break;
                }
            } catch (Exception exception) {
                sendPacket(Constants.ACK_INPUT_AMOUNT, (byte) 0x0c);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_INPUT_NUMBER)) {
            String sureNotString = ChannelListener.findTlv(tlvs, "DE").value;
            String errorString = ChannelListener.findTlv(tlvs, "DF35").value;
            try {
                // DF35 00 reports a CANCEL with an empty number, and DF35 01 reports
                // CMD_NOT_AVAILABLE. Without DF35, DE 01 reports CMD_NOT_AVAILABLE and DE 00 is
                // silent. With neither tag, the listener gets UNKNOWN.
                if (errorString != null) {
                    switch (Integer.parseInt(errorString, 16)) {
                        case 0x00:
                            listener.onNumberInputResult(PinResult.CANCEL, "");
                            break;
                        case 0x01:
                            listener.onError(ChannelError.CMD_NOT_AVAILABLE);
                            break;
                        default:
                            listener.onError(ChannelError.UNKNOWN);
                            return;
                    }
                } else if (sureNotString != null) {
                    switch (Integer.parseInt(sureNotString, 16)) {
                        case 0x00:
                            break;
                        case 0x01:
                            listener.onError(ChannelError.CMD_NOT_AVAILABLE);
                            break;
                        default:
                            listener.onError(ChannelError.UNKNOWN);
                            return;
                    }
                } else {
                    listener.onError(ChannelError.UNKNOWN);
                    return;
                }
            } catch (Exception exception) {
                listener.onError(ChannelError.UNKNOWN);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_INPUT_NUMBER)) {
            String errorString = ChannelListener.findTlv(tlvs, "DF35").value;
            String cardStatusString = ChannelListener.findTlv(tlvs, "DF56").value;
            String pinString = ChannelListener.findTlv(tlvs, "DF2D").value;
            try {
                // DF35 takes priority over DF56. In the DF35 path, the 0x00 acknowledgement goes
                // out before the callback.
                if (errorString != null) {
                    switch (Integer.parseInt(errorString, 16)) {
                        case 0x00:
                            sendPacket(Constants.ACK_INPUT_NUMBER, (byte) 0x00);
                            listener.onNumberInputResult(PinResult.CANCEL, "");
                            break;
                        case 0x01:
                            sendPacket(Constants.ACK_INPUT_NUMBER, (byte) 0x00);
                            listener.onError(ChannelError.CMD_NOT_AVAILABLE);
                            break;
                        default:
                            sendPacket(Constants.ACK_INPUT_NUMBER, (byte) 0x0c);
                            break;
                    }
                }
                else if (cardStatusString != null) {
                    PinResult pinResult;
                    switch (Integer.parseInt(cardStatusString, 16)) {
                        case 0x00:
                            if (pinString == null) {
                                sendPacket(Constants.ACK_INPUT_NUMBER, (byte) 0x0c);
                                return;
                            }
                            // Each byte is appended as its decimal value.
                            byte[] pinStringBytes = HexUtil.hexToBytes(pinString);
                            pinString = "";
                            // For example, DF2D "010203" gives "123", and a byte 0x0A gives "10".
                            for (int i = 0; i < pinStringBytes.length; ++i) {
                                pinString += pinStringBytes[i];
                            }
                            pinResult = PinResult.ENTERED;
                            break;
                        case 0x01:
                            pinResult = PinResult.TIMEOUT;
                            break;
                        case 0x02:
                            pinResult = PinResult.WRONG_LENGTH;
                            break;
                        case 0x03:
                            pinResult = PinResult.CANCEL;
                            break;
                        case 0x04:
                            pinResult = PinResult.BYPASS;
                            break;
                        default:
                            sendPacket(Constants.ACK_INPUT_NUMBER, (byte) 0x0c);
                            return;
                    }
                    // Results other than ENTERED pass on any DF2D value unconverted; without one,
                    // the number is empty.
                    if (pinString == null) {
                        pinString = "";
                    }
                    sendPacket(Constants.ACK_INPUT_NUMBER, (byte) 0x00);
                    listener.onNumberInputResult(pinResult, pinString);
                }
                else {
                    sendPacket(Constants.ACK_INPUT_NUMBER, (byte) 0x0c);
                }
            } catch (Exception exception) {
                sendPacket(Constants.ACK_INPUT_NUMBER, (byte) 0x0c);
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_CANCEL)) {
            String sureNotString = ChannelListener.findTlv(tlvs, "DE").value;
            String dataString = ChannelListener.findTlv(tlvs, "DF59").value;
            // DF59 must be exactly four hex characters, two bytes, to be compared with the command
            // constants; otherwise the reply is UNKNOWN.
            if (sureNotString == null || dataString == null
                    || dataString.length() != 4) {
                listener.onError(ChannelError.UNKNOWN);
                return;
            }
            try {
                // DF59 holds the command that was cancelled.
                byte[] header = HexUtil.hexToBytes(dataString);
                // DE 00 means the cancel succeeded. Check card and input amount then report a true
                // cancellation; input number, PIN, delay and set amount are silent; other commands
                // give UNKNOWN. DE 01 means it failed. Check card and input amount then report
                // false, and the other four give CMD_NOT_AVAILABLE.
                switch (Integer.parseInt(sureNotString, 16)) {
                    case 0x00:
                        if (Arrays.equals(header, Constants.CMD_CHECK_CARD)) {
                            listener.onCheckCardCancelled(true);
                        }
                        else if (Arrays.equals(header, Constants.CMD_INPUT_NUMBER)
                                || Arrays.equals(header, Constants.CMD_SEND_PIN)
                                || Arrays.equals(header, Constants.CMD_SET_DELAY)
                                || Arrays.equals(header, Constants.CMD_SET_AMOUNT)) {
                            break;
                        }
                        else if (Arrays.equals(header, Constants.CMD_INPUT_AMOUNT)) {
                            listener.onInputAmountCancelled(true);
                        }
                        else {
                            listener.onError(ChannelError.UNKNOWN);
                        }
                        return;
                    case 0x01:
                        if (Arrays.equals(header, Constants.CMD_CHECK_CARD)) {
                            listener.onCheckCardCancelled(false);
                        }
                        else if (Arrays.equals(header, Constants.CMD_INPUT_NUMBER)) {
                            listener.onError(ChannelError.CMD_NOT_AVAILABLE);
                        }
                        else if (Arrays.equals(header, Constants.CMD_SEND_PIN)) {
                            listener.onError(ChannelError.CMD_NOT_AVAILABLE);
                        }
                        else if (Arrays.equals(header, Constants.CMD_SET_DELAY)) {
                            listener.onError(ChannelError.CMD_NOT_AVAILABLE);
                        }
                        else if (Arrays.equals(header, Constants.CMD_SET_AMOUNT)) {
                            listener.onError(ChannelError.CMD_NOT_AVAILABLE);
                        }
                        else if (Arrays.equals(header, Constants.CMD_INPUT_AMOUNT)) {
                            listener.onInputAmountCancelled(false);
                        }
                        else {
                            listener.onError(ChannelError.UNKNOWN);
                        }
                        return;
                    default:
                        listener.onError(ChannelError.UNKNOWN);
                        return;
                }
            } catch (Exception exception) {
                listener.onError(ChannelError.UNKNOWN);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_LOAD_KEY)) {
            String mainKeyString = ChannelListener.findTlv(tlvs, "DF2C").value;
            String verificationString = ChannelListener.findTlv(tlvs, "DF2E").value;
            // Every key reply must carry DF2C. Outside a batch, the reply goes straight to
            // onKeyLoadResult.
            if (mainKeyString == null) {
                listener.onError(ChannelError.UNKNOWN);
                return;
            }
            if (!keysLoading) {
                listener.onKeyLoadResult(mainKeyString);
                return;
            }
            // Trace for keys 1 and 2. The first reply is stored under 1 and key 2 is sent. The
            // second reply is stored under 2 and keyIndex reaches 2, so the next block runs at
            // once, stores it under 2 again and tests for "9000". Each reply to an extra key also
            // lands there, replacing the value under the last index.
            if (keyIndex < keyHashes.length) {
                keyResults.put(keyIndexes[keyIndex], mainKeyString);
                keyIndex++;
                if (keyIndex < keyHashes.length) sendNextKey();
            }
            if (keyIndex >= keyHashes.length) {
                keyResults.put(keyIndexes[keyIndex - 1], mainKeyString);

                // A final reply not ending in "9000" ends the batch at once, and no extra keys are
                // sent.
                if (!mainKeyString.endsWith("9000")) {
                    listener.onKeysLoaded(keyResults);
                } else {
                    sendNextExtra();
                }
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_TLV_DATA)) {
            // The whole payload is passed on as hex.
            String tlvString = HexUtil.bytesToHex(packetReceived.getPayload());
            listener.onTlvData(tlvString);
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_FIRMWARE_UPDATE)) {
            // nothing to do
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_FIRMWARE_BLOCK)) {
            String isValidPatchString = ChannelListener.findTlv(tlvs, "DF1A").value;
            String lengthPatchedString = ChannelListener.findTlv(tlvs, "DF1B").value;
            String nextBlockString = ChannelListener.findTlv(tlvs, "DF8222").value;
            // DF8222 is parsed as a hex number. A nonzero value asks for that block next; zero
            // or an absent tag means the update result follows.
            if (nextBlockString != null) {
                // For example, DF8222 "0002" asks for block 2: the event is acknowledged and that
                // block is sent.
                int nextBlock = Integer.parseInt(nextBlockString, 16);
                if (nextBlock != 0) {
                    sendPacket(Constants.ACK_FIRMWARE_BLOCK, (byte) 0x00);
                    sendFirmwareBlock(nextBlock);
                    return;
                }
            }
            // The final report needs DF1A and DF1B. DF1A "00" means not valid, and any other value
            // means valid. DF1B is a hex length, so "0200" gives 512.
            if (isValidPatchString == null || lengthPatchedString == null) {
                sendPacket(Constants.ACK_FIRMWARE_BLOCK, (byte) 0x0c);
                return;
            }
            boolean isValidPatch = !isValidPatchString.equalsIgnoreCase("00");
            int lengthPatched = Integer.parseInt(lengthPatchedString, 16);
            sendPacket(Constants.ACK_FIRMWARE_BLOCK, (byte) 0x00);
            listener.onFirmwareBlockResult(lengthPatched, isValidPatch);
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_PRINT)) {
            String errorString = ChannelListener.findTlv(tlvs, "DF52").value;
            PrinterStatus errorEnum;
            if (errorString != null) {
                // Only a non-success status reaches the listener, as onPrinterError. Success is
                // silent, and an absent or unknown status gives UNKNOWN.
                switch (Integer.parseInt(errorString, 16)) {
                    case 0x00:
                        errorEnum = PrinterStatus.SUCCESS;
                        break;
                    case 0x01:
                        errorEnum = PrinterStatus.NO_PAPER;
                        break;
                    case 0x02:
                        errorEnum = PrinterStatus.WRONG_CMD;
                        break;
                    case 0x03:
                        errorEnum = PrinterStatus.OVERHEAT;
                        break;
                    case 0x04:
                        errorEnum = PrinterStatus.BUSY;
                        break;
                    default:
                        listener.onError(ChannelError.UNKNOWN);
                        return;
                }
            } else {
                listener.onError(ChannelError.UNKNOWN);
                return;
            }
            if (errorEnum != PrinterStatus.SUCCESS) {
                listener.onPrinterError(errorEnum);
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_PRINT_RESULT)) {
            String errorString = ChannelListener.findTlv(tlvs, "DF52").value;
            PrinterStatus errorEnum;
            if (errorString != null) {
                switch (Integer.parseInt(errorString, 16)) {
                    case 0x00:
                        errorEnum = PrinterStatus.SUCCESS;
                        break;
                    case 0x01:
                        errorEnum = PrinterStatus.NO_PAPER;
                        break;
                    case 0x02:
                        errorEnum = PrinterStatus.WRONG_CMD;
                        break;
                    case 0x03:
                        errorEnum = PrinterStatus.OVERHEAT;
                        break;
                    case 0x04:
                        errorEnum = PrinterStatus.BUSY;
                        break;
                    default:
                        sendPacket(Constants.ACK_PRINT_RESULT,
                                (byte) 0x0c);
                        return;
                }
            } else {
                sendPacket(Constants.ACK_PRINT_RESULT, (byte) 0x0c);
                return;
            }
            // The event is acknowledged before the outcome is reported as onPrintDone or
            // onPrinterError.
            sendPacket(Constants.ACK_PRINT_RESULT, (byte) 0x00);
            if (errorEnum != PrinterStatus.SUCCESS) {
                listener.onPrinterError(errorEnum);
            } else {
                listener.onPrintDone();
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_QUERY)) {
            String sureNotString = ChannelListener.findTlv(tlvs, "DF35").value;
            if (sureNotString != null) {
                try {
                    // DF35 00 reports a false result with an empty question. DF35 01 and an absent
                    // DF35 are silent.
                    switch (Integer.parseInt(sureNotString, 16)) {
                        case 0x00:
                            listener.onQueryResult(false, "");
                            break;
                        case 0x01:
                            break;
                        default:
                            listener.onError(ChannelError.UNKNOWN);
                            return;
                    }
                } catch (Exception exception) {
                    listener.onError(ChannelError.UNKNOWN);
                    return;
                }
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_QUERY_RESULT)) {
            String sureNotString = ChannelListener.findTlv(tlvs, "DE").value;
            String questionString = ChannelListener.findTlv(tlvs, "DF7E").value;
            if (sureNotString != null) {
                try {
                    boolean sureNot;
                    switch (Integer.parseInt(sureNotString, 16)) {
                        case 0x00:
                            sureNot = true;
                            break;
                        case 0x01:
                            sureNot = false;
                            break;
                        default:
                            sendPacket(Constants.ACK_QUERY_RESULT,
                                    (byte) 0x0c);
                            return;
                    }
                    sendPacket(Constants.ACK_QUERY_RESULT, (byte) 0x00);
                    // A missing DF7E is passed as an empty string.
                    if (questionString == null) questionString = "";
                    listener.onQueryResult(sureNot, questionString);
                } catch (Exception exception) {
                    sendPacket(Constants.ACK_QUERY_RESULT, (byte) 0x0c);
                    return;
                }
            } else {
                sendPacket(Constants.ACK_QUERY_RESULT, (byte) 0x0c);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_READ_LIST)) {
            String errorString = ChannelListener.findTlv(tlvs, "DF35").value;
            if (errorString != null) {
                try {
                    // DF35 00 reports a null list. DF35 01 and an absent DF35 are silent.
                    switch (Integer.parseInt(errorString, 16)) {
                        case 0x00:
                            listener.onListResult(null);
                            break;
                        case 0x01:
                            break;
                        default:
                            listener.onError(ChannelError.UNKNOWN);
                            return;
                    }
                } catch (Exception exception) {
                    listener.onError(ChannelError.UNKNOWN);
                    return;
                }
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.EVT_LIST_ITEM)) {
            String sureNotString = ChannelListener.findTlv(tlvs, "DE").value;
            String selectedString = ChannelListener.findTlv(tlvs, "DF7F").value;
            if (sureNotString != null) {
                try {
                    switch (Integer.parseInt(sureNotString, 16)) {
                        // DE 00 and 01 are handled alike. Each non-empty DF7F is appended to
                        // listItems. An empty or absent one ends the list, delivers the items as
                        // an array and clears the buffer, so "A", "B", then empty gives ["A",
                        // "B"].
                        case 0x00:
                        case 0x01:
                            sendPacket(Constants.ACK_LIST_ITEM, (byte) 0x00);
                            if (selectedString == null) selectedString = "";
                            if (selectedString.equals("")) {
                                String[] menuArray = new String[listItems.size()];
                                for (int i = 0; i < listItems.size(); i++) menuArray[i] = listItems.get(i);
                                listItems.clear();
                                listener.onListResult(menuArray);
                            } else {
                                listItems.add(selectedString);
                            }
                            break;
                        default:
                            sendPacket(Constants.ACK_LIST_ITEM, (byte) 0x0c);
                            break;
                    }
                } catch (Exception exception) {
                    sendPacket(Constants.ACK_LIST_ITEM, (byte) 0x0c);
                    return;
                }
            } else {
                sendPacket(Constants.ACK_LIST_ITEM, (byte) 0x0c);
                return;
            }
        } else if (Arrays.equals(packetReceived.getHeader(),
                Constants.RESP_RESEND)) {
            // A resend request during an audio test fails that test and does nothing more.
            if (AudioSession.testRunning) {
                AudioSession.finishTest(false);
            } else {
                if (packet != null) {
                    // The held packet is repeated as it is, without counting against retries, only
                    // when byte 1 of its header is even. Otherwise, or when nothing is held,
                    // onResendFailed is called.
                    byte requestSequence = packet.getHeader()[1];
                    if (requestSequence % 2 == 0) {
                        channel.enqueuePacket(packet);
                        return;
                    }
                }
                listener.onResendFailed();
            }
        }
    }

    /**
     * Checks the frame length and checksum of received data and dispatches it.
     *
     * @param data the received frame
     */
    protected final void receive(byte[] data) {
        // Bytes 3 and 4 hold the payload length; the checksum follows the payload.
        if (data.length > 5) {
            // Trace for a 2-byte payload: data[3] is 0x00 and data[4] is 0x02, so at least 8 bytes
            // are needed. The first 7 form the checksummed frame, and data[7] must equal its
            // checksum. Any extra trailing bytes are tolerated.
            int length = (data[3] & 0xff) << 8 | data[4] & 0xff;
            if (data.length >= length + 6) {
                length += 5;
                byte[] frame = new byte[length];
                System.arraycopy(data, 0, frame, 0, frame.length);
                // Every failed length or checksum test repeats the held packet through sendError
                // with sequence 0x0f.
                if (Checksum.checksum(frame) == data[frame.length]) {
                    Packet packetReceived = new Packet(data);
                    // A valid reply ends the held command, so it is dropped. RESP_RESEND and status
                    // 15 are the exceptions because both must still be able to repeat the held packet.
                    if (packetReceived.getSequence() != 15
                            && !Arrays.equals(packetReceived.getHeader(), Constants.RESP_RESEND)) {
                        packet = null;
                    }
                    // Battery warnings come from the packet type and are reported whatever the
                    // sequence.
                    if (packetReceived.getType() == 1) {
                        listener.onBatteryStatus(BatteryStatus.LOW);
                    } else if (packetReceived.getType() == 2) {
                        listener.onBatteryStatus(BatteryStatus.CRITICALLY_LOW);
                    }
                    // Sequence 0 carries a normal reply. Sequence 15 asks for the held packet
                    // again, which is sent with sequence 0x00. Sequences 13, 12 and 11 are device
                    // errors, and other values get no callback.
                    if (packetReceived.getSequence() == 0) {
                        handleResponse(packetReceived);
                    } else if (packetReceived.getSequence() == 15) {
                        sendError((byte) 0x00);
                    } else if (packetReceived.getSequence() == 13) {
                        listener.onError(ChannelError.CMD_NOT_SUPPORT);
                    } else if (packetReceived.getSequence() == 12) {
                        listener.onError(ChannelError.INPUT_INVALID);
                    } else if (packetReceived.getSequence() == 11) {
                        listener.onError(ChannelError.DEVICE_BUSY);
                    } else {
                        packetReceived.getSequence();
                    }
                } else {
                    sendError((byte) 0x0f);
                }
            } else {
                sendError((byte) 0x0f);
            }
        } else {
            sendError((byte) 0x0f);
        }
    }

    /**
     * Sends a PIN of 4 to 12 digits, one digit per byte.
     *
     * @param pin the PIN digits
     */
    public final void sendPin(String pin) {
        if (channel == null) {
            listener.onError(ChannelError.COMM_LINK_UNINITIALIZED);
        } else if (!listener.isReady()) {
            listener.onNotReady();
        } else {
            // Only 4 to 12 ASCII digits pass. "1234" becomes bytes 01 02 03 04, hex "01020304",
            // sent under DF28 with a length of 4 bytes.
            if (Pattern.matches("\\d{4,12}", pin)) {
                ByteArrayOutputStream digits = new ByteArrayOutputStream();
                for (int i = 0; i < pin.length(); i++) {
                    digits.write(Integer.parseInt(pin.substring(i, i + 1)));
                }
                String digitString = HexUtil.bytesToHex(digits.toByteArray());
                String pinString = "";
                pinString += "DF28";
                pinString += HexUtil.toLengthHex(digitString.length() / 2);
                pinString += digitString;
                retries = 0;
                packet = new Packet(Constants.CMD_SEND_PIN, (byte) 0x00, (byte) 0x00,
                        HexUtil.hexToBytes(pinString));
                channel.enqueuePacket(packet);
                return;
            }
            // A rejected PIN is reported and then followed by a cancel request for the PIN
            // command.
            listener.onError(ChannelError.INPUT_INVALID);
            cancelSendPin();
        }
    }

    /**
     * Starts loading a set of keys; each entry holds a two-character tag, a
     * 14-character value and a hex key, and entries tagged "15" may carry
     * further hex keys.
     *
     * @param keys the keys by index
     */
    public final void loadKeys(Hashtable<Integer, String[]> keys) {
        if (channel == null) {
            listener.onError(ChannelError.COMM_LINK_UNINITIALIZED);
        } else if (!listener.isReady()) {
            listener.onNotReady();
        } else {
            // A null or empty table falls through to INPUT_INVALID below.
            if (keys != null && keys.size() != 0) {
                List<String> tags = new ArrayList<String>();
                List<String> values = new ArrayList<String>();
                List<String> hashes = new ArrayList<String>();
                Object[] indexes = keys.keySet().toArray();
                // Sorting the keys makes the batch go out in ascending index order.
                Arrays.sort(indexes);
                extraKeys = null;
                for (int i = 0; i < indexes.length; i++) {
                    String[] entry = keys.get(indexes[i]);
                    // Each entry needs at least three parts, and exactly three unless its tag is
                    // "15", which may carry more. Every part must be non-empty, the tag two
                    // characters, the value fourteen, and the key hex. The first failing entry
                    // aborts the whole batch before anything is sent.
                    if (entry == null || entry.length < 3) {
                        listener.onError(ChannelError.INPUT_INVALID);
                        return;
                    }
                    if (!entry[0].equalsIgnoreCase("15") && entry.length != 3) {
                        listener.onError(ChannelError.INPUT_INVALID);
                        return;
                    }
                    for (int j = 0; j < entry.length; j++) {
                        String part = entry[j];
                        if (part == null || part.length() == 0) {
                            listener.onError(ChannelError.INPUT_INVALID);
                            return;
                        }
                    }
                    if (entry[0].length() != 2) {
                        listener.onError(ChannelError.INPUT_INVALID);
                        return;
                    }
                    if (entry[1].length() != 14) {
                        listener.onError(ChannelError.INPUT_INVALID);
                        return;
                    }
                    if (!HexUtil.isHex(entry[2])) {
                        listener.onError(ChannelError.INPUT_INVALID);
                        return;
                    }
                    tags.add(entry[0]);
                    values.add(entry[1]);
                    hashes.add(entry[2]);
                    // Extra keys come from parts four onward of a "15" entry. If several entries
                    // are tagged "15", only the last one's extras are kept, because each replaces
                    // extraKeys.
                    if (entry[0].equalsIgnoreCase("15")) {
                        extraKeys = new String[entry.length - 3];
                        for (int j = 0; j < extraKeys.length; j++) {
                            if (!HexUtil.isHex(entry[j + 3])) {
                                listener.onError(ChannelError.INPUT_INVALID);
                                return;
                            }
                            extraKeys[j] = entry[j + 3];
                        }
                    }
                }
                // The lists become parallel arrays. keyIndexes has one slot per entry, since each
                // accepted entry adds exactly one key.
                keyIndex = 0;
                extraIndex = 0;
                keyIndexes = new int[hashes.size()];
                for (int i = 0; i < indexes.length; i++) {
                    keyIndexes[i] = (Integer) indexes[i];
                }
                keyTags = new String[tags.size()];
                for (int i = 0; i < tags.size(); i++) {
                    keyTags[i] = tags.get(i);
                }
                keyValues = new String[values.size()];
                for (int i = 0; i < values.size(); i++) {
                    keyValues[i] = values.get(i);
                }
                keyHashes = new String[hashes.size()];
                for (int i = 0; i < hashes.size(); i++) {
                    keyHashes[i] = hashes.get(i);
                }
                keyResults = new Hashtable<Integer, String>();
                // Only the first key is sent here. Each RESP_LOAD_KEY then sends the next, and
                // keysLoading marks those replies as part of this batch.
                sendNextKey();
                keysLoading = true;
                return;
            }
            listener.onError(ChannelError.INPUT_INVALID);
        }
    }
}
