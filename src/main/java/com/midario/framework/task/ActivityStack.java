/*
 * Process-wide, synchronized record of live activities: add pushes on top, and remove deletes by
 * equality from any depth.
 */
package com.midario.framework.task;

import android.app.Activity;

import java.util.Stack;

/**
 * The activities that are alive, in the order they were created.
 */
public class ActivityStack {
	private static ActivityStack instance;

	private final Stack<Activity> activities = new Stack<Activity>();

	public static synchronized ActivityStack getInstance() {
		if (instance == null) {
			instance = new ActivityStack();
		}
		return instance;
	}

	public synchronized void add(Activity activity) {
		activities.push(activity);
	}

	public synchronized void remove(Activity activity) {
		// An activity that was never added is ignored.
		activities.remove(activity);
	}
}
