package com.bbpos.c;

/**
 * Battery warnings.
 */
public enum b_2 {
    LOW, CRITICALLY_LOW
}
