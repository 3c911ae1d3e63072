/*
 * Periodic task that reschedules itself on the service's handler every 300000 ms (five minutes)
 * before doing its work. If the service has a main activity with network connectivity, it opens a
 * fresh NoticeDataHelper and asks the service to fetch user notices. Without a handler it stops
 * and is not rescheduled.
 */
package com.midario.framework;

import com.midario.zztong.hp.db.NoticeDataHelper;
import com.midario.zztong.hp.log.Logger;

class HeartbeatRunnable implements Runnable {
	
	final CoreService service;

	HeartbeatRunnable(CoreService service){
		this.service = service;
	}

	@Override
	public void run() {
		Logger.error(CoreService.TAG , "请求服务器---------------CoreService");
		if (null == service.handler) {
			Logger.error(CoreService.TAG , "handler------is null---------CoreService");
			return;
		}
		Logger.error(CoreService.TAG , "handler---" + service.handler.toString());
		service.handler.postDelayed(this, 300000L);
		
		if(null != service.mainActivity){
			Logger.error(CoreService.TAG , "请求服务器---------------mainActivity not null");
			if(service.mainActivity.isNetworkConnected()){
				Logger.error(CoreService.TAG , "发送网络请求。。。。初始化noticeDB");
				service.dbHelper = new NoticeDataHelper(service.mainActivity);
				service.fetchUserNotices();
			} else {
				Logger.error(CoreService.TAG , "请求网络不成功------------CoreServices");
			}
		}	
	}
}
