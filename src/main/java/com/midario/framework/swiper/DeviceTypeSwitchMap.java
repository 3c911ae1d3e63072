/*
 * Fills, once when the class is loaded, an int table indexed by SwiperType ordinal. It gives each
 * of the seventeen listed device types a case number from 1 to 17 in listing order, KOAL_VOICE 1
 * through P27_BLUETOOTH 17. Any SwiperType constant not listed keeps 0. Each entry is written in
 * its own try block, so a constant absent at run time leaves only its own slot at 0.
 */
package com.midario.framework.swiper;

// Ordinal lookup table for switches over SwiperType.
class DeviceTypeSwitchMap {
    /**
     * Sized from SwiperType.values(), so every ordinal has a slot whatever order the enum declares
     * them in; int slots start at 0.
     */
    static final int[] $SwitchMap$com$midario$framework$swiper$SwiperType = new int[SwiperType.values().length];

    static {
        try {
            // A NoSuchFieldError from a missing constant is swallowed, and the next assignment
            // still runs.
            $SwitchMap$com$midario$framework$swiper$SwiperType[SwiperType.KOAL_VOICE.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$SwiperType[SwiperType.KOAL_BLUETOOTH.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$SwiperType[SwiperType.NEWLAND_BLUETOOTH.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$SwiperType[SwiperType.GJACK_VOICE_MAG.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$SwiperType[SwiperType.GJACK_VOICE_IC.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            // Example: whatever BBPOS_VOICE's ordinal is, the slot at that ordinal holds 6, the
            // sixth listed entry.
            $SwitchMap$com$midario$framework$swiper$SwiperType[SwiperType.BBPOS_VOICE.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$SwiperType[SwiperType.NEWLAND_VOICE_IC.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$SwiperType[SwiperType.M35_BLUETOOTH.ordinal()] = 8;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$SwiperType[SwiperType.M36_BLUETOOTH.ordinal()] = 9;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$SwiperType[SwiperType.ME31_BLUETOOTH.ordinal()] = 10;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$SwiperType[SwiperType.ME368_BLUETOOTH.ordinal()] = 11;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$SwiperType[SwiperType.ME15_BLUETOOTH.ordinal()] = 12;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$SwiperType[SwiperType.CMSET_VOICE.ordinal()] = 13;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$SwiperType[SwiperType.M188_BLUETOOTH.ordinal()] = 14;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$SwiperType[SwiperType.M1218_BLUETOOTH.ordinal()] = 15;
        } catch (NoSuchFieldError e) {}
        try {
            $SwitchMap$com$midario$framework$swiper$SwiperType[SwiperType.I21B_BLUETOOTH.ordinal()] = 16;
        } catch (NoSuchFieldError e) {}
        try {
            // Last entry; after it every listed type maps to a distinct nonzero value.
            $SwitchMap$com$midario$framework$swiper$SwiperType[SwiperType.P27_BLUETOOTH.ordinal()] = 17;
        } catch (NoSuchFieldError e) {}
    }
}
