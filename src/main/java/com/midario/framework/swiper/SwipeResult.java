/*
 * Outcomes that swipeCard returns: success, error, cancel by stopOperation, or wait timeout.
 */
package com.midario.framework.swiper;

public enum SwipeResult
{
	SWIPE_OK, SWIPE_ERROR, SWIPE_CANCEL, SWIPE_TIMEOUT;

	private SwipeResult()
	{
	}
}
