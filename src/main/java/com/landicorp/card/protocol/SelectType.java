/*
 * Three selection outcome constants with no codes; AidSelection stores one of them.
 */
package com.landicorp.card.protocol;

public enum SelectType {
	SELECT_COMPLETE,
	SELECT_MANUAL,
	IC_CARD_FALLBACK;
}
