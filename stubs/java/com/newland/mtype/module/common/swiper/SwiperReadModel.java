// Stand-in for the Newland reader SDK's SwiperReadModel (com.newland.mtype.module.common.swiper, not in the tree): which tracks to read.
package com.newland.mtype.module.common.swiper;

public enum SwiperReadModel {
	READ_SECOND_TRACK, READ_THIRD_TRACK, READ_IC_SECOND_TRACK
}
