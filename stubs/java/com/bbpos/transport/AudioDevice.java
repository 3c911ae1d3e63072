// Stand-in for the audio-jack card reader itself: it answers the frames and packets of Channel and
// Session (session start, fragment acknowledgements, commands, events) for the card of
// standin.TestCard ("swipe", "insert", "tap" or "none"), encrypting and MACing with the test keys. Commands
// are worked on its own thread, as a reader answers on its own time.
package com.bbpos.transport;

import java.io.ByteArrayOutputStream;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;

import standin.TestCard;

final class AudioDevice {

    /**
     * Frames towards the phone, read by AudioReader.
     */
    final BlockingQueue<byte[]> output = new LinkedBlockingQueue<byte[]>();

    final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable task) {
            Thread thread = new Thread(task, "standin-reader");
            thread.setDaemon(true);
            return thread;
        }
    });
    private final ByteArrayOutputStream fragments = new ByteArrayOutputStream();
    private byte[] lastFrame;

    private ScheduledFuture<?> pendingCard;
    private String random = "";
    private String amount = "000000000000";
    private int keyIndex = 0x13;
    private final ByteArrayOutputStream macData = new ByteArrayOutputStream();
    private String onlineResult = "";

    synchronized void resetInput() {
        fragments.reset();
    }

    /**
     * One frame from the phone: the window size request, or a fragment starting with the sync byte.
     */
    synchronized void receive(byte[] bytes) {
        if (bytes.length >= 2 && bytes[0] == (byte) 0x50 && bytes[1] == (byte) 0x80) {
            startSession();
            return;
        }
        if (bytes.length < 2 || bytes[0] != CommParameter.syncByte) {
            return;
        }
        byte[] frame = Arrays.copyOfRange(bytes, 1, bytes.length);
        if (frame.length < 5) {
            return;
        }
        if (Checksum.checksum(Arrays.copyOf(bytes, bytes.length - 1)) != bytes[bytes.length - 1]) {
            send(nack(frame));
            return;
        }
        int last = (frame[1] >> 4) & 0x0F;
        int index = frame[1] & 0x0F;
        int size = ((frame[2] & 0xFF) << 8) | (frame[3] & 0xFF);
        if ((frame[0] & 0x07) != 0 || size == 0) {
            return;
        }
        // A frame sent again because no answer came in time is acknowledged, not worked on twice.
        byte[] plain = frame.clone();
        plain[0] &= ~0x40;
        if ((frame[0] & 0x40) != 0 && Arrays.equals(plain, lastFrame)) {
            send(frame(new byte[0], last, index));
            return;
        }
        lastFrame = plain;
        if (index == 0) {
            fragments.reset();
        }
        fragments.write(frame, 4, size);
        send(frame(new byte[0], last, index));
        if (index == last) {
            final byte[] packet = fragments.toByteArray();
            fragments.reset();
            worker.execute(new Runnable() {
                @Override
                public void run() {
                    onPacket(packet);
                }
            });
        }
    }

    private byte[] nack(byte[] frame) {
        return frame(new byte[0], (frame[1] >> 4) & 0x0F, frame[1] & 0x0F, 6);
    }

    private void send(byte[] frame) {
        output.add(frame);
    }

    private static byte[] frame(byte[] payload, int last, int index) {
        return frame(payload, last, index, 0);
    }

    private static byte[] frame(byte[] payload, int last, int index, int flags) {
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(flags);
        data.write(((last & 0x0F) << 4) | (index & 0x0F));
        data.write((payload.length >> 8) & 0xFF);
        data.write(payload.length & 0xFF);
        data.write(payload, 0, payload.length);
        data.write(Checksum.checksum(data.toByteArray()));
        return data.toByteArray();
    }

    /**
     * Answers the window size request with the device information of the session start.
     */
    private void startSession() {
        String tlv = tlv("D7", HexUtil.bytesToHex("1.00".getBytes())) + tlv("D3", "0101") + tlv("D4", "01")
                + tlv("DF3A", "0400");
        byte[] body = HexUtil.hexToBytes(tlv);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(0x50);
        data.write(0x01);
        data.write(0x00);
        data.write((body.length >> 8) & 0xFF);
        data.write(body.length & 0xFF);
        data.write(body, 0, body.length);
        data.write(Checksum.checksum(data.toByteArray()));
        send(frame(data.toByteArray(), 0, 0));
    }

    private void packet(byte[] header, int status, String tlv) {
        byte[] payload = HexUtil.hexToBytes(tlv);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        data.write(header, 0, 2);
        data.write(status & 0x0F);
        data.write((payload.length >> 8) & 0xFF);
        data.write(payload.length & 0xFF);
        data.write(payload, 0, payload.length);
        data.write(Checksum.checksum(data.toByteArray()));
        send(frame(data.toByteArray(), 0, 0));
    }

    private void packet(byte[] header, String tlv) {
        packet(header, 0, tlv);
    }

    private static String tlv(String tag, String value) {
        return tag + HexUtil.toLengthHex(value.length() / 2) + value;
    }

    /**
     * Compressed numeric: the digits, padded with F to whole bytes.
     */
    private static String cn(String digits) {
        return digits.length() % 2 == 0 ? digits : digits + "F";
    }

    private void later(Runnable task) {
        pendingCard = worker.schedule(task, Long.parseLong(TestCard.get("device.delayMs", "200")),
                TimeUnit.MILLISECONDS);
    }

    private void onPacket(byte[] packet) {
        if (packet.length < 6) {
            return;
        }
        byte[] header = Arrays.copyOf(packet, 2);
        int length = ((packet[3] & 0xFF) << 8) | (packet[4] & 0xFF);
        if (packet.length < length + 6 || Checksum.checksum(Arrays.copyOf(packet, length + 5)) != packet[length + 5]) {
            packet(header, 15, "");
            return;
        }
        if (header[0] == Constants.ACK_CARD_STATUS[0]) {
            return;
        }
        Hashtable<String, String> tlvs;
        try {
            tlvs = ChannelListener.parseTlvTable(HexUtil.bytesToHex(Arrays.copyOfRange(packet, 5, 5 + length)));
        } catch (IllegalArgumentException e) {
            packet(header, 12, "");
            return;
        }
        if (Arrays.equals(header, Constants.CMD_CHECK_CARD)) {
            checkCard(tlvs);
        } else if (Arrays.equals(header, Constants.CMD_CANCEL)) {
            cancel(tlvs);
        } else if (Arrays.equals(header, Constants.CMD_GET_KSN)) {
            packet(Constants.RESP_GET_KSN, tlv("DF05", TestCard.ksn()) + tlv("DF06", TestCard.ksn())
                    + tlv("DF07", TestCard.ksn()) + tlv("D8", HexUtil.bytesToHex(TestCard.csn().getBytes()))
                    + tlv("DF31", TestCard.csn()));
        } else if (Arrays.equals(header, Constants.CMD_GET_PAN)) {
            packet(Constants.EVT_CARD_DATA, tlv("DF46", tlv("5A", cn(TestCard.pan()))
                    + tlv("5F24", TestCard.expiry() + "31")));
        } else if (Arrays.equals(header, Constants.CMD_START_EMV)) {
            random = value(tlvs, "CA", random);
            packet(Constants.RESP_START_EMV, tlv("DE", "00"));
            if (!TestCard.inserted()) {
                packet(Constants.EVT_TRANSACTION_RESULT, tlv("DF2A", "05"));
            } else {
                packet(Constants.EVT_REQUEST_SET_AMOUNT, "");
            }
        } else if (Arrays.equals(header, Constants.CMD_SET_AMOUNT)) {
            amount = value(tlvs, "9F02", amount);
            packet(Constants.RESP_SET_AMOUNT, tlv("DE", "00"));
            String apps = TestCard.get("card.apps", "");
            if (apps.contains(",")) {
                String items = "";
                for (String app : apps.split(",")) {
                    items += HexUtil.bytesToHex(app.trim().getBytes()) + "00";
                }
                packet(Constants.EVT_SELECT_ITEM, tlv("DF27", items) + tlv("DF3E", "00"));
            } else {
                onlineRequest();
            }
        } else if (Arrays.equals(header, Constants.CMD_SET_DELAY)) {
            packet(Constants.RESP_SET_DELAY, "");
            onlineRequest();
        } else if (Arrays.equals(header, Constants.CMD_LOAD_KEY)) {
            loadKey(tlvs);
        } else if (Arrays.equals(header, Constants.CMD_SET_TEXT)) {
            onlineResult = value(tlvs, "DF3B", "");
            packet(Constants.RESP_SET_TEXT, "");
            packet(Constants.EVT_REQUEST_CONFIRM, "");
        } else if (Arrays.equals(header, Constants.CMD_SET_ENABLED)) {
            packet(Constants.RESP_SET_ENABLED, "");
            boolean approved = "00".equals(value(tlvs, "DE", "")) && onlineResult.toUpperCase(Locale.ENGLISH)
                    .contains("8A023030");
            packet(Constants.EVT_TRANSACTION_RESULT, tlv("DF2A", approved ? "00" : "02"));
        } else if (Arrays.equals(header, Constants.CMD_SET_TERMINAL_TIME)) {
            packet(Constants.RESP_SET_TERMINAL_TIME, "");
        } else if (Arrays.equals(header, Constants.CMD_SEND_PIN)) {
            packet(Constants.RESP_SEND_PIN, "");
        } else if (header[0] == Constants.CMD_CANCEL[0]) {
            packet(header, 13, "");
        }
    }

    private static String value(Hashtable<String, String> tlvs, String tag, String otherwise) {
        String value = tlvs.get(tag);
        return value == null ? otherwise : value;
    }

    private void checkCard(Hashtable<String, String> tlvs) {
        random = value(tlvs, "CA", "");
        String mode = value(tlvs, "DF0E", "03");
        packet(Constants.RESP_CHECK_CARD, tlv("DF0E", mode));
        if ("none".equals(TestCard.mode())) {
            return;
        }
        later(new Runnable() {
            @Override
            public void run() {
                pendingCard = null;
                if (TestCard.inserted()) {
                    packet(Constants.EVT_CARD_STATUS, tlv("DF50", "01"));
                } else if ("tap".equals(TestCard.mode())) {
                    packet(Constants.EVT_CARD_STATUS, tlv("DF50", "03"));
                } else {
                    packet(Constants.EVT_CARD_STATUS, tlv("DF50", "02") + tlv("DF41", trackBlock()));
                }
            }
        });
    }

    /**
     * The DF41 block of a swipe: the track items and one checksum byte, read by TrackData.
     */
    private String trackBlock() {
        String track2 = TestCard.track2().replace('=', 'D');
        String encrypted = TestCard.hex(TestCard.encryptTrack(track2, HexUtil.hexToBytes(random)));
        String items = tlv("D4", "60") + tlv("C4", cn(TestCard.pan())) + tlv("DF03", cn(TestCard.pan()))
                + tlv("5F24", TestCard.expiry()) + tlv("5F30", cn(TestCard.serviceCode()))
                + tlv("D1", HexUtil.toHex(track2.length(), Integer.class) + encrypted) + tlv("CA", random)
                + tlv("DF07", TestCard.ksn());
        byte[] body = HexUtil.hexToBytes(items);
        return items + HexUtil.bytesToHex(new byte[]{Checksum.checksum(body)});
    }

    private void cancel(Hashtable<String, String> tlvs) {
        String command = value(tlvs, "DF59", "");
        if (pendingCard != null) {
            pendingCard.cancel(false);
            pendingCard = null;
        }
        packet(Constants.RESP_CANCEL, tlv("DE", "00") + tlv("DF59", command));
        if (command.equalsIgnoreCase(HexUtil.bytesToHex(Constants.CMD_SET_DELAY))) {
            packet(Constants.EVT_TRANSACTION_RESULT, tlv("DF2A", "03"));
        }
    }

    /**
     * The EMV data of the inserted card for the amount, with the PAN, the track 2 equivalent encrypted
     * under the session random number, and the expiry and sequence number.
     */
    private void onlineRequest() {
        LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
        String track2 = TestCard.track2().replace('=', 'D');
        data.put("C4", cn(TestCard.pan()));
        data.put("C2", TestCard.hex(TestCard.encryptTrack(track2, HexUtil.hexToBytes(random))));
        data.put("CA", random);
        data.put("5F24", TestCard.expiry() + "31");
        String sequence = TestCard.sequence();
        data.put("5F34", sequence.substring(sequence.length() - 2));
        data.putAll(TestCard.emvData(amount, "00"));
        packet(Constants.EVT_PROCESS_REQUEST, tlv("DF3B", TestCard.tlv(data)));
    }

    /**
     * A single APDU (DF2B), or a key of a batch: DF2E names the key, DF4F its diversification factor and
     * DF2B the APDU to run with it. The answer is the APDU's reply with its status word.
     */
    private void loadKey(Hashtable<String, String> tlvs) {
        String key = tlvs.get("DF2E");
        if (key != null) {
            keyIndex = Integer.parseInt(key, 16);
        }
        packet(Constants.RESP_LOAD_KEY, tlv("DF2C", apdu(value(tlvs, "DF2B", ""))));
    }

    /**
     * 80 1A selects the key (P1) for the following commands; 80 FA encrypts (P1 0) or MACs (P1 5 a
     * single block, 7 the first, 3 a middle and 1 the last block) its data.
     */
    private String apdu(String apdu) {
        byte[] command = HexUtil.hexToBytes(apdu);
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
                byte[] keyBytes = keyIndex == 0x14 ? TestCard.pinKey() : TestCard.dataKey();
                return TestCard.hex(TestCard.encrypt(keyBytes, data)) + "9000";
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
