package com.bbpos.c;

/**
 * Results of reading or updating a terminal setting.
 */
public enum k {
    SUCCESS, TAG_NOT_FOUND, TAG_INCORRECT, LENGTH_INCORRECT, TLV_INCORRECT, BOOTLOADER_NOT_SUPPORT
}
