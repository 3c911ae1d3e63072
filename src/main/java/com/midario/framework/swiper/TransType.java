/*
 * Names the two kinds of transaction, normal and super.
 */
package com.midario.framework.swiper;

public enum TransType {

	NORMAL_TRANS,
	SUPER_TRANS,
}
