/*
 * Callback that receives a single int result through onResult.
 */
package com.midario.framework.swiper.listener;

public interface IntCallback
{
    public void onResult(int value);
}
