/*
 * Clears the link's receive buffer 500 ms after starting, unless stopRequested is set first; an
 * interrupt only shortens the wait.
 */
package com.bbpos.command;

final class ResetTimerThread extends Thread {
	
	private CommLink reader;
	volatile boolean stopRequested = false;
	
	ResetTimerThread(CommLink e) {
		reader = e;
	}
	
	@Override
	public final void run() {
		try {
			sleep(500);
		} 
		catch (InterruptedException e) {}
		if (!stopRequested) {
			reader.receiveBuffer.reset();
		}
	}
}
