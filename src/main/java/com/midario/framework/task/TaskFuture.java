/*
 * Reports completion to the task. A normal result, or null on cancellation, goes to
 * postResultIfNotInvoked. An exception from doInBackground is rethrown wrapped with its cause, and
 * an interrupt is only logged.
 */
package com.midario.framework.task;

import android.util.Log;

import java.util.concurrent.Callable;
import java.util.concurrent.CancellationException;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;

class TaskFuture extends FutureTask {
    final MyAsyncTask task;

    TaskFuture(MyAsyncTask task, Callable callable) {
        super(callable);
        this.task = task;
    }

    @Override
    protected void done() {
        try {
            this.task.postResultIfNotInvoked(get());
        } catch (InterruptedException e) {
            Log.w("MyAsyncTask", e);
        } catch (ExecutionException e) {
            throw new RuntimeException("An error occured while executing doInBackground()", e.getCause());
        } catch (CancellationException e) {
            this.task.postResultIfNotInvoked(null);
        } catch (Throwable t) {
            throw new RuntimeException("An error occured while executing doInBackground()", t);
        }
    }
}
