/*
 * Where a swiper link event came from. Its ordinal is broadcast as swiper_type, so the order of
 * the constants matters.
 */
package com.midario.framework.swiper;

public enum ConnectSource
{
	VOICE, BLUETOOTH;

	private ConnectSource()
	{
	}
}
