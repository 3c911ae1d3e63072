/*
 * Plain holder for two card tracks and their lengths; valid starts false.
 */
package com.midario.framework.swiper;

class CardInfo {
	public String track1;
	public String track2;
	public int track1Length;
	public int track2Length;
	public boolean valid = false;
}
