/*
 * Declares an empty package-private class with no members or behavior.
 */
package com.midario.framework.swiper.bluetooth;

class Placeholder {
}
