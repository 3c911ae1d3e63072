package com.midario.pos.hp;

/**
 * Groups named int constants for card-swiper and card-bin entries. They are static final ints, so
 * the compiler copies their values into callers, and any change here needs those callers
 * recompiled.
 */
public final class SwiperIds {

	public static final int guangfa_record_type		    = 2131034122;
	public static final int Trade   					= 2131034121;
	public static final int swipe_types   				= 2131034123;
	public static final int swipe_pic   				= 2131034124;
	public static final int swipe_model   				= 2131034125;
	
	/**
	 * Bluetooth and voice swipers each have three constants: icon, model and type.
	 */
	public static final int bluetooth_swiper_icon    	= 2131034119;
	public static final int bluetooth_swiper_model	    = 2131034120;
	public static final int bluetooth_swiper_type    	= 2131034118;
	public static final int voice_swiper_icon       	= 2131034116;
	public static final int voice_swiper_model			= 2131034117;
	public static final int voice_swiper_type       	= 2131034115;
	/**
	 * Separate constants for three card-bin entries.
	 */
	public static final int abccardbin         			= 2131034113;
	public static final int cmbccardbin                 = 2131034112;
	public static final int jshcardbin         			= 2131034114;
}
