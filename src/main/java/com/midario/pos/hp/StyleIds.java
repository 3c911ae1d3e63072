/*
 * Style constants listed in ASCII name order, capitals first, but not numbered in that order:
 * AmountTextStyle is 0x7f0b000b while the next field, AppBaseTheme, is 0x7f0b0000. The 39 fields
 * use every value from 0x7f0b0000 to 0x7f0b0026 exactly once. Each is a compile-time constant, so
 * readers get the value copied in when they are compiled.
 */
package com.midario.pos.hp;

public final class StyleIds {

    public static final int AmountTextStyle = 0x7f0b000b;

    public static final int AppBaseTheme = 0x7f0b0000;

    public static final int AppTheme = 0x7f0b0001;

    public static final int AppTheme_KeyboardBtn = 0x7f0b0011;

    public static final int AppTheme_KeyboardBtnStyle = 0x7f0b0019;

    public static final int AppTheme_KeyboardBtnStyleOK = 0x7f0b001a;

    public static final int AppTheme_KeyboardKey = 0x7f0b000f;

    public static final int AppTheme_KeyboardNumber = 0x7f0b0010;

    public static final int AppTheme_KeyboardNumberbg = 0x7f0b0018;

    /**
     * BlueTextStyle (0x0d) and blueTextStyle (0x04) are separate fields that differ only in the
     * case of the B.
     */
    public static final int BlueTextStyle = 0x7f0b000d;

    public static final int ConfirmButtonStyle = 0x7f0b000e;

    public static final int EditTextStyle = 0x7f0b0005;

    public static final int HPDialog = 0x7f0b001e;

    public static final int MainIconStyle = 0x7f0b0006;

    public static final int NewKeyboardNumberbg = 0x7f0b0021;

    public static final int NormalTextStyle = 0x7f0b0007;

    public static final int RedTextStyle = 0x7f0b000c;

    public static final int ThemeTextStyle = 0x7f0b001d;

    public static final int ThemeTextStyle_tip = 0x7f0b0025;

    /**
     * Theme_CustomDialog sorts after ThemeTextStyle_tip because T (0x54) comes before the
     * underscore (0x5F).
     */
    public static final int Theme_CustomDialog = 0x7f0b0002;

    public static final int TitleTextStyle = 0x7f0b0003;

    public static final int TransferNormalEditTextStyle = 0x7f0b000a;

    public static final int TransferNormalTextViewStyle = 0x7f0b0009;

    public static final int TransferTableRowStyle = 0x7f0b0008;

    public static final int Transparent = 0x7f0b0020;

    public static final int blueTextStyle = 0x7f0b0004;

    public static final int default_btn_next_attribute = 0x7f0b0015;

    public static final int default_btn_next_attribute_bala = 0x7f0b001b;

    public static final int default_btn_number = 0x7f0b0017;

    public static final int default_btn_pre_attribute = 0x7f0b0016;

    public static final int default_edit_text_attribute = 0x7f0b0014;

    /**
     * Same name as LayoutIds.dialog (0x7f030020) but a different value; at 0x26 it is also the
     * highest value in this class.
     */
    public static final int dialog = 0x7f0b0026;

    public static final int guangfa_btn_buy_now = 0x7f0b0024;

    public static final int hp_text_title = 0x7f0b001f;

    public static final int main_tab_bottom = 0x7f0b0022;

    public static final int main_tab_bottom1 = 0x7f0b0023;

    public static final int newProgressStyle = 0x7f0b001c;

    public static final int title_shadow = 0x7f0b0012;

    public static final int title_shadow_ok = 0x7f0b0013;


}
