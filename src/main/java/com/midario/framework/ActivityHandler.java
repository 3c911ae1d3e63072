package com.midario.framework;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;
import java.util.Hashtable;

public class ActivityHandler extends Handler  {
	/**
	 * Weak reference, so pending messages do not keep a finished activity alive.
	 */
	private final WeakReference<BaseActivity> activityRef; 

	public ActivityHandler(BaseActivity host) { 
		activityRef = new WeakReference<BaseActivity>(host); 
	} 

	public BaseActivity getActivity() {
		final BaseActivity activity = activityRef.get();

		if (activity != null) {
			return activity;
		} else {
			return null;
		}
	}
	
	@Override
	public void handleMessage(Message msg) {   
		BaseActivity activity = getActivity();
		// Once the activity is gone, messages are dropped. Each message carries the apiName,
		// requestParams and silent values of its own request.
		if (activity != null) {
			Object[] request = (Object[]) msg.obj;
			activity.handleResponse((String) request[0], (Hashtable<String, Object>) request[1], (Boolean) request[2]);
		}
	}
}
