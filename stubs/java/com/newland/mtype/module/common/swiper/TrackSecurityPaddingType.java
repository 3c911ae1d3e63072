// Stand-in for the Newland reader SDK's TrackSecurityPaddingType (com.newland.mtype.module.common.swiper, not in the tree): how track data is padded before encryption.
package com.newland.mtype.module.common.swiper;

public enum TrackSecurityPaddingType {
	STANDARD_MODEL
}
