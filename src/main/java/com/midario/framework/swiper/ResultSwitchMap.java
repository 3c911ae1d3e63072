/*
 * Fills three int tables when the class loads. SwipeResult ordinals map SWIPE_OK, SWIPE_CANCEL,
 * SWIPE_ERROR and SWIPE_TIMEOUT to 1 through 4; TransType ordinals map NORMAL_TRANS to 1 and
 * SUPER_TRANS to 2; SwipeResultCode ordinals map OK, TIMEOUT, CANCEL and ERROR to 1 through 4.
 * Unlisted constants read 0, and each write has its own try, so a missing constant leaves only its
 * own slot unset.
 */
package com.midario.framework.swiper;

// Ordinal lookup tables for switches over SwipeResult, TransType and OperationResult.
class ResultSwitchMap {
    static final int[] $SwitchMap$com$midario$framework$swiper$SwipeResult = new int[SwipeResult.values().length];
    static final int[] $SwitchMap$com$midario$framework$swiper$TransType;
    static final int[] $SwitchMap$com$midario$framework$swiper$OperationResult;

    static {
        try {
            $SwitchMap$com$midario$framework$swiper$SwipeResult[SwipeResult.SWIPE_OK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$SwipeResult[SwipeResult.SWIPE_CANCEL.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$SwipeResult[SwipeResult.SWIPE_ERROR.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$SwipeResult[SwipeResult.SWIPE_TIMEOUT.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        // Created inside the static block, after the SwipeResult entries and before its own
        // entries are written.
        $SwitchMap$com$midario$framework$swiper$TransType = new int[TransType.values().length];
        try {
            $SwitchMap$com$midario$framework$swiper$TransType[TransType.NORMAL_TRANS.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$TransType[TransType.SUPER_TRANS.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        // Sized by SwipeResultCode.values() and indexed with SwipeResultCode ordinals, as the
        // entries below show.
        $SwitchMap$com$midario$framework$swiper$OperationResult = new int[SwipeResultCode.values().length];
        try {
            $SwitchMap$com$midario$framework$swiper$OperationResult[SwipeResultCode.OK.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$OperationResult[SwipeResultCode.TIMEOUT.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$OperationResult[SwipeResultCode.CANCEL.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            // ERROR is the fourth entry and gets 4.
            $SwitchMap$com$midario$framework$swiper$OperationResult[SwipeResultCode.ERROR.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
    }
}
