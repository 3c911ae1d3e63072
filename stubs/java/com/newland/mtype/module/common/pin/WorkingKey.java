// Stand-in for the Newland reader SDK's WorkingKey (com.newland.mtype.module.common.pin, not in the tree): a key slot of the reader and the key material for it. The stand-in keeps its own test keys
// per slot: 2 PIN, 3 MAC, 4 and 5 data.
package com.newland.mtype.module.common.pin;

public class WorkingKey {
	private final int index;
	private final byte[] key;

	public WorkingKey(int index, byte[] key) {
		this.index = index;
		this.key = key;
	}

	public int getIndex() {
		return index;
	}
}
