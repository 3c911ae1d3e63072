/*
 * Runs one outgoing Bluetooth RFCOMM link at a time and reports its life to a Handler. connect
 * drops any previous link and opens the socket on a new thread. On success that thread stores the
 * socket and a LogUtil data link under this object's lock, hands both to the SocketHelper with
 * state 3, posts the connected messages and starts the link's reader thread, which calls back
 * onReceived and onLinkLost. start, disconnect and a lost link drop the link and return the helper
 * to state 1; state 2 marks a connect in progress.
 */
package com.b.a.a;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.b.a.b.HexUtil;
import com.b.a.c.Logger;

import java.io.IOException;
import java.util.UUID;

/**
 * Serial-port (SPP) service for one reader; secure asks for bonding before connecting. Posts to the handler: 4 remote device, 6 connection
 * state (REQUEST_COMMAND_STATE), 2001 connected, 2 each received chunk as hex text (arg1 = byte
 * count), 7 link lost; a read failure is also broadcast as BT_READ_EXCEPTION.
 */
public class CommParameter implements ConnectionOwner {

    /**
     * Service UUID the RFCOMM socket is opened against.
     */
    private static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");

    private final Logger log = Logger.getLogger(CommParameter.class);
    private final Context context;
    private final Handler handler;
    /**
     * Gets this object as owner and mirrors the socket, data link and state numbers 1, 2 and 3 set
     * here.
     */
    private final SocketHelper helper = new SocketHelper(this);
    /**
     * Read by the connect thread when it runs, so it must be set before connect to take effect.
     */
    private boolean secure = false;
    /**
     * Live data link, null when not connected; guarded by this object's lock together with
     * connectThread.
     */
    private LogUtil link;
    /**
     * The only attempt still allowed to publish its socket; closeLink clears it, so a pending
     * attempt discards its result.
     */
    private Thread connectThread;

    public CommParameter(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    public synchronized void start() {
        closeLink();
        helper.setState(1);
    }

    public void setSecure(boolean secure) {
        this.secure = secure;
    }

    public synchronized void connect(final BluetoothDevice device) {
        closeLink();
        helper.setState(2);
        connectThread = new Thread("bt-connect") {
            @Override
            public void run() {
                connectSocket(device);
            }
        };
        connectThread.start();
    }

    /**
     * Runs on the connect thread; every outcome ends either publishing the link or posting state
     * false, unless a newer call has taken over.
     */
    private void connectSocket(BluetoothDevice device) {
        BluetoothSocket socket = null;
        try {
            if (secure && device.getBondState() != BluetoothDevice.BOND_BONDED) {
                device.createBond();
            }
            socket = device.createRfcommSocketToServiceRecord(SPP_UUID);
            // Blocks until connected or throws IOException, which leads to the catch block below.
            socket.connect();
            LogUtil newLink = new LogUtil(this, socket);
            synchronized (this) {
                // If connect or closeLink ran meanwhile, connectThread no longer names this
                // thread; throwing sends the new socket to the catch block, which closes it and
                // returns quietly.
                if (connectThread != Thread.currentThread()) {
                    throw new IOException("connect superseded");
                }
                connectThread = null;
                link = newLink;
                helper.setSocket(socket);
                helper.setDataLink(newLink);
                helper.setState(3);
            }
            // Posted after leaving the lock so Handler delivery never runs under it.
            handler.obtainMessage(4, device).sendToTarget();
            postState(true);
            handler.sendEmptyMessage(2001);
            // Started last, so onReceived and onLinkLost can only follow the connected messages.
            newLink.start();
        } catch (IOException e) {
            log.warn("connect failed: " + e);
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e2) {
                    // nothing more to close
                }
            }
            synchronized (this) {
                // A superseded attempt leaves the state alone because the newer call owns it.
                if (connectThread != Thread.currentThread()) {
                    return;
                }
                connectThread = null;
                helper.setState(1);
            }
            postState(false);
        }
    }

    private void postState(boolean connected) {
        // Message 6 carries the connection flag in its data Bundle under the key
        // REQUEST_COMMAND_STATE.
        Message msg = handler.obtainMessage(6);
        Bundle data = new Bundle();
        data.putBoolean("REQUEST_COMMAND_STATE", connected);
        msg.setData(data);
        msg.sendToTarget();
    }

    public void send(byte[] data) {
        LogUtil current;
        synchronized (this) {
            // The link is copied under the lock and written outside it, so a slow write does not
            // block connect or disconnect.
            current = link;
        }
        if (current == null) {
            log.warn("send without link");
            return;
        }
        try {
            current.write(data);
        } catch (IOException e) {
            log.warn("send failed: " + e);
            synchronized (this) {
                // Reports loss only if the failed link is still current, so a failure on an old
                // link does not tear down a newer one.
                if (link == current) {
                    onLinkLost();
                }
            }
        }
    }

    /**
     * The address is only logged; whichever link is current is closed.
     */
    public synchronized void disconnect(String address) {
        log.info("disconnect " + address);
        closeLink();
        helper.setState(1);
    }

    /**
     * Callers hold this object's lock. LogUtil.close marks the link closed before closing its
     * socket, so its reader thread ends without calling onLinkLost.
     */
    private void closeLink() {
        connectThread = null;
        if (link != null) {
            link.close();
            link = null;
            helper.setDataLink(null);
            helper.setSocket(null);
        }
    }

    @Override
    public void onReceived(byte[] buffer, int length) {
        // Called on the reader thread; the chunk becomes a String before the buffer is reused.
        // Bytes 0x1F 0xA0 with length 2 post "1FA0" with arg1 = 2.
        handler.obtainMessage(2, length, 0, HexUtil.toHexString(buffer, 0, length)).sendToTarget();
    }

    @Override
    public void onLinkLost() {
        synchronized (this) {
            // Both the reader thread and a failed send can report a lost link; after the first
            // report link is null, so a second report does nothing.
            if (link == null) {
                return;
            }
            closeLink();
            helper.setState(1);
        }
        // The broadcast and message 7 are sent after the lock is released.
        context.sendBroadcast(new Intent("com.itron.android.aishua.BT_READ_EXCEPTION"));
        handler.sendEmptyMessage(7);
    }
}
