// Stand-in for the P27 reader's Bluetooth LE layer (com.zaldalia.p27.lib.manager.BlueManager, not in
// the tree): it plays the reader at the far end of the BLE link. Each command returns the reader's
// reply as a map keyed by TLV tag ("0000" return code); the card is standin.TestCard's, PIN, data and
// MAC are computed with the test keys, and connection states arrive from another thread.
package com.zaldalia.p27.lib.manager;

import android.content.Context;

import com.zaldalia.p27.lib.bluetooth4.BluetoothDevice2;
import com.zaldalia.p27.lib.cdc.ConnectionListener;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.TestCard;

public class BlueManager {

	private static BlueManager instance;

	private ConnectionListener listener;
	private volatile BluetoothDevice2 connected;
	private final List<BluetoothDevice2> devices = new ArrayList<BluetoothDevice2>();
	private byte[] random;

	public static synchronized BlueManager getInstance(Context context, ConnectionListener listener) {
		if (instance == null) {
			instance = new BlueManager();
		}
		instance.listener = listener;
		return instance;
	}

	public void connect(final String address, long timeout) {
		TestCard.later(new Runnable() {
			public void run() {
				BluetoothDevice2 device = new BluetoothDevice2(address, TestCard.get("device.name", "P27"));
				synchronized (devices) {
					devices.clear();
					devices.add(device);
				}
				connected = device;
				listener.onConnectState(1, device);
			}
		});
	}

	public boolean isConnected() {
		return connected != null;
	}

	public void release() {
		final BluetoothDevice2 device = connected;
		connected = null;
		if (device != null) {
			final ConnectionListener l = listener;
			TestCard.later(new Runnable() {
				public void run() {
					l.onConnectState(2, device);
				}
			});
		}
	}

	public void stopScan() {
	}

	public List<BluetoothDevice2> getDevices() {
		synchronized (devices) {
			return new ArrayList<BluetoothDevice2>(devices);
		}
	}

	private Map<String, String> reply(String code) {
		Map<String, String> m = new HashMap<String, String>();
		m.put("0000", connected == null ? "0001" : code);
		return m;
	}

	private static String text(String s) {
		return TestCard.hex(s.getBytes());
	}

	public Map<String, String> getDeviceInfo() {
		Map<String, String> m = reply("0000");
		m.put("01", TestCard.csn());
		m.put("02", TestCard.ksn());
		return m;
	}

	/** Waits for a card: "01" is "01" for a swiped card, "02" for an inserted one. */
	public Map<String, String> openDevice(char mode, int timeout) {
		TestCard.pause();
		if ("none".equals(TestCard.mode())) {
			return reply("0002");
		}
		Map<String, String> m = reply("0000");
		m.put("01", TestCard.inserted() ? "02" : "01");
		m.put("02", TestCard.csn());
		return m;
	}

	private void newRandom() {
		random = new byte[8];
		new java.util.Random().nextBytes(random);
	}

	private void putCard(Map<String, String> m) {
		newRandom();
		m.put("0B", text(TestCard.pan()));
		m.put("10", text(TestCard.track2().replace('=', 'D')));
		m.put("12", text(TestCard.csn()));
		m.put("15", TestCard.hex(random));
	}

	public Map<String, String> readMagneticCard(String keyData) {
		if (TestCard.serviceCode().startsWith("2") || TestCard.serviceCode().startsWith("6")) {
			return reply("0005");
		}
		Map<String, String> m = reply("0000");
		putCard(m);
		return m;
	}

	public Map<String, String> startPbocTransaction(int type, String amount, String keyData) {
		Map<String, String> m = reply("0000");
		putCard(m);
		String cents = ((amount == null || amount.length() == 0) ? "0" : amount).replace(".", "");
		String amount12 = String.format(Locale.US, "%012d", Long.parseLong(cents));
		String icData = TestCard.tlv(TestCard.emvData(amount12, "00"));
		m.put("DF75", "09");
		m.put("06", text(amount12));
		m.put("14", text(TestCard.expiry()));
		m.put("16", text(TestCard.sequence()));
		m.put("17", icData);
		m.put("19", text(TestCard.hex(TestCard.mac(TestCard.hex(icData)))));
		return m;
	}

	/** The PIN block comes encrypted under the session key (random twice); it leaves under the PIN key. */
	public Map<String, String> encryptPin(byte[] pinBlock, int keyIndex) {
		Map<String, String> m = reply("0000");
		if (random == null) {
			m.put("0000", "0001");
			return m;
		}
		byte[] clear = TestCard.decrypt(TestCard.concat(random, random), pinBlock);
		m.put("01", TestCard.hex(TestCard.encrypt(TestCard.pinKey(), clear)));
		return m;
	}

	public Map<String, String> encryptCardPin(byte[] data) {
		Map<String, String> m = reply("0000");
		m.put("01", TestCard.hex(TestCard.encrypt(TestCard.dataKey(), data)));
		return m;
	}

	public Map<String, String> calcMac(byte[] data, byte[] keyData, boolean x919) {
		Map<String, String> m = reply("0000");
		m.put("01", TestCard.hex(TestCard.mac(data)));
		return m;
	}
}
