/*
 * Card check outcomes passed to onCardStatus and onCardPan of ChannelListener.
 */
package com.bbpos.transport;

public enum CardStatus {
    NO_CARD, ICC, MCR, TAP_CARD_DETECTED, BAD_SWIPE, NOT_ICC, MAG_HEAD_FAIL
}
