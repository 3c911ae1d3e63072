/*
 * Enumerates two supported banks, each bundling a two-digit bank code with resource ids for its
 * display name, card-BIN data and logo.
 */
package com.midario.zztong.hp.config;

import com.midario.pos.hp.DrawableIds;
import com.midario.pos.hp.StringResourceIds;
import com.midario.pos.hp.SwiperIds;

public enum BankType {
	ABC("02", StringResourceIds.abc_bank, SwiperIds.abccardbin, DrawableIds.abc), 
	CMBC("01", StringResourceIds.cmbc_bank, SwiperIds.cmbccardbin, DrawableIds.cmbc);;

	public final int logoId;
	public final String code;

	public final int nameId;
	public final int cardBinId;

	/**
	 * Arguments arrive as code, name, card BIN, logo, which differs from the field declaration
	 * order.
	 */
	BankType(String code, int nameId, int cardBinId, int logoId) {
		this.code = code;
		this.nameId = nameId;
		this.cardBinId = cardBinId;
		this.logoId = logoId;
	}
}
