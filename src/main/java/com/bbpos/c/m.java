package com.bbpos.c;

/**
 * Transaction types; the ordinal is the EMV 9C code.
 */
public enum m {
    GOODS
}
