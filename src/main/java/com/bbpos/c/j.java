package com.bbpos.c;

/**
 * Results of starting EMV; the audio reader reports none.
 */
public enum j {
}
