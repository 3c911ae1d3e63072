// Stand-in for the Newland reader SDK's DeviceInfo (com.newland.mtype, not in the tree): the reader's identity.
package com.newland.mtype;

import standin.TestCard;

public class DeviceInfo {
	public String getCSN() {
		return TestCard.csn();
	}
}
