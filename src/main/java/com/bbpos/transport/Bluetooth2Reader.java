/*
 * Runs its own thread that reads a Bluetooth 2 input stream and passes each block read to the
 * Channel, until stopped, until the stream ends or until a read throws.
 */
package com.bbpos.transport;

import java.io.IOException;
import java.io.InputStream;

final class Bluetooth2Reader implements Reader, Runnable {

    private final Channel channel;
    private final InputStream inputStream;
    private Thread thread;
    private volatile boolean stopped = false;

    Bluetooth2Reader(Channel channel, InputStream inputStream) {
        this.channel = channel;
        this.inputStream = inputStream;
    }

    @Override
    public void start() {
        thread = new Thread(this);
        thread.start();
    }

    @Override
    public void run() {
        byte[] buffer = new byte[1024];
        while (!stopped) {
            int count;
            try {
                count = inputStream.read(buffer);
            } catch (IOException e) {
                break;
            }
            // A negative count is end of stream, which ends the thread.
            if (count < 0) {
                break;
            }
            // The block is copied because the buffer is reused by the next read.
            byte[] bytes = new byte[count];
            System.arraycopy(buffer, 0, bytes, 0, count);
            channel.onReceive(bytes);
        }
    }

    @Override
    public void stop() {
        stopped = true;
        // The loop checks the stopped flag only after the current read returns.
        if (thread != null) {
            thread.interrupt();
        }
    }
}
