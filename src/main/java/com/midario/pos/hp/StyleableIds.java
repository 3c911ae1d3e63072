/*
 * Pairs each int[] of attribute ids with int constants that give positions in that array and share
 * the array's name as a prefix. For example, CirclePageIndicator_radius is 6, which selects
 * 0x7f01000b, and ClipView_crop_height is 1, which selects 0x7f01000f. Every array is in ascending
 * numeric order.
 */
package com.midario.pos.hp;

public final class StyleableIds {

public static final int[] ButtonBarContainerTheme =
{
0x7f010002, 0x7f010003
};
public static final int ButtonBarContainerTheme_metaButtonBarStyle = 0x00000000;
public static final int ButtonBarContainerTheme_metaButtonBarButtonStyle = 0x00000001;
/**
 * The two 0x0101 values come first because they are numerically smallest, so the android_ indices
 * are 0 and 1 and the other attributes start at 2.
 */
public static final int[] CirclePageIndicator =
{
0x010100c4, 0x010100d4, 0x7f010005, 0x7f010007,
0x7f010009, 0x7f01000a, 0x7f01000b, 0x7f01000c,
0x7f01000d
};
public static final int CirclePageIndicator_android_orientation = 0;
public static final int CirclePageIndicator_android_background = 1;
public static final int CirclePageIndicator_centered = 2;
public static final int CirclePageIndicator_strokeWidth = 3;
public static final int CirclePageIndicator_fillColor = 4;
public static final int CirclePageIndicator_pageColor = 5;
public static final int CirclePageIndicator_radius = 6;
public static final int CirclePageIndicator_snap = 7;
public static final int CirclePageIndicator_strokeColor = 8;
public static final int[] ClipView =
{
0x7f01000e, 0x7f01000f
};
public static final int ClipView_crop_width = 0;
public static final int ClipView_crop_height = 1;
public static final int[] LoginTextItemView =
{
0x7f010010, 0x7f010011, 0x7f010012
};
public static final int LoginTextItemView_login_text = 0;
public static final int LoginTextItemView_login_icon = 1;
public static final int LoginTextItemView_login_b_password = 2;
public static final int[] ViewPagerIndicator =
{
0x7f010004
};
/**
 * The array has one element, so 0 is its only valid index.
 */
public static final int ViewPagerIndicator_vpiCirclePageIndicatorStyle = 0;
public static final int[] hpEditText =
{
0x7f010000, 0x7f010001
};
public static final int hpEditText_hint = 0;
public static final int hpEditText_inputType = 1;
}
