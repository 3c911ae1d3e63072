/*
 * Shows notices kept in a local store through NoticeDataHelper and syncs them with the server.
 * onResume reloads the list from the store. requestNotices asks for notices changed since the
 * stored update time, and handleResponse saves the reply and reloads the adapter. Item clicks and
 * the title-bar refresh text are wrapped in HexUtils.throttle, and the store is closed in
 * onDestroy.
 */
package com.midario.pos.hp;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ListView;
import android.widget.TextView;

import com.midario.framework.ClientEngine;
import com.midario.framework.ResponseParser;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.NoticeInfo;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.db.NoticeDataHelper;
import com.midario.zztong.hp.log.Logger;

import java.util.Hashtable;
import java.util.List;

public class NoticeActivity extends ZZTong{

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.layout_notice);
		super.onCreate(savedInstanceState);
		// Created before the list is set up; onResume reads it right after onCreate.
		noticeManager = new NoticeDataHelper(this);
		initListView();
	}

	
	private void initListView() {
		noticeListView = (ListView) this.findViewById(ViewIds2.notice_listview);
	    adapter = new NoticeAdapter(this, this);
	    noticeListView.setAdapter(adapter);
	    // Item clicks get a 1000 ms throttle; the long-click listener is attached without one.
	    noticeListView.setOnItemClickListener(HexUtils.throttle(1000, new NoticeItemClickListener(this)));
	    noticeListView.setOnItemLongClickListener(new NoticeLongClickListener(this));
	}
	
    
    
    final void requestNotices() {
    	// A missing or empty stored time is sent as "", so updateTime is always present in the
    	// request.
    	String time = noticeManager.getUserUpdateTime();
		if(	TextUtils.isEmpty(time)){
			 time = "";
		}
		Logger.error("fdl", "time=" + time);
		Hashtable<String, String> params = new Hashtable<String, String>();
		params.put("channel", ClientEngine.backupServerUrl);
		params.put("clientChannel", ZZTConfig.seed);
		params.put("updateTime", time);
		sendRequest(this, "getUserNotices.do", params);

    }
    
	@Override
	protected void onResume() {
		super.onResume();
		adapter.setNotices(noticeManager.loadNotices());
	}
    
	
	@Override
	public boolean handleResponse(String url, Hashtable<String, Object> data, boolean notUseEncrypter) {
		// For the notice URL the reply is parsed, stored with its lastUpdateTime and shown. Only
		// NumberFormatException is caught here, and other exceptions propagate.
		if (url.equals("getUserNotices.do")) {
			try {
				this.dismissProgressDialog();
				byte[] buffer = (byte[]) data.get("respData");
				script.lua.core.vm.DataNode node = ResponseParser.parseLuaTableMode(buffer, this.persistent);
				String items = (String) node.getValue("items");
				String lastUpdateTime = (String) node.getValue("lastUpdateTime");
				List<NoticeInfo> noticeList = NoticeInfo.parseNotices(node, items);
				noticeManager.syncNotices(noticeList, lastUpdateTime);
				adapter.setNotices(noticeManager.loadNotices());
				Logger.error("fdl", "成功返回");
			} catch (NumberFormatException e) {
				e.printStackTrace();
			} finally {
				Logger.error("fdl", "执行最后刷新权限操作");
			}
		}
		// The base handler runs for every URL after this one, and its result is returned.
		return super.handleResponse(url, data, notUseEncrypter);
	}
	

	@Override
	public MenuItem getTitleBarConfig() {
		TextView textView = new TextView(this);
		textView.setText("刷新");
		textView.setTextSize(14f);
		textView.setTextColor(
				getResources().getColor(ColorResources.backgournd_white_color));
		// Adds 30 px of right padding to the refresh text.
		textView.setPadding(0, 0, 30, 0);
		textView.setOnClickListener(HexUtils.throttle(1000, new NoticeRefreshListener(this)));

		return new MenuItem(getString(StringResourceIds.new_notice_title), true, textView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Closed after super.onDestroy.
		noticeManager.close();
	}
	
	private ListView noticeListView;
	NoticeDataHelper noticeManager;
	NoticeAdapter adapter;
}
