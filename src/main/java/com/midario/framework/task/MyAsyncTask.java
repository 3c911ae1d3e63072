package com.midario.framework.task;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Runs doInBackground on a pool thread and delivers progress and the result on the thread that loaded the class.
 */
@SuppressWarnings({ "rawtypes", "unchecked" })
public abstract class MyAsyncTask<Params, Progress, Result> {
	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "MyAsyncTask #" + mCount.getAndIncrement());
		}
	};

	private static final Executor sExecutor = new ThreadPoolExecutor(5, 128, 1, TimeUnit.SECONDS,
			new LinkedBlockingQueue<Runnable>(10), sThreadFactory);

	private static final TaskHandler sHandler = new TaskHandler();

	private final InvokeCallable mWorker;
	private final TaskFuture mFuture;
	private volatile TaskStatus mStatus = TaskStatus.PENDING;
	private final AtomicBoolean mCancelled = new AtomicBoolean();
	final AtomicBoolean mTaskInvoked = new AtomicBoolean();

	public MyAsyncTask() {
		mWorker = new InvokeCallable(this);
		mFuture = new TaskFuture(this, mWorker);
	}

	void postResultIfNotInvoked(Result result) {
		if (!mTaskInvoked.get()) {
			postResult(result);
		}
	}

	Result postResult(Result result) {
		sHandler.obtainMessage(1, new TaskMessage<Result>(this, result)).sendToTarget();
		return result;
	}

	public final TaskStatus getStatus() {
		return mStatus;
	}

	protected abstract Result doInBackground(Params... params);

	protected void onPreExecute() {
	}

	protected void onPostExecute(Result result) {
	}

	protected void onProgressUpdate(Progress... values) {
	}

	protected void onCancelled(Result result) {
		onCancelled();
	}

	protected void onCancelled() {
	}

	public final boolean isCancelled() {
		return mCancelled.get();
	}

	public final boolean cancel(boolean mayInterruptIfRunning) {
		mCancelled.set(true);
		return mFuture.cancel(mayInterruptIfRunning);
	}

	public final MyAsyncTask<Params, Progress, Result> execute(Params... params) {
		if (mStatus != TaskStatus.PENDING) {
			switch (mStatus) {
			case RUNNING:
				throw new IllegalStateException("Cannot execute task: the task is already running.");
			case FINISHED:
				throw new IllegalStateException("Cannot execute task: the task has already been executed "
						+ "(a task can be executed only once)");
			default:
				break;
			}
		}
		mStatus = TaskStatus.RUNNING;
		onPreExecute();
		mWorker.params = params;
		sExecutor.execute(mFuture);
		return this;
	}

	protected final void publishProgress(Progress... values) {
		if (!isCancelled()) {
			sHandler.obtainMessage(2, new TaskMessage<Progress>(this, values)).sendToTarget();
		}
	}

	void finish(Result result) {
		if (isCancelled()) {
			onCancelled(result);
		} else {
			onPostExecute(result);
		}
		mStatus = TaskStatus.FINISHED;
	}
}
