/*
 * Holds process-wide configuration in static fields, all filled once by the static initializer
 * from a string array returned by the native method. The initializer loads the native library and
 * copies array entries by position into this class, AmountFormatter and ZZTConstants. It then
 * builds the ServerConfig, derives the eight-character key from the seed, picks the current URL
 * and finally marks the state ready.
 */
package com.midario.zztong.hp.config;

import com.midario.framework.AmountFormatter;

public class ZZTConfig {
    public static boolean debugMode = false;
    public static String serverPath = "";

    public static boolean enabled = true;
    public static String key = null;
    public static String environment;
    public static String serverUrl;
    public static String serverName;
    public static String appId;
    public static String appSecret;
    public static String merchantId;
    public static String terminalId;
    public static String vendorId;
    public static ServerConfig serverConfig;
    public static String seed;

    public static String bankKey;
    public static String channelId;
    public static String channelKey;

    public static String defaultCsn;
    public static boolean allowDowngrade = false;
    public static String userRegisterAgreementUrl;

    public static boolean ready;
    public static boolean running;
    public static boolean paused;

    /**
     * Normalises the seed to exactly eight characters: longer seeds are cut and shorter ones are
     * padded with loop-counter digits, e.g. "abcde" gets 0, 1, 2 appended to give "abcde012". Must
     * run after seed is assigned.
     */
    private static void deriveKey() {
        if (seed.length() > 8) {
            key = seed.substring(0, 8);
        } else if (seed.length() == 8) {
            key = seed;
        } else {
            StringBuffer sb = new StringBuffer(seed);
            // The bound uses seed, not the growing buffer, so the padding count stays fixed.
            for (int i = 0; i < 8 - seed.length(); i++) {
                sb.append(i);
            }
            key = sb.toString();

        }
    }

    // server config from here
    static {
        System.loadLibrary("hp_native");
        // The array must have at least 21 entries; a shorter one throws, class initialisation
        // fails and ZZTConfig becomes unusable.
        String[] strings = stringsFromJNI();
        environment = strings[0];
        serverUrl = strings[1];
        serverName = strings[2];
        AmountFormatter.primaryConfig = strings[3];
        AmountFormatter.secondaryConfig = strings[4];
        appId = strings[5];
        appSecret = strings[6];
        merchantId = strings[7];
        terminalId = strings[8];
        vendorId = strings[9];
        ZZTConstants.primaryUrl = strings[10];
        ZZTConstants.backupUrl = strings[11];
        ZZTConstants.signKey = strings[12];
        ZZTConstants.signIv = strings[13];
        userRegisterAgreementUrl = strings[14];
        // environment has to be assigned before this line because the ServerConfig constructor
        // reads it; port 80, SSL off and caching on are fixed here, and the suffix is empty, so
        // serverPath ends up empty.
        serverConfig = new ServerConfig(strings[15], 80, serverName, serverUrl, "", false, true);
        enabled = "1".equals(strings[16]);
        seed = strings[17];
        deriveKey();
        serverPath = serverConfig.suffix;

        // Same containment test as in ServerConfig: a host found in the environment string selects
        // the backup URL, otherwise the primary one.
        if (environment.contains(serverConfig.host)) {
            ZZTConstants.current = ZZTConstants.backupUrl;
        } else {
            ZZTConstants.current = ZZTConstants.primaryUrl;
        }

        bankKey = strings[18];
        channelId = strings[19];
        channelKey = strings[20];

        ready = true;
        running = false;
        paused = false;
    }

    public native static String[] stringsFromJNI();
}
