/*
 * Drives a card reader over a Bluetooth link. It switches the adapter on when needed, connects to
 * a named device, sends command frames built by CommandBuilder and PsamCommandBuilder, and decodes
 * the framed replies into CommandResult or CardData objects. Replies arrive through receiveData or
 * exchangeData, which both put a two-byte big-endian length in front of the frame, so every parser
 * reads the status at index 5 and the body length at indices 6 and 7. icTransaction is the main
 * flow: it sends a transaction command, waits for an acknowledgement, then reads reader
 * notifications and reports progress to the listener until a final card record arrives, which
 * parseCardData and parseIcCardData decode. One shared instance holds the transport, the listener
 * and the random-number length that icTransaction sets before parseCardData reads it.
 */
package com.b.c.a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

import com.b.a.a.BluetoothConnector;
import com.b.a.a.ConnectionListener;
import com.b.a.b.HexUtil;
import com.b.a.c.Logger;
import com.b.b.PsamCommandBuilder;

import java.util.ArrayList;
import java.util.List;

public class BluetoothCardReader {

    /**
     * Created lazily by getInstance. Once it exists, the context and listener passed to later
     * getInstance calls are ignored.
     */
    private static BluetoothCardReader instance = null;

    public static int lastResult = -1;
    /**
     * Wait passed to receiveData for acknowledgements and for the single-reply commands (MAC, PIN,
     * PSAM). The transport takes it in milliseconds, so 5000 means five seconds.
     */
    private static int timeoutMs = 5000; // s回话超时时间;
    /**
     * Status codes stored in AckResult.status. receiveAck itself assigns only ACK_OK or ACK_FAIL;
     * icTransaction also tests the other two values.
     */
    static int ACK_FAIL = 2;
    private static int ACK_OK = 1;
    private static int ACK_USER_EXIT = 3;
    private static int ACK_TIMEOUT = 4;
    /**
     * Result codes written into CommandResult.resultCode for failures detected on this side: no
     * reply, a malformed frame, or the user leaving.
     */
    private static byte RESULT_NO_RESPONSE = 0x01;
    private static byte RESULT_ERROR = -1;
    private static byte RESULT_USER_EXIT = 10;
    private static byte STATUS_UNKNOWN = (byte) 0xf7;

    Logger logger = Logger.getLogger(BluetoothCardReader.class);

    ReaderListener listener;

    ConnectionListener connector;

    List<String> logBuffer = new ArrayList<String>();

    /**
     * Builds the transaction and MAC command frames sent by icTransaction and getMac.
     */
    private CommandBuilder apduBuilder = new CommandBuilder();

    /**
     * Turns a length-prefixed reply into a CommandResult with its status. Created in the
     * constructor with a null argument.
     */
    ResponseParser responseParser;

    /**
     * When true, parseCardData splits the decrypted track data into track 2 and track 3 using the
     * per-track lengths and keeps only their plain parts.
     */
    public boolean dualTrackEnabled = false;
    /**
     * Cleared at the start of every icTransaction. When the receive loop ends with no data and
     * this flag is set, the method returns without reporting a timeout, and the flag is cleared
     * again.
     */
    private boolean aborted;

    public byte[] lastResponseBytes = null;

    /**
     * @brief 磁道数据末尾随机数的字节长度
     */
    private int randomLength = 0;

    /**
     * Parameter blobs decoded from hex text once, when the class loads.
     */
    private static byte[] configBlobA = HexUtil
            .decodeHex("319f0605A0000003339F220103DF050420241231DF060101DF070101DF0281B0B0627DEE87864F9C18C13B9A1F025448BF13C58380C91F4CEBA9F9BCB214FF8414E9B59D6ABA10F941C7331768F47B2127907D857FA39AAF8CE02045DD01619D689EE731C551159BE7EB2D51A372FF56B556E5CB2FDE36E23073A44CA215D6C26CA68847B388E39520E0026E62294B557D6470440CA0AEFC9438C923AEC9B2098D6D3A1AF5E8B1DE36F4B53040109D89B77CAFAF70C26C601ABDF59EEC0FDC8A99089140CD2E817E335175B03B7AA33DDF040103DF031487F0CD7C0E86F38F89A66F8C47071A8B88586F26");
    private static final byte[] configBlobB = HexUtil
            .decodeHex("319F0605A0000003339F220102DF050420211231DF060101DF070101DF028190A3767ABD1B6AA69D7F3FBF28C092DE9ED1E658BA5F0909AF7A1CCD907373B7210FDEB16287BA8E78E1529F443976FD27F991EC67D95E5F4E96B127CAB2396A94D6E45CDA44CA4C4867570D6B07542F8D4BF9FF97975DB9891515E66F525D2B3CBEB6D662BFB6C3F338E93B02142BFC44173A3764C56AADD202075B26DC2F9F7D7AE74BD7D00FD05EE430032663D27A57DF040103DF031403BB335A8549A03B87AB089D006F60852E4B8060");

    /**
     * 记录连接设备的地址
     */
    String deviceAddress;
    private Context context;
    private boolean connected = false;

    private BluetoothAdapter adapter;
    private BluetoothConnector transport;

    /**
     * Passed to transport.setSecure before each connect in openDevice.
     */
    private boolean port = false;

    /**
     * Private so that only getInstance can build the reader. It also wires the transport callback
     * and the broadcast receiver to this instance.
     */
    private BluetoothCardReader(Context context, ReaderListener listener) {
        super();
        this.context = context;
        this.listener = listener;
        adapter = BluetoothAdapter.getDefaultAdapter();
        // 蓝牙未开启时强制开启
        if(!adapter.isEnabled())
        {
            // enable() returns before the radio is up, so the thread sleeps 300 ms to give the
            // adapter time to start. An interrupt during the sleep is only printed, and setup
            // continues.
            adapter.enable();
            try {
                logger.info("强制打开蓝牙,休眠300ms等待蓝牙启动");
                Thread.sleep(300);
            }catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // The transport is also obtained as a shared instance. Its callback is bound to this
        // reader, so link events reach this object.
        transport = BluetoothConnector.getInstance(this.context,
                new ReaderCallback(this));
        // Register for Bluetooth events
        IntentFilter intentFilter = new IntentFilter(
                BluetoothDevice.ACTION_FOUND);
        // One filter covers device discovery, bonding, scan-mode changes, adapter state, link loss
        // and the end of discovery. scanReceiver receives all of them for as long as the
        // registration lasts.
        intentFilter.addAction(BluetoothDevice.ACTION_BOND_STATE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_SCAN_MODE_CHANGED);
        intentFilter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        intentFilter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
        // scanReceiver is the BroadcastReceiver that handles Bluetooth events
        this.context.registerReceiver(scanReceiver, intentFilter);
        // The parser must exist before any command runs, since every send path hands its reply to
        // it.
        responseParser = new ResponseParser(null);
    }

    /**
     * Field initializers run before the constructor body, so this receiver already exists when the
     * constructor registers it.
     */
    private BroadcastReceiver scanReceiver = new ScanReceiver(this);

    /**
     * 实例化
     */
    public synchronized static BluetoothCardReader getInstance(Context context,
                                                               ReaderListener listener) {
        // The method is synchronized, so two threads calling at the same time cannot construct two
        // readers and register two receivers.
        if (instance == null) {
            instance = new BluetoothCardReader(context, listener);
        }
        return instance;
    }


    /**
     * 解析蓝牙连接返回的报文信息(包含解析所有芯片（接触式、非接触式）数据和磁条卡)
     *
     */
    private CardData parseCardData(byte[] cardByte, int timeout,
                                   ProtocolVersion version, ReadMode mode) {
        CardData card = new CardData();
        card.setRawData(cardByte);
        // Index 5 holds the reply status, after the two length bytes added by receiveData and the
        // three frame header bytes.
        byte ackResult = cardByte[5];
        card.setAckResult(ackResult);
        boolean[] ifExist;
        if (ackResult == 0x00) {
            // On success the whole frame is decoded by parseIcCardData, and its result replaces
            // the object built above.
            card = parseIcCardData(cardByte);
            logger.info("刷卡数据解析完成，正返回显示到界面");
            // A non-zero result code from the decoded card ends processing here, before the track
            // data is rewritten below.
            if (card.getResultCode() != 0x00) {
                return card;
            }
        } else if (ackResult == 0x00) {
            logger.info("已刷卡，返回刷卡数据");
            int responseLength = cardByte[6] * 256 + cardByte[7];
            ifExist = new boolean[8];
            byte[] t = new byte[4];

            t[0] = cardByte[8];
            t[1] = cardByte[9];
            t[2] = cardByte[10];
            t[3] = cardByte[11];

            card.setTrackConfig(t); // 磁道信息配置
            card.setIcFlag(cardByte[12]);
            card.setTrackDataLength(cardByte[13]);

            byte[] tarckData = new byte[cardByte[13]];
            System.arraycopy(cardByte, 14, tarckData, 0, tarckData.length);
            card.setTrackData(tarckData); // 磁道数据

            char[] info = HexUtil.byteToBinary(t[0]).toCharArray();
            for (int i = 7; i >= 0; i--) {
                if (info[i] == '1') {
                    ifExist[7 - i] = true;
                } else {
                    ifExist[7 - i] = false;
                }
            }

            int currentIndex = 14 + cardByte[13];

            // 密文长度
            if (ifExist[7]) {
                this.logger.info("终端上送磁道密文长度");
                byte[] t1 = new byte[3];
                System.arraycopy(cardByte, currentIndex, t1, 0, t1.length);
                currentIndex += t1.length;
                card.setCipherTrackLengths(t1);
            } else {
                this.logger.info("终端不上送磁道密文长度");
            }

            // 磁道原始长度
            if (ifExist[3]) {
                this.logger.info("终端上送磁道的原始长度");
                byte[] t1 = new byte[3];
                System.arraycopy(cardByte, currentIndex, t1, 0, t1.length);
                currentIndex += t1.length;
                card.setTrackLengths(t1);
            } else {
                this.logger.info("终端不上送磁道的原始长度");
            }

            // 有效期
            byte[] t1 = new byte[4];
            System.arraycopy(cardByte, currentIndex, t1, 0, t1.length);
            currentIndex += t1.length;
            card.setExpiryDate(t1);

            // 卡号
            byte accountLength = cardByte[currentIndex];
            card.setAccountLength(accountLength);
            ++currentIndex;
            byte[] acc = new byte[accountLength];
            System.arraycopy(cardByte, currentIndex, acc, 0, acc.length);
            card.setAccount(acc);
            currentIndex += accountLength;

            // PAN数据
            if (!ifExist[5]) {
                byte[] randomCode = new byte[8];
                System.arraycopy(cardByte, currentIndex, randomCode, 0,
                        randomCode.length);
                card.setPan(randomCode);
                currentIndex += randomCode.length;
            }

            // ksn序列号
            byte ksnLength = cardByte[currentIndex];
            card.setKsnLength(ksnLength);
            ++currentIndex;
            byte[] cardKsn = new byte[ksnLength];
            System.arraycopy(cardByte, currentIndex, cardKsn, 0, cardKsn.length);
            card.setKsn(cardKsn);
            currentIndex += cardKsn.length;

            // 是否存在MAC
            if (ifExist[1]) {
                byte[] mac = new byte[8];
                System.arraycopy(cardByte, currentIndex, mac, 0, mac.length);
                card.setMac(mac);
            }
        }

        // The values below are turned into hex or text for logging only. Each one stays an empty
        // string when the card lacks that field.
        String ksn = "";
        byte[] ksnByte = card.getKsn();
        if (ksnByte != null) {
            ksn = HexUtil.bytesToHex(ksnByte, 0, ksnByte.length);
        }

        String cardNum = "";
        byte[] cardNumByte = card.getTrackData();
        if (cardNumByte != null) {
            cardNum = HexUtil.bytesToHex(cardNumByte, 0, cardNumByte.length);
        }

        // Holds the lengths of tracks 1, 2 and 3. Cipher lengths are read second and overwrite the
        // plain ones when both exist. For example, plain lengths {19,37,0} and cipher lengths
        // {24,40,0} leave t2 at 40.
        byte t1 = 0;
        int t2 = 0;
        byte t3 = 0;
        byte[] lengthArray = card.getTrackLengths();
        if (lengthArray != null && lengthArray.length >= 3) {
            t1 = lengthArray[0];
            t2 = lengthArray[1];
            t3 = lengthArray[2];
        }

        lengthArray = card.getCipherTrackLengths();
        if (lengthArray != null && lengthArray.length >= 3) {
            t1 = lengthArray[0];
            t2 = lengthArray[1];
            t3 = lengthArray[2];
        }

        String randomNum = "";
        byte[] randomNumByte = card.getRandomNumber();
        if (randomNumByte != null) {
            randomNum = HexUtil.bytesToHex(randomNumByte, 0, randomNumByte.length);
        }
        String accountKsn = "";
        byte[] accountKsnByte = card.getAccount();
        if (accountKsnByte != null) {
            // The account bytes become text through the platform default charset.
            accountKsn = new String(accountKsnByte);
        }
        String maskedPan = "";
        byte[] panByte = card.getPan();
        if (panByte != null) {
            maskedPan = HexUtil.bytesToHex(panByte, 0, panByte.length);
        }
        String validityTime = "";
        byte[] invalidTimeByte = card.getExpiryDate();
        if (invalidTimeByte != null) {
            validityTime = new String(invalidTimeByte);
        }

        String mac = "";
        byte[] macByte = card.getMac();
        if (macByte != null) {
            mac = HexUtil.bytesToHex(macByte, 0, macByte.length);
        }

        byte cardType = card.getCardType();
        byte[] csn = card.getCardSequence();
        byte[] exData55 = card.getField55();

        /** 是否采用磁道数据中的明文进行采集 0x: 非明文； 1x：明文 */
        if ((card.getTrackFlags()[0] & 0x10) == 0x10) {
            logger.info("磁道明文");
        } else {
            logger.info("磁道原始数据:" + cardNum); // 磁道原始数据

            // With no read mode, or with HAN_YIN, the random number is taken from the masked
            // track. parseIcCardData fills the masked track only when bit 1 of the fourth config
            // byte is set.
            if (mode == null || mode == ReadMode.HAN_YIN) {
                randomNum = HexUtil.toHexString(card.getMaskedTrack());
                card.setRandomNumber(HexUtil.hexToBytes(randomNum));
            } else { // 根据协议版本处理
                // icTransaction always passes a null version, so this branch runs for every mode
                // other than null and HAN_YIN. The last randomLength bytes of the track hex are
                // the random number and are cut off. With randomLength 8 and a 40-character hex
                // track, characters 24 to 39 become the random number and the first 24 stay as
                // track data.
                if (version == null || version == ProtocolVersion.PROTOCOL_32) {
                    randomNum = cardNum.substring(cardNum.length() - randomLength * 2);
                    card.setRandomNumber(HexUtil.hexToBytes(randomNum));
                    // 下面的命令用于去除随机数
                    cardNum = cardNum.substring(0, cardNum.length() - randomLength * 2);
                }
            }

            // Stores the trimmed track data back as bytes, replacing the raw track copied during
            // decoding.
            card.setTrackData(HexUtil.hexToBytes(cardNum));
        }

        logger.info("ksn:" + ksn);

        logger.info("磁道:" + cardNum);

        logger.info("1磁道长度:" + t1);
        logger.info("2磁道长度:" + t2);
        logger.info("3磁道长度:" + t3);

        logger.info("随机数:" + randomNum);
        logger.info("卡号:" + accountKsn);
        if (maskedPan != null) {
            logger.info("PAN:" + maskedPan);
        }
        logger.info("卡有效期:" + validityTime);
        if (mac != null) {
            logger.info("MAC:" + mac);
        }
        logger.info("卡类型:" + cardType);
        if (csn != null) {
            logger.info("卡序列号:" + HexUtil.bytesToHex(csn, 0, csn.length));
        }
        if (exData55 != null) {
            logger.info("IC卡55域数据:" + HexUtil.bytesToHex(exData55, 0, exData55.length));
        }
        // Index 1 of the track lengths is the byte length of encrypted track 2, so its hex spans
        // lens[1]*2 characters. The first t2 characters of that span are its plain digits.
        if (dualTrackEnabled) {

            byte[] lens = card.getTrackLengths();
            // 2磁道密文长度
            t1 = lens[1];
            // 2磁道数据
            String track2 = cardNum.substring(0, lens[1] * 2);

            logger.info("2磁道密文长度:" + t1 + "2磁道明文长度:" + t2);
            logger.info("2磁道密文" + track2);
            logger.info("2磁道明文" + track2.substring(0, t2));

            // 3磁道密文长度
            byte track3Length = lens[2];
            // When a track 3 is present, its hex starts right after track 2. Its first t3
            // characters are kept, and the two plain tracks are joined into one track field.
            if (track3Length > 0) {
                // 3磁道数据
                String track3 = cardNum.substring(t1 * 2);
                logger.info("3磁道密文长度:" + track3Length + "3磁道明文长度:" + t3);
                logger.info("3磁道密文" + track3);
                logger.info("3磁道明文" + track3.substring(0, t3));
                // 把2,3磁道合并
                card.setTrackData(HexUtil.hexToBytes(track2.substring(0, t2)
                        + track3.substring(0, t3)));

            } else {
                // hexToBytes needs an even number of characters, so an odd plain length gets a '0'
                // appended. For example, t2 of 37 becomes 38 characters, which is 19 bytes.
                if (t2 % 2 == 1) {
                    logger.info("2磁道为奇数补0");
                    t2 += 1;
                    track2 = track2 + 0;
                }
                card.setTrackData(HexUtil.hexToBytes(track2.substring(0, t2)));
            }

            // 保存磁道长度
            lens = new byte[3];
            // The new array replaces the cipher lengths. It holds the plain lengths of tracks 2
            // and 3, with index 0 left at zero.
            lens[1] = (byte) t2;
            lens[2] = (byte) t3;

            card.setCipherTrackLengths(lens);
        }
        return card;
    }

    /**
     * 超时处理
     */
    private void handleTimeout(CommandResult result) {
        // A null result is ignored. Otherwise the code is set to RESULT_TIMEOUT and the listener
        // hears about it. icTransaction, getMac and readCardData call this when no reply arrives
        // in time.
        if (result != null) {
            result.resultCode = ResponseParser.RESULT_TIMEOUT;

            listener.onTimeout();
            logger.info("返回结果" + HexUtil.byteToHex(result.resultCode));
            logger.warn("命令处理超时");
        }
    }

    /**
     * 发送蓝牙连接中的command
     */
    private synchronized void sendCommand(byte[] command) {
        // Writes the frame without waiting for an answer. Callers pair it with receiveData or
        // receiveAck.
        logger.info("Bluetooth comm_sendcmd");
        transport.send(command);

    }

    /**
     * 填充返回结果
     */
    private void fillResponse(byte[] cardByte, CommandResult result) {
        // A reply has 8 header bytes, then the payload, then a 7-byte trailer. The length field
        // counts payload and trailer together, so 7 is subtracted from it.
        if (cardByte.length < 8) {
            logger.warn("应答数据长度错误");
            result.resultCode = RESULT_ERROR;
            return;
        }
        result.resultCode = cardByte[5];
        // Both bytes are masked with 0xFF so that values above 0x7F count as unsigned. For
        // example, a length field of 0x000F (15) gives an 8-byte payload at indices 8 to 15 and a
        // trailer at 16 to 22, which needs at least 23 bytes.
        int payloadLength = ((int) cardByte[6] & 0x000000FF) * 256
                + ((int) cardByte[7] & 0x000000FF) - 7;
        if (payloadLength < 0 || 8 + payloadLength + 7 > cardByte.length) {
            logger.warn("应答数据长度错误");
            result.resultCode = RESULT_ERROR;
            return;
        }
        result.payload = new byte[payloadLength];
        System.arraycopy(cardByte, 8, result.payload, 0, payloadLength);

        result.trailer = new byte[7];
        System.arraycopy(cardByte, payloadLength + 8,
                result.trailer, 0, 7);
    }

    /**
     * 获取蓝牙数据
     *
     */
    private synchronized byte[] receiveData(long timeout) {

        logger.info("Bluetooth comm_sendcmd");
        // The timeout is cast to int for the transport. A null from the transport means nothing
        // arrived within that time.
        byte[] cmd = transport.receive((int) timeout);
        if (cmd != null) {
            byte[] bResult = new byte[cmd.length + 2];
            // Prefixes the frame with its own length in two big-endian bytes. Every parser's
            // offsets count these two bytes. For example, a 300-byte frame gets 0x01 and 0x2C.
            bResult[0] = (byte) (cmd.length / 256);
            bResult[1] = (byte) (cmd.length % 256);
            System.arraycopy(cmd, 0, bResult, 2, cmd.length);
            return bResult;
        }

        return null;
    }

    /**
     * 蓝牙发送数据和获取数据
     */
    private synchronized byte[] exchangeData(byte[] command, long timeout) {

        try {
            // Pauses 100 ms before every exchange. An interrupt is only printed, and the exchange
            // goes ahead.
            Thread.sleep(100);
        } catch (InterruptedException e) {

            e.printStackTrace();
        }

        logger.info("------ExamplePay send:" + HexUtil.bytesToHex(command, 0, command.length));


        logger.info("Bluetooth exchangeData");
        // Sends the frame and waits for its reply in one call, then adds the same two-byte length
        // prefix as receiveData.
        byte[] cmd = transport.sendAndReceive(command, (int) timeout);
        if (cmd != null) {
            byte[] bResult = new byte[cmd.length + 2];
            bResult[0] = (byte) (cmd.length / 256);
            bResult[1] = (byte) (cmd.length % 256);
            System.arraycopy(cmd, 0, bResult, 2, cmd.length);
            return bResult;
        }
        return null;
    }

    /**
     * 解析蓝牙返回的报文
     *
     */
    private CommandResult parseResponse(byte[] cardByte) {
        // Unlike fillResponse, no trailer is subtracted here: the whole value in bytes 6 and 7 is
        // the body length. On a non-zero status, responseData stays unset.
        CommandResult result = new CommandResult();
        if (cardByte.length < 8) {
            logger.warn("应答数据长度错误");
            result.resultCode = RESULT_ERROR;
            return result;
        }
        result.resultCode = cardByte[5];

        if (result.resultCode == 0x00) {
            int z = ((int) cardByte[6] & 0x000000FF) * 256
                    + ((int) cardByte[7] & 0x000000FF);

            // The body must fit after the 8 header bytes. For example, z = 4 needs a frame of at
            // least 12 bytes.
            if (z > cardByte.length - 8) {
                logger.warn("应答数据长度错误");
                result.resultCode = RESULT_ERROR;
                return result;
            }
            result.responseData = new byte[z];
            System.arraycopy(cardByte, 8, result.responseData, 0, z);
        }
        return result;
    }


    /**
     * 解析蓝牙返回的报文(带20字节前置数据)
     */
    private void parseExtendedResponse(byte[] data, CommandResult result) {
        // This layout puts a 20-byte block before the payload, and the length field counts that
        // block, the payload and the 7-byte trailer, so 27 is subtracted.
        if (data.length < 8) {
            logger.warn("应答数据长度错误");
            result.resultCode = RESULT_ERROR;
            return;
        }
        result.resultCode = data[5];
        int payloadLength = ((int) data[6] & 0x000000FF) * 256
                + ((int) data[7] & 0x000000FF) - 27;
        // For example, a length of 35 gives an 8-byte payload: the extra block at indices 8 to 27,
        // the payload at 28 to 35 and the trailer at 36 to 42, so the frame needs 43 bytes.
        if (payloadLength < 0 || 8 + 20 + payloadLength + 7 > data.length) {
            logger.warn("应答数据长度错误");
            result.resultCode = RESULT_ERROR;
            return;
        }
        result.payload = new byte[payloadLength];
        result.extraData = new byte[20];
        System.arraycopy(data, 8, result.extraData, 0, result.extraData.length);
        System.arraycopy(data, 8 + result.extraData.length, result.payload, 0,
                result.payload.length);
        result.trailer = new byte[7];
        System.arraycopy(data, 8 + result.payload.length + result.extraData.length,
                result.trailer, 0, 7);
    }


    /**
     * 解析IC刷卡信息返回数据
     *
     */
    private CardData parseIcCardData(byte[] cardByte) {
        // The byte at index 12 chooses the layout. Value 0x01 adds card sequence, field 53 and
        // field 55 between the account data and the KSN; any other value goes straight to the KSN.
        CardData card = new CardData();
        card.setRawData(cardByte);
        byte ackResult = cardByte[5];
        card.setAckResult(ackResult);
        byte cardTypeResult = cardByte[12];
        boolean[] ifExist;
        boolean[] ifExist2;
        if (ackResult == 0x00) {
            if (cardTypeResult == 0x01) {
                int responseLength = cardByte[6] * 256 + cardByte[7];
                ifExist = new boolean[8];
                ifExist2 = new boolean[8];
                byte[] t = new byte[4];
                // Four config bytes at indices 8 to 11. The first byte's bits select optional
                // fields, and the fourth byte's bit 1 selects the masked track block.
                t[0] = cardByte[8];
                t[1] = cardByte[9];
                t[2] = cardByte[10];
                t[3] = cardByte[11];

                card.setTrackConfig(t); // 磁道信息配置
                card.setIcFlag(cardByte[12]); // 是否IC卡
                card.setTrackDataLength(cardByte[13]);
                byte[] tarckData = new byte[cardByte[13]];
                System.arraycopy(cardByte, 14, tarckData, 0, tarckData.length);
                card.setTrackData(tarckData); // 磁道数据

                // The loop reverses the character order, so ifExist[0] comes from the last
                // character of the binary string. For example, "10001010" sets ifExist[1],
                // ifExist[3] and ifExist[7].
                char[] info = HexUtil.byteToBinary(t[0]).toCharArray();
                char[] info2 = HexUtil.byteToBinary(t[3]).toCharArray();
                for (int i = 7; i >= 0; i--) {
                    if (info[i] == '1') {
                        ifExist[7 - i] = true;
                    } else {
                        ifExist[7 - i] = false;
                    }
                    if (info2[i] == '1') {
                        ifExist2[7 - i] = true;
                    } else {
                        ifExist2[7 - i] = false;
                    }
                }

                // The read cursor starts right after the track data, which begins at index 14 and
                // is as long as the byte at index 13. Each block below moves the cursor by exactly
                // the bytes it reads, so their order must match the reply.
                int i = 14 + cardByte[13];

                // 是否存在遮蔽卡号专用标识
                if (ifExist2[1]) {
                    byte qsttTrack2Len = cardByte[i];
                    card.setMaskedTrackLength((int) qsttTrack2Len);
                    ++i;
                    byte[] qsttTrack2 = new byte[qsttTrack2Len];
                    System.arraycopy(cardByte, i, qsttTrack2, 0,
                            qsttTrack2.length);
                    card.setMaskedTrack(qsttTrack2);

                    i = i + qsttTrack2.length;
                }

                // 密文长度
                if (ifExist[7]) {

                    byte[] t1 = new byte[3];
                    System.arraycopy(cardByte, i, t1, 0, t1.length);
                    card.setCipherTrackLengths(t1);

                    i = i + t1.length;
                }

                // 磁道原始长度
                if (ifExist[3]) {
                    this.logger.info("终端上送磁道的原始长度");
                    byte[] t1 = new byte[3];
                    System.arraycopy(cardByte, i, t1, 0, t1.length);
                    card.setTrackLengths(t1);
                    i = i + t1.length;
                } else {
                    this.logger.info("终端不上送磁道的原始长度");
                }
                // 有效期
                byte[] t1 = new byte[4];
                System.arraycopy(cardByte, i, t1, 0, t1.length);
                card.setExpiryDate(t1);
                i = i + t1.length;

                // 卡号长度
                byte accountLength = cardByte[i];
                card.setAccountLength(accountLength);
                ++i;
                byte[] acc = new byte[accountLength];
                System.arraycopy(cardByte, i, acc, 0, acc.length);
                card.setAccount(acc);

                // PAN数据
                i = i + acc.length;
                // The 8 PAN bytes are present only when flag 5 is clear.
                if (!ifExist[5]) {
                    byte[] randomCode = new byte[8];
                    System.arraycopy(cardByte, i, randomCode, 0,
                            randomCode.length);
                    card.setPan(randomCode);
                    i = i + randomCode.length;
                }

                // CardSeq数据
                byte ksnLength = cardByte[i];
                card.setCardSequenceLength(ksnLength);
                ++i;
                byte[] cardKsn = new byte[ksnLength];
                System.arraycopy(cardByte, i, cardKsn, 0, cardKsn.length);
                card.setCardSequence(cardKsn);

                // 53域数据
                i = i + cardKsn.length;
                // Field 53 is a fixed 3 bytes. The two bytes after it give the length of field 55.
                byte[] trackData = new byte[3];
                System.arraycopy(cardByte, i, trackData, 0, trackData.length);
                card.setField53(trackData);

                // 根据53域长度，得到55域数据
                i = i + trackData.length;
                byte[] t2 = new byte[2];
                t2[0] = cardByte[i];
                t2[1] = cardByte[i + 1];
                // The high byte is multiplied as signed, while the low byte is shifted into 0 to
                // 255. For example, 0x01 and 0x9A give 256 + 154 = 410 bytes.
                int t3 = t2[0] * 256;
                int t4 = t2[1];
                if (t4 < 0) {
                    t4 = t4 + 256;
                }

                int len = t3 + t4;
                card.setField55Length(len);
                i = i + 2;
                byte[] t5 = new byte[len];
                System.arraycopy(cardByte, i, t5, 0, t5.length);
                card.setField55(t5);

                // KSN数据
                i = i + len;
                // KSN is a one-byte length followed by that many bytes. The 8-byte MAC that
                // follows is read only when flag 1 is set.
                byte fiA = cardByte[i];
                card.setKsnLength(fiA);
                ++i;
                byte[] data9F1A = new byte[fiA];
                System.arraycopy(cardByte, i, data9F1A, 0, data9F1A.length);
                card.setKsn(data9F1A);

                // 是否存在MAC
                i = i + fiA;
                if (ifExist[1]) {
                    byte[] mac = new byte[8];
                    System.arraycopy(cardByte, i, mac, 0, mac.length);
                    card.setMac(mac);

                }
            } else {

                // Same sequence as the 0x01 branch, but without card sequence, field 53 and field
                // 55. The KSN follows the PAN directly.
                int responseLength = cardByte[6] * 256 + cardByte[7];
                ifExist = new boolean[8];
                ifExist2 = new boolean[8];
                byte[] t = new byte[4];
                t[0] = cardByte[8];
                t[1] = cardByte[9];
                t[2] = cardByte[10];
                t[3] = cardByte[11];

                card.setTrackConfig(t); // 磁道信息配置
                card.setIcFlag(cardByte[12]); // 是否IC卡
                card.setTrackDataLength(cardByte[13]);
                byte[] tarckData = new byte[cardByte[13]];
                System.arraycopy(cardByte, 14, tarckData, 0, tarckData.length);
                card.setTrackData(tarckData); // 磁道数据

                char[] info = HexUtil.byteToBinary(t[0]).toCharArray();
                char[] info2 = HexUtil.byteToBinary(t[3]).toCharArray();
                for (int i = 7; i >= 0; i--) {
                    if (info[i] == '1') {
                        ifExist[7 - i] = true;
                    } else {
                        ifExist[7 - i] = false;
                    }
                    if (info2[i] == '1') {
                        ifExist2[7 - i] = true;
                    } else {
                        ifExist2[7 - i] = false;
                    }
                }

                int i = 14 + cardByte[13];

                // 是否存在遮蔽卡号专用标识
                if (ifExist2[1]) {
                    byte qsttTrack2Len = cardByte[i];
                    card.setMaskedTrackLength((int) qsttTrack2Len);
                    ++i;
                    byte[] qsttTrack2 = new byte[qsttTrack2Len];
                    System.arraycopy(cardByte, i, qsttTrack2, 0,
                            qsttTrack2.length);
                    card.setMaskedTrack(qsttTrack2);

                    i = i + qsttTrack2.length;
                }

                // 密文长度
                if (ifExist[7]) {

                    byte[] t1 = new byte[3];
                    System.arraycopy(cardByte, i, t1, 0, t1.length);
                    card.setCipherTrackLengths(t1);

                    i = i + t1.length;
                }

                // 磁道原始长度
                if (ifExist[3]) {

                    byte[] t1 = new byte[3];
                    System.arraycopy(cardByte, i, t1, 0, t1.length);
                    card.setTrackLengths(t1);

                    i = i + t1.length;
                }

                // 有效期
                byte[] t1 = new byte[4];
                System.arraycopy(cardByte, i, t1, 0, t1.length);
                card.setExpiryDate(t1);
                i = i + t1.length;

                // 卡号长度
                byte accountLength = cardByte[i];
                card.setAccountLength(accountLength);
                ++i;
                byte[] acc = new byte[accountLength];
                System.arraycopy(cardByte, i, acc, 0, acc.length);
                card.setAccount(acc);

                // PAN数据
                i = i + acc.length;
                if (!ifExist[5]) {
                    byte[] randomCode = new byte[8];
                    System.arraycopy(cardByte, i, randomCode, 0,
                            randomCode.length);
                    card.setPan(randomCode);
                    i = i + randomCode.length;
                }

                // KSN数据
                byte ksnLength = cardByte[i];
                card.setKsnLength(ksnLength);
                ++i;
                byte[] cardKsn = new byte[ksnLength];
                System.arraycopy(cardByte, i, cardKsn, 0, cardKsn.length);
                card.setKsn(cardKsn);

                // 是否存在MAC
                i = i + cardKsn.length;
                if (ifExist[1]) {
                    byte[] mac = new byte[8];
                    System.arraycopy(cardByte, i, mac, 0, mac.length);
                    card.setMac(mac);
                }
            }
            this.logger.info("ic卡返回数据解析完成");
        } else if (ackResult == (byte) 0x86) {

            this.logger.info("ic卡操作失败,ackResult:" + ackResult);
        } else {
            this.logger.info("ic卡操作失败,ackResult:" + ackResult);
        }
        return card;
    }

    /**
     * 等待ack回复
     */
    private AckResult receiveAck() {
        // The reply is kept in data even when it is not an acknowledgement, so icTransaction can
        // decode a rejection. Only ack code 0x80 counts as success.
        AckResult ack = new AckResult(this);
        byte[] result = this.receiveData(timeoutMs);

        ack.data = result;
        if (result == null) {
            logger.warn("recv ack null");
            ack.status = ACK_FAIL;
        } else if (responseParser.getAckCode(result) == (byte) 0x80) {
            logger.warn("recv ack ok");
            ack.status = ACK_OK;
        } else {
            logger.warn("recv ack false");
            ack.status = ACK_FAIL;
        }
        return ack;
    }

    /**
     * 发送指令和获取ACK
     */
    private AckResult sendAndReceiveAck(byte[] command) {
        new AckResult(this);
        // The send and the acknowledgement wait run in sequence, so the reply read next belongs to
        // this command.
        this.sendCommand(command);
        AckResult ack = this.receiveAck();
        int status = ack.status;
        return ack;

    }

    /**
     * 传入设备号等待加入指令
     */
    public int openDevice(String deviceName) {
        logger.info("Bluetooth openDevice" + deviceName);
        // 蓝牙未开启时强制开启
        if(!adapter.isEnabled())
        {
            // Turns the adapter on and waits 200 ms before connecting.
            adapter.enable();
            try {
                Thread.sleep(200);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        // Discovery is stopped first because Bluetooth connection attempts slow down while a scan
        // runs.
        if (adapter != null && adapter.isDiscovering()) {
            // 取消搜索设备
            adapter.cancelDiscovery();
        }

        transport.setSecure(this.port);
        // On success the name is kept in deviceAddress and 0 is returned; a failed connect returns
        // -1.
        if (transport.connect(deviceName)) {
            deviceAddress = deviceName;
            return 0;
        } else {
            return -1;
        }
    }

    /**
     * 刷卡命令
     */
    public CommandResult icTransaction(byte commandCode, byte[] configBlob,
                                       byte[] randomNumber, String amount, byte[] extra, int timeout,
                                       TransactionParams celParams, ReadMode mode) {
        this.logger.info("IC卡交易命令");
        byte[] command;
        AckResult result;
        CommandResult icCardData = new CommandResult();
        /** 命令标记 */
        boolean[] commandTag = new boolean[8];
        this.aborted = false;
        // Bits of the first config byte become commandTag, reversed the same way as in
        // parseIcCardData, so commandTag[0] comes from the last binary character.
        char[] tag = HexUtil.byteToBinary(configBlob[0]).toCharArray();
        for (int k = 7; k >= 0; k--) {
            if (tag[k] == '1') {
                commandTag[7 - k] = true;
            } else {
                commandTag[7 - k] = false;
            }
        }

        byte[] randomNumBytes = null;

        // When the reader makes the random number, null is sent and 8 random bytes are later
        // stripped from the track. When both sides contribute, the caller's value is sent and 4
        // bytes are stripped.
        if (commandTag[0] == false) // false为随机数由刷卡器产生
        {
            logger.info("随机数由ExamplePay产生，所以传null");
            randomNumBytes = null;
            this.randomLength = 8;
        } else {
            logger.info("随机数由双方产生");
            randomNumBytes = randomNumber;
            this.randomLength = 4;
        }
        command = apduBuilder.buildTransactionCommand(timeout, commandCode, configBlob,
                randomNumBytes, amount, extra, celParams, mode); // 1发送交易指令并返回成功与失败
        result = sendAndReceiveAck(command);
        byte[] cardData;

        // 蓝牙命令执行结果
        if (result.status == ACK_TIMEOUT) {
            icCardData.resultCode = RESULT_NO_RESPONSE;
            this.logger.warn("没有收到应答信息");
        } else if (result.status == ACK_USER_EXIT) {
            icCardData.resultCode = RESULT_USER_EXIT;
            this.logger.warn("用户退出");
        } else if (result.status != ACK_FAIL) {
            this.listener.onWaitingOper();
            /**
             * 接收蓝牙接受的报文
             */
            while ((cardData = receiveData((timeout + 3) * 1000)) != null) {

                icCardData = responseParser.parse(cardData);

                // 0x84处理
                if (icCardData.resultCode == (byte) 0x84) {
                    this.listener.onICWaitingOper(); // 将插入IC卡
                    continue;
                }

                // 刷卡失败
                // 验证交易失败
                if (icCardData.resultCode == (byte) 0x86) {
                    this.logger.info("IC卡操作失败, 继续插卡");
                    this.listener.onError(-2001, "IC卡操作失败, 继续插卡");

                    continue;
                }
                // 使用磁条卡失败,继续操作
                if (icCardData.resultCode == (byte) 0x81) {

                    this.logger.info("磁条卡操作失败, 继续插卡");
                    this.listener.onError(-2001, "磁条卡操作失败, 继续刷卡");
                    continue;
                }
                // 提示输入密码
                if (icCardData.resultCode == (byte) 0x88) {
                    this.logger.info("提示用户输入密码");
                    this.listener.onWaitingPin();
                    continue;
                }

                // Code 0x87 ends the transaction at once with the parsed result.
                if (icCardData.resultCode == (byte) 0x87) {
                    this.logger.info("IC卡操作失败");
                    return icCardData;
                }
                // A no-response code notifies the listener and then returns through the final
                // return of the loop body.
                if (icCardData.resultCode == RESULT_NO_RESPONSE) {
                    this.logger.info("用户刷卡超时");
                    this.listener.onTimeout();
                } else if (cardData[3] == 9 && cardData[4] == 7)
                {
                    icCardData.resultCode = 1;
                    return icCardData;
                } else if (icCardData.resultCode == 0x00) {
                    this.logger.info("cardbyte data: "
                            + HexUtil.bytesToHex(cardData, 0, cardData.length));
                    CardData cardData2;
                    try {
                        cardData2 = this.parseCardData(cardData, timeout, null,
                                mode);
                    } catch (IndexOutOfBoundsException e) {
                        this.logger.warn("刷卡数据长度错误");
                        icCardData.resultCode = RESULT_ERROR;
                        return icCardData;
                    } catch (NegativeArraySizeException e) {
                        this.logger.warn("刷卡数据长度错误");
                        icCardData.resultCode = RESULT_ERROR;
                        return icCardData;
                    }

                    // Copies the decoded card into the result. trackData and rawTrackData get the
                    // same array, as do account and cardNumber.
                    icCardData.resultCode = cardData2.getResultCode();
                    icCardData.trackConfig = cardData2.getTrackConfig(); // 磁道信息配置
                    icCardData.ksn = cardData2.getKsn();
                    icCardData.trackData = cardData2.getTrackData();
                    icCardData.rawTrackData = cardData2.getTrackData();
                    icCardData.trackLengths = cardData2.getTrackLengths();
                    icCardData.randomNumber = cardData2.getRandomNumber();
                    icCardData.account = cardData2.getAccount();
                    icCardData.cardNumber = cardData2.getAccount();
                    icCardData.encryptedTrackLengths = cardData2.getCipherTrackLengths();
                    icCardData.pan = cardData2.getPan();
                    icCardData.expiryDate = cardData2.getExpiryDate();

                    icCardData.mac = cardData2.getMac();
                    icCardData.cardType = cardData2.getCardType();
                    icCardData.cardSequence = cardData2.getCardSequence();
                    icCardData.field55 = cardData2.getField55();
                }
                return icCardData;
            }
            // The loop has ended with no data. A set aborted flag returns quietly; otherwise the
            // timeout path runs.
            if (this.aborted) {
                this.aborted = false;
                return icCardData;
            } else {
                this.handleTimeout(icCardData);
            }
            return icCardData;
        } else {
            // The acknowledgement failed. If a frame came back, its own status is reported; with
            // no frame at all, RESULT_ERROR is used and the listener gets error -1.
            if (result.data != null) {
                icCardData = responseParser.parse(result.data);
                this.logger.info("应答信息错误，应答结果为" + HexUtil.byteToHex(icCardData.resultCode));
            } else {
                icCardData.resultCode = RESULT_ERROR;
                this.listener.onError(-1, "应答信息校验和错误");
                this.logger.warn("应答信息校验和错误");
            }
        }
        return icCardData;
    }

    /**
     * 获取mac
     */
    public CommandResult getMac(int mode, int cmd,
                                int flags, byte[] select, byte[] source, byte[] counter) {

        logger.info("getMAC()");
        CommandResult icCardData = new CommandResult();
        // The frame is built with a mode of 0 whatever mode the caller passes.
        byte[] data = apduBuilder.buildMacCommand(0, cmd, flags, select, source, counter);
        this.sendCommand(data);
        byte[] cardData = this.receiveData(timeoutMs);
        if (cardData != null) {
            icCardData = responseParser.parse(cardData);
            logger.info("返回结果：" + icCardData.resultCode);

            // The content is decoded further only when the status is 0 and the reply carried
            // content.
            if (icCardData.content != null && icCardData.resultCode == 0) {
                icCardData = responseParser.parseContent(icCardData);
            }
        } else {
            this.handleTimeout(icCardData);
        }
        return icCardData;
    }

    /**
     * 读取磁道数据
     */
    public CommandResult readCardData(ReadMode mode) {
        byte[] cardDataReturnBytes;
        CommandResult Track = new CommandResult();
        // Sends the fixed read command and waits on one exchange with a 50000000 ms limit.
        cardDataReturnBytes = this.exchangeData(CommandBuilder.READ_CARD_COMMAND,
                50000000);

        if (cardDataReturnBytes != null) {
            logger.info("recvdata data "
                    + HexUtil.bytesToHex(cardDataReturnBytes, 0,
                    cardDataReturnBytes.length));
            Track = responseParser.parse(cardDataReturnBytes);
            if (Track.resultCode == 0x00) {
                // HAN_YIN replies use the layout with the 20-byte prefix; every other mode uses
                // the plain payload-and-trailer layout.
                if (mode != null && mode == ReadMode.HAN_YIN) {
                    this.parseExtendedResponse(cardDataReturnBytes, Track);
                } else {
                    this.fillResponse(cardDataReturnBytes, Track);
                }
            }
        } else {
            this.handleTimeout(Track);
        }
        return Track;
    }

    /**
     * 传pin
     *
     * @param pinLengthTag   第一段数据
     * @param pinFormatConst 第二段数据
     */
    public CommandResult transPin(byte[] pinLengthTag, byte[] pinFormatConst) {

        // The body holds two length bytes, then each part preceded by its own one-byte length. For
        // example, a 4-byte tag and an 8-byte constant give a 16-byte body with a counted length
        // of 14.
        byte[] data = new byte[pinLengthTag.length + 3 + 1
                + pinFormatConst.length];
        data[0] = (byte) ((pinLengthTag.length + 1 + 1 + pinFormatConst.length) / 255);
        data[1] = (byte) ((pinLengthTag.length + 1 + 1 + pinFormatConst.length) % 255);
        data[2] = (byte) pinLengthTag.length;
        System.arraycopy(pinLengthTag, 0, data, 3, pinLengthTag.length);
        int a = 3 + pinLengthTag.length;
        data[a] = (byte) pinFormatConst.length;
        ++a;
        System.arraycopy(pinFormatConst, 0, data, a, pinFormatConst.length);
        a = a + pinLengthTag.length;

        logger.info("transPin");
        // 拼接指令头和数据
        byte[] command = new byte[CommandBuilder.TRANS_PIN_HEADER.length + data.length];
        System.arraycopy(CommandBuilder.TRANS_PIN_HEADER, 0, command, 0,
                CommandBuilder.TRANS_PIN_HEADER.length);
        System.arraycopy(data, 0, command, CommandBuilder.TRANS_PIN_HEADER.length,
                data.length);
        sendCommand(command);

        CommandResult resp = null;
        // Returns null when no reply arrives. Otherwise the result holds the reply status and, on
        // status 0, the body.
        byte[] cardData = this.receiveData(timeoutMs);
        if (cardData == null) {
            logger.info("获取数据异常");
        } else {
            logger.info("receiveData: "
                    + HexUtil.bytesToHex(cardData, 0, cardData.length));
            resp = this.parseResponse(cardData);
        }
        return resp;
    }

    public void closeDevice() {
        logger.info("Bluetooth CloseDevice");
        // Closes only the transport link; the shared instance and its registered receiver remain.
        transport.disconnect();
    }

    public byte[] psamEncrypt(int attr, byte[] src, byte[] inData) {
        logger.info("psamEnc()");

        sendCommand(PsamCommandBuilder.buildEncryptCommand(attr, src, inData));
        byte[] encData = null;
        byte[] cmd = receiveData(timeoutMs);
        // A reply is accepted only when it has at least 8 bytes, bytes 3 and 4 are 2 and 4, and
        // the status is 0. Any other reply gives null.
        if (cmd != null && cmd.length >= 8 && cmd[3] == 2 && cmd[4] == 4 && cmd[5] == 0) {
            int encLength = ((int) cmd[6] & 0x000000FF) * 256
                    + ((int) cmd[7] & 0x000000FF);
            // The encrypted length from bytes 6 and 7 must fit after the 8 header bytes, or null
            // is returned.
            if (encLength >= 0 && encLength <= cmd.length - 8) {
                encData = new byte[encLength];
                System.arraycopy(cmd, 8, encData, 0, encData.length);
            }
        }
        return encData;
    }

    public void stopDiscovery() {
        // Stops a running scan, if an adapter exists.
        if (this.adapter != null) {
            this.adapter.cancelDiscovery();
        }
    }
}
