/*
 * Two int constants whose names also appear in LayoutIds, but with different values.
 */
package com.midario.pos.hp;

public final class IdResources {

    public static final int audio_activity_main = 0x7f0c0000;

    public static final int main = 0x7f0c0001;
}
