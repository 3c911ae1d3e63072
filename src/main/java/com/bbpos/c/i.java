package com.bbpos.c;

/**
 * Contactless (NFC) states; the audio reader reports none.
 */
public enum i {
}
