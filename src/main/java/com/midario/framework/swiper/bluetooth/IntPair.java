/*
 * Mutable holder for two public ints, both starting at zero.
 */
package com.midario.framework.swiper.bluetooth;

public class IntPair {
	public int first;
	public int second;
}
