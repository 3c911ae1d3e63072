// Stand-in for the Newland reader SDK's MacAlgorithm (com.newland.mtype.module.common.pin, not in the tree): an option of the PIN module.
package com.newland.mtype.module.common.pin;

public enum MacAlgorithm {
	DISPERSE_MAC_X99
}
