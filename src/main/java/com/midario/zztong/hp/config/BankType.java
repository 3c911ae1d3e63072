package com.midario.zztong.hp.config;

import com.midario.pos.hp.DrawableIds;
import com.midario.pos.hp.StringResourceIds;
import com.midario.pos.hp.SwiperIds;

public enum BankType {
	ABC("02", StringResourceIds.abc_bank, SwiperIds.abccardbin, DrawableIds.abc), 
	CMBC("01", StringResourceIds.cmbc_bank, SwiperIds.cmbccardbin, DrawableIds.cmbc);;

	public final int bankKind;
	public final String code;

	public final int bankId;
	public final int cardBinId;

	BankType(String code, int bankId, int cardBinId, int bankKind) {
		this.code = code;
		this.bankId = bankId;
		this.cardBinId = cardBinId;
		this.bankKind = bankKind;
	}
}
