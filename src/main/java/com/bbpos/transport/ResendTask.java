package com.bbpos.transport;

final class ResendTask extends Thread {

    private Channel channel;
    byte[] data;
    int timeout;
    volatile boolean cancelled = false;
    int delay = 0;

    public ResendTask(Channel channel, byte[] data, int timeout) {
        super();
        this.channel = channel;
        this.data = data;
        this.timeout = timeout;
    }

    @Override
    public final void run() {
        // If the timeout is zero this is a problem, error out
        if (timeout == 0) {
            channel.listener.onError(ChannelError.UNKNOWN);
            return;
        }

        // Wait for the specified timeout period
        try {
            Thread.sleep(timeout);
        } catch (InterruptedException ex) { /* Ignore interruptions */ }

        if (delay > 0) {
            try {
                Thread.sleep(delay);
            } catch (InterruptedException ex) {
            } /* Ignore interruptions */
        }

        // Check if the task is still active
        if (!cancelled) {
            // While the flag is set, wake up a waiting session start and clear the flag without resending
            if (CommParameter.enabled) {
                // If sending handshake, wake it up
                if (!channel.secureReady) {
                    synchronized (channel.ackLock) {
                        channel.ackLock.notify();
                    }
                }
                CommParameter.setEnabled(false);
                return;
            }

            // With an active session, only one resend is attempted
            if (Session.sessionActive) {
                if (channel.retryCount <= 0) {

                    if (channel.type == ConnectionType.AUDIO) {
                        ((AudioTransport) channel.transport).resetTransport();
                    }

                    channel.retryCount++;

                    channel.resendTask = new ResendTask(channel, data, timeout);
                    channel.resendTask.start();

                    channel.sendRaw(data);
                } else {
                    channel.listener.onSessionResult(false);

                    if (!channel.secureReady) {
                        synchronized (channel.ackLock) {
                            channel.ackLock.notify();
                        }
                    }
                }
            } else {
                // After four resends, send an error
                if (channel.retryCount < 4) {

                    if (channel.type == ConnectionType.AUDIO) {
                        ((AudioTransport) channel.transport).resetTransport();
                    }

                    channel.retryCount++;

                    channel.resendTask = new ResendTask(channel, data, timeout);
                    channel.resendTask.start();

                    channel.sendRaw(data);
                } else {
                    channel.listener.flushLog();

                    if (channel.type == ConnectionType.AUDIO) {
                        channel.reset();
                    }

                    channel.listener.onError(ChannelError.TIMEOUT);

                    // If sending handshake/session, wake it up
                    if (!channel.secureReady) {
                        synchronized (channel.ackLock) {
                            channel.ackLock.notify();
                        }
                    }
                    synchronized (channel.writeLock) {
                        channel.writeLock.notify();
                    }
                }
            }
        }
    }
}
