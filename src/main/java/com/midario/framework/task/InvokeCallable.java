/*
 * Marks the task invoked, drops the thread to background priority 10, runs doInBackground with
 * params and hands the result to postResult.
 */
package com.midario.framework.task;

import android.os.Process;

class InvokeCallable extends TaskCallable {
    final MyAsyncTask task;

    InvokeCallable(MyAsyncTask task) {
        this.task = task;
    }

    @Override
    public Object call() {
        this.task.mTaskInvoked.set(true);
        Process.setThreadPriority(10);
        return this.task.postResult(this.task.doInBackground(this.params));
    }
}
