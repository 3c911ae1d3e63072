package com.midario.pos.hp;

/**
 * Dimension resource IDs follow the same scheme. 2131230720 is 0x7F080000, and every value here
 * shares 0x7F08 in the upper bits. They run from 2131230720 to 2131230775, each used exactly once,
 * which gives 56 IDs. The page indicator entries hold the lowest IDs even though they are declared
 * further down. Names like forty_dp or twelve_sp describe a size only in words. The number stored
 * here is just an ID, and the real size lives in the resource it points to, so renaming a constant
 * changes nothing on screen. Like the colour IDs, these are inlined compile-time constants, so a
 * caller sees a new value only after it is rebuilt.
 */
public final class DimensionResources {
	
	// 像素相关 //
	
	/**  四十 dp*/
	public static final int forty_dp = 2131230750;
	
	/**  三十二 dp*/
	public static final int thirty_two_dp = 2131230752;
	
	/**  二十五 dp*/
	public static final int twentyfive_dp = 2131230753;
	
	/**  十五 dp*/
	public static final int fifteen_dp = 2131230755;
	
	/**  十 dp*/
	public static final int ten_dp = 2131230754;
	
	/** 七十dp */
	public static final int seventy_dp = 2131230756;
	
	/** 四十 sp */
	public static final int forty_sp = 2131230759;   
	
	/** 三十 sp */
	public static final int thirty_sp = 2131230768;

	/** 二十二 sp */
	public static final int twenty_two_sp = 2131230767;  
	
	/** 三十六 dp */
	public static final int thiry_six_dp = 2131230745; 
	
	/** 二十 dp*/
	public static final int twenty_dp = 2131230744;    
	
	/** fifth_dp */
	public static final int fifth_dp = 2131230746;  
	
	/** fifth_eight_dp */
	public static final int fifth_eight_dp = 2131230747;  
	
	/** 三 dp*/
	public static final int third_dp = 2131230751;
	
	/** five_dp	 */
	public static final int five_dp = 2131230764;
	
	/** eighteen */
	public static final int eighteen = 2131230775;
	
	/** eighteen_sp	 */
	public static final int eighteen_sp = 2131230765;
	
	/** nineteen_sp	 */
	public static final int nineteen_sp = 2131230766;
	
	/** twelve_sp	 */
	public static final int twelve_sp = 2131230763;
	
	/** sixteen_sp	 */
	public static final int sixteen_sp = 2131230762;
	
	/** twenty_sp	 */
	public static final int twenty_sp = 2131230761;
	
	/**  二十三 sp */
	public static final int twenty_three_sp = 2131230760;
	
	/** fifty_seven_sp	 */
	public static final int fifty_seven_sp = 2131230758;
	
	/** thirty_four_px	 */
	public static final int thirty_four_px = 2131230757;
	
	/** fifteen_sp	 */
	public static final int fifteen_sp = 2131230772;
	
	/** seventeen_sp	 */
	public static final int seventeen_sp = 2131230771;
	
	/** ten_sp	 */
	public static final int ten_sp = 2131230770;
	
	/** twenty_eight_sp	 */
	public static final int twenty_eight_sp = 2131230769;
	
	/** 滑动速度 */
	public static final int move_speed = 2131230773;
	
	/** 滑动图片尺寸 */
	public static final int swiper_pic_dp = 2131230774;
	
	/** page indicator circle stroke size */
	public static final int default_circle_indicator_stroke_width = 2131230720;

	/** page indicator circle radius */
	public static final int default_circle_indicator_radius = 2131230721;

	/** page indicator line default width */
	public static final int default_line_indicator_line_width = 2131230722;

	/** page indicator line default gap width */
	public static final int default_line_indicator_gap_width = 2131230723;

	/** page indicator line default stroke width */
	public static final int default_line_indicator_stroke_width = 2131230724;

	/** page indicator title indicator clip padding size */
	public static final int default_title_indicator_clip_padding = 2131230725;

	/** page indicator title indicator footerline height */
	public static final int default_title_indicator_footer_line_height = 2131230726;

	/** page indicator title indicator footerindicator height */
	public static final int default_title_indicator_footer_indicator_height = 2131230727;

	/** page indicator title indicator footerindicatorunderlinepadding */
	public static final int default_title_indicator_footer_indicator_underline_padding = 2131230728;

	/** page indicator title indicator footerpadding */
	public static final int default_title_indicator_footer_padding = 2131230729;

	/** page indicator title indicator text size */
	public static final int default_title_indicator_text_size = 2131230730;

	/** page indicator title indicator title padding size */
	public static final int default_title_indicator_title_padding = 2131230731;

	/** page indicator title indicator top padding size */
	public static final int default_title_indicator_top_padding = 2131230732;

	/** 底部按钮文字大小 */
	public static final int bottom_button_text_size = 2131230741;

	/** 底部按钮向上的间距 */
	public static final int bottom_button_interval_up_controls = 2131230742;

	/** 列表项间距 */
	public static final int list_view_item_interval = 2131230743;

	/** 公用的 item dp */
	public static final int default_item_dp = 2131230749;

	/** 公用的距离 dp */
	public static final int default_distance_dp = 2131230748;

	/** margin_left */
	public static final int margin_left = 2131230738;

	/** margin_right */
	public static final int margin_right = 2131230739;

	/** normal_text_size */
	public static final int normal_text_size = 2131230740;

	/** interval_controls */
	public static final int interval_controls = 2131230737;

	/** interval_top_navigation_bar */
	public static final int interval_top_navigation_bar = 2131230736;
	
	/** activity_vertical_margin */
	public static final int activity_vertical_margin = 2131230734;
	
	/** activity_horizontal_margin */
	public static final int activity_horizontal_margin = 2131230733;
	
	/** title_dimen */
	public static final int title_dimen = 2131230735;
}
