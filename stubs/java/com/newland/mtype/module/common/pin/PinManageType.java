// Stand-in for the Newland reader SDK's PinManageType (com.newland.mtype.module.common.pin, not in the tree): an option of the PIN module.
package com.newland.mtype.module.common.pin;

public enum PinManageType {
	FIXED
}
