/*
 * Handles the next button: it reads the checked row of the list that selectType selects and
 * reports that swiper to the owner's listener.
 */
package com.midario.card.ui;

import android.view.View;
import android.widget.Toast;

import com.midario.framework.swiper.SwiperType;
import com.midario.pos.hp.StringResourceIds;

class NextClickListener implements View.OnClickListener {
    final SwiperSelectView owner;

    NextClickListener(SwiperSelectView owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        int selected = (owner.selectType == 1) ? owner.voiceListView.getCheckedItemPosition()
                : owner.bluetoothListView.getCheckedItemPosition();

        // -1 means no row is checked, so the user is asked to pick a swiper and nothing is
        // reported.
        if (-1 == selected) {
            Toast.makeText(owner.context, StringResourceIds.please_select_swiper, Toast.LENGTH_SHORT).show();
            return;
        }
        // The model number at the chosen row is used as an ordinal into SwiperType.values(); for
        // example, row 1 of bluetoothModels {4, 7} gives SwiperType.values()[7].
        SwiperType swipertype = SwiperType.values()[(owner.selectType == 1)
                ? owner.voiceModels[selected] : owner.bluetoothModels[selected]];

        if (owner.listener != null) {
            owner.listener.onTypeSelected(
                    (owner.selectType == 1) ? owner.voiceTypes[selected] : owner.bluetoothTypes[selected],
                    (owner.selectType == 1) ? owner.voiceModels : owner.bluetoothModels, swipertype, selected);
        }
    }
}
