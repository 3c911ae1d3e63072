package com.bbpos.transport;

final class InputBufferTimer extends Thread {

    private Channel channel;
    volatile boolean cancelled = false;

    InputBufferTimer(Channel channel) {
        super();
        this.channel = channel;
    }

    @Override
    public final void run() {
        // Wait 500 ms
        try {
            sleep(500);
        } catch (InterruptedException ex) { /* Ignore interruptions */ }

        // Check if the task is still active
        if (!cancelled) {
            // Clear the entire buffer
            channel.inputBuffer.reset();
        }
    }
}
