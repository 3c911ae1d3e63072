package com.midario.pos.hp;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.midario.zztong.hp.model.ProvinceInfo;

/**
 * Records the chosen province on the ComposeBaseInfo screen and clears the city, except once after
 * the province was filled from a swipe.
 */
class BaseInfoProvinceSelectListener implements AdapterView.OnItemSelectedListener {

	final ComposeBaseInfo info;

	BaseInfoProvinceSelectListener(ComposeBaseInfo info) {
		this.info = info;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		info.selectedProvince = (ProvinceInfo) parent.getAdapter().getItem(pos);
		Intent intent = info.getIntent();
		if (!TextUtils.isEmpty(intent.getStringExtra("bank_province_name_backup"))) {
			intent.putExtra("bank_province_name_backup", "");
		} else {
			info.clearArea();
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		info.selectedArea = null;
		info.clearArea();
	}
}
