/*
 * Flattens a parsed XML message into a table that maps lower-cased paths to values, and builds a
 * MAC plain text from such a table. parseFields runs the parser, then collectFields walks the tree
 * depth first, and collectNode stores each element's text under its dotted path and each attribute
 * under path:name. getInstance fills two static tables once: one maps field numbers to paths, and
 * the other maps the lower-cased paths back to numbers. buildMacString uses the reverse table to
 * pick and order the MAC fields, so getInstance must have run before it.
 */
package com.midario.framework.xml;

import android.text.TextUtils;

import com.midario.framework.xml.parser.XmlNode;
import com.midario.framework.xml.parser.XmlParser;
import com.midario.zztong.hp.log.Logger;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Set;

public class FieldMapper {
	private static FieldMapper instance;
	/**
	 * Maps field number to mixed-case path; a dot separates elements and a colon marks an
	 * attribute, matching the paths collectNode builds.
	 */
	private static final Hashtable<Integer, String> fieldPaths = new Hashtable<Integer, String>();
	private static final Hashtable<String, Integer> pathToId = new Hashtable<String, Integer>();
	/**
	 * Holds the output of the last parseFields call; it is cleared at the start of that call and
	 * returned itself, not copied, so a later parse empties the table an earlier caller still
	 * holds.
	 */
	private final Hashtable<String, String> flatFields = new Hashtable<String, String>();

	/**
	 * Gets an instance.
	 */
	public static FieldMapper getInstance() {
		if (instance == null) {
			instance = new FieldMapper();
		}

		// The static tables are filled only here; a FieldMapper made with new before any
		// getInstance call finds pathToId empty, and buildMacString then skips every key.
		if (fieldPaths.isEmpty()) {
			fieldPaths.put(1, "cupMobile:application");
			fieldPaths.put(2, "cupMobile:version");
			fieldPaths.put(3, "cupMobile.transaction:type");

			fieldPaths.put(4, "cupMobile.transaction.submitTime");
			fieldPaths.put(5, "cupMobile.transaction.merchant:id");
			fieldPaths.put(6, "cupMobile.transaction.merchant:name");
			fieldPaths.put(7, "cupMobile.transaction.merchant:country");
			fieldPaths.put(8, "cupMobile.transaction.terminal:id");
			fieldPaths.put(9, "cupMobile.transaction.order:id");
			fieldPaths.put(10, "cupMobile.transaction.settleDate");
			fieldPaths.put(11, "cupMobile.transaction.transAmount");
			fieldPaths.put(12, "cupMobile.transaction.transAmount:currency");
			fieldPaths.put(13, "cupMobile.transaction.billAmount");
			fieldPaths.put(14, "cupMobile.transaction.billAmount:currency");
			fieldPaths.put(15, "cupMobile.transaction.billAmount:convertRate");
			fieldPaths.put(16, "cupMobile.transaction.accountNumber1");
			fieldPaths.put(17, "cupMobile.transaction.pin");
			fieldPaths.put(19, "cupMobile.transaction.responseCode");
			fieldPaths.put(20, "cupMobile.transaction.origSubmitTime");
			fieldPaths.put(24, "cupMobile.transaction.transSerialNumber");
			fieldPaths.put(25, "cupMobile.transaction.track2Data");
			fieldPaths.put(26, "cupMobile.transaction.track3Data");
			fieldPaths.put(27, "cupMobile.transaction.cardholderIdInfo");
			fieldPaths.put(28, "cupMobile.transaction.cardSerialNumber");
			fieldPaths.put(29, "cupMobile.transaction.cmspReserved");
			fieldPaths.put(30, "cupMobile.transaction.accountBalance");
			fieldPaths.put(31, "cupMobile.transaction.accountBalance:currency");
			fieldPaths.put(32, "cupMobile.transaction.upCashData");

			fieldPaths.put(33, "cupMobile.transaction.accountNumber2");
			fieldPaths.put(34, "cupMobile.transaction.expireDate");
			fieldPaths.put(35, "cupMobile.transaction.serviceInfo");

			fieldPaths.put(36, "cupMobile.transaction.dynamicKeyData");
			fieldPaths.put(37, "cupMobile.securityChipTp");
			fieldPaths.put(38, "cupMobile.transaction.SpId");
			fieldPaths.put(39, "cupMobile.transaction.ICNumber");
			fieldPaths.put(40, "cupMobile.transaction.SysProvide");
			fieldPaths.put(41, "cupMobile.transaction.OrgTransSerNo");
			fieldPaths.put(42, "cupMobile.transaction.creditAcctBal");
			fieldPaths.put(43, "cupMobile.transaction.creditAcctBal:currency");

			fieldPaths.put(251, "cupMobile.transaction.DCData");
			fieldPaths.put(252, "cupMobile.merchantAuthentication.digest");
			fieldPaths.put(253, "cupMobile.merchantAuthentication.signature");
			fieldPaths.put(254, "cupMobile.senderSignature");
			fieldPaths.put(255, "cupMobile.mac");
		}

		if (pathToId.isEmpty()) {
			Set<Integer> ids = fieldPaths.keySet();
			for (Integer id : ids) {
				// Lower-casing with Locale.US matches the keys collectNode stores, whatever the
				// device locale; for example the path for field 9, ending 'order:id', is found
				// again from its lower-case form.
				String key = (fieldPaths.get(id)).toLowerCase(Locale.US);
				pathToId.put(key, id);
			}
		}

		return instance;
	}

	/**
	 * 收集结点fields
	 *
	 * @param node
	 *            结点
	 * @param path
	 *            结点描述路径
	 * @return 当前结点描述路径
	 */
	private String collectFields(XmlNode node, String path) {
		if (node == null)
			return "";

		String curPath = collectNode(node, path);

		// Traverses sub-nodes.
		XmlNode child = node.getChild(0);
		// Children are reached through the first child and then sibling links, which gives a
		// pre-order walk; the recursion does not use the returned path.
		while (child != null) {
			this.collectFields(child, curPath);
			child = child.getNextSibling();
		}
		return curPath;
	}

	/**
	 * 收集节点数据域
	 *
	 * @param node
	 *            当前节点
	 * @param parentPath
	 *            父路径描述串
	 * @return 当前路径描述串
	 */
	private String collectNode(XmlNode node, String parentPath) {
		String curPath;

		// 类型2为文本节点
		boolean isText = node.getType() == 2;

		// A text node adds no path segment: its value is stored under the enclosing element's
		// path, so <submitTime>T</submitTime> inside transaction gives the key ending
		// 'transaction.submittime' the value T.
		if (isText) {
			curPath = parentPath;
			String key = parentPath.toLowerCase(Locale.US);
			String value = node.getValue();

			// Adds the field.
			String oldValue = this.flatFields.get(key);
			// When a path is seen again, for example two sibling elements with the same name, all
			// values are kept joined by '|': 'a' then 'b' gives 'a|b'.
			if (oldValue != null) {
				String fieldValue = oldValue + "|" + value;
				this.flatFields.put(key, fieldValue);
			} else {
				this.flatFields.put(key, value);
			}
		} else {
			// Constructs the path.
			curPath = parentPath;
			// The root element starts the path with its own name, and deeper elements append
			// '.name', using getValue as the name of a non-text node.
			if (parentPath.length() <= 0) {
				curPath = node.getValue();
			} else {
				curPath += "." + node.getValue();
			}

			// Adds properties.
			if (node.getAttributes() != null) {
				Enumeration<String> names = node.getAttributes().keys();

				while (names.hasMoreElements()) {
					String attName = names.nextElement();
					String attValue = (String) node.getAttributes().get(attName);

					// An attribute is keyed by the element path plus ':' and its name, so
					// <merchant id="M"/> gives the key ending 'merchant:id' the value M; repeats
					// are joined with '|' as for text.
					String fullPath = curPath + ":" + attName;
					fullPath = fullPath.toLowerCase(Locale.US);

					// Adds current attribute.
					String oldValue = this.flatFields.get(fullPath);
					if (oldValue != null) {
						String fieldValue = oldValue + "|" + attValue;
						this.flatFields.put(fullPath, fieldValue);
					} else {
						this.flatFields.put(fullPath, attValue);
					}
				}
			}
		}

		return curPath;
	}

	/*
	 * 创建MAC校验码明文: 按字段编号顺序, 以空格连接参与MAC计算的字段值, 没有值时返回null
	 */
	public String buildMacString(Hashtable<String, String> fields) {
		String msgStr;
		StringBuffer result = new StringBuffer();
		// Slots are indexed by field number, so the values come out in ascending field order
		// whatever order the Hashtable yields its keys in; 252, the largest number kept, fits
		// within the 255 slots.
		String[] msgs = new String[255];
		Set<String> keys = fields.keySet();
		for (String key : keys) {// 按key取值
			String value = fields.get(key);
			Logger.info("macPlain", key);
			// Keys must be lower-case paths as parseFields produces. A key missing from pathToId
			// gives null and is skipped.
			Integer iKey = pathToId.get(key);
			Logger.info("iKey", "" + iKey);
			if (iKey == null)
				continue;

			// 只保留参与MAC计算的字段
			switch (iKey) {
				case 251:
				case 252:
				case 39:
				case 34:
				case 16:
				case 25:
				case 26:
				case 28:
				case 20:
					msgs[iKey.intValue()] = value;
					break;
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
				case 19:
				case 24:
				case 33:
					msgs[iKey.intValue()] = value;
					break;
			}
		}
		// Empty or null slots are skipped, so absent fields add no separator; for example
		// submitTime 'T' (4) and order id 'O' (9) join as 'T O'.
		for (int i = 0; i < msgs.length; i++) {// 遍历该消息
			if (TextUtils.isEmpty(msgs[i]))
				continue;
			if (result.length() > 0)
				result.append(" ");
			result.append(msgs[i]);
		}
		// When no usable field is present, the result is null rather than an empty string.
		if (result.length() > 0) {
			msgStr = result.toString();// 赋值
		} else {
			msgStr = null;
		}
		return msgStr;
	}

	/**
	 * 从XML得到节点
	 *
	 * @param xmlBytes
	 *            xml的字节流表示
	 * @return 节点值
	 */
	public Hashtable<String, String> parseFields(byte[] xmlBytes) {
		// Clearing first keeps the fields of one parse from mixing into the next.
		this.flatFields.clear();

		// Parses the xml bytes.
		XmlParser parser = new XmlParser();
		XmlNode root = parser.parse(xmlBytes, "UTF-8");
		Hashtable<String, String> fields = null;

		// Collects the fields.
		if (root != null) {
			this.collectFields(root, "");
			fields = this.flatFields;
		}
		return fields;
	}
}
