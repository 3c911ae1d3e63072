/*
 * Listens for headset plug, Bluetooth ACL connect and disconnect, and adapter state broadcasts.
 * The receiver for these is registered in onCreate and removed in onDestroy. dispatchConnectState
 * reduces each intent to a connected flag and a ConnectSource, and only a disconnected result is
 * passed on as an ordered swiper_connect_state broadcast inside this app. Each start request keeps
 * the service in the foreground with a notification.
 */
package com.midario.framework.swiper;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;
import android.text.TextUtils;

import com.midario.framework.ClientEngine;
import com.midario.pos.hp.DrawableIds;
import com.midario.pos.hp.StringResourceIds;
import com.midario.pos.hp.Welcome;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.swiper.SwiperUtils;

public class SwiperDetectService extends Service
{
    /**
     * Registered in onCreate and unregistered in onDestroy. These calls must stay paired, or
     * unregisterReceiver throws.
     */
    BroadcastReceiver receiver;
    
    @Override
    public void onCreate()
    {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_HEADSET_PLUG);
        filter.addAction(BluetoothDevice.ACTION_ACL_CONNECTED);
        filter.addAction(BluetoothAdapter.ACTION_STATE_CHANGED);
        filter.addAction(BluetoothDevice.ACTION_ACL_DISCONNECTED);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        
        receiver = new DetectReceiver(this);
        registerReceiver(receiver, filter);
    }
    
    public void dispatchConnectState(Intent intent)
    {
        Intent connectState = new Intent("swiper_connect_state");
        // state starts true, and true results are dropped at the end. So only disconnections,
        // unplugged or microphone-less headsets, and adapter state changes reach the broadcast.
        boolean state = true;
        ConnectSource type = null;
        String Action = intent.getAction();
        if (Intent.ACTION_HEADSET_PLUG.equals(Action))
        {
            // A headset counts as a swiper only when it is plugged in (state 1) and has a
            // microphone (microphone 1). The outcome is also stored as voice_plugin in
            // ClientEngine.
            int plugState = intent.getIntExtra("state", 0);
            boolean isPluged = plugState == 1 ? true : false;
            int microphone = intent.getIntExtra("microphone", 0);
            
            if (isPluged && microphone == 1)
            {
                Logger.info("yl", "VOICE_PLUGIN true");
                ClientEngine.getInstance().putValue("voice_plugin", true);
                state = true;
            }
            else
            {
                Logger.info("yl", "VOICE_PLUGIN false");
                ClientEngine.getInstance().putValue("voice_plugin", false);
                state = false;
            }
            type = ConnectSource.VOICE;
        }
        else if (BluetoothDevice.ACTION_ACL_CONNECTED.equals(Action))
        {
            Logger.info("SwiperDetectService", "bluetooth acl connected");
            state = true;
            type = ConnectSource.BLUETOOTH;
        }
        else if (BluetoothDevice.ACTION_ACL_DISCONNECTED.equals(Action))
        {
            Logger.info("SwiperDetectService", "bluetooth acl disconnected");
            state = false;
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            String connectedAddress = SwiperUtils.getBluetoothMac();
            String disAddress = device == null ? "null" : device.getAddress();
            Logger.info("SwiperDetectService", "connectedAdd:" + connectedAddress + " disAdd:"
                    + disAddress);
            // The saved Bluetooth MAC is forgotten only when the disconnected device is the saved
            // one. Other devices leave it in place.
            if (device != null && !TextUtils.isEmpty(connectedAddress)
                    && connectedAddress.equals(device.getAddress()))
            {
                SwiperUtils.setBluetoothMac(null);
            }
            
            type = ConnectSource.BLUETOOTH;
        }
        else if (BluetoothAdapter.ACTION_STATE_CHANGED.equals(Action))
        {
            // Every adapter state change, including turning on, is reported as a Bluetooth
            // disconnection. Only STATE_OFF also forgets the saved MAC.
            int notice = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
            state = false;
            type = ConnectSource.BLUETOOTH;
            Logger.info("SwiperDetectService", "BluetoothAdapter.ACTION_STATE_CHANGED");
            switch (notice)
            {
                case BluetoothAdapter.STATE_OFF:
                    SwiperUtils.setBluetoothMac(null);
                    Logger.info("SwiperDetectService", "BluetoothAdapter.STATE_OFF");
                break;
            }
        }
        else
        {
            state = false;
        }
        
        // The broadcast carries false and the ConnectSource ordinal (VOICE 0, BLUETOOTH 1) and is
        // limited to this package. A ResendReceiver built with the original intent is its final
        // receiver.
        if (!state)
        {
            connectState.setPackage(getPackageName());
            connectState.putExtra("swiper_connect_state", state);
            connectState.putExtra("swiper_type", type.ordinal());
            Logger.info("SwiperDetectService", connectState.toString());
            sendOrderedBroadcast(connectState,
                    null,
                    new ResendReceiver(this, intent),
                    null,
                    0,
                    null,
                    null);
        }
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        // START_NOT_STICKY means the system does not recreate the service after killing it unless
        // new start intents arrive.
        promoteToForeground();
        return START_NOT_STICKY;
    }
    
    /**
     * Below API 18 the notification is posted bare. From API 18 on it gets the launcher icon and
     * opens Welcome as the launcher entry. The same id is used each time, so repeated starts
     * replace the notification rather than stack it.
     */
    private void promoteToForeground()
    {
        Logger.info("SwiperDetectService", "promotePriority");
        @SuppressWarnings("deprecation")
        Notification mBuilder = new Notification();
        if (android.os.Build.VERSION.SDK_INT >= 18)
        {
            Intent launchIntent = new Intent(this, Welcome.class);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            launchIntent.setAction(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            PendingIntent pendingIntent = PendingIntent.getActivity(this,
                    0,
                    launchIntent,
                    PendingIntent.FLAG_UPDATE_CURRENT);
            mBuilder.icon = DrawableIds.ic_launcher;
            mBuilder.setLatestEventInfo(this, getString(StringResourceIds.app_name), "", pendingIntent);
        }
        startForeground(1314, mBuilder);
    }
    
    private void demoteFromForeground()
    {
        Logger.info("SwiperDetectService", "decreasePriority");
        // true also removes the notification.
        stopForeground(true);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        Logger.error("SwiperDetectService", "onDestroy");
        demoteFromForeground();
        unregisterReceiver(receiver);
    }
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Start-only service, so binding is not supported.
        return null;
    }
}
