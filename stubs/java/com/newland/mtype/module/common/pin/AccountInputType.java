// Stand-in for the Newland reader SDK's AccountInputType (com.newland.mtype.module.common.pin, not in the tree): an option of the PIN module.
package com.newland.mtype.module.common.pin;

public enum AccountInputType {
	UNUSE_ACCOUNT
}
