/*
 * Android service that, once created, attaches the application's MainActivity, posts a
 * HeartbeatRunnable on the main looper and keeps the NotificationManager used for notice alerts.
 * fetchUserNotices sends the stored update time to getUserNotices.do asynchronously, and the
 * NoticeResponseCallback built in onCreate receives the reply. showNotification shows one notice
 * at a time under a fixed ID and opens NoticeDetailsActivity when tapped. Binding returns a
 * CoreBinder tied to this service.
 */
package com.midario.framework;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import com.midario.pos.hp.DrawableIds;
import com.midario.pos.hp.MainActivity;
import com.midario.pos.hp.NoticeDetailsActivity;
import com.midario.pos.hp.ZZTApplication;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.db.NoticeDataHelper;
import com.midario.zztong.hp.model.NoticeInfo;
import com.midario.zztong.hp.log.Logger;

import java.util.Hashtable;

public class CoreService extends Service {
	public static final String TAG = CoreService.class.getName();

	Handler handler;
	
	NoticeDataHelper dbHelper;

	MainActivity mainActivity;

	private CoreBinder binder = new CoreBinder(this);

	public NotificationManager notificationManager;

	private NetResponseCallback noticeListener;

	/**
	 * 如果时间戳为空，就传空值
	 * 不为空,用使用时间戳
	 */
	final void fetchUserNotices() {
		// Any exception while reading the time or sending ends this call and closes dbHelper;
		// nothing is retried.
		try {
			String currentTime = dbHelper.getUserUpdateTime();
			if (TextUtils.isEmpty(currentTime)) {
				currentTime = "";
			}
			Logger.error("fdl", "time=" + currentTime);
			Hashtable<String, String> params = new Hashtable<String, String>();
			params.put("channel",
					ClientEngine.backupServerUrl);
			params.put("clientChannel",
					ZZTConfig.seed);
			params.put("updateTime", currentTime);

			NetworkSender.connectAsyncCallback(noticeListener,
					"getUserNotices.do", params);
		} catch (Exception e) {
			e.printStackTrace();
			Logger.error(TAG, "获取时间异常 =======即时捕获关闭数据库");
			dbHelper.close();
		}
	}

	private void initNotificationManager() {
		notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	}

	public void clearAllNotifications() {
		Logger.error(TAG, "clearAllNotify-----------CoreService");
		notificationManager.cancelAll();
	}

	public void attachActivity(MainActivity mainActivity) {
		this.mainActivity = mainActivity;
		handler.post(new HeartbeatRunnable(this));
	}

	public void showNotification(NoticeInfo notificationInfo) {
		Logger.error("FDL", notificationInfo.toString());
		final int NOTIFICATION_ID = 100;
		// With the fixed ID 100, this cancel and the later notify replace any earlier notice, so
		// only the newest is shown.
		notificationManager.cancel(NOTIFICATION_ID);
		Notification.Builder Builder = new Notification.Builder(this);
		Intent intent = new Intent(this, NoticeDetailsActivity.class);
		intent.putExtra("noticInfo", notificationInfo);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and overwrites its
		// extras, so a tap opens the newest notice.
		PendingIntent pendingIntent = PendingIntent.getActivity(this, 0,
				intent, PendingIntent.FLAG_UPDATE_CURRENT);
		
		Builder.setSmallIcon(DrawableIds.ic_launcher)
			.setTicker("有最新通知")
			.setContentTitle(notificationInfo.getTitle())
			.setContentText(notificationInfo.getText()).setContentIntent(pendingIntent);
		Notification notification = Builder.build();
		// Show an icon.
		notification.icon = DrawableIds.ic_launcher;
		notification.flags = Notification.FLAG_ONGOING_EVENT;
		// Vibrate the device.
		notification.defaults = Notification.DEFAULT_VIBRATE;
		// The Prompt content will be shown in the status bar.
		notification.tickerText = "有最新通知";
		notification.when = System.currentTimeMillis();
		
		// Assigned rather than OR-ed, so it replaces the ongoing flag set above and the
		// notification is removed when tapped.
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		// Execute Notification.
		notificationManager.notify(NOTIFICATION_ID, notification);
	}

	@Override
	public IBinder onBind(Intent intent) {
		return binder;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Logger.error(TAG, "onCreate-----------CoreService");
		if (handler == null) {
			Logger.error(TAG, " handler is null---------CoreService");
		} else {
			Logger.error(TAG, "handler  not  null---------CoreService");
		}
		Logger.error(TAG, "initHandler-----------CoreService");
		// Created before attachActivity, which posts to it; a null handler there would throw.
		handler = new Handler(Looper.getMainLooper());
		noticeListener = new NoticeResponseCallback(this);
		attachActivity(((ZZTApplication) getApplication()).getMainActivity());
		initNotificationManager();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		handler = null;
		// notificationManager is cleared only after clearAllNotifications has used it.
		clearAllNotifications();
		notificationManager = null;
		Logger.error(TAG, "onDestroy-----------CoreService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (null != intent) {
			Logger.error(TAG, "onStartCommand-----------CoreService");
		}

		// START_REDELIVER_INTENT asks the system to restart the service after it is killed and
		// deliver the last intent again.
		return START_REDELIVER_INTENT;
	}
}
