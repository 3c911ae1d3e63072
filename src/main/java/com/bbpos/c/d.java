package com.bbpos.c;

/**
 * Card check results.
 */
public enum d {
    NONE, ICC, MCR, TAP_CARD_DETECTED, BAD_SWIPE, NOT_ICC, MAG_HEAD_FAIL
}
