/*
 * Maps two-character response codes to Chinese texts through a table filled once when the class
 * loads; lookups match the code string exactly.
 */
package com.midario.zztong.hp.error;

import java.util.Hashtable;

/**
 * Texts for the response codes of the bank card network (field 39).
 */
public class ErrorCodes {
	private static final Hashtable<String, String> messages = new Hashtable<String, String>();

	static {
		messages.put("01", "请持卡人与发卡银行联系");
		messages.put("03", "无效商户");
		messages.put("04", "此卡被没收");
		messages.put("05", "持卡人认证失败");
		messages.put("12", "无效交易");
		messages.put("13", "无效金额");
		messages.put("14", "无效卡号");
		messages.put("15", "此卡无对应发卡方");
		messages.put("22", "操作有误");
		messages.put("30", "报文格式错误");
		messages.put("33", "过期的卡");
		messages.put("41", "挂失卡");
		messages.put("43", "被窃卡");
		messages.put("51", "余额不足");
		messages.put("54", "过期的卡");
		messages.put("55", "密码错误");
		messages.put("57", "不允许持卡人进行的交易");
		messages.put("61", "超出金额限制");
		messages.put("65", "超出取款次数限制");
		messages.put("75", "密码错误次数超限");
		messages.put("91", "发卡方状态不正常，请稍后重试");
		messages.put("94", "重复交易");
		messages.put("96", "交易失败，请稍后重试");
		messages.put("A0", "校验错误，请重新签到");
	}

	public static String getErrorMessage(String code) {
		// A null or unlisted code yields the generic 交易失败: "51" gives 余额不足, while "5" or "99" fall
		// back. "33" and "54" give the same text.
		String message = code == null ? null : messages.get(code);
		return message == null ? "交易失败" : message;
	}
}
