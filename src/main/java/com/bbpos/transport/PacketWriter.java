package com.bbpos.transport;

final class PacketWriter extends Thread {

    private Channel channel;
    boolean stopped = false;

    PacketWriter(Channel channel) {
        super();
        this.channel = channel;
    }

    /**
     * Used to continuously write packets to the device
     */
    @Override
    public final void run() {
        while (!stopped) {
            // Wait for the go signal to send the next packet
            synchronized (channel.writeLock) {
                while (!stopped && (channel.pendingPackets.size() <= 0 || false)) {
                    try {
                        channel.writeLock.wait();
                    } catch (InterruptedException ex) { /* Ignore interruptions */ }
                }
            }

            // Send the packet to the Channel handler
            if (!stopped) {
                channel.sendPacket(channel.pendingPackets.remove(0));
            }
        }
    }
}
