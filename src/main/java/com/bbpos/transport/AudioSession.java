package com.bbpos.transport;

/**
 * The audio loop test: the given hex pattern is played to the device, which echoes what it heard in
 * RESP_AUDIO_TEST; Session reports whether it came back intact.
 */
final class AudioSession {

    static volatile boolean testRunning = false;
    static volatile boolean testPassed = false;

    static void startTest(String pattern) {
        testRunning = true;
        testPassed = false;
        CommParameter.audioTransport.send(HexUtil.hexToBytes(pattern));
    }

    static void finishTest(boolean passed) {
        testPassed = passed;
        testRunning = false;
    }
}
