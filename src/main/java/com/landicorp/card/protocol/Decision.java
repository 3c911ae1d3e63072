/*
 * Four decision constants with no codes; OnlineResult stores one as its decision.
 */
package com.landicorp.card.protocol;

public enum Decision {
	APPROVE, 
	DENIAL, 
	ONLINE_REQUEST,
	IC_FALL_BACK;
}
