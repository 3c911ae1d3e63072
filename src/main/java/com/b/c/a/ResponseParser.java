package com.b.c.a;

/**
 * Reads reply frames as BluetoothCardReader holds them: two length bytes, protocol byte, command
 * class, instruction, result code, two-byte data length, data.
 */
public class ResponseParser {

    /** no reply within the wait */
    public static final byte RESULT_TIMEOUT = (byte) 0xFE;

    private final ProtocolVersion version;

    public ResponseParser(ProtocolVersion version) {
        this.version = version == null ? ProtocolVersion.PROTOCOL_32 : version;
    }

    public byte getAckCode(byte[] frame) {
        return frame.length > 5 ? frame[5] : RESULT_TIMEOUT;
    }

    public CommandResult parse(byte[] frame) {
        CommandResult result = new CommandResult();
        if (frame == null || frame.length < 8 || frame[2] != version.code) {
            result.resultCode = (byte) 0xFF;
            return result;
        }
        result.resultCode = frame[5];
        int len = ((frame[6] & 0xff) << 8) | (frame[7] & 0xff);
        len = Math.min(len, frame.length - 8);
        result.content = new byte[len];
        System.arraycopy(frame, 8, result.content, 0, len);
        return result;
    }

    /**
     * The data of a MAC reply is the MAC.
     */
    public CommandResult parseContent(CommandResult result) {
        result.mac = result.content;
        return result;
    }
}
