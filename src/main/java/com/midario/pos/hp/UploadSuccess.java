/*
 * Confirmation screen shown after the qualification is submitted; its button leads back to
 * MainActivity.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.os.Bundle;

import com.midario.zztong.hp.model.MenuItem;

/**
 * 资质信息已提交: "完成" goes back to the main tabs.
 */
public class UploadSuccess extends ZZTong {

	@Override
	public MenuItem getTitleBarConfig() {
		return new MenuItem(getString(StringResourceIds.tilte_qualification), false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.submitsuccess);
		super.onCreate(savedInstanceState);
		findViewById(ViewIds2.btn_trans).setOnClickListener(new DoneClickListener(this));
	}

	void goToMain() {
		Intent intent = new Intent(this, MainActivity.class);
		// CLEAR_TOP with SINGLE_TOP reuses the existing MainActivity and closes every screen above
		// it, including this one, instead of opening a second copy.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
		startActivity(intent);
	}
}
