package com.midario.framework.swiper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A card read through SwiperFactory with the P27 (Bluetooth LE). */
@RunWith(RobolectricTestRunner.class)
public class P27ReaderTest {

	@Test
	public void p27ReadsSwipedCard() throws Exception {
		ReaderDrive.read(SwiperType.P27_BLUETOOTH, "00:11:22:33:44:88");
	}
}
