// Stand-in for the Newland reader SDK's Swiper (com.newland.mtype.module.common.swiper, not in the tree): the stripe reader module: it gives the tracks of the card last read, encrypted.
package com.newland.mtype.module.common.swiper;

import com.newland.mtype.module.common.pin.WorkingKey;

public class Swiper {

	private static boolean wanted(SwiperReadModel[] models, SwiperReadModel m) {
		for (SwiperReadModel x : models) {
			if (x == m) {
				return true;
			}
		}
		return false;
	}

	public SwipResult readSimposResult(SwiperReadModel[] models, TrackSecurityPaddingType padding, WorkingKey key,
			String mode, byte[] random, byte[] extra) {
		if (!wanted(models, SwiperReadModel.READ_SECOND_TRACK) && !wanted(models, SwiperReadModel.READ_IC_SECOND_TRACK)) {
			return new SwipResult(SwipResultType.SWIP_FAILED);
		}
		return new SwipResult(random, wanted(models, SwiperReadModel.READ_THIRD_TRACK));
	}

	public SwipResult readEncryptResult(SwiperReadModel[] models, TrackSecurityPaddingType padding, WorkingKey key,
			String mode, byte[] random, byte[] extra) {
		return readSimposResult(models, padding, key, mode, random, extra);
	}
}
