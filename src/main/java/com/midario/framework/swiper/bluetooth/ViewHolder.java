/*
 * Caches the two text views of one list row for reuse.
 */
package com.midario.framework.swiper.bluetooth;

import android.widget.TextView;

class ViewHolder {
	TextView nameView;
	TextView statusView;
}
