// Stand-in for the audio-jack modem's sending side (frames played as tones to the reader): the frame
// goes to the AudioDevice stand-in, the reader at the far end of the jack.
package com.bbpos.transport;

final class AudioTransport implements Transport {

    final AudioDevice device = new AudioDevice();

    AudioTransport(ChannelListener listener, Channel channel) {
    }

    @Override
    public void send(byte[] bytes) {
        device.receive(bytes);
    }

    /**
     * Drops a frame the reader has only partly heard.
     */
    void resetTransport() {
        device.resetInput();
    }
}
