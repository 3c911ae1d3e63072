// Stand-in for the Newland reader SDK's QPBOCModule (com.newland.mtype.module.common.emv, not in the tree): the contactless (qPBOC) module: reads the tapped test card.
package com.newland.mtype.module.common.emv;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import standin.TestCard;

public class QPBOCModule {
	public EmvTransInfo startQPBOC(int transType, int option, BigDecimal amount, long timeout, TimeUnit unit,
			boolean forceOnline) {
		TestCard.pause();
		return new EmvTransInfo(amount, transType);
	}
}
