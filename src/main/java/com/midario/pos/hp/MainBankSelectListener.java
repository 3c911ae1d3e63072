package com.midario.pos.hp;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.midario.zztong.hp.model.BankInfo;

/**
 * Records the chosen bank, shows the province, city and sub-bank rows its flags ask for and loads
 * its provinces. Sub-bank and city are cleared, except once after they were filled from a swipe.
 */
class MainBankSelectListener implements AdapterView.OnItemSelectedListener {

	final ComposeBaseInfo info;

	MainBankSelectListener(ComposeBaseInfo info) {
		this.info = info;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		BankInfo bank = (BankInfo) parent.getAdapter().getItem(pos);
		info.selectedBank = bank;
		int province = "1".equals(bank.getProvinceFlag()) ? View.VISIBLE : View.GONE;
		int city = "1".equals(bank.getAreaFlag()) ? View.VISIBLE : View.GONE;
		int subBank = "1".equals(bank.getSubBankFlag()) ? View.VISIBLE : View.GONE;
		info.openingProvincesView.setVisibility(province);
		info.openingProvincesLine.setVisibility(province);
		info.openingCityView.setVisibility(city);
		info.openingCityLine.setVisibility(city);
		info.openingSubBankView.setVisibility(subBank);
		info.openingSubBankLine.setVisibility(subBank);

		Intent intent = info.getIntent();
		if (TextUtils.isEmpty(intent.getStringExtra("bank_name_backup"))) {
			info.clearSubBank();
		} else {
			intent.putExtra("bank_name_backup", "");
		}
		if (TextUtils.isEmpty(intent.getStringExtra("bank_area_backup"))) {
			info.clearArea();
		} else {
			intent.putExtra("bank_area_backup", "");
		}
		if (View.VISIBLE == province) {
			info.loadProvinceList(bank.getBankCode());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		info.selectedBank = null;
	}
}
