/*
 * The stage a task is in: PENDING, RUNNING or FINISHED.
 */
package com.midario.framework.task;

public enum TaskStatus
{
	PENDING,

	RUNNING,

	FINISHED;

	private TaskStatus()
	{
	}
}
