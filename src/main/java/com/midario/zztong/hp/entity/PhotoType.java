package com.midario.zztong.hp.entity;

/**
 * Kinds of qualification photo; the name keys the photo path in Intents, the ordinal is the wire code.
 */
public enum PhotoType {
	FRONT, BACK, INHAND, SHOPPIC, BUS_LIC
}
