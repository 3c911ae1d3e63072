/*
 * Carries a swipe outcome: a status, optional account data, a success flag, and extraData, which
 * callers set after construction. The two shorter constructors always set success to true, even
 * for error statuses.
 */
package com.midario.framework.swiper;

public class SwipeResult2 {

    public SwipeResult status;
    public String accountData;
    public boolean success;
    public String extraData;

    public SwipeResult2(SwipeResult result) {
        this.status = result;
        this.accountData = null;
        this.success = true;
    }

    public SwipeResult2(SwipeResult result, String data) {
        this.status = result;
        this.accountData = data;
        this.success = true;
    }

    public SwipeResult2(SwipeResult result, String data, boolean success) {
        this.status = result;
        this.accountData = data;
        this.success = success;
    }
}
