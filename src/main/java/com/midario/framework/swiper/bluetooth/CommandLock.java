/*
 * Lets one thread block until another thread reports that a numbered command has finished, with an
 * optional timeout. Both methods synchronize on the same private monitor. waitForCommand records
 * the awaited type in currentCommand, clears the notified flag and waits. notifyCommand, run on
 * another thread, sets the flag and wakes the waiter only when its type matches the recorded one
 * or is -1. commandName only turns type numbers into log labels.
 */
package com.midario.framework.swiper.bluetooth;

import com.midario.zztong.hp.log.Logger;

import java.util.concurrent.TimeoutException;

class CommandLock {
	private volatile boolean notified = false;
	private Object lock = new Object();
	private volatile int currentCommand = -1;

	/**
	 * Types outside 0 to 15, including -1, come back as "IDLE".
	 */
	public String commandName(int commandType) {
		String name = "IDLE";
		switch (commandType) {
		case 0:
			name = "cmdType0";
			break;
		case 1:
			name = "getCsn";
			break;
		case 2:
			name = "affirmAmount";
			break;
		case 3:
			name = "newSwipeCard";
			break;
		case 4:
			name = "newInputPwd";
			break;
		case 5:
			name = "bindCard";
			break;
		case 6:
			name = "CALCMAC";
			break;
		case 7:
			name = "CALCDATA";
			break;
		case 8:
			name = "oldSwipeCard";
			break;
		case 9:
			name = "oldInputPwd";
			break;
		case 10:
			name = "connect";
			break;
		case 11:
			name = "CANCEL_OPERATOR";
			break;
		case 12:
			name = "CLOSE_DEVICE";
			break;
		case 13:
			name = "LOAD_SESSION";
			break;
		case 14:
			name = "Get PAN";
			break;
		case 15:
			name = "Process EMV";
			break;
		}
		return name;
	}

	// Timeout is in seconds; zero or less waits without limit.
	public void waitForCommand(long timeout, int commandType) throws TimeoutException {
		synchronized (this.lock) {
			try {	
				// The flag is cleared first, so a notify from an earlier command cannot count for
				// this one.
				this.notified = false;
				this.currentCommand = commandType;
				Logger.info("lock", "lock at commandType:"
						+ commandName(this.currentCommand));
				if (timeout > 0L) {
					// For example, a timeout of 30 waits at most 30000 ms.
					this.lock.wait(timeout * 1000L);
				} else {
					this.lock.wait();
				}
				Logger.info("lock", "unlock at commandType:"
						+ commandName(this.currentCommand));
				this.currentCommand = -1;
				// If the wait ended without notifyCommand setting the flag, the timeout ran out,
				// and this is reported as a TimeoutException. An interrupt is only logged, and the
				// method returns without throwing.
				if (!this.notified) {
					throw new TimeoutException();
				}
			} catch (InterruptedException e) {
				Logger.errorWithStack("lock", "should never enter!", e);
			}
		}
	}

	// A command type of -1 wakes any waiting command.
	public void notifyCommand(int commandType) {
		synchronized (this.lock) {
			// The notify is rejected when its type is not -1 and nothing is waiting or a different
			// command is waiting. For example, notifyCommand(3) while waiting on type 2 only logs.
			if (commandType != -1 && (commandType != this.currentCommand || this.currentCommand == -1)) {
				Logger.info("unlock", "fail to notify at commandType:"
						+ commandName(commandType));
			} else {
				Logger.info("unlock", 
						"notify at commandType:" + commandName(commandType) + " and currentCmd " + commandName(this.currentCommand) );
				this.notified = true;
				this.lock.notifyAll();
			}
		}
	}
}
