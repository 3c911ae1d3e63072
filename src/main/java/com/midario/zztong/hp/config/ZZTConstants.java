package com.midario.zztong.hp.config;

public class ZZTConstants {
    /** Prefixes of the card-pack serviceInfo field: query the stored cards, or delete the card that follows. */
    public static final String QUERY_CARD_SERVICE = "01";
    public static final String DELETE_CARD_SERVICE = "02";

    // set from the native config by ZZTConfig; current is the host of the raw XML messages
    public static String primaryUrl;
    public static String backupUrl;
    public static String signKey;
    public static String signIv;
    public static String current;
}
