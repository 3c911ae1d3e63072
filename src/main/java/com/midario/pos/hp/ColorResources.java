/*
 * Declares a fixed table of int constants, one per named color, which other code reads by name.
 * Each is static final with a literal value, so Java copies the value into every class that reads
 * it, and a changed value only takes effect once those classes are recompiled.
 */
package com.midario.pos.hp;

/**
 * Declared final so no subclass can add or shadow constants. It holds no instance state, only the
 * static fields below.
 */
public final class ColorResources {

	/**
	 * Across this class the values run from 2131099648 to 2131099719 with no repeats, but not in
	 * declaration order. Here bordercolor is one above border on the next line, so a new constant
	 * needs an unused value rather than the line above plus one.
	 */
	public static final int bordercolor = 2131099649;
	/** 边框颜色 **/
	public static final int border = 2131099648;

	/**
	 * The four bill colors take consecutive values, 2131099650 through 2131099653, and clear
	 * follows at 2131099654.
	 */
	public static final int bill_bordercolor = 2131099650;
	public static final int bill_backgroundcolor = 2131099651;
	public static final int new_bill_backgroundcolor = 2131099652;
	public static final int new_bill_backgroundcolor_tip = 2131099653;
	public static final int clear = 2131099654;

	/** normal text color */
	public static final int normal_text = 2131099655;

	/** deep blue color */
	public static final int deep_blue = 2131099658;
	/**
	 * leaves_green comes right after deep_blue at 2131099659, while light_light_blue and
	 * light_blue take the lower 2131099657 and 2131099656.
	 */
	public static final int leaves_green = 2131099659;
	public static final int light_light_blue = 2131099657;

	/** the light blue color */
	public static final int light_blue = 2131099656;

	/** bank list view divider color */
	public static final int bank_list_view_divider = 2131099661;

	/** bottom button text color */
	public static final int bottom_button_text = 2131099660;

	/** bank name hint color **/
	public static final int bank_name_hint_color = 2131099662;

	/** register background color */
	public static final int register_background_color = 2131099664;

	/** background color */
	public static final int background_color = 2131099663;

	/** cancle ok color */
	public static final int cancle_ok_color = 2131099665;
	/**
	 * Sits one above cancle_ok_color at 2131099666; amount_color below then jumps to 2131099673,
	 * leaving the gap for the grey and keyboard colors.
	 */
	public static final int paymentAmount_ok_color = 2131099666;

	/** amount color */
	public static final int amount_color = 2131099673;

	/** light grey color */
	public static final int light_grey_color = 2131099668;

	/** light light grey color */
	public static final int light_light_grey_color = 2131099667;

	/** 键盘的数字颜色. */
	public static final int keyboardnumber = 2131099670;
	
	/** 红色 */
	public static final int red_color = 2131099672;
	
	/** 蓝色 */
	public static final int blue_color = 2131099671;

	/** 灰色 */
	public static final int grey_color = 2131099669;
	
	/** 背景灰色 */
	public static final int backgournd_gray_color = 2131099676;

	/** 浅绿色 */
	public static final int light_green_color = 2131099674;

	/** 背景白色 */
	public static final int backgournd_white_color = 2131099675;

	/** "验证"按钮背景色 */
	public static final int verify_btn = 2131099677;

	/**
	 * These five login and ok colors rise by one per line, from 2131099678 to 2131099682.
	 */
	public static final int login_blue_nomal_top = 2131099678;
	public static final int login_blue_nomal_buttom = 2131099679;
	public static final int login_enable_buttom = 2131099680;
	public static final int ok_green_nomal = 2131099681;
	public static final int ok_green_nomal_button = 2131099682;
	/** 对话框按钮点击颜色 */
	public static final int bt_zztongdialog_pressed = 2131099684;
	/** 对话框按钮默认颜色 */
	public static final int bt_zztongdialog_nomal = 2131099683;
	/** 取消按钮点击颜色 */
	public static final int bt_zztong_cancle_pressed = 2131099686;
	/** 取消按钮默认颜色 */
	public static final int bt_zztong_cancle_nomal = 2131099685;
	/**
	 * From here through light_red each value is one more than the line above, 2131099687 up to
	 * 2131099704.
	 */
	public static final int login_blue_pressed = 2131099687;
	public static final int login_registr_nomal = 2131099688;
	public static final int login_registr_pressed = 2131099689;
	public static final int login_registr_text = 2131099690;
	public static final int login_edittext_color = 2131099691;
	public static final int login_forpwd_text = 2131099692;
	public static final int setting_line_color = 2131099693;
	public static final int setting_exit_color = 2131099694;
	public static final int setting_exit_pressed_color = 2131099695;
	public static final int setting_bg_color = 2131099696;
	public static final int notice_text_color = 2131099697;
	public static final int bottom_tab_bg_color = 2131099698;
	public static final int top_tab_bg_color = 2131099699;
	public static final int color_blue = 2131099700;
	public static final int color_allMoney = 2131099701;
	public static final int color_grey_text = 2131099702;
	public static final int color_grey_money = 2131099703;
	public static final int light_red = 2131099704;

	/**
	 * The camera-related constants take the next four values, 2131099705 to 2131099708.
	 */
	public static final int reset_carame_text = 2131099705;
	public static final int reset_carame_bg = 2131099706;
	public static final int carame_complite_start = 2131099707;
	public static final int carame_complite_end = 2131099708;

	/** 页面指示器小圆点的颜色值 */
	public static final int default_circle_indicator_page_color = 2131099709;

	/**
	 * The indicator defaults continue the count from 2131099709 on the page color above, ending at
	 * 2131099717 for the underline selected color.
	 */
	public static final int default_circle_indicator_fill_color = 2131099710;

	public static final int default_circle_indicator_stroke_color = 2131099711;

	public static final int default_line_indicator_selected_color = 2131099712;

	public static final int default_line_indicator_unselected_color = 2131099713;

	public static final int default_title_indicator_footer_color = 2131099714;

	public static final int default_title_indicator_selected_color = 2131099715;

	public static final int default_title_indicator_text_color = 2131099716;

	public static final int default_underline_indicator_selected_color = 2131099717;

	/**
	 * font_bottom_tabs and font_button hold the two highest values, 2131099718 and 2131099719,
	 * which close the range that starts at border.
	 */
	public static final int font_bottom_tabs = 2131099718;

	public static final int font_button = 2131099719;
	
}
