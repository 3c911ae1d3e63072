package com.landicorp.card.util;

import com.landicorp.device.util.BcdUtil;

public class ByteUtils {
    /** Packs decimal digits two to a byte, e.g. "000000001000" into six bytes. */
    public static byte[] toBcd(String digits) {
        return BcdUtil.stringToBcd(digits);
    }
}
