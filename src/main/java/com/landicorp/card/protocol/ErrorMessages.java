/*
 * Maps integer status codes to Chinese message text through a static table that is filled once
 * when the class loads. getErrorMessage looks a code up and falls back to a generic unknown-error
 * text. PosException uses this table to attach a message to its code.
 */
package com.landicorp.card.protocol;

import java.util.HashMap;
import java.util.Map;

public class ErrorMessages {
	/**
	 * Codes are grouped by high byte: 0x8E for reader errors, 0xCA for key and keypad errors, 0xC2
	 * for whole-command MAC and crypto errors, 0xC1 for EMV errors, and low values for general
	 * errors.
	 */
	private static Map<Integer, String> messages = new HashMap<Integer, String>();

	static {
		
		// Success uses 0xFF01 here, not zero, so a zero code finds no entry and gets the fallback
		// text.
		messages.put(0xFF01, "成功");
		messages.put(0x0001, "错误的参数");
		messages.put(0x0002, "不支持");
		messages.put(0x0003, "处理超时");
		messages.put(0x0010, "设别未打开或已关闭");
		messages.put(0x0011, "打开设备失败");
		messages.put(0x0012, "数据发送失败");
		messages.put(0x0013, "解析终端响应失败");
        messages.put(0x0014, "IC卡交易失败");
		messages.put(0x0FFF, "其他错误");
		
		messages.put(0x8E00, "读卡器通用错误");
		messages.put(0x8E01, "整体指令长度出错");
		messages.put(0x8E02, "数据域和Lc不相符");
		messages.put(0x8E03, "不支持的指令（CLA、INS错误）");
		messages.put(0x8E04, "非法参数（P1、P2）");
		messages.put(0x8E05, "Data域内容有误");
		messages.put(0x8E06, "Le不为0");
		
		messages.put(0x8E10, "用户操作超时");
		messages.put(0x8E11, "用户取消操作");
		messages.put(0x8E12, "收到取消指令后返回的错误码");
		messages.put(0x8E13, "该功能读卡器未实现");
		
		messages.put(0x8E20, "文件系统出错");
		messages.put(0x8E21, "存取记录超限");
		messages.put(0x8E22, "不存在该文件(记录、流水)");
		
		messages.put(0x8E30, "打印机出错");
		messages.put(0x8E31, "打印机缺纸");
		
		messages.put(0x8E40, "磁条卡数据有误");
		
		messages.put(0x8E50, "卡片不在位");
		messages.put(0x8E51, "卡上电失败");
		messages.put(0x8E52, "卡片下电失败");
		messages.put(0x8E53, "卡片未上电");
		
		messages.put(0xCA01, "密码键盘出错");
		messages.put(0xCA02, "密钥检验出错");
		messages.put(0xCA03, "下装密钥失败");
		messages.put(0xCA04, "选择密钥出错");
		
		messages.put(0xC201, "整体指令MAC校验错");
		messages.put(0xC202, "整体指令加密解密出错");
		messages.put(0xC203, "整体指令计算MAC错");
		
		messages.put(0xC100, "必须的EMV TLV数据缺失");
		messages.put(0xC101, "存储满（AIDs列表或者公钥列表已经满）");
		messages.put(0xC103, "没有共同支持的AID");
		messages.put(0xC105, "DOL 数据未配置");
		messages.put(0xC10A, "应用锁定");
		messages.put(0xC10B, "卡片锁定");
		messages.put(0xC120, "EMV数据元非法");

		
	}

	/**
	 * errorCode is autoboxed to Integer for the lookup, so it must equal a key exactly.
	 */
	public static String getErrorMessage(int errorCode) {
		String errMsg = messages.get(errorCode);
		// A missing key returns the fallback text, never null. For example, 0x8E07 is not in the
		// table.
		return (errMsg == null) ? "未知错误" : errMsg;
	}
}
