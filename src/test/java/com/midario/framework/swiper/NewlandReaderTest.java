package com.midario.framework.swiper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A card read through SwiperFactory with the Newland ME30 (Bluetooth). */
@RunWith(RobolectricTestRunner.class)
public class NewlandReaderTest {

	@Test
	public void me30ReadsSwipedCard() throws Exception {
		ReaderDrive.read(SwiperType.NEWLAND_BLUETOOTH, "00:11:22:33:44:66");
	}
}
