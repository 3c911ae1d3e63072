package com.bbpos.c;

/**
 * Card check modes.
 */
public enum c_2 {
    SWIPE, INSERT, SWIPE_OR_INSERT, TAP
}
