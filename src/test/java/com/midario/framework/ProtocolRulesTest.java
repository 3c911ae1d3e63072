/*
 * Pins down the behavior the shared components guarantee. The cipher test swaps the global
 * AmountFormatter.primaryConfig key and restores it in finally, so later tests see the original
 * key. The last test checks that replies queued together each reach the activity with their own
 * action name.
 */
package com.midario.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import android.os.Looper;

import com.midario.framework.task.HexUtils;

import script.lua.core.vm.DataNode;

/** The rules the backend path rests on: the field cipher, the Lua reply tree, amount text, saved values, reply dispatch. */
@RunWith(RobolectricTestRunner.class)
public class ProtocolRulesTest {

	@Test
	public void fieldCipherMatchesKnownVectorsBothWays() throws Exception {
		String saved = AmountFormatter.primaryConfig;
		// Mode 1 encrypts and mode 0 decrypts. With a null key the expected vectors depend on the
		// key set here; a non-hex input to decryption yields null rather than an exception.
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
		// Quoted values stay strings, unquoted numbers come back as Double (1500 becomes 1500.0),
		// and a table of tables is read as rows in source order. Input cut off after an opening
		// brace yields null.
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
		// Yuan text has two decimals, and 0.005 shows as 0.01.
		assertEquals("0.01", HexUtils.formatAmount(0.005));
		// The width form pads the value as given: 1250.0 at width 12 is eight zeros then 1250, so
		// callers pass cents already.
		assertEquals("000000001250", HexUtils.formatAmount(1250.0, 12));
		// Keeps the first six and last four digits of a 16-digit number and stars the six between.
		assertEquals("622202******0123", HexUtils.maskCardNo("6222021234560123"));
	}

	@Test
	public void savedTableLoadsBack() throws Exception {
		ClientEngine engine = ClientEngine.getInstance();
		// The engine is initialized with its own static server settings; a table saved under a key
		// loads back with the same values.
		engine.init(RuntimeEnvironment.getApplication(), ClientEngine.serverName, ClientEngine.serverUrl, ClientEngine.backupServerUrl);
		engine.savePersisted("table", ResponseParser.parseLuaTable("data={items=\"2\"}".getBytes("UTF-8")));
		assertEquals("2", ((DataNode) engine.loadPersisted("table")).getValue("items"));
	}

	/** Records the request each response is handled for. */
	public static class RecordingActivity extends BaseActivity {
		final List<String> handled = new ArrayList<String>();

		@Override
		public boolean handleResponse(String api, Hashtable<String, Object> response, boolean indicate) {
			// Records the action name joined to its code, so first.do with 1 gives first.do1.
			handled.add(api + response.get("respCode"));
			return false;
		}
	}

	@Test
	public void twoRepliesBeforeTheFirstIsHandledAreHandledEachForItsOwnRequest() {
		RecordingActivity activity = Robolectric.buildActivity(RecordingActivity.class).create().get();
		Hashtable<String, Object> first = new Hashtable<String, Object>();
		first.put("respCode", 1);
		Hashtable<String, Object> second = new Hashtable<String, Object>();
		second.put("respCode", 2);
		// Both requests are queued before the main looper runs. Idling it handles them in order,
		// and the assertion fails if either reply is reported under the other's action.
		activity.setRequest("first.do", first, false, false);
		activity.setRequest("second.do", second, false, false);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[first.do1, second.do2]", activity.handled.toString());
	}
}
