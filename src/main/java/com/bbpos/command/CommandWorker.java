/*
 * Background thread that drains the link's command queue one command at a time, transmitting the
 * head only while the link is not busy.
 */
package com.bbpos.command;

final class CommandWorker extends Thread {

	private CommLink reader;
	boolean stopRequested = false;

	CommandWorker(CommLink e) {
		reader = e;
	}

	@Override
	public final void run() {
		do {
			if (stopRequested) {
				break;
			}
			// wait until a command is queued and the link is free
			synchronized (reader.queueLock) {
				// The thread wakes only when queueLock is notified; interrupts are swallowed and
				// the condition is checked again.
				while (!stopRequested && (reader.commandQueue.size() <= 0 || reader.isBusy())) {
					try {
						reader.queueLock.wait();
					} catch (InterruptedException e) {
					}
				}
			}
			if (!stopRequested) {
				Command command = (Command) reader.commandQueue.remove(0);
				reader.transmit(command);
			}
		} while (true);
	}

}
