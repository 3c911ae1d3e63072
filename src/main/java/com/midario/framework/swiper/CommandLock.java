/*
 * Lets one thread block until another thread signals that a specific device command has finished.
 * waitForCommand records the awaited command type and waits on a private monitor. notifyCommand
 * wakes the waiter only when the type matches, or when it is called with -1, which wakes any
 * waiter. A waiter that returns without being notified gets a TimeoutException, and the command
 * type goes back to -1 (idle) on every exit path.
 */
package com.midario.framework.swiper;

import com.midario.zztong.hp.log.Logger;

import java.util.concurrent.TimeoutException;

class CommandLock {
    private volatile boolean notified = false;
    private Object lock = new Object();
    private volatile int commandType = -1;

    public int getCommandType() {
        return this.commandType;
    }

    /**
     * Maps a command code to a log label; -1 and any code outside 0 to 10 yield "IDLE".
     */
    public String commandTypeName(int command) {
        String s = "IDLE";
        switch(command) {
            case 0:
                s = "cmdType0";
                break;
            case 1:
                s = "getCsn";
                break;
            case 2:
                s = "affirmAmount";
                break;
            case 3:
                s = "newSwipeCard";
                break;
            case 4:
                s = "newInputPwd";
                break;
            case 5:
                s = "bindCard";
                break;
            case 6:
                s = "CALCMAC";
                break;
            case 7:
                s = "CALCDATA";
                break;
            case 8:
                s = "oldSwipeCard";
                break;
            case 9:
                s = "oldInputPwd";
                break;
            case 10:
                s = "connect";
                break;
            default:
                break;
        }

        return s;
    }

    public void waitForCommand(long timeout, int type) throws TimeoutException {
        synchronized(this.lock) {
            try {
                // Cleared before waiting so that a notification left over from an earlier command
                // cannot count for this one.
                this.notified = false;
                this.commandType = type;
                Logger.info("lock", "lock at commandType:" + this.commandTypeName(this.commandType));
                // timeout is given in seconds; zero or less waits without limit
                if(timeout > 0L) {
                    this.lock.wait(1000L * timeout);
                } else {
                    this.lock.wait();
                }

                Logger.info("lock", "unlock at commandType:" + this.commandTypeName(this.commandType));
                this.commandType = -1;
                // Object.wait returns the same way after an elapsed timeout or a spurious wakeup,
                // so the flag is the only sign that a matching notify happened.
                if(!this.notified) {
                    throw new TimeoutException();
                }
            } catch (InterruptedException e) {
                Logger.errorWithStack("lock", "should never enter!", e);
                this.commandType = -1;
                // Restores the thread's interrupt flag before reporting the interrupted wait as a
                // timeout.
                Thread.currentThread().interrupt();
                throw new TimeoutException();
            }

        }
    }

    public void notifyCommand(int tpye) {
        synchronized(this.lock) {
            // A specific type is rejected when it differs from the awaited one, or when nothing is
            // waiting; -1 always passes. For example, while waiting on 3, notifyCommand(4) is
            // logged and ignored, but notifyCommand(3) or notifyCommand(-1) releases the waiter.
            if(tpye != -1 && (tpye != this.commandType || this.commandType == -1)) {
                Logger.info("unlock", "fail to notify at commandType:" + this.commandTypeName(tpye));
            } else {
                Logger.info("unlock", "notify at commandType:" + this.commandTypeName(tpye) + " and currentCmd " + this.commandTypeName(this.commandType));
                this.notified = true;
                this.lock.notifyAll();
            }

        }
    }
}
