/*
 * Handles task messages on the handler's thread. what 1 calls finish with data[0], and what 2
 * leaves the switch and calls onProgressUpdate with the whole array. Other codes are ignored.
 */
package com.midario.framework.task;

import android.os.Handler;
import android.os.Message;

@SuppressWarnings({ "rawtypes", "unchecked" })
class TaskHandler extends Handler
{
	@Override
	public void handleMessage(Message msg)
	{
		TaskMessage result = (TaskMessage) msg.obj;
		switch (msg.what)
		{
		default:
			return;
		case 1:
			result.task.finish(result.data[0]);
			return;
		case 2:
		}
		result.task.onProgressUpdate(result.data);
	}
}
