/*
 * Drives the swiper connection screen from messages whose step is an int under the Bundle key
 * "status", not msg.what. Status 2 shows the swiper type picker, 4 the Bluetooth device list, 8
 * the cable connecting overlay and 16 the Bluetooth wait layout. Status 32 auto-connects from the
 * pair that ConnectSwiperSelectListener saved: voice swipers open directly, while Bluetooth ones
 * start a discovery whose results BluetoothDiscoveryReceiver handles. The activity is held weakly,
 * so messages that arrive after it is gone are dropped.
 */
package com.midario.pos.hp;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Toast;

import com.midario.framework.BaseActivity;
import com.midario.framework.swiper.SwiperType;
import com.midario.framework.swiper.bluetooth.DeviceLookup;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.card.ui.BluetoothDeviceListView;
import com.midario.card.ui.PopupOverlay;
import com.midario.card.ui.SwiperSelectView;
import com.midario.zztong.hp.swiper.SwiperUtils;
import com.landicorp.robert.comm.api.DeviceInfo;

import java.lang.ref.WeakReference;

class ConnectSwiperHandler extends Handler {

	/**
	 * A weak reference lets the activity be collected while messages are still queued.
	 */
	private final WeakReference<ConnectSwiperActivity> activityRef;

	public ConnectSwiperHandler(
			ConnectSwiperActivity connectSwiperActivity) {
		activityRef = new WeakReference<ConnectSwiperActivity>(connectSwiperActivity);
	}

	public BaseActivity getActivity() {
		BaseActivity activity = activityRef.get();
		return activity;
	}


	@Override
	public void handleMessage(Message msg) {
		final ConnectSwiperActivity activity = (ConnectSwiperActivity) this.getActivity();
		if (activity != null) {
			// Status values other than 2, 4, 8, 16 and 32 do nothing.
			int status =  msg.getData().getInt("status");
			switch (status) {
				/*
				 * 刷卡器选择
				 */
				case 2:
					Logger.info("ConnectSwiperActivity","选择刷卡器-------------");
					SwiperSelectView swiperSelectView = new SwiperSelectView(activity, ConnectSwiperActivity.connectState2);
					swiperSelectView.setOnSelectClick(new ConnectSwiperSelectListener(this,activity));
					swiperSelectView.setTag(2);
					activity.showView(swiperSelectView);
					break;
				/*
				 * 蓝牙列表查找
				 */
				case 4:
					String BluetoothFilter = activity.getBluetoothFilter();
					// An empty filter only shows a warning; the device list is still built with
					// that filter.
					if(TextUtils.isEmpty(BluetoothFilter)){
						Toast.makeText(activity, StringResourceIds.not_util_buletooth_filter, Toast.LENGTH_SHORT).show();
					}
					BluetoothDeviceListView deviceListView = new BluetoothDeviceListView(activity, BluetoothFilter,activity.modelName);
					deviceListView.setOnItemOnclick(new BluetoothSelectListener(this, deviceListView,activity));
					deviceListView.setTag(4);
					activity.showView(deviceListView);
					break;
				/*
				 * 耳机插件刷卡器 连接中
				 */
				case 8:
					activity.titleBar.setMenuItem(new MenuItem("刷卡器连接"));
					PopupOverlay cableOverlay = new PopupOverlay(activity);
					cableOverlay.setTag(8);
					activity.showView(cableOverlay);
					break;
				case 16:
					activity.titleBar.setMenuItem(new MenuItem("刷卡器连接"));
					View layout = LayoutInflater.from(activity).inflate(LayoutIds.layout_wating_for_bind_devic_bluetooth, null);
					layout.setTag(8);
					activity.showView(layout);
					break;

				/*
				 * 自动连接
				 */
				case 32:
					// Requires a saved pair, since getPair().first is read directly. A first value
					// of 2 marks a voice swiper, and any other value takes the Bluetooth path.
					if(2 == DeviceLookup.getInstance(activity).getPair().first) {//耳机刷卡器
						// Without the plugin present, control falls back to the type picker with
						// status 2.
						if(!SwiperUtils.isVoicePlugin()) {
							activity.sendStatus(2);
							break;
						}
						activity.sendStatus(8);
						int[] peripheral_types = activity.getIntArray2(SwiperIds.voice_swiper_model);
						// pair.second indexes the model array, whose entry is a SwiperType
						// ordinal; e.g. second 3 with an array [0,4,5,7] gives swiperId 7 and
						// SwiperType.values()[7].
						int swiperId = peripheral_types[DeviceLookup.getInstance(activity).getPair().second];
						activity.swiperType = SwiperType.values()[swiperId];
						activity.openSwiperAt(null);
					}else {
						DeviceInfo dev = DeviceLookup.getInstance(activity).getDeviceInfo();
						activity.sendStatus(16);
						int[] peripheral_types = activity.getIntArray2(SwiperIds.bluetooth_swiper_model);
						int swiperId = peripheral_types[DeviceLookup.getInstance(activity).getPair().second];
						activity.swiperType = SwiperType.values()[swiperId];
						IntentFilter intentFilter = new IntentFilter();
						intentFilter.addAction(BluetoothDevice.ACTION_FOUND);
						intentFilter.addAction(BluetoothAdapter.ACTION_DISCOVERY_FINISHED);
						// The receiver ends the search either by opening a matching device or by
						// finishing the activity when discovery ends with no match.
						BroadcastReceiver receiver = new BluetoothDiscoveryReceiver(this, activity, dev);
						activity.registerReceiver(receiver, intentFilter);
						BluetoothAdapter btAdapter = BluetoothAdapter.getDefaultAdapter();
						// With Bluetooth off, the receiver stays registered but no discovery
						// starts.
						if(!btAdapter.isEnabled()){
							Toast.makeText(activity, activity.getString(StringResourceIds.please_open_bluetooth) , Toast.LENGTH_SHORT).show();
						}else{
							// A running discovery is cancelled first so that startDiscovery begins
							// a new scan.
							if(btAdapter.isDiscovering()){
								btAdapter.cancelDiscovery();
							}
							btAdapter.startDiscovery();
						}

					}
					break;
			}
		}
	}

}
