/*
 * Byte headers that name each packet kind on the link to the reader. First byte 0x11 marks a
 * command and 0x12 its response, 0x21 an event and 0x22 its acknowledgement, so the low nibble
 * tells whether a packet starts an exchange or answers one. Within each group the second bytes
 * rise by two in alphabetical order of the names.
 */
package com.bbpos.transport;

/**
 * Two-byte packet headers. A command and its response share the second byte; so do an event and its
 * acknowledgement. Second bytes are even: an odd one marks a chained packet.
 */
final class Constants {

    /**
     * Fifteen commands take second bytes 0x02 through 0x1E, and every one except
     * CMD_FIRMWARE_BLOCK has a RESP_ twin here, so a reply is matched to its command by the second
     * byte: 11 04 is answered by 12 04.
     */
    static final byte[] CMD_CANCEL = {(byte) 0x11, (byte) 0x02};
    /**
     * HEADER below refers to the same array object as CMD_CANCEL, so == holds between those two
     * and a change to the bytes of one shows in both; any other two headers built from equal bytes
     * are separate arrays and compare equal only by content.
     */
    static final byte[] RESP_CANCEL = {(byte) 0x12, (byte) 0x02};
    static final byte[] CMD_CHECK_CARD = {(byte) 0x11, (byte) 0x04};
    static final byte[] RESP_CHECK_CARD = {(byte) 0x12, (byte) 0x04};
    /**
     * No RESP_ header here has second byte 0x06, so a reply 12 06 would match no constant in this
     * class.
     */
    static final byte[] CMD_FIRMWARE_BLOCK = {(byte) 0x11, (byte) 0x06};
    static final byte[] CMD_GET_KSN = {(byte) 0x11, (byte) 0x08};
    static final byte[] RESP_GET_KSN = {(byte) 0x12, (byte) 0x08};
    static final byte[] CMD_GET_PAN = {(byte) 0x11, (byte) 0x0A};
    static final byte[] RESP_GET_PAN = {(byte) 0x12, (byte) 0x0A};
    static final byte[] CMD_INPUT_AMOUNT = {(byte) 0x11, (byte) 0x0C};
    static final byte[] RESP_INPUT_AMOUNT = {(byte) 0x12, (byte) 0x0C};
    static final byte[] CMD_INPUT_NUMBER = {(byte) 0x11, (byte) 0x0E};
    static final byte[] RESP_INPUT_NUMBER = {(byte) 0x12, (byte) 0x0E};
    static final byte[] CMD_LOAD_KEY = {(byte) 0x11, (byte) 0x10};
    static final byte[] RESP_LOAD_KEY = {(byte) 0x12, (byte) 0x10};
    static final byte[] CMD_SEND_PIN = {(byte) 0x11, (byte) 0x12};
    static final byte[] RESP_SEND_PIN = {(byte) 0x12, (byte) 0x12};
    static final byte[] CMD_SET_AMOUNT = {(byte) 0x11, (byte) 0x14};
    static final byte[] RESP_SET_AMOUNT = {(byte) 0x12, (byte) 0x14};
    static final byte[] CMD_SET_DELAY = {(byte) 0x11, (byte) 0x16};
    static final byte[] RESP_SET_DELAY = {(byte) 0x12, (byte) 0x16};
    static final byte[] CMD_SET_ENABLED = {(byte) 0x11, (byte) 0x18};
    static final byte[] RESP_SET_ENABLED = {(byte) 0x12, (byte) 0x18};
    static final byte[] CMD_SET_TERMINAL_TIME = {(byte) 0x11, (byte) 0x1A};
    static final byte[] RESP_SET_TERMINAL_TIME = {(byte) 0x12, (byte) 0x1A};
    static final byte[] CMD_SET_TEXT = {(byte) 0x11, (byte) 0x1C};
    static final byte[] RESP_SET_TEXT = {(byte) 0x12, (byte) 0x1C};
    static final byte[] CMD_START_EMV = {(byte) 0x11, (byte) 0x1E};
    static final byte[] RESP_START_EMV = {(byte) 0x12, (byte) 0x1E};
    /**
     * The responses from here on have no command in this class sharing their second byte; they
     * continue the 0x12 group from 0x20 up to 0x3E, above the highest command byte 0x1E, so none
     * collides with a command's reply.
     */
    static final byte[] RESP_APDU = {(byte) 0x12, (byte) 0x20};
    static final byte[] RESP_AUDIO_TEST = {(byte) 0x12, (byte) 0x22};
    static final byte[] RESP_DEVICE_INFO = {(byte) 0x12, (byte) 0x24};
    static final byte[] RESP_ENCRYPT_DATA = {(byte) 0x12, (byte) 0x26};
    static final byte[] RESP_FIRMWARE_UPDATE = {(byte) 0x12, (byte) 0x28};
    static final byte[] RESP_NOTIFY = {(byte) 0x12, (byte) 0x2A};
    static final byte[] RESP_PIN_ENTRY = {(byte) 0x12, (byte) 0x2C};
    static final byte[] RESP_POWER_OFF_ICC = {(byte) 0x12, (byte) 0x2E};
    static final byte[] RESP_POWER_ON_ICC = {(byte) 0x12, (byte) 0x30};
    static final byte[] RESP_PRINT = {(byte) 0x12, (byte) 0x32};
    static final byte[] RESP_QUERY = {(byte) 0x12, (byte) 0x34};
    static final byte[] RESP_READ_LIST = {(byte) 0x12, (byte) 0x36};
    static final byte[] RESP_READ_SETTING = {(byte) 0x12, (byte) 0x38};
    static final byte[] RESP_RESEND = {(byte) 0x12, (byte) 0x3A};
    static final byte[] RESP_TLV_DATA = {(byte) 0x12, (byte) 0x3C};
    static final byte[] RESP_UPDATE_SETTING = {(byte) 0x12, (byte) 0x3E};

    /**
     * Twenty-three events take second bytes 0x02 through 0x2E, each paired with the ACK_ on the
     * next line. Their second bytes overlap those of the commands, so only both bytes together
     * identify a header: 11 04 is CMD_CHECK_CARD while 21 04 is EVT_CARD_STATUS.
     */
    static final byte[] EVT_CARD_DATA = {(byte) 0x21, (byte) 0x02};
    static final byte[] ACK_CARD_DATA = {(byte) 0x22, (byte) 0x02};
    static final byte[] EVT_CARD_STATUS = {(byte) 0x21, (byte) 0x04};
    static final byte[] ACK_CARD_STATUS = {(byte) 0x22, (byte) 0x04};
    static final byte[] EVT_CONFIRM_RESULT = {(byte) 0x21, (byte) 0x06};
    static final byte[] ACK_CONFIRM_RESULT = {(byte) 0x22, (byte) 0x06};
    static final byte[] EVT_DISPLAY_MESSAGE = {(byte) 0x21, (byte) 0x08};
    static final byte[] ACK_DISPLAY_MESSAGE = {(byte) 0x22, (byte) 0x08};
    /**
     * EVT_ENCRYPT_DATA at 21 0A and RESP_ENCRYPT_DATA at 12 26 are distinct headers with different
     * second bytes.
     */
    static final byte[] EVT_ENCRYPT_DATA = {(byte) 0x21, (byte) 0x0A};
    static final byte[] ACK_ENCRYPT_DATA = {(byte) 0x22, (byte) 0x0A};
    static final byte[] EVT_FIRMWARE_BLOCK = {(byte) 0x21, (byte) 0x0C};
    static final byte[] ACK_FIRMWARE_BLOCK = {(byte) 0x22, (byte) 0x0C};
    static final byte[] EVT_INPUT_AMOUNT = {(byte) 0x21, (byte) 0x0E};
    static final byte[] ACK_INPUT_AMOUNT = {(byte) 0x22, (byte) 0x0E};
    static final byte[] EVT_INPUT_MODE = {(byte) 0x21, (byte) 0x10};
    static final byte[] ACK_INPUT_MODE = {(byte) 0x22, (byte) 0x10};
    static final byte[] EVT_INPUT_NUMBER = {(byte) 0x21, (byte) 0x12};
    static final byte[] ACK_INPUT_NUMBER = {(byte) 0x22, (byte) 0x12};
    static final byte[] EVT_LIST_ITEM = {(byte) 0x21, (byte) 0x14};
    static final byte[] ACK_LIST_ITEM = {(byte) 0x22, (byte) 0x14};
    static final byte[] EVT_PIN_BLOCK = {(byte) 0x21, (byte) 0x16};
    static final byte[] ACK_PIN_BLOCK = {(byte) 0x22, (byte) 0x16};
    static final byte[] EVT_PIN_ENTRY_RESULT = {(byte) 0x21, (byte) 0x18};
    static final byte[] ACK_PIN_ENTRY_RESULT = {(byte) 0x22, (byte) 0x18};
    static final byte[] EVT_PRINT_RESULT = {(byte) 0x21, (byte) 0x1A};
    static final byte[] ACK_PRINT_RESULT = {(byte) 0x22, (byte) 0x1A};
    static final byte[] EVT_PROCESS_REQUEST = {(byte) 0x21, (byte) 0x1C};
    static final byte[] ACK_PROCESS_REQUEST = {(byte) 0x22, (byte) 0x1C};
    static final byte[] EVT_QUERY_RESULT = {(byte) 0x21, (byte) 0x1E};
    static final byte[] ACK_QUERY_RESULT = {(byte) 0x22, (byte) 0x1E};
    static final byte[] EVT_RAW_DATA = {(byte) 0x21, (byte) 0x20};
    static final byte[] ACK_RAW_DATA = {(byte) 0x22, (byte) 0x20};
    static final byte[] EVT_REQUEST_CLEAR_DISPLAY = {(byte) 0x21, (byte) 0x22};
    static final byte[] ACK_REQUEST_CLEAR_DISPLAY = {(byte) 0x22, (byte) 0x22};
    static final byte[] EVT_REQUEST_CONFIRM = {(byte) 0x21, (byte) 0x24};
    static final byte[] ACK_REQUEST_CONFIRM = {(byte) 0x22, (byte) 0x24};
    static final byte[] EVT_REQUEST_SERVER_CHECK = {(byte) 0x21, (byte) 0x26};
    static final byte[] ACK_REQUEST_SERVER_CHECK = {(byte) 0x22, (byte) 0x26};
    static final byte[] EVT_REQUEST_SET_AMOUNT = {(byte) 0x21, (byte) 0x28};
    static final byte[] ACK_REQUEST_SET_AMOUNT = {(byte) 0x22, (byte) 0x28};
    static final byte[] EVT_REQUEST_TERMINAL_TIME = {(byte) 0x21, (byte) 0x2A};
    static final byte[] ACK_REQUEST_TERMINAL_TIME = {(byte) 0x22, (byte) 0x2A};
    static final byte[] EVT_SELECT_ITEM = {(byte) 0x21, (byte) 0x2C};
    static final byte[] ACK_SELECT_ITEM = {(byte) 0x22, (byte) 0x2C};
    /**
     * At 0x2E this is the highest event byte, and its acknowledgement 22 2E closes the table.
     */
    static final byte[] EVT_TRANSACTION_RESULT = {(byte) 0x21, (byte) 0x2E};
    static final byte[] ACK_TRANSACTION_RESULT = {(byte) 0x22, (byte) 0x2E};

    /**
     * The one command still queued while the device is busy.
     */
    static final byte[] HEADER = CMD_CANCEL;
}
