package com.midario.framework.swiper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.text.TextUtils;

import com.midario.framework.task.HexUtils;

import org.robolectric.RuntimeEnvironment;

import java.util.concurrent.TimeUnit;

import standin.TestCard;

/**
 * Reads a card through SwiperFactory and the shared swiper as ZZTong and VPOS do: connect, trans type,
 * amount, swipe, PIN, card data; then closes the reader.
 */
public final class ReaderDrive {
	private ReaderDrive() {
	}

	/** The next event; the main looper runs meanwhile, as the readers' links post to it. */
	static String next(BbposReaderTest.Events events) throws InterruptedException {
		for (int i = 0; i < 1200; i++) {
			String s = events.queue.poll(50, TimeUnit.MILLISECONDS);
			if (s != null) {
				return s;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
		return "nothing";
	}

	/** Opens the reader and connects it (ZZTong.openSwiper); returns the shared swiper. */
	public static SwiperInterface open(SwiperType type, String address) throws Exception {
		BbposReaderTest.Events events = new BbposReaderTest.Events();
		assertTrue(SwiperFactory.openSwiper(RuntimeEnvironment.getApplication(), type, address));
		SwiperInterface swiper = SwiperFactory.getCurrent();
		swiper.setStatusListener(events);
		try {
			swiper.connect(events.getStartTime());
			assertEquals("0/0", next(events));
		} finally {
			swiper.removeStatusListener(events);
		}
		return swiper;
	}

	static void read(SwiperType type, String address) throws Exception {
		BbposReaderTest.Events events = new BbposReaderTest.Events();
		assertTrue(SwiperFactory.openSwiper(RuntimeEnvironment.getApplication(), type, address));
		SwiperInterface swiper = SwiperFactory.getCurrent();
		swiper.setStatusListener(events);
		long id = events.getStartTime();
		try {
			swiper.connect(id); // ZZTong.openSwiper
			assertEquals("0/0", next(events));
			assertTrue(swiper.setTransType(TransType.NORMAL_TRANS)); // ZZTong's SwiperTask
			swiper.confirmAmount(HexUtils.formatAmount(Double.valueOf(1234), 10), id); // VPOS.refreshAmountDisplay
			assertEquals("4/0", next(events));
			assertEquals("1/0 " + TestCard.pan(), next(events));
			swiper.requestPwd(id); // VPOS.refreshSwipeScreen
			if (!swiper.isEnabled()) {
				assertEquals("ready", next(events));
				swiper.sendPwd(TestCard.pin(), id); // PwdInputListener
			}
			assertEquals("2/0", next(events));
			assertEquals(TestCard.pan(), events.card.get("PlainAccountKey"));
			assertEquals(TestCard.hex(TestCard.pinBlock(TestCard.pin(), null)), events.card.get("pin"));
			for (String key : new String[] {"track2", "account", "amount", "pin"}) {
				assertFalse(key, TextUtils.isEmpty(events.card.get(key)));
			}
		} finally {
			swiper.removeStatusListener(events);
			swiper.enableMode(null);
		}
	}
}
