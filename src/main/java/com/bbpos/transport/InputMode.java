package com.bbpos.transport;

/**
 * The card input modes; the code sent under DF0E is the ordinal plus one.
 */
public enum InputMode {
    SWIPE, INSERT, SWIPE_OR_INSERT, TAP
}
