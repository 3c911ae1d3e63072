// Stand-in for the Newland reader SDK's ME11External (com.newland.mtype.module.external.me11, not in the tree): the ME11 audio reader's card reading: waits for the test card and
// returns its encrypted tracks, or times out when none comes.
package com.newland.mtype.module.external.me11;

import com.newland.mtype.ModuleType;
import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.module.common.pin.WorkingKey;
import com.newland.mtype.module.common.swiper.SwiperReadModel;

import java.util.concurrent.TimeUnit;

import standin.TestCard;

public class ME11External {
	public ME11SwipResult openCardReader(ModuleType[] types, long timeout, TimeUnit unit, SwiperReadModel[] models,
			byte flags, String mode, WorkingKey key, byte[] date, byte[] random, byte[] extra) {
		TestCard.pause();
		String card = TestCard.mode();
		ModuleType module = "swipe".equals(card) ? ModuleType.COMMON_SWIPER
				: "insert".equals(card) ? ModuleType.COMMON_ICCARD : null;
		for (ModuleType t : types) {
			if (t == module) {
				return new ME11SwipResult(module, random);
			}
		}
		throw new ProcessTimeoutException("no card");
	}
}
