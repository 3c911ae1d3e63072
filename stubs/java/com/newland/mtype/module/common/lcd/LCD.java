// Stand-in for the Newland reader SDK's LCD (com.newland.mtype.module.common.lcd, not in the tree): the reader's screen.
package com.newland.mtype.module.common.lcd;

public class LCD {
	public void clearScreen() {
	}
}
