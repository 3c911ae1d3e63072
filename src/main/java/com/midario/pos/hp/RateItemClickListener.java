/*
 * Records the tapped rate on Muiltate: the rate, its code, its public-charge flag and its index.
 * It then redraws the list so the selection icon moves to that row.
 */
package com.midario.pos.hp;

import android.view.View;
import android.widget.AdapterView;

import com.midario.zztong.hp.model.ChargeRate;
import com.midario.zztong.hp.log.Logger;

//选择费率
class RateItemClickListener implements AdapterView.OnItemClickListener {

    final Muiltate muiltate;
    
    RateItemClickListener(Muiltate muiltate) {
        this.muiltate = muiltate;
    }

	@Override
    public void onItemClick(AdapterView<?> AdapterView, View paramView,
			int position, long paramLong) {
		
		muiltate.currentRate = (ChargeRate)muiltate.rateItems.get(position);
		muiltate.selectedRate = muiltate.currentRate.getRateCode();
		muiltate.publicCharge = muiltate.currentRate.getIsPublicCharge();
		Logger.info("Muiltate", "rateCode:" + muiltate.selectedRate);
		// getView compares each row with this index to choose its icon, so it must be set before
		// the redraw.
		muiltate.selectedIndex = position;
		
		muiltate.rateAdapter.notifyDataSetChanged();
	}
}
