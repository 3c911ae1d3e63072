package com.midario.framework.swiper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** A card read through SwiperFactory with the CMSET audio-jack reader. */
@RunWith(RobolectricTestRunner.class)
public class CmsetReaderTest {

	@Test
	public void cmsetReadsSwipedCard() throws Exception {
		ReaderDrive.read(SwiperType.CMSET_VOICE, null);
	}
}
