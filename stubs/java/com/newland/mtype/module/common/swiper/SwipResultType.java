// Stand-in for the Newland reader SDK's SwipResultType (com.newland.mtype.module.common.swiper, not in the tree): the outcome of reading the stripe.
package com.newland.mtype.module.common.swiper;

public enum SwipResultType {
	SUCCESS, READTRACK_TIMEOUT, SWIP_FAILED
}
