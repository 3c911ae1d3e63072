/*
 * Caches the icon, title and notice views, which are looked up once for each inflated grid cell.
 */
package com.midario.pos.hp;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

class FinancingAreaViewHolder {

	ImageView icon;
	TextView title;
	View notice;

}
