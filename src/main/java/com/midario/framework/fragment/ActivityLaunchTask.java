/*
 * Runnable that opens the given activity class from the owning fragment and passes the action byte
 * as the "action" extra; BaseFragment hands it to the swipe start so the launch happens when it is
 * run.
 */
package com.midario.framework.fragment;

import android.content.Intent;

import com.midario.zztong.hp.log.Logger;

class ActivityLaunchTask implements Runnable{
	final BaseFragment owner;
	final Class cls;
	final byte action;
	ActivityLaunchTask(BaseFragment owner, Class cls, byte action){
		this.owner = owner;
		this.cls = cls;
		this.action = action;
	}
	@Override
	public void run() {

		Logger.error("BaseFragment", "cls =" + cls);
		Intent intent = new Intent(owner.activity, cls);
		intent.putExtra("action", action);
		owner.startActivity(intent);
	}
	
}
