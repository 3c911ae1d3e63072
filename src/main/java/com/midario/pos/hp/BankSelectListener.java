package com.midario.pos.hp;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.midario.zztong.hp.model.BankInfo;

/**
 * Records the chosen bank on the ModifyCashCard screen, shows the rows its flags ask for and loads
 * its provinces. Sub-bank and city are cleared, except once after they were restored from the
 * intent.
 */
class BankSelectListener implements AdapterView.OnItemSelectedListener {

	final ModifyCashCard card;

	BankSelectListener(ModifyCashCard card) {
		this.card = card;
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
		BankInfo bank = (BankInfo) parent.getAdapter().getItem(pos);
		card.selectedBank = bank;
		int province = "1".equals(bank.getProvinceFlag()) ? View.VISIBLE : View.GONE;
		int city = "1".equals(bank.getAreaFlag()) ? View.VISIBLE : View.GONE;
		int subBank = "1".equals(bank.getSubBankFlag()) ? View.VISIBLE : View.GONE;
		card.provinceLayout.setVisibility(province);
		card.provinceLine.setVisibility(province);
		card.cityLayout.setVisibility(city);
		card.cityLine.setVisibility(city);
		card.subBankLayout.setVisibility(subBank);
		card.subBankLine.setVisibility(subBank);

		Intent intent = card.getIntent();
		if (TextUtils.isEmpty(intent.getStringExtra("subBankName"))) {
			card.clearSubBank();
		} else {
			intent.putExtra("subBankName", "");
		}
		if (TextUtils.isEmpty(intent.getStringExtra("areaName"))) {
			card.clearArea();
		} else {
			intent.putExtra("areaName", "");
		}
		if (View.VISIBLE == province) {
			card.loadProvinceList(bank.getBankCode());
		}
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		card.selectedBank = null;
	}
}
