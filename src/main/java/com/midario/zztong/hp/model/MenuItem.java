/*
 * Plain holder for one menu row. It carries a title or title resource, an optional image resource,
 * an attached data object, a checkable flag, a click listener and layout parameters, set through
 * overloaded constructors or the public fields.
 */
package com.midario.zztong.hp.model;

import android.view.View;
import android.widget.LinearLayout;

public class MenuItem {

	public String title = null;
	public boolean hasData = false;
	/**
	 * hasData tracks whether data is non-null only through the constructors; writing the public
	 * field later does not update it.
	 */
	public Object data = null;
	/**
	 * -1 is the unset value for position, imageRes and titleRes; no constructor assigns them.
	 */
	public int position = -1;
	public boolean checkable = false;
	public int imageRes = -1;
	public int titleRes = -1;
	public View.OnClickListener clickListener = null;
	public LinearLayout.LayoutParams layoutParams = null;

	public MenuItem() {
	}

	public MenuItem(String title) {
		this.title = title;
	}

	public MenuItem(String title, Object data) {
		this.title = title;
		if (data != null) {
			hasData = true;
			this.data = data;
		}
	}

	public MenuItem(String title, boolean checkable) {
		this.title = title;
		this.checkable = checkable;
	}

	public MenuItem(String title, boolean checkable,
			View.OnClickListener clickListener) {
		this.title = title;
		this.checkable = checkable;
		this.clickListener = clickListener;
	}

	public MenuItem(String title, boolean checkable, Object data) {
		this.title = title;
		this.checkable = checkable;
		if (data != null) {
			hasData = true;
			this.data = data;
		}
	}

	public MenuItem(String title, boolean checkable, Object data,
			LinearLayout.LayoutParams layoutParams) {
		this.title = title;
		this.checkable = checkable;
		if (data != null) {
			hasData = true;
			this.data = data;
		}
		this.layoutParams = layoutParams;
	}
}
