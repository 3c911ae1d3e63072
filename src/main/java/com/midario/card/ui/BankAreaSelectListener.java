/*
 * Callback that receives the AreaInfo a user picks in the area dialog.
 */
package com.midario.card.ui;

import com.midario.zztong.hp.model.AreaInfo;

public interface BankAreaSelectListener {
	public void onAreaSelected(AreaInfo b);
}
