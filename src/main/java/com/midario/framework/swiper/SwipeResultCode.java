/*
 * Lists the outcomes returned by ExtendedSwiper's PIN and amount calls.
 */
package com.midario.framework.swiper;

public enum SwipeResultCode {
    OK, TIMEOUT, CANCEL, ERROR
}
