/*
 * Drives each reader type through one sequence on the shared current swiper: open through
 * SwiperFactory, connect, confirm the amount, wait for the swipe, supply the PIN and check the
 * card data. Events turns each callback into a string on a blocking queue, so the test thread
 * checks events in arrival order whichever thread sends them. Each read removes its listener and
 * clears the reader mode in finally, so the next test starts without them.
 */
package com.midario.framework.swiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothAdapter;
import android.text.TextUtils;

import com.midario.framework.swiper.listener.IntCallback;
import com.midario.framework.task.HexUtils;
import com.midario.pos.hp.ZZTApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import standin.TestCard;

/**
 * A swiped card read through SwiperFactory and the shared swiper, driven as VPOS drives it: connect,
 * amount, swipe, PIN, card data.
 */
@RunWith(RobolectricTestRunner.class)
public class BbposReaderTest {

	@Test
	public void voiceReaderReadsSwipedCard() throws Exception {
		read(SwiperType.BBPOS_VOICE, null);
	}

	@Test
	public void me368ReadsSwipedCard() throws Exception {
		// As DeviceItemClickListener does when the merchant picks the reader.
		ZZTApplication.getAppInstance().bluetoothDevice =
				BluetoothAdapter.getDefaultAdapter().getRemoteDevice("00:11:22:33:44:55");
		read(SwiperType.ME368_BLUETOOTH, "00:11:22:33:44:55");
	}

	/**
	 * address is null for the audio reader and the Bluetooth address for the ME368. The amount
	 * 1234 goes out as 0000001234, ten digits wide. When isEnabled is false, the reader must first
	 * signal ready and then take the PIN from the test. Otherwise the test goes straight to the
	 * final card event.
	 */
	private void read(SwiperType type, String address) throws Exception {
		Events events = new Events();
		assertTrue(SwiperFactory.openSwiper(RuntimeEnvironment.getApplication(), type, address));
		SwiperInterface swiper = SwiperFactory.getCurrent();
		swiper.setStatusListener(events);
		long id = events.getStartTime();
		try {
			swiper.connect(id); // ZZTong.openSwiper
			assertEquals("0/0", events.next());
			swiper.confirmAmount(HexUtils.formatAmount(Double.valueOf(1234), 10), id); // VPOS.refreshAmountDisplay
			assertEquals("4/0", events.next());
			assertEquals("1/0 " + TestCard.pan(), events.next());
			swiper.requestPwd(id); // VPOS.refreshSwipeScreen
			if (!swiper.isEnabled()) {
				assertEquals("ready", events.next());
				swiper.sendPwd(TestCard.pin(), id); // PwdInputListener
			}
			assertEquals("2/0", events.next());
			assertEquals(TestCard.pan(), events.card.get("PlainAccountKey"));
			for (String key : new String[] {"track2", "account", "amount", "pin"}) {
				assertFalse(key, TextUtils.isEmpty(events.card.get(key)));
			}
		} finally {
			swiper.removeStatusListener(events);
			swiper.enableMode(null);
		}
	}

	static class Events implements SwiperCallback {
		/**
		 * Taken once from System.nanoTime and passed as the session id to every swiper call in one
		 * read.
		 */
		final long id = System.nanoTime();
		final LinkedBlockingQueue<String> queue = new LinkedBlockingQueue<String>();
		/**
		 * volatile so the map stored by a callback is visible to the test thread, whichever thread
		 * delivered it.
		 */
		volatile HashMap<String, String> card;

		/**
		 * Returns "nothing" after 60 seconds, so a missing event fails the next assertion instead
		 * of hanging the run.
		 */
		String next() throws InterruptedException {
			String s = queue.poll(60, TimeUnit.SECONDS);
			return s == null ? "nothing" : s;
		}

		public void onSwiperStatus(int tag, int result, String keyIndex, String data, String plain) {
			queue.add(tag + "/" + result + " " + data);
		}

		public void onSwiperStatus(int tag, int result, String data, boolean ic) {
			// A null data part is left out entirely, giving just tag/result.
			queue.add(tag + "/" + result + (data == null ? "" : " " + data));
		}

		public void onSwiperStatus(int tag, int result, HashMap<String, String> data) {
			card = data;
			queue.add(tag + "/" + result);
		}

		public void onSwiperStatus(int tag, int result, String data) {
			queue.add(tag + "/" + result + " " + data);
		}

		public long getStartTime() {
			return id;
		}

		public void onSwiperReady() {
			queue.add("ready");
		}

		public void onBatteryLow() {
		}

		public void onIdle() {
		}

		public void post(Runnable r) {
		}

		public void startSearch(ArrayList<String> serialNos, IntCallback callback) {
		}

		public void stop() {
		}
	}
}
