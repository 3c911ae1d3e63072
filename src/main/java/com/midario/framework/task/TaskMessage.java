/*
 * Pairs a task with the varargs payload that TaskHandler reads.
 */
package com.midario.framework.task;

@SuppressWarnings("rawtypes")
class TaskMessage<Data>
{
	final MyAsyncTask task;
	final Data[] data;

	TaskMessage(MyAsyncTask task, Data... data)
	{
		this.task = task;
		this.data = data;
	}
}
