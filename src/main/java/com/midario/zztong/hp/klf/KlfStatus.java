/*
 * A single public static int, starting at 0, that any code can read and change.
 */
package com.midario.zztong.hp.klf;

public class KlfStatus {
	public static int counter = 0;
}
