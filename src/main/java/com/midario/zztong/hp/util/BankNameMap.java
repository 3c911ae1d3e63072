/*
 * Maps a bank's display name to the drawable id of its logo, using a fixed table filled once in
 * the static initializer; lookups need an exact key match and fall back to the default bank logo.
 */
package com.midario.zztong.hp.util;

import android.text.TextUtils;

import com.midario.pos.hp.DrawableIds;

import java.util.HashMap;

public class BankNameMap {

	/**
	 * Keys are the full bank names as written in the table; no trimming or partial matching is
	 * done, so any spelling variant misses.
	 */
	private static HashMap<String, Integer> bankCodeMap=new HashMap<String, Integer>();
		
	static {
		bankCodeMap.put("农业银行", DrawableIds.abc);
		bankCodeMap.put("中国银行", DrawableIds.bc);	
		bankCodeMap.put("北京银行", DrawableIds.bob);
		bankCodeMap.put("交通银行", DrawableIds.boc);
		bankCodeMap.put("宁波银行", DrawableIds.bon);
		bankCodeMap.put("上海银行", DrawableIds.bos);
		bankCodeMap.put("包商银行", DrawableIds.bsb);
		bankCodeMap.put("建设银行", DrawableIds.ccb);
		bankCodeMap.put("光大银行", DrawableIds.ceb);
		bankCodeMap.put("广发银行", DrawableIds.cgb);
		bankCodeMap.put("招商银行", DrawableIds.cmb);
		bankCodeMap.put("民生银行", DrawableIds.cmbc);
		bankCodeMap.put("邮政储蓄银行", DrawableIds.cp);
		bankCodeMap.put("东亚银行", DrawableIds.dy);
		bankCodeMap.put("农村信用合作社", DrawableIds.gzls);
		bankCodeMap.put("哈尔滨银行", DrawableIds.hrb);
		bankCodeMap.put("华夏银行", DrawableIds.hx);
		bankCodeMap.put("工商银行", DrawableIds.icbc);
		bankCodeMap.put("兴业银行", DrawableIds.isb);	
		bankCodeMap.put("平安银行", DrawableIds.pa);
		bankCodeMap.put("深圳发展银行", DrawableIds.sdb);
		bankCodeMap.put("上海农商银行", DrawableIds.shns);
		bankCodeMap.put("浦发银行", DrawableIds.spdb);
		bankCodeMap.put("浙江泰融商业银行", DrawableIds.zjtl);
		bankCodeMap.put("中信银行", DrawableIds.zx);
		bankCodeMap.put("南京银行", DrawableIds.njcb);
		bankCodeMap.put("未知银行", DrawableIds.bankdefault);
	}

	/**
	 * Returns bankdefault for a null or empty name and for any name absent from the table; e.g. a
	 * name with a trailing space maps to the default logo.
	 */
	public static int getBankCode(String bankName) {
		int bankCode=DrawableIds.bankdefault;
		if(!TextUtils.isEmpty(bankName)){
			Integer integer=bankCodeMap.get(bankName);
			bankCode = (integer == null) ? DrawableIds.bankdefault : integer;
		}
		return bankCode;
	}	
		
}
