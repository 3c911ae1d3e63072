package com.midario.card.ui;

import com.midario.zztong.hp.model.BankInfo;

/**
 * Receives the BankInfo picked from HPSubBankEditView's list.
 */
public interface SubBankSelectListener {
	public void onSubBankSelected(BankInfo b);
}
