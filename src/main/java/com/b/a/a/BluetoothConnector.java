/*
 * Keeps one shared connection to a remote Bluetooth device. Outgoing payloads are wrapped in a
 * frame (0x4D marker, two-byte length, payload, XOR check byte) and handed to a CommParameter
 * worker. Replies come in through MessageHandler, which rebuilds frames into receivedData and
 * clears waitingForResponse. receive and sendAndReceive poll that flag in 10 ms steps until it
 * drops or the timeout runs out. connectDevice blocks until MessageHandler reports the link state,
 * and disconnect and ReadExceptionReceiver end pending waits by clearing the same flags.
 */
package com.b.a.a;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.IntentFilter;

import com.b.a.c.Logger;
import com.b.a.b.HexUtil;
import com.b.c.a.DataCallback;

import java.io.InputStream;
import java.io.OutputStream;

public class BluetoothConnector {

    /**
     * Created by the first getInstance call; later calls return it and ignore their context and
     * callback arguments.
     */
    private static BluetoothConnector instance = null;
    String deviceAddress;
    Logger log = Logger.getLogger(BluetoothConnector.class);
    Context context;
    DataCallback callback;

    /**
     * Volatile because MessageHandler, ReadExceptionReceiver and calling threads all write it.
     */
    volatile boolean connected = false;

    private int maxRetries = 10;
    private int retryCount = 0;


    public BluetoothSocket socket = null;
    public Thread readThread = null;
    public InputStream inputStream = null;
    public OutputStream outputStream = null;

    BluetoothDevice device = null;
    private CommParameter connection = null;
    BluetoothDevice remoteDevice = null;
    private Byte lock = new Byte((byte) 0);
    private byte[] pendingData = null;

    String pin = "1234";
    String uuid = "00001101-0000-1000-8000-00805F9B34FB";

    /**
     * True while buffer holds the start of a frame whose remaining bytes are still due, so
     * MessageHandler appends the next chunk instead of starting over.
     */
    volatile boolean receivingPartial = false;
    /**
     * Cleared by connectDevice before it waits and set by MessageHandler on the link-state
     * message, which ends that wait.
     */
    volatile boolean stateReceived = false;
    /**
     * Bytes of the frame currently being assembled by MessageHandler; null once a frame is
     * delivered or dropped.
     */
    byte[] buffer;
    /**
     * Payload of the last complete frame, without marker, length and check byte; stays null until
     * one arrives.
     */
    volatile byte[] receivedData;
    /**
     * Set while a caller polls for a reply; cleared by a complete frame, a timeout, disconnect, a
     * link-lost message or a read-exception broadcast.
     */
    volatile boolean waitingForResponse = false;

    /**
     * Passed to the connection before connecting
     */
    private boolean secure = false;
    /**
     * 数据传递的截止时间
     */
    long deadline = 0;
    /**
     * 默认最长等待时间
     */
    long timeoutMillis = 3000;


    private ReadExceptionReceiver exceptionReceiver;


    private static MessageHandler messageHandler;


    /**
     * XOR检验码生成
     *
     * @param data   数组
     * @param index  起始位置
     * @param length 参与异或运算的数据长度
     * @return XOR的结果
     */
    final int xorChecksum(byte[] data, int index, int length) {
        // Each byte is sign-extended to int before the XOR, so callers cast the result to byte to
        // keep the low eight bits; for 4D 00 01 05 the result is 0x49.
        int ret = 0;
        for (int i = index; i < index + length; i++) {
            ret ^= data[i];
        }
        return ret;
    }


    private BluetoothConnector(Context context, DataCallback callback) {
        this.context = context;
        this.callback = callback;
        // connection is null in every newly built object, so each construction creates the handler
        // and starts the worker; messageHandler is static and replaced each time.
        if (connection == null) {
            messageHandler = new MessageHandler(this);
            connection = new CommParameter(this.context, messageHandler);
            connection.start();
        }

    }


    public static BluetoothConnector getInstance(Context context, DataCallback callback) {
        if (instance == null) {
            instance = new BluetoothConnector(context, callback);
            return instance;
        } else {
            return instance;
        }
    }

    /**
     * Does not take the monitor, so it never waits while send or receive is running.
     */
    public void setConnected(boolean connected) {
        this.connected = connected;
    }

    /**
     * Only queues the frame on the worker and returns at once; use sendAndReceive to wait for a
     * reply.
     */
    public synchronized void send(byte[] data) {
        // 转换数据格式
        byte[] transByte;
        if (isConnected()) {

            // Frame is payload length plus four: for a 300-byte payload, byte 1 is 1 and byte 2 is
            // 44 (1*256+44).
            transByte = new byte[data.length + 4];
            transByte[0] = 0x4D;
            transByte[1] = (byte) (data.length / 256);
            transByte[2] = (byte) (data.length % 256);
            System.arraycopy(data, 0, transByte, 3, data.length);
            // The check byte covers the marker, both length bytes and the payload, everything
            // before itself.
            transByte[transByte.length - 1] = (byte) xorChecksum(transByte, 0, transByte.length - 1);
            log.info("bluetooth senddata:" + HexUtil.toHexString(transByte, 0, transByte.length));
            connection.send(transByte);
        } else {
            log.info("蓝牙未连接");
        }
    }

    public boolean isConnected() {
        return connected;
    }

    public boolean connect(String address) {
        return connectDevice(address);
    }


    /**
     * Waits for the next frame MessageHandler completes and returns its payload, or null on
     * timeout, when not connected, or when the wait is ended by disconnect or a read exception.
     */
    public synchronized byte[] receive(int timeoutMILLIS) {
        byte[] len = null;
        if (isConnected()) {
            // Clears any earlier reply so a stale payload is not returned.
            receivedData = null;
            waitingForResponse = true;
            while (waitingForResponse) {
                Thread thread = Thread.currentThread();
                log.debug("id: " + thread.getId());
                log.debug("name: " + thread.getName());

                // A timeout of 3000 gives 300 sleeps of 10 ms; any value below 10 gives none, so
                // the call times out at once.
                for (int i = 0; i < timeoutMILLIS / 10; i++) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!waitingForResponse) {
                        log.info("接受到數據");
                        break;
                    }
                }

                // Clearing the flag after reporting the timeout makes the outer loop finish after
                // one pass.
                if (waitingForResponse) {
                    log.info("蓝牙接收数据超时");
                    callback.onTimeout();
                    waitingForResponse = false;

                }
            }
            if (receivedData != null) {
                log.info("bluetooth read data:" + HexUtil.toHexString(receivedData, 0, receivedData.length));
                return receivedData;
            } else {
                return null;

            }
        } else {
            log.info("蓝牙设备未连接");
        }
        return len;
    }

    public byte[] sendAndReceive(byte[] data, int timeoutMILLIS) {
        byte[] len = null;
        if (isConnected()) {
            receivedData = null;
            // The flag is raised before the frame goes out so that a reply arriving quickly, which
            // clears it, is not overwritten afterwards.
            waitingForResponse = true;
            // 转换数据格式
            byte[] transByte;

            transByte = new byte[data.length + 4];
            transByte[0] = 0x4D;
            transByte[1] = (byte) (data.length / 256);
            transByte[2] = (byte) (data.length % 256);
            System.arraycopy(data, 0, transByte, 3, data.length);
            transByte[transByte.length - 1] = (byte) xorChecksum(transByte, 0, transByte.length - 1);

            log.info("bluetooth senddata:" + HexUtil.toHexString(transByte, 0, transByte.length));
            connection.send(transByte);

            while (waitingForResponse) {
                for (int i = 0; i < timeoutMILLIS / 10; i++) {
                    try {
                        Thread.sleep(10);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (!waitingForResponse) {
                        log.info("接受到數據");
                        break;
                    }
                }

                if (waitingForResponse) {
                    log.info("蓝牙接收数据超时");
                    callback.onTimeout();
                    waitingForResponse = false;

                }
            }
            if (receivedData != null) {
                log.info("返回數據:" + HexUtil.toHexString(receivedData, 0, receivedData.length));
                return receivedData;
            } else {
                return null;

            }
        } else {
            log.info("蓝牙设备未连接");
        }
        return len;
    }

    /**
     * Stops any pending wait first, then closes the link and unregisters the exception receiver.
     */
    public void disconnect() {
        log.info("先停止sdk读取");
        expireDeadline();
        waitingForResponse = false;
        try {
            // Gives a polling loop, which checks every 10 ms, time to see the cleared flag before
            // the link is closed.
            Thread.sleep(100);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        if (isConnected()) {
            connected = false;
            connection.disconnect(deviceAddress);
        }

        if (exceptionReceiver != null) {
            // Setting the field to null lets a later connectDevice register a fresh receiver.
            context.unregisterReceiver(exceptionReceiver);
            exceptionReceiver = null;
        }
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    /**
     * Returns true immediately when already connected; otherwise blocks until the link-state
     * message arrives and returns the state it set.
     */
    public boolean connectDevice(String address) {
        log.debug("sparrow beginConnectBth");
        if (!isConnected()) {
            log.debug("sparrow 开始连接蓝牙设备");
            this.deviceAddress = address;
            BluetoothAdapter bt = BluetoothAdapter.getDefaultAdapter();
            BluetoothDevice dev = bt.getRemoteDevice(address);
            connection.setSecure(this.secure);
            connection.connect(dev);
            // Registered only once per connection, as long as disconnect has not cleared it.
            if (exceptionReceiver == null) {
                exceptionReceiver = new ReadExceptionReceiver(this);
                IntentFilter localIntentFilter = new IntentFilter();
                localIntentFilter.addAction("com.itron.android.aishua.BT_READ_EXCEPTION");
                context.registerReceiver(exceptionReceiver, localIntentFilter);
            }
            // 等待连接状态消息
            stateReceived = false;
            // This wait has no time limit; only MessageHandler's link-state message sets
            // stateReceived.
            while (!stateReceived) {
                try {
                    Thread.sleep(50);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }

        }

        return isConnected();
    }

    public void expireDeadline() {
        // Setting the deadline below zero marks it as already passed.
        this.deadline = -2000;
    }



}
