package com.midario.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import com.midario.framework.task.HexUtils;

import script.lua.core.vm.DataNode;

/** The rules the backend path rests on: the field cipher, the Lua reply tree, amount text. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

	@Test
	public void fieldCipherMatchesKnownVectorsBothWays() throws Exception {
		String saved = AmountFormatter.primaryConfig;
		AmountFormatter.primaryConfig = "0123456789ABCDEFFEDCBA98";
		try {
			AmountFormatter cipher = AmountFormatter.getInstance();
			assertEquals("CBBDE9CC40E3C9E273B2F26294EA1BA2", cipher.crypt("13800138000", 1, null));
			assertEquals("13800138000", cipher.crypt("CBBDE9CC40E3C9E273B2F26294EA1BA2", 0, null));
			assertEquals("张三", cipher.crypt(cipher.crypt("张三", 1, null), 0, null));
			// a short key text is padded with digits: "abc" is "abc012345678901234567890"
			assertEquals("C4CBFF8518D908B38ABB4B6943BDEF2C", cipher.crypt("13800138000", 1, "abc"));
			assertNull(cipher.crypt("not hex", 0, null));
		} finally {
			AmountFormatter.primaryConfig = saved;
		}
	}

	@Test
	public void luaReplyBecomesTableOfStringsNumbersAndRows() throws Exception {
		String reply = "data={items=\"2\",amount=1500,list={{areaId=\"11\",areaName=\"天津\"},{areaId=\"12\",areaName=\"北京\"}}}";
		DataNode data = ResponseParser.parseLuaTableMode(reply.getBytes("UTF-8"), false);
		assertEquals("2", data.getValue("items"));
		assertEquals(1500.0, (Double) data.getValue("amount"), 0);
		Vector<DataNode> rows = ResponseParser.getSubTables((DataNode) data.getValue("list"));
		assertEquals(2, rows.size());
		assertEquals("北京", rows.get(1).getValue("areaName"));
		assertNull(ResponseParser.parseLuaTableMode("data={".getBytes("UTF-8"), false));
	}

	@Test
	public void amountsAreShownInYuanAndSentInPaddedCents() {
		assertEquals("12.50", HexUtils.formatAmount(12.5));
		assertEquals("0.01", HexUtils.formatAmount(0.005));
		assertEquals("000000001250", HexUtils.formatAmount(1250.0, 12));
		assertEquals("622202******0123", HexUtils.maskCardNo("6222021234560123"));
	}
}
