/*
 * Tracks the province spinner on the cash-card screen. A selection stores the province, and losing
 * the selection clears both the province area and selectedArea.
 */
package com.midario.pos.hp;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.midario.zztong.hp.model.ProvinceInfo;
import com.midario.zztong.hp.log.Logger;

class ProvinceSelectListener implements AdapterView.OnItemSelectedListener {
    final ModifyCashCard card;

    ProvinceSelectListener(ModifyCashCard card) {
        this.card = card;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int pos,
            long id) {

        // The province is read from the spinner's own adapter at the chosen position.
        card.selectedProvince = (ProvinceInfo)(parent.getAdapter()).getItem(pos);
        Intent intent = card.getIntent();
        String bankAreaName = intent.getStringExtra("provinceName");
        Logger.error("mSelectedProvince", "bankAreaName:" + bankAreaName
                + " postion:" + pos + "  mSelectedProvince:"
                + card.selectedProvince.getProvinceName());
        // When the screen was opened with a preset province, the first selection keeps the preset
        // area and blanks provinceName and provinceId in the intent. Later selections then clear
        // the area as usual.
        if (!TextUtils.isEmpty(bankAreaName)) {
            intent.putExtra("provinceName", "");
            intent.putExtra("provinceId", "");
        } else {
            card.clearArea();
        }
    }

    @Override
    public void onNothingSelected(AdapterView<?> arg0) {
        card.selectedArea = null;
        card.clearArea();
    }
}
