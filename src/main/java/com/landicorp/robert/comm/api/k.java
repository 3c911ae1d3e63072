package com.landicorp.robert.comm.api;

/**
 * Link type of a reader.
 */
public enum k {
    BLUETOOTH
}
