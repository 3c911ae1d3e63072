package com.midario.framework.fragment;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * Caches a home grid cell's child views, stored as the cell's tag.
 */
final class ViewHolder {
	ImageView icon;
	TextView label;
	View badge;
}
