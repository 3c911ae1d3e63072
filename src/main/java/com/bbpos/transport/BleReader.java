/*
 * Passes bytes that GattService receives to the Channel, but only while this reader is the one
 * registered on the service.
 */
package com.bbpos.transport;

final class BleReader implements Reader {

    private final Channel channel;
    private final GattService service;

    BleReader(Channel channel, GattService service) {
        this.channel = channel;
        this.service = service;
    }

    @Override
    public void start() {
        service.reader = this;
    }

    @Override
    public void stop() {
        // Clearing only when still registered keeps stopping an older reader from unhooking a
        // newer one.
        if (service.reader == this) {
            service.reader = null;
        }
    }

    void onData(byte[] bytes) {
        // Null or empty notifications are dropped before reaching the channel.
        if (bytes != null && bytes.length > 0) {
            channel.onReceive(bytes);
        }
    }
}
