/*
 * Base activity that adds click handling, a title bar helper and an abstract tab-index hook.
 */
package com.midario.pos.hp;

import android.view.View;

public abstract class ActivityBase extends ZZTong implements View.OnClickListener {
	protected TitleBarHelper titleBarHelper = new TitleBarHelper(this);
	
	/**
	 * 设置所属tab索引号
	 * 
	 * @param tabIndex
	 */
	protected abstract void setTab(int tabIndex);
}
