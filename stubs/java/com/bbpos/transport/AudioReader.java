// Stand-in for the audio-jack modem's receiving side (tones from the reader decoded into frames): takes
// the AudioDevice stand-in's frames, one per call, and hands them to Channel.onReceive after their
// airtime (standin.device.airtimeMs, 20 by default).
package com.bbpos.transport;

import java.util.concurrent.TimeUnit;

import standin.TestCard;

final class AudioReader implements Reader, Runnable {

    private final Channel channel;
    private Thread thread;
    private volatile boolean stopped = false;

    AudioReader(Channel channel) {
        this.channel = channel;
    }

    @Override
    public void start() {
        thread = new Thread(this, "audio-reader");
        thread.setDaemon(true);
        thread.start();
    }

    @Override
    public void stop() {
        stopped = true;
        if (thread != null) {
            thread.interrupt();
        }
        ((AudioTransport) channel.transport).device.worker.shutdownNow();
    }

    @Override
    public void run() {
        AudioDevice device = ((AudioTransport) channel.transport).device;
        long airtime = Long.parseLong(TestCard.get("device.airtimeMs", "20"));
        while (!stopped) {
            try {
                byte[] frame = device.output.poll(200, TimeUnit.MILLISECONDS);
                if (frame != null) {
                    Thread.sleep(airtime);
                    channel.onReceive(frame);
                }
            } catch (InterruptedException e) {
                return;
            }
        }
    }
}
