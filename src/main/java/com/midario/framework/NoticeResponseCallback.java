/*
 * Handles the reply to "getUserNotices.do" for CoreService and ignores other api names. It parses
 * the response bytes into a DataNode and syncs the notices and last update time into the service's
 * dbHelper. When a main activity is attached, it refreshes it and may raise a notification for the
 * newest notice. The finally block closes dbHelper even on early return, so dbHelper must be set
 * before this runs, as HeartbeatRunnable does.
 */
package com.midario.framework;

import android.text.TextUtils;

import script.lua.core.vm.DataNode;

import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.NoticeInfo;
import com.midario.zztong.hp.util.UploadStateManager;

import java.util.Hashtable;
import java.util.List;

class NoticeResponseCallback implements  NetResponseCallback{
	final CoreService service;
	
	NoticeResponseCallback(CoreService service){
		this.service=service;
	}
	@Override
	public void onNetResponse(String apiName,
			Hashtable<String, Object> requestParams, boolean silent,
			boolean success) {
		Logger.error(CoreService.TAG,"mainActivity.Do_ZztNewVerifyVersion----------------");
		if(apiName.equals("getUserNotices.do")){
			try {
				byte[] data = (byte[]) requestParams.get("respData");
				if(data == null) {
					Logger.error(CoreService.TAG,"---callbackNetResponse-------异常  data is null-----------");
					return;
				}				
				DataNode luaTable = ResponseParser.parseLuaTableMode(data, success);
				if(luaTable == null) {
					Logger.error(CoreService.TAG, "----callbackNetResponse------异常  luaTable is null-----------");
					return;
				}
				String items=(String)luaTable.getValue("items");
				String lastUpdateTime=(String)luaTable.getValue("lastUpdateTime");
				List<NoticeInfo> notices=NoticeInfo.parseNotices(luaTable, items);
				service.dbHelper.syncNotices(notices, lastUpdateTime);
				if(null!=service.mainActivity){
					if(service.dbHelper.hasUnreadStatus()||
							UploadStateManager.isFailed()){
						service.mainActivity.refreshUi();
					}
					// A notification needs unread notices and "items" as a positive digit string:
					// "3" qualifies, while "0" or "" does not. A digit string too large for an int
					// lands in the NumberFormatException catch.
					if (service.dbHelper.hasUnreadStatus()&& !TextUtils.isEmpty(items)&& TextUtils.isDigitsOnly(items)&&Integer.parseInt(items) > 0 ) {
						Logger.error(CoreService.TAG,"items---执行通知"+items);
						NoticeInfo notice=service.dbHelper.getLatestNotice();
						service.showNotification(notice);									
					}
				}
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} finally {
				Logger.error(CoreService.TAG,"执行最后刷新权限操作----关闭DB");
				service.dbHelper.close();
			}
		}
	}
}
