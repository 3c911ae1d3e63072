package com.b.c.a;

/**
 * How card replies are laid out: HAN_YIN puts the random number in the masked-track field and a
 * 20-byte reader serial ahead of read-card data.
 */
public enum ReadMode {
    HAN_YIN
}
