/*
 * Runs on the looper thread of this Handler, taking status and data messages from the connection
 * worker and writing results into the shared BluetoothConnector. Data arrives as hex-string chunks
 * that are joined in owner.buffer until a full frame is present: 0x6D marker, big-endian length,
 * payload and XOR byte. A valid frame goes to callback.onData and is copied to receivedData, then
 * waitingForResponse is cleared so a polling caller returns it. Link-state messages set connected
 * and release connectDevice's wait.
 */
package com.b.a.a;

import android.bluetooth.BluetoothDevice;
import android.os.Handler;
import android.os.Message;

import com.b.a.b.HexUtil;

class MessageHandler extends Handler {
    final BluetoothConnector owner;
    /**
     * Set from the device message and reset to null after every data message.
     */
    public String lastDeviceName = null;

    MessageHandler(BluetoothConnector connector) {
        owner = connector;
    }

    @Override
    public void handleMessage(Message msg) {
        owner.log.info("收到消息通知 handleMessage " + msg.what);
        switch (msg.what) {
            // Records the remote device sent by the worker.
            case 4:
                owner.remoteDevice = (BluetoothDevice) msg.obj;
                lastDeviceName = owner.remoteDevice.getName();
                break;
            case 2:
                String data = (String) msg.obj;
                if (msg.obj != null) {
                    owner.log.info("长度" + msg.arg1 + " 数据:" + data);
                    // Each chunk is a hex string, decoded to bytes before it is added to the
                    // frame.
                    byte[] packet = HexUtil.fromHexString(data);
                    // Appends the chunk to the partly received frame; the marker was already
                    // checked when the frame began.
                    if (owner.receivingPartial) {
                        byte[] mBuffer = new byte[packet.length + owner.buffer.length];
                        System.arraycopy(owner.buffer, 0, mBuffer, 0, owner.buffer.length);
                        System.arraycopy(packet, 0, mBuffer, owner.buffer.length, packet.length);
                        owner.buffer = new byte[mBuffer.length];
                        System.arraycopy(mBuffer, 0, owner.buffer, 0, mBuffer.length);
                        // While fewer than three bytes are held, len is the buffer length, so
                        // len+4 exceeds it and the code keeps waiting.
                        int len = owner.buffer.length < 3 ? owner.buffer.length : HexUtil.unsignedByte(owner.buffer[1]) * 256 + HexUtil.unsignedByte(owner.buffer[2]);
                        owner.log.info("重新计算长度 " + len);
                        if (len + 4 == owner.buffer.length) {
                            byte lrc = (byte) owner.xorChecksum(owner.buffer, 0, owner.buffer.length - 1);
                            if (lrc == owner.buffer[owner.buffer.length - 1])//异或效验
                            {
                                byte[] data2 = new byte[owner.buffer.length - 4];
                                System.arraycopy(owner.buffer, 3, data2, 0, data2.length);
                                owner.callback.onData(data2);
                                // receivedData is filled before the flag is cleared, so a poller
                                // that sees the flag drop finds the payload ready.
                                owner.receivedData = new byte[data2.length];
                                System.arraycopy(data2, 0, owner.receivedData, 0, data2.length);
                                owner.buffer=null;
                                owner.waitingForResponse = false;
                                owner.receivingPartial = false;
                            } else {
                                owner.log.info("数据校验出错");
                                owner.callback.onStatus(-1, "数据校验失败");
                                owner.receivingPartial = false;
                                owner.buffer = null;
                            }
                        } else if (len + 4 > owner.buffer.length) {
                            owner.log.info("继续接收");

                            owner.receivingPartial = true;
                        } else {
                            owner.callback.onStatus(-1, "数据长度错误");
                            owner.buffer = null;
                            owner.receivingPartial = false;

                        }
                    } else {
                        // Starts a new frame. For 6D 00 02 AA BB plus a check byte, len is 2 and a
                        // complete frame is 6 bytes.
                        owner.buffer = new byte[packet.length];
                        System.arraycopy(packet, 0, owner.buffer, 0, packet.length);
                        if (owner.buffer.length > 3 && owner.buffer[0] == 0x6D) {
                            int len = HexUtil.unsignedByte(owner.buffer[1]) * 256 + HexUtil.unsignedByte(owner.buffer[2]);
                            owner.log.info("收到数据长度" + owner.buffer.length);
                            owner.log.info("数据总长度" + len);
                            //判断数据长度是否为数据总长度
                            if (owner.buffer.length == len + 4) {
                                byte lrc = (byte) owner.xorChecksum(owner.buffer, 0, owner.buffer.length - 1);
                                if (lrc == owner.buffer[owner.buffer.length - 1])//异或效验
                                {
                                    byte[] data2 = new byte[owner.buffer.length - 4];
                                    System.arraycopy(owner.buffer, 3, data2, 0, data2.length);
                                    owner.callback.onData(data2);
                                    owner.receivedData = new byte[data2.length];
                                    System.arraycopy(data2, 0, owner.receivedData, 0, data2.length);
                                    owner.buffer=null;
                                    owner.waitingForResponse = false;
                                    owner.receivingPartial = false;
                                } else {
                                    owner.log.info("数据校验出错");
                                    owner.callback.onStatus(-1, "数据校验失败");
                                    owner.receivingPartial = false;
                                    owner.buffer = null;
                                }
                            }
                            //接收的数据长度小于数据总长度
                            else if (owner.buffer.length < len + 4) {

                                owner.log.info("数据长度不够,继续等待");
                                owner.receivingPartial = true;
                            } else {
                                owner.callback.onStatus(-1, "数据长度错误");
                                owner.buffer = null;
                                owner.receivingPartial = false;
                            }

                        } else if (owner.buffer.length > 0 && owner.buffer.length < 3 && owner.buffer[0] == 0x6D) {
                            // The buffer is kept, and the next chunk is appended to it because
                            // receivingPartial is true.
                            owner.log.info("头数据没收全");
                            owner.receivingPartial = true;
                        } else if (owner.buffer.length > 0 && owner.buffer[0] == 0x6D) {
                            owner.log.info("数据长度不够,继续等待");
                            owner.receivingPartial = true;
                        } else {
                            owner.log.info("数据头错误");
                            owner.buffer = null;
                            owner.receivingPartial = false;
                        }
                    }
                    lastDeviceName = null;
                }
                break;
            // Connection-success status is passed to the callback with code 0.
            case 2001:
                owner.callback.onStatus(0, "蓝牙连接成功");
                break;
            // connected is set before stateReceived, so connectDevice reads the new state once its
            // wait ends.
            case 6:
                owner.setConnected(msg.getData().getBoolean("REQUEST_COMMAND_STATE"));
                owner.log.info("连接状态:" + msg.getData().getBoolean("REQUEST_COMMAND_STATE"));
                if (!msg.getData().getBoolean("REQUEST_COMMAND_STATE")) {
                    owner.callback.onStatus(-2, "蓝牙断开连接");
                }
                owner.stateReceived = true;
                break;
            // A lost link also ends any pending wait.
            case 7:
                owner.log.info("蓝牙连接断开 sparrow2");
                owner.callback.onStatus(-2, "蓝牙连接断开");
                owner.waitingForResponse = false;
                owner.connected = false;
                break;
            default:
                break;
        }
    }
}
