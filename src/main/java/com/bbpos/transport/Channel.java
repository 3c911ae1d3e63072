package com.bbpos.transport;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothSocket;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;

final class Channel {

    final ConnectionType type;	// The connection type
    Transport transport;	// The object associated with the physical transport layer
    final Object writeLock = new Object();	// The object used to orchestrate packet writing
    final Object ackLock = new Object();

    ChannelListener listener;	// Receives the channel's events
    Session session;	// The object representing a secure communications session

    int retryCount;	// The number of times the current message has been resent

    protected static final Hashtable<ConnectionType, Integer> windowSizes = new Hashtable<ConnectionType, Integer>();	// The window size announced to the device
    private static Hashtable<ConnectionType, Integer> maxPayloadSizes = new Hashtable<ConnectionType, Integer>(); // The upper bound of the packet size
    static final Hashtable<ConnectionType, Integer> responseTimeouts = new Hashtable<ConnectionType, Integer>();	// The time to wait for a response

    int packetSize = 100;	// The negotiated maximum packet size
    List<Packet> pendingPackets = new ArrayList<Packet>();	// A list of packets waiting to be sent
    List<byte[]> fragments = null;	// A list of index-able packet fragments
    int fragmentIndex;	// The index of the fragment being sent
    private List<byte[]> receivedFragments = null;	// A list of incoming fragments
    private int errorCount = 0;	// The number of communication errors that have occurred
    boolean secureReady;	// Whether or not the channel is ready for secure transmissions
    private boolean busy;	// Whether there is an active transmission occurring
    private BluetoothSocket socket;
    private BluetoothGatt gatt;
    private Reader reader;
    private ResendTask savedResendTask;
    /**
     * bytes received from the device that are not parsed yet
     */
    ByteArrayOutputStream inputBuffer;
    private InputBufferTimer inputBufferTimer;
    private PacketWriter packetWriter;
    ResendTask resendTask;
    private boolean authenticated;
    /*
     * This flag indicates, when true, that a semi-authentication request is sent and has to be answered
     * before the window size is negotiated.
     */
    private boolean needsHandshake;

    /**
     * Table of response timeouts for active connection types
     */
    static {
        responseTimeouts.put(ConnectionType.NONE, 0);
        responseTimeouts.put(ConnectionType.AUDIO, 1000);
        responseTimeouts.put(ConnectionType.BLUETOOTH_2, 1000);
        responseTimeouts.put(ConnectionType.BLUETOOTH_4, 2000);
    }

    /**
     * Table of maximum payload sizes for active connection types
     */
    static {
        maxPayloadSizes.put(ConnectionType.NONE, 0);
        maxPayloadSizes.put(ConnectionType.AUDIO, 65535);
        maxPayloadSizes.put(ConnectionType.BLUETOOTH_2, 65535);
        maxPayloadSizes.put(ConnectionType.BLUETOOTH_4, 120);
    }

    /**
     * Table of maximum window sizes for active connection types
     */
    static {
        windowSizes.put(ConnectionType.NONE, 0);
        windowSizes.put(ConnectionType.AUDIO, 250);
        windowSizes.put(ConnectionType.BLUETOOTH_2, 100);
        windowSizes.put(ConnectionType.BLUETOOTH_4, 100);
    }

    /**
     * The default constructor
     */
    @SuppressLint("NewApi")
    @SuppressWarnings({"ConstantConditions", "WeakerAccess"})
    protected Channel(final ChannelListener listener, Session session, ConnectionType type,
                      BluetoothSocket socket,
                      BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, GattService service,
                      boolean needsHandshake, Object o, Hashtable<String, String> deviceInformation) {
        this.listener = listener;
        this.session = session;
        this.type = type;
        this.needsHandshake = needsHandshake;
        this.secureReady = false;

        // Configure the reader and writer objects based on the selected transport type
        if (type == ConnectionType.AUDIO) {
            transport = new AudioTransport(listener, this);
            reader = new AudioReader(this);
            reader.start();
            CommParameter.listener = listener;
            CommParameter.session = session;
            CommParameter.audioTransport = (AudioTransport) transport;
            CommParameter.audioReader = (AudioReader) reader;

            if (deviceInformation != null) {
                deviceInformation.get("firmwareVersion");
                String productId = deviceInformation.get("productId");
                deviceInformation.get("packetFormatId");
                String hexMaxSendPacketSize = deviceInformation.get("maxSendPacketSize");

                secureReady = true;

                Session.productId = productId == null ? "" : productId;
                packetSize = Math.min(Integer.parseInt(hexMaxSendPacketSize, 16) - 6, maxPayloadSizes.get(type));
            }
        }
        else if (type == ConnectionType.BLUETOOTH_2) {
            if (socket == null) {
                listener.onError(ChannelError.UNKNOWN);
                listener.onNotReady();
                return;
            }
            OutputStream outputStream;
            InputStream inputStream;
            try {
                outputStream = socket.getOutputStream();
                inputStream = socket.getInputStream();
            } catch (Exception e) {
                listener.onError(ChannelError.FAIL_TO_START_BTV2);
                Session.reportFailure(type);
                return;
            }

            this.authenticated = false;
            this.socket = socket;

            inputBuffer = new ByteArrayOutputStream();
            transport = new SerialWriter(outputStream);
            reader = new Bluetooth2Reader(this, inputStream);
            reader.start();
        } else if (type == ConnectionType.BLUETOOTH_4) {
            if (gatt == null || characteristic == null || service == null) {
                listener.onError(ChannelError.UNKNOWN);
                listener.onBleUnavailable();
                return;
            }
            this.authenticated = false;
            this.gatt = gatt;
            inputBuffer = new ByteArrayOutputStream();
            transport = new BleWriter(gatt, characteristic, o);
            reader = new BleReader(this, service);
            reader.start();
        } else {
            listener.onError(ChannelError.UNKNOWN);
            Session.reportFailure(type);
            return;
        }

        // Start the thread used for writing outgoing data
        packetWriter = new PacketWriter(this);
        packetWriter.start();

        // For Bluetooth 2.0 and 4.0, start the session on a separate thread
        if (type == ConnectionType.BLUETOOTH_2 || type == ConnectionType.BLUETOOTH_4) {
            Thread chStarter = new Thread(new ChannelStarter(this));
            chStarter.start();
        }
    }

    /**
     * A function that builds and sends an ACK or NACK packet
     *
     * @param type       0 for ACK, 6 for NACK
     * @param last       The index of the last fragment
     * @param fragment   The index of the acknowledged fragment
     */
    private void sendAck(byte type, byte last, byte fragment) {
        byte[] header = new byte[2];
        header[0] |= type;
        header[1] |= (last & 0xF) << 4;
        header[1] |= fragment & 0xF;

        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if (this.type == ConnectionType.AUDIO) {
            data.write(CommParameter.syncByte);
        }
        data.write(header, 0, header.length);
        data.write(0);
        data.write(0);

        // Checksum on everything so far
        byte checksum = Checksum.checksum(data.toByteArray());
        data.write(checksum);

        // Send the actual packet
        sendRaw(data.toByteArray());
    }

    /**
     * The method used to send a packet to the device, starting the session first if needed
     */
    final void sendPacket(Packet packet) {
        byte[] packetBytes;

        /*
         * If we happen to get a packet and we don't have a channel in a ready
         * state, go ahead and try to start one.
         */
        if (!secureReady) {
            startSession();
            if (Session.sessionActive) {
                Session.refresh();
                if (secureReady) {
                    listener.onSessionResult(true);
                    return;
                } else {
                    listener.onSessionResult(false);
                    return;
                }
            }

        }

        /*
         * Now that we should have a secured communication channel, we should be able to package
         * up and send a payload; if the security fails, the payload will be not sent.
         */
        if (secureReady) {
            packetBytes = packet.toBytes();

            // Break the packet up into segments
            fragments = new ArrayList<byte[]>();
            for (int i = 0; i < packetBytes.length; i += packetSize) {
                byte[] fragment = new byte[Math.min(packetSize, packetBytes.length - i)];
                System.arraycopy(packetBytes, i, fragment, 0, fragment.length);
                fragments.add(fragment);
            }

            // Send the fragment at the current index
            fragmentIndex = 0;

            byte[] bytes = buildFragment(false, (byte) 0);
            boolean chained = packet.isChained();

            if (!chained) {
                // The resend variant asks the device for an acknowledgement
                byte[] data = buildFragment(true, (byte) 0);

                retryCount = 0;
                cancelResend();
                resendTask = new ResendTask(this, data, responseTimeouts.get(type));
                resendTask.start();
            }
            sendRaw(bytes);
        }
    }

    final byte[] buildFragment(final boolean acknowledgeRequired, byte sequence) {
        byte[] fragmentBytes = fragments.get(fragmentIndex);

        byte[] header = new byte[2];

      /*
       * header[0] bit 6:  acknowledge request flag
       */
        if (acknowledgeRequired) {
            header[0] |= 0x40;
        }

        header[0] &= 0xFF;

        // Index of the last fragment and of the current fragment
        header[1] |= ((fragments.size() - 1) & 0xF) << 4;
        header[1] |= fragmentIndex & 0xF;

        // build output
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        if (this.type == ConnectionType.AUDIO) {
            data.write(CommParameter.syncByte);
        }
        data.write(header, 0, header.length);
        data.write((fragmentBytes.length >> 8) & 0xFF);
        data.write(fragmentBytes.length & 0xFF);
        data.write(fragmentBytes, 0, fragmentBytes.length);

        // Checksum on everything so far
        byte checksum = Checksum.checksum(data.toByteArray());
        data.write(checksum);

        return data.toByteArray();
    }

    final void sendRaw(byte[] bytes) {
        boolean resend = false;
        if (type == ConnectionType.AUDIO) {
            if ((((int) bytes[1]) & 0x40) != 0x0) {
                resend = true;
            }
        }
        listener.flushLog();
        transport.send(bytes);
    }

    /**
     * A method used to start a secure communication session
     */
    final void startSession() {
        if ((this.type == ConnectionType.BLUETOOTH_2 || this.type == ConnectionType.BLUETOOTH_4) && needsHandshake) {
            final String SEMI_AUTHENTICATION_REQUEST = "5507003F0000000101B8";
            byte[] data = HexUtil.fromHex(SEMI_AUTHENTICATION_REQUEST);
            cancelResend();

            retryCount = 0;
            resendTask = new ResendTask(this, data, responseTimeouts.get(type));
            resendTask.start();

            // Wait for the device's reply or a timeout
            synchronized (ackLock) {
                sendRaw(data);
                try {
                    ackLock.wait();
                } catch (InterruptedException e) {
                }
            }
        }

        if (this.type == ConnectionType.BLUETOOTH_2 || this.type == ConnectionType.BLUETOOTH_4) {
            if (needsHandshake && !authenticated) {
                listener.onNotReady();
                return;
            }
        } else {
            needsHandshake = false;
        }

        ByteArrayOutputStream data = new ByteArrayOutputStream();

        data.write(0x50);    // Window size code
        data.write(0x80);
        data.write(0);
        data.write(3);
        data.write(CommParameter.syncByte);

        int size = windowSizes.get(type);
        if (size <= 0) {
            listener.onError(ChannelError.UNKNOWN);
        } else {
            data.write((size >> 8) & 0xFF);
            data.write(size & 0xFF);
            data.write(Checksum.checksum(data.toByteArray()));

            if (this.type == ConnectionType.BLUETOOTH_2 || this.type == ConnectionType.BLUETOOTH_4) {
                // Add the beginning token
                byte[] temp = data.toByteArray();
                data.reset();
                data.write((byte) 0xAA);
                // Add the escaped bytes
                for (int i = 0; i < temp.length; i++) {
                    if (temp[i] == (byte) 0xAA || temp[i] == (byte) 0xBB || temp[i] == (byte) 0xCC) {
                        data.write((byte) 0xCC);
                    }
                    data.write(temp[i]);
                }
                data.write((byte) 0xBB);
            }
            cancelResend();

            retryCount = 0;
            resendTask = new ResendTask(this, data.toByteArray(), responseTimeouts.get(type));
            resendTask.start();

            // Wait for the device's reply or a timeout
            synchronized (ackLock) {
                sendRaw(data.toByteArray());
                try {
                    ackLock.wait();
                } catch (InterruptedException e) {
                }
            }

            if (this.type == ConnectionType.BLUETOOTH_2) {
                listener.onBluetooth2Connected();
            } else if (this.type == ConnectionType.BLUETOOTH_4) {
                listener.onBluetooth4Connected();
            }
        }
    }

    protected final void reset() {
        cancelResend();
        pendingPackets.clear();
        busy = false;
        secureReady = false;
    }

    protected final void setResendDelay(int delay) {
        if (resendTask != null) {
            resendTask.delay = delay;
        }
    }

    protected final void enqueuePacket(Packet packet) {
        // While the device is busy, only packets with the special header or chained packets are queued
        if (!Arrays.equals(packet.getHeader(), Constants.HEADER) && !packet.isChained() && CommParameter.enabled) {
            listener.onError(ChannelError.WAITING_FOR_DEVICE);
        } else {
            pendingPackets.add(packet);

            // Notify the writer that we have new data
            synchronized (writeLock) {
                writeLock.notify();
            }
        }
    }

    /**
     * Parses data received from the device.
     *
     * @param bytes incoming data
     */
    @SuppressLint("NewApi")
    protected final void onReceive(byte[] bytes) {

        boolean loop;

        do {
            loop = false;
            // This is received as raw, decoded bytes
            listener.flushLog();

            if (this.type == ConnectionType.BLUETOOTH_2 || this.type == ConnectionType.BLUETOOTH_4) {
                // Parse everything buffered so far together with the new bytes
                inputBuffer.write(bytes, 0, bytes.length);
                bytes = inputBuffer.toByteArray();

                if (inputBufferTimer != null) {
                    inputBufferTimer.cancelled = true;
                }
                inputBufferTimer = new InputBufferTimer(this);
                inputBufferTimer.start();
            }

            if (bytes.length == 0) {
                return;
            }

            int headerIndex = 0;

            if (!secureReady) { // Responses received while the session is being started
                if (bytes[0] == (byte) 0x51) {    // Firmware not supported: [51] [XX] [XX] ... [XX] [YY]
                    // Determine if there's enough data here for a full packet
                    if (bytes.length >= 4) {
                        int size = ((((int) bytes[2]) & 0x00FF) << 8) | (((int) bytes[3]) & 0x00FF);

                        if (bytes.length < size + 5) {
                            listener.flushLog();
                        } else {
                            byte[] data = new byte[size + 4];
                            System.arraycopy(bytes, headerIndex, data, 0, data.length);

                            if ((this.type == ConnectionType.BLUETOOTH_2 || this.type == ConnectionType.BLUETOOTH_4)) {
                                inputBuffer.reset();
                                inputBuffer.write(bytes, data.length + 1,
                                        bytes.length - data.length - 1);
                                loop = true;
                            }

                            if (Checksum.checksum(data) == bytes[data.length]) {
                                cancelResend();
                                listener.onError(ChannelError.FIRMWARE_NOT_SUPPORTED);
                                synchronized (ackLock) {
                                    ackLock.notify();
                                }
                            } else {
                                listener.flushLog();
                            }
                        }
                    }
                } else if (bytes[0] == (byte) 0x66) {
                    if (bytes.length >= 3) {
                        int size = 2 + (((int) bytes[1]) & 0x00FF);

                        if (bytes.length < size + 1) {
                            listener.flushLog();
                        } else {
                            byte[] data = new byte[size];
                            System.arraycopy(bytes, headerIndex, data, 0, data.length);

                            if ((this.type == ConnectionType.BLUETOOTH_2 || this.type == ConnectionType.BLUETOOTH_4)) {
                                inputBuffer.reset();
                                inputBuffer.write(bytes, data.length + 1,
                                        bytes.length - data.length - 1);
                                loop = true;
                            }

                            if (Checksum.checksumAlt(data) == bytes[data.length]) {
                                cancelResend();
                                authenticated = true;
                                synchronized (ackLock) {
                                    ackLock.notify();
                                }
                            }
                        }
                    }
                } else {
                    if (bytes.length >= 4) {
                        int size = ((((int) bytes[2]) & 0x00FF) << 8) | (((int) bytes[3]) & 0x00FF);

                        if (bytes.length < size + 5) {
                            if (type == ConnectionType.AUDIO) {
                                listener.flushLog();
                            }
                        } else {
                            byte[] data = new byte[size + 4];
                            System.arraycopy(bytes, headerIndex, data, 0, data.length);

                            if ((this.type == ConnectionType.BLUETOOTH_2 || this.type == ConnectionType.BLUETOOTH_4)) {
                                inputBuffer.reset();
                                inputBuffer.write(bytes, data.length + 1,
                                        bytes.length - data.length - 1);
                                loop = true;
                            }

                            if (Checksum.checksum(data) == bytes[data.length]) {
                                byte[] packetBytes = new byte[size];
                                System.arraycopy(bytes, 4, packetBytes, 0, packetBytes.length);

                                // Check if the channel is now secure
                                if (packetBytes.length > 2 && packetBytes[0] == (byte) 0x50 && packetBytes[1] == 0x01
                                        && packetBytes.length >= 5) {
                                    // Verify the checksum of the returned data
                                    size = ((((int) packetBytes[3]) & 0x00FF) << 8) | (((int) packetBytes[4]) & 0x00FF);

                                    if (packetBytes.length >= size + 6) {
                                        // See that the checksum is valid
                                        byte[] packetBytesCopy = new byte[size + 5];
                                        System.arraycopy(packetBytes, 0, packetBytesCopy, 0, packetBytesCopy.length);

                                        if (Checksum.checksum(packetBytesCopy) == packetBytes[packetBytesCopy.length]) {
                                            byte[] tlvBytes = new byte[size];
                                            System.arraycopy(packetBytes, 5, tlvBytes, 0, tlvBytes.length);
                                            List<TlvEntry> tlvEntryList = ChannelListener.parseTlvs(HexUtil.toHex(tlvBytes));
                                            String firmwareVersionHex = ChannelListener.findTlv(tlvEntryList, "D7").value;
                                            String productIdHex = ChannelListener.findTlv(tlvEntryList, "D3").value;
                                            String encryptionType = ChannelListener.findTlv(tlvEntryList, "D4").value;
                                            String hexMaxSendPacketSize = ChannelListener.findTlv(tlvEntryList, "DF3A").value;

                                            Session.productId = productIdHex == null ? "" : productIdHex;

                                            secureReady = true;
                                            packetSize = Math.min(Integer.parseInt(hexMaxSendPacketSize, 16) - 6,
                                                    maxPayloadSizes.get(this.type));
                                            cancelResend();
                                            synchronized (ackLock) {
                                                ackLock.notify();
                                            }
                                        } else {
                                            listener.flushLog();
                                        }
                                    } else {
                                        listener.flushLog();
                                    }
                                }
                            } else {
                                listener.flushLog();
                            }
                        }
                    }
                }
            } else {
                // Process as a normal data packet
                if (bytes.length < 4) {
                    if (type == ConnectionType.AUDIO) {
                        listener.flushLog();
                        errorCount++;
                        if (errorCount == 3) {
                            listener.onError(ChannelError.COMM_ERROR);
                        }
                    }
                } else {
                    int size = ((((int) bytes[2]) & 0x00FF) << 8) | (((int) bytes[3]) & 0x00FF);

                    if (bytes.length < size + 5) {
                        if (type == ConnectionType.AUDIO) {
                            listener.flushLog();
                            errorCount++;
                            if (errorCount == 3) {
                                listener.onError(ChannelError.COMM_ERROR);
                            }
                        }
                    } else {
                        byte[] data = new byte[size + 4];
                        System.arraycopy(bytes, headerIndex, data, 0, data.length);

                        if ((this.type == ConnectionType.BLUETOOTH_2 || this.type == ConnectionType.BLUETOOTH_4)) {
                            inputBuffer.reset();
                            inputBuffer.write(bytes, data.length + 1, bytes.length - data.length - 1);
                            loop = true;
                        }

                        if (Checksum.checksum(data) == bytes[data.length]) {
                            errorCount = 0;
                            byte fragmentFlags = (byte) (bytes[0] & 0x07);
                            byte lastFrameNumber = (byte) ((bytes[1] >> 4) & 0xF);
                            byte fragmentIndex = (byte) (bytes[1] & 0xF);
                            byte[] packetBytes = new byte[size];
                            System.arraycopy(bytes, headerIndex + 4, packetBytes, 0, packetBytes.length);

                            // Is this a NACK?  If so, the requested fragment is sent again
                            if (fragmentFlags == 6) {
                                if (fragments != null && fragmentIndex < fragments.size()) {
                                    cancelResend();
                                    this.fragmentIndex = fragmentIndex;
                                    byte[] retransmitData = buildFragment(true, (byte) 0);

                                    // Set the resend task
                                    cancelResend();
                                    resendTask = new ResendTask(this, retransmitData,
                                            responseTimeouts.get(type));
                                    resendTask.start();

                                    sendRaw(retransmitData);
                                }

                                if (loop && inputBuffer.size() > 0) {
                                    bytes = new byte[]{};
                                } else {
                                    return;
                                }
                            } else if (fragmentFlags != 0) {
                                if (loop && inputBuffer.size() > 0) {
                                    bytes = new byte[]{};
                                } else {
                                    return;
                                }
                            } else {
                                // Is this a NULL packet?  If so, it is just an acknowledgement
                                if (fragmentFlags == 0 && packetBytes.length == 0) {
                                    // Increment the fragment we are on
                                    this.fragmentIndex++;

                                    // We received an ACK, don't resend anymore
                                    cancelResend();

                                    // Check if we have any more chunks to send
                                    if (fragments != null && this.fragmentIndex < fragments.size()) {
                                        byte[] bytes1 = buildFragment(false, (byte) 0);
                                        byte[] data1 = buildFragment(true, (byte) 0);

                                        cancelResend();
                                        resendTask = new ResendTask(this, data1,
                                                responseTimeouts.get(type));
                                        resendTask.start();

                                        sendRaw(bytes1);
                                    }

                                    if (loop && inputBuffer.size() > 0) {
                                        bytes = new byte[]{};
                                    } else {
                                        return;
                                    }
                                } else {
                                    // We received incoming data, so if this is the first frame, create the received fragments list
                                    if (fragmentIndex == 0) {
                                        if (receivedFragments == null) {
                                            receivedFragments = new ArrayList<byte[]>();
                                        }
                                    } else {
                                        if (receivedFragments == null) {
                                            sendAck((byte) 6, lastFrameNumber, (byte) 0);

                                            if (loop && inputBuffer.size() > 0) {
                                                bytes = new byte[]{};
                                                continue;
                                            } else {
                                                return;
                                            }
                                        }
                                    }

                                    // Add the entry to the receivedFragments list
                                    if (receivedFragments.size() > fragmentIndex) {
                                        receivedFragments.remove(fragmentIndex);
                                        receivedFragments.add(fragmentIndex, packetBytes);

                                        // Respond with a simple ACK
                                        if (lastFrameNumber > 0) {
                                            sendAck((byte) 0, lastFrameNumber, fragmentIndex);
                                        }
                                    } else if (receivedFragments.size() == fragmentIndex) {
                                        receivedFragments.add(packetBytes);
                                        // Respond with a simple ACK
                                        if (lastFrameNumber > 0) {

                                            sendAck((byte) 0, lastFrameNumber, fragmentIndex);
                                        }
                                    } else {
                                        // This is an unexpected frame; request the missing one again
                                        sendAck((byte) 6, lastFrameNumber, (byte) receivedFragments.size());
                                    }

                                    // If this is the last frame and all fragments are present, reassemble the packet and send to the session
                                    if (fragmentIndex == lastFrameNumber && receivedFragments.size() > lastFrameNumber) {
                                        // Cancel any pending resend
                                        cancelResend();

                                        ByteArrayOutputStream tempStream = new ByteArrayOutputStream();

                                        // Build the data field of the packet
                                        for (int i = 0; i < receivedFragments.size(); i++) {
                                            if (i > lastFrameNumber) {
                                                break;
                                            }
                                            byte[] dataTemp = receivedFragments.get(i);
                                            tempStream.write(dataTemp, 0, dataTemp.length);
                                        }

                                        busy = false;
                                        synchronized (writeLock) {
                                            writeLock.notify();
                                        }

                                        // Now send it to the matching session
                                        receivedFragments = null;
                                        fragments = null;
                                        session.receive(tempStream.toByteArray());
                                    }
                                }
                            }
                        } else {
                            listener.flushLog();
                            if (type == ConnectionType.AUDIO) {
                                errorCount++;
                                if (errorCount == 3) {
                                    listener.onError(ChannelError.CRC_ERROR);
                                }
                            }
                        }
                    }
                }
            }

            // A further pass only parses the remainder kept in the input buffer
            bytes = new byte[]{};
        } while (loop && inputBuffer.size() > 0);
    }

    @SuppressLint("NewApi")
    protected final void disconnect() {

        reset();
        if (packetWriter != null) {
            packetWriter.stopped = true;
            synchronized (writeLock) {
                writeLock.notify();
            }
        }
        if (resendTask != null) {
            resendTask.cancelled = true;
        }
        reader.stop();
        if (type == ConnectionType.BLUETOOTH_2) {
            try {
                socket.getInputStream().close();
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                socket.getOutputStream().close();
            } catch (Exception e) {
                e.printStackTrace();
            }


            try {
                socket.close();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } else if (type == ConnectionType.BLUETOOTH_4) {
            if (gatt != null) {
                gatt.disconnect();
            }
        }
    }

    protected final ConnectionType getType() {
        return type;
    }

    protected final void cancelResend() {
        if (resendTask != null) {
            resendTask.cancelled = true;
            resendTask = null;
        }
    }

    protected final void pauseResend() {
        if (resendTask != null) {
            savedResendTask = new ResendTask(this, resendTask.data, resendTask.timeout);
            resendTask.cancelled = true;
            resendTask = null;
        }
    }

    protected final void resumeResend() {
        if (savedResendTask != null) {
            resendTask = new ResendTask(this, savedResendTask.data, savedResendTask.timeout);
            resendTask.start();
            savedResendTask = null;
        }
    }
}
