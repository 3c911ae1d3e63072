/*
 * Builds request XML strings for a bill enquiry, a balance enquiry and a purchase advice, and
 * builds the space-joined plain text used for a MAC. Each builder fills String.format templates
 * with its arguments in order and appends optional elements only when their values are present, so
 * element order follows the order of the append statements. Fixed literals fill SpId and
 * securityChipTp, and also SysProvide in the purchase advice. buildMacBlock selects values by
 * field number from an ordered map and passes them to joinFields, which spaces them and collapses
 * runs of spaces through collapseChar.
 */
package com.midario.framework.xml;

import android.text.TextUtils;

import com.midario.zztong.hp.log.Logger;

import java.util.LinkedHashMap;
import java.util.Set;
import java.util.Vector;

public class MessageBuilder {
	/**
	 * Each %s is filled in order; arguments are inserted verbatim, so they must already be valid
	 * XML text, and a null argument becomes the text 'null'.
	 */
	private static String billEnquiryTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" //
			+ "<cupMobile application=\"UPCards\" version=\"1.01\">"//
			+ "<transaction type=\"BillEnquiry.APReq\">"//
			+ "<submitTime>%s</submitTime>"//
			+ "<cardSerialNumber>%s</cardSerialNumber>"//
			+ "<serviceInfo>%s</serviceInfo>"//
			+ "<SpId>%s</SpId>"//
			+ "</transaction>" //
			+ "<securityChipTp>%s</securityChipTp>"//
			+ "<mac>%s</mac>"//
			+ "</cupMobile>";//

	/**
	 * Head and tail are split so that buildBalanceEnquiry can insert an optional track2Data
	 * element between pin and cardSerialNumber.
	 */
	private static String balanceEnquiryHeadTemplate = "<?xml version=\"1.0\" encoding=\"utf-8\"?>" //
			+ "<cupMobile application=\"UPCards\" version=\"1.01\">"//
			+ "<transaction type=\"BalanceEnquiry.APReq\">"//
			+ "<submitTime>%s</submitTime>"//
			+ "<accountNumber1>%s</accountNumber1>"//
			+ "<pin>%s</pin>";//

	private static String balanceEnquiryTailTemplate = "<cardSerialNumber>%s</cardSerialNumber>"//
			+ "<dynamicKeyData>%s</dynamicKeyData>"//
			+ "<SpId>%s</SpId>"//
			+ "</transaction>" //
			+ "<securityChipTp>%s</securityChipTp>"//
			+ "<mac>%s</mac>"//
			+ "</cupMobile>";//

	/**
	 * 去掉首尾空白，并把连续的 spaceChar 合并为一个
	 */
	private static String collapseChar(String msg, char spaceChar) {
		String trimmed = msg.trim();
		StringBuffer result = new StringBuffer();
		char[] chars = trimmed.toCharArray();
		boolean previousWasOther = true;
		for (int i = 0; i < chars.length; i++) {
			// A spaceChar is kept only when the character before it was not one, so '  a   b '
			// trims to 'a   b' and becomes 'a b'; trim strips only whitespace, so other spaceChar
			// values at the ends remain.
			if (previousWasOther || chars[i] != spaceChar) {
				previousWasOther = chars[i] != spaceChar;
				result.append(chars[i]);
			}
		}
		return result.toString();
	}

	public static String buildBillEnquiry(String submitTime,
			String cardSerialNumber, String serviceInfo, String mac) {
		return String.format(billEnquiryTemplate, submitTime, cardSerialNumber,
				serviceInfo, "0001", "51", mac);
	}

	public static String buildBalanceEnquiry(String submitTime,
			String accountNumber1, String pin, String track2Data,
			String cardSerialNumber, String dynamicKeyData, String mac) {
		String message = String.format(balanceEnquiryHeadTemplate, submitTime,
				accountNumber1, pin);
		// track2Data is left out when null or empty, while every other argument is written even
		// when null or empty.
		if (track2Data != null && track2Data.length() > 0) {
			message += String.format("<track2Data>%s</track2Data>", track2Data);
		}
		message += String.format(balanceEnquiryTailTemplate, cardSerialNumber,
				dynamicKeyData, "0001", "51", mac);
		return message;
	}

	private static String purchaseAdviceTemplate="<?xml version=\"1.0\" encoding=\"utf-8\"?>" //
			+ "<cupMobile application=\"UPCards\" version=\"1.01\">"//
			+ "<transaction type=\"%s.APReq\">"//
			+ "<submitTime>%s</submitTime>"//
			+ "<merchant id=\"%s\" name=\"%s\" country=\"%s\" />"//
			+ "<terminal id=\"%s\" />"//
			+ "<order id=\"%s\" />"//
			+ "<transAmount>%s</transAmount>";//

	/**
	 * 创建 PurchaseAdvice 请求报文
	 *
	 * @param submitTime 提交时间
     * @param merchantId 商户号
     * @param merchantName 商户名
     * @param country 国家代码
     * @param terminalId 终端号
     * @param orderId 订单号
     * @param transAmount 交易金额
     * @param accountNumber 账号
     * @param pin PIN
     * @param encTrack2 二磁道数据
     * @param cardSerialNumber 卡序列号
     * @param dynamicKeyData 动态密钥数据
     * @param ICNumber IC卡数据, 为null时不添加
     * @param DCData 为null时不添加
     * @param mac MAC
     * @param expireDate 有效期, 为空时不添加
     * @return 报文
     */
	public static String buildPurchaseAdvice(String submitTime,String merchantId,String merchantName,String country,
                                                   String terminalId,String orderId,String transAmount,
                                                   String accountNumber, String pin,String encTrack2,
                                                   String cardSerialNumber, String dynamicKeyData, String ICNumber, String DCData,
                                                   String mac,String expireDate){
		// merchantName and country must be non-null because length() is called on them; empty
		// values are replaced with fixed defaults before formatting.
		String purchaseAdvice = String.format(purchaseAdviceTemplate,"PurchaseAdvice",submitTime,merchantId,
				merchantName.length() <= 0 ? "示例商户" : merchantName,
				country.length() <= 0 ? "156" : country,
				terminalId,orderId,transAmount);

		purchaseAdvice += String.format(
				"<accountNumber1>%s</accountNumber1><pin>%s</pin>",
				accountNumber, pin);
		purchaseAdvice +=String.format("<track2Data>%s</track2Data>", encTrack2);
		purchaseAdvice += String.format("<cardSerialNumber>%s</cardSerialNumber>",cardSerialNumber);

		// ICNumber and DCData are skipped only when null, so an empty string still writes an empty
		// element; expireDate is skipped when null or empty.
		if (ICNumber != null)
			purchaseAdvice += String.format("<ICNumber>%s</ICNumber>", ICNumber);

		if (DCData != null)
			purchaseAdvice += String.format("<DCData>%s</DCData>", DCData);

		if (!TextUtils.isEmpty(expireDate))
			purchaseAdvice += String.format("<expireDate>%s</expireDate>", expireDate);

		// The closing part writes dynamicKeyData, then fixed literals for SpId, SysProvide and
		// securityChipTp, then mac, and closes the transaction and root elements.
		purchaseAdvice += String.format("<dynamicKeyData>%s</dynamicKeyData>"//
						+ "<SpId>%s</SpId>" //
						+ "<SysProvide>%s</SysProvide>"
						+ "</transaction>" //
						+ "<securityChipTp>%s</securityChipTp>"//
						+ "<mac>%s</mac>"//
						+ "</cupMobile>",//
				dynamicKeyData,//
				"0001", //
				"10022900",
				"51",//
				mac);//

		return purchaseAdvice;
	}

	/**
	 * 创建MAC校验码明文: 按map的插入顺序取 field4,field5,field8-field16,field20,field25,field28,
	 * field33,field34,field39,field251,field252 的值，以空格连接，连续的空格合并为一个。
	 *
	 * @param result
	 *            键值对
	 * @return 明文, 任一值为空或出错时返回null
	 */
	public static String buildMacBlock(LinkedHashMap<Integer, String> result) {
		String retMacBlock = null;
		if (result == null || result.isEmpty())
			return retMacBlock;
		try {
			LinkedHashMap<Integer, String> fieldMap = new LinkedHashMap<Integer, String>();
			Vector<String> vector=new Vector<String>();//存储计算mac的拼串
			Set<Integer> keys = result.keySet();// 获取所有的插入到该map中的key
			// Values follow the map's insertion order, not field number, so callers must insert
			// fields in the order the MAC expects: {4:'T', 9:'O'} gives 'T O', while inserting 9
			// first gives 'O T'.
			for (Integer fieldId : keys) {// 遍历key
				String iValue = result.get(fieldId);
				// Any empty value ends the whole call with null, even for a field that is never
				// used, such as 1 or 26.
				if (TextUtils.isEmpty(iValue))
					return null;
				Logger.info("getPlainMac", fieldId + " : " + iValue);
				// Numbers not listed are ignored; unlike buildMacString, this list leaves out 19
				// and 24.
				switch (fieldId) {
					case 4:
					case 5:
					case 8:
					case 9:
					case 10:
					case 11:
					case 12:
					case 13:
					case 14:
					case 15:
					case 16:
					case 20:
					case 25:
					case 28:
					case 33:
					case 34:
					case 39:
					case 251:
					case 252:
						vector.addElement(iValue);
						break;
					case 26:
						// 三磁道数据不参与, 也不记录
						continue;
					default:
						break;
				}
				fieldMap.put(fieldId, iValue);
			}
			// joinFields never returns null, so when no listed field is present the result is an
			// empty string rather than null.
			retMacBlock = joinFields(vector);
			Logger.error("macBlock", retMacBlock);
		} catch (Exception e) {
			retMacBlock = null;
		}
		return retMacBlock;
	}

	/**
	 * Joins values with single spaces, then collapses space runs inside values and trims the ends:
	 * ['12 ', ' 34'] becomes '12   34' and then '12 34'. A null vector gives an empty string.
	 */
	private static String joinFields(Vector<String> vector) {
		String retMacBlock = "";
		if (vector != null) {// 链化fields
			String msgStr = "";
			int iCount = vector.size();
			for (int i = 0; i < iCount; i++) {
				msgStr += (String) vector.elementAt(i);
				if (i < iCount - 1)
					msgStr += ' ';
			}
			retMacBlock = collapseChar(msgStr, ' ');// 合并连续的空格
		}
		return retMacBlock;
	}
}
