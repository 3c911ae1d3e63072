package com.midario.framework;

import android.os.Handler;
import android.os.Message;

import java.lang.ref.WeakReference;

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
		// Once the activity is gone, messages are dropped. Message contents are ignored; the
		// activity's stored apiName, requestParams and silent values are passed instead.
		if (activity != null) {
			activity.handleResponse(activity.apiName, activity.requestParams, activity.silent);
		}
	}
}
