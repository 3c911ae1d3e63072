/*
 * Drives one M35 session from start to finish and checks each result against TestCard. standIn
 * prepares the Bluetooth side, and the test registers a DeviceInfo with DeviceLookup before
 * opening the swiper. Listener turns every swiper callback into a "status:result" string in a
 * blocking queue. The test calls connect, confirmAmount and requestPwd in that order, and after
 * each call it takes the expected statuses from Listener.next, which keeps the main looper running
 * while it waits.
 */
package com.midario.framework.swiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

import android.Manifest;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBluetoothSocket;

import com.landicorp.robert.comm.api.DeviceInfo;
import com.landicorp.robert.comm.api.k;
import com.midario.framework.swiper.bluetooth.DeviceLookup;
import com.midario.framework.swiper.listener.IntCallback;

import standin.LandiReaderDevice;
import standin.TestCard;

/**
 * The M35 reader as the screens drive it: chosen in the device list, opened through SwiperFactory,
 * then serial number, amount and swipe, PIN and card data through ApiSwiper, down the Landi driver
 * to the stand-in reader on the Bluetooth socket.
 */
@RunWith(RobolectricTestRunner.class)
public class LandiReaderTest {
	/**
	 * One address shared by the bonded device, the DeviceInfo and openSwiper.
	 */
	private static final String ADDRESS = "00:11:22:33:44:55";

	@Test
	public void m35ReadsSerialCardAndPin() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		standIn(app);
		DeviceInfo info = new DeviceInfo();
		info.a(k.BLUETOOTH);
		info.b(ADDRESS);
		info.a("M35-0001");
		// DeviceLookup is given this DeviceInfo, built from k.BLUETOOTH, ADDRESS and the device
		// name, before openSwiper runs.
		DeviceLookup.getInstance(app).setDeviceInfo(info);

		assertTrue(SwiperFactory.openSwiper(app, SwiperType.M35_BLUETOOTH, ADDRESS));
		SwiperInterface swiper = SwiperFactory.getCurrent();
		Listener screen = new Listener();
		swiper.setStatusListener(screen);
		assertTrue(swiper.setTransType(TransType.NORMAL_TRANS));

		// Every call passes the listener's start time, a System.nanoTime value fixed when the
		// Listener was made.
		swiper.connect(screen.getStartTime());
		// next(60) waits up to 60 seconds; on timeout it returns "none", which fails this
		// equality.
		assertEquals("0:0", screen.next(60));
		assertEquals(TestCard.csn(), swiper.getCsn());

		swiper.confirmAmount("0000001234", screen.getStartTime());
		assertEquals("4:0", screen.next(60));
		// 4:0 must come before 1:0; by the time 1:0 is taken, a card-number overload has already
		// stored the PAN in card.
		assertEquals("1:0", screen.next(60));
		assertEquals(TestCard.pan(), screen.card);

		swiper.requestPwd(screen.getStartTime());
		assertEquals("2:0", screen.next(60));
		// The expected PIN block is computed from TestCard's PIN and PAN, then hex-encoded to
		// match the map's string value.
		assertEquals(TestCard.hex(TestCard.pinBlock(TestCard.pin(), TestCard.pan())), screen.data.get("pin"));
		assertEquals(TestCard.pan(), screen.data.get("PlainAccountKey"));
		// The track is checked against the random number the reader reported in the same map: it
		// is decoded from hex and passed to encryptTrack, so the expected track2 follows that
		// value.
		byte[] random = TestCard.hex(screen.data.get("randomNumber"));
		assertEquals(TestCard.hex(TestCard.encryptTrack(TestCard.track2(), random)), screen.data.get("track2"));
		// dynamicKeyData is compared with the KSN in upper case.
		assertEquals(TestCard.ksn().toUpperCase(), screen.data.get("dynamicKeyData"));
	}

	/** Bluetooth on, the reader bonded, and the stand-in on the far end of its socket. */
	static LandiReaderDevice standIn(Application app) throws Exception {
		shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT);
		BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
		// setEnabled on the shadow switches the adapter on directly, without going through
		// enable().
		shadowOf(adapter).setEnabled(true);
		BluetoothDevice device = adapter.getRemoteDevice(ADDRESS);
		// The device is marked bonded before any swiper code looks at it.
		shadowOf(device).setBondState(BluetoothDevice.BOND_BONDED);
		// The UUID is random; only this shadow socket's sink and feeder are used.
		ShadowBluetoothSocket socket = shadowOf(device.createRfcommSocketToServiceRecord(UUID.randomUUID()));
		LandiReaderDevice reader = new LandiReaderDevice(socket.getOutputStreamSink(), socket.getInputStreamFeeder());
		// The reader runs from here on, before the test opens the swiper.
		reader.start();
		return reader;
	}

	/** A screen's swiper listener: each status as "status:result", with the card and card data. */
	static class Listener implements SwiperCallback {
		/**
		 * Filled by the onSwiperStatus and onSwiperReady callbacks, possibly from other threads,
		 * and drained by next; the LinkedBlockingQueue keeps statuses in arrival order.
		 */
		private final java.util.concurrent.BlockingQueue<String> statuses = new java.util.concurrent.LinkedBlockingQueue<String>();
		/**
		 * Fixed at construction and returned by getStartTime.
		 */
		private final long id = System.nanoTime();
		/**
		 * volatile because the callbacks that set card and data may run off the test thread, and
		 * the test reads these fields after next returns.
		 */
		volatile String card;
		volatile HashMap<String, String> data;

		/**
		 * Worked example: next(60) sets end 60000 ms ahead. Each pass advances the main looper by
		 * 100 ms of looper time, so work the driver posted keeps running, then waits up to 50 ms
		 * for a status. It returns the first status it finds, or "none" once end has passed.
		 */
		String next(int seconds) throws InterruptedException {
			long end = System.currentTimeMillis() + seconds * 1000L;
			while (System.currentTimeMillis() < end) {
				shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
				String s = statuses.poll(50, java.util.concurrent.TimeUnit.MILLISECONDS);
				if (s != null) {
					return s;
				}
			}
			return "none";
		}

		public void onSwiperStatus(int status, int result, String tips, String psamId, String pin) {
			statuses.add(status + ":" + result);
		}

		/**
		 * The card-number overloads store the number before queueing the status, so a read of card
		 * after next sees it.
		 */
		public void onSwiperStatus(int status, int result, String cardNo, boolean icFallback) {
			card = cardNo;
			statuses.add(status + ":" + result);
		}

		/**
		 * Keeps the whole map; the test reads pin, track2, randomNumber and other keys from it.
		 */
		public void onSwiperStatus(int status, int result, HashMap<String, String> cardData) {
			data = cardData;
			statuses.add(status + ":" + result);
		}

		public void onSwiperStatus(int status, int result, String cardNo) {
			card = cardNo;
			statuses.add(status + ":" + result);
		}

		public long getStartTime() {
			return id;
		}

		/**
		 * Queued as "ready"; the M35 test never expects it, so if it arrived, the following next
		 * would return it instead of a status.
		 */
		public void onSwiperReady() {
			statuses.add("ready");
		}

		/**
		 * The remaining callbacks do nothing, so battery, idle, search and stop events leave the
		 * queue untouched.
		 */
		public void onBatteryLow() {
		}

		public void onIdle() {
		}

		/**
		 * Runs the runnable at once on the calling thread rather than on a looper.
		 */
		public void post(Runnable runnable) {
			runnable.run();
		}

		public void startSearch(ArrayList<String> serialNos, IntCallback callback) {
		}

		public void stop() {
		}
	}
}
