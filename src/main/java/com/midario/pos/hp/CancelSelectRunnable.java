/*
 * Reports that no card application can be chosen by passing -1 to the selection callback.
 */
package com.midario.pos.hp;

class CancelSelectRunnable implements Runnable {
	final SelectICAppRunnable parent;
	
	CancelSelectRunnable(SelectICAppRunnable parent) {
		this.parent = parent;
	}
	@Override
	public void run() {
		parent.callback.onResult(-1);
	}
	
}
