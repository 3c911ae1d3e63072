/*
 * Sends bytes over an output stream, flushing after each write so nothing stays buffered.
 */
package com.bbpos.transport;

import java.io.IOException;
import java.io.OutputStream;

final class SerialWriter implements Transport {

    private final OutputStream outputStream;

    SerialWriter(OutputStream outputStream) {
        this.outputStream = outputStream;
    }

    @Override
    public void send(byte[] bytes) {
        try {
            outputStream.write(bytes);
            outputStream.flush();
        } catch (IOException e) {
            // A failed write or flush is printed to standard error and not passed to the caller.
            e.printStackTrace();
        }
    }
}
