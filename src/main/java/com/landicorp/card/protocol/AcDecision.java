/*
 * Three outcome constants with no byte codes; CardResult stores one of them as its result.
 */
package com.landicorp.card.protocol;

public enum AcDecision {
	AC_DENIAL,
	AC_APPROVE,
	IC_TRADE_FAILED;
}
