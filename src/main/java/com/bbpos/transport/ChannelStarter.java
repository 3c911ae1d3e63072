/*
 * Runs the channel's session start on its own thread, since startSession blocks waiting on ackLock
 * for device replies.
 */
package com.bbpos.transport;

final class ChannelStarter implements Runnable {

    private Channel channel;

    ChannelStarter(Channel channel) {
        this.channel = channel;
    }

    @Override
    public final void run() {
        channel.startSession();
    }
}
