package com.midario.pos.hp;

/**
 * Title bar of an ActivityBase screen.
 */
class TitleBarHelper {

	final ActivityBase activity;

	TitleBarHelper(ActivityBase activity) {
		this.activity = activity;
	}
}
