/*
 * Watches Bluetooth disconnect broadcasts for the device held in
 * BluetoothCommManager.bluetoothDevice and tells BluetoothCommManager's shared handler when that
 * link is lost. Broadcasts with no device, or for another device, are ignored after logging. A
 * connection-state change to disconnected and an ACL disconnect each post message 20, so one loss
 * can reach the handler twice. The ACL case also opens disconnectSignal while closing is set.
 */
package com.landicorp.bluetooth;

import com.landicorp.bluetooth.comm.impl.BluetoothCommManager;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothProfile;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Message;

public class DisconnectReceiver extends BroadcastReceiver {
    /**
     * Log lines appear under the BluetoothCommManager tag rather than this class's name.
     */
    private static final String TAG = "BluetoothCommManager";

    @Override
    public void onReceive(Context context, Intent intent) {
        BluetoothLog.info(TAG,"receive disconnect state change broadcast:"+intent.getAction());
        BluetoothDevice btDsevice = intent.getParcelableExtra(
                BluetoothDevice.EXTRA_DEVICE);
        if(btDsevice==null){
            BluetoothLog.debug(TAG,"device is null");
            return;
        }
        BluetoothLog.info(TAG, "BluetoothDevice=" + btDsevice);
        BluetoothLog.info(TAG, "btDeviceCmp=" + BluetoothCommManager.bluetoothDevice);
        // Compared with equals, so the same device reported in a different BluetoothDevice object
        // still matches.
        if (BluetoothCommManager.bluetoothDevice.equals(btDsevice)) {
            BluetoothLog.debug(TAG, "BluetoothDevice equal last,coutinue...");
        } else {
            BluetoothLog.info(TAG, "BluetoothDevice is not equal last,exit");
            return;
        }

        if (intent.getAction().equals(
                BluetoothAdapter.ACTION_CONNECTION_STATE_CHANGED)) {
            // Defaults to BluetoothAdapter.ERROR when the extra is missing; that value matches no
            // case below and is only logged.
            int state = intent.getIntExtra(BluetoothAdapter.EXTRA_CONNECTION_STATE,
                    BluetoothAdapter.ERROR);
            BluetoothLog.debug(TAG,"ACTION_CONNECTION_STATE_CHANGED state =" + state);
            switch (state) {
                case BluetoothProfile.STATE_DISCONNECTED:
                    BluetoothLog.info(TAG,"disconnect state change--STATE_DISCONNECTED");
                    // Nothing is posted while dataHandler is null.
                    if (BluetoothCommManager.dataHandler != null) {
                        Message msg = BluetoothCommManager.dataHandler.obtainMessage();
                        // 20 signals that the connection was lost
                        msg.arg1 = 20;
                        msg.obj = null;
                        msg.sendToTarget();
                    }
                    break;
                case BluetoothProfile.STATE_CONNECTED:
                    BluetoothLog.info(TAG,"STATE_CONNECTED");
                    break;
                case BluetoothProfile.STATE_CONNECTING:
                    BluetoothLog.info(TAG,"STATE_CONNECTING");
                    break;
                case BluetoothProfile.STATE_DISCONNECTING:
                    BluetoothLog.info(TAG,"STATE_DISCONNECTING");
                    break;
            }
        }
        // A separate if rather than else-if, but an intent carries a single action, so at most one
        // branch runs.
        if (intent.getAction().equals(
                BluetoothDevice.ACTION_ACL_DISCONNECTED)) {
            BluetoothLog.debug(TAG,"receive disconnect state change broadcast:"+BluetoothDevice.ACTION_ACL_DISCONNECTED);
            if (BluetoothCommManager.dataHandler != null) {
                Message msg = BluetoothCommManager.dataHandler.obtainMessage();
                msg.arg1 = 20;
                msg.obj = null;
                msg.sendToTarget();
            }
            // disconnectSignal is opened only when closing is set and the signal exists, so a
            // disconnect outside a close only posts the message.
            if(BluetoothCommManager.closing){
                if(BluetoothCommManager.disconnectSignal!=null){
                    BluetoothLog.debug(TAG,"ACTION_ACL_DISCONNECTED--closeDevice,open mCloseDeviceCondition block");
                    BluetoothCommManager.disconnectSignal.open();
                }
            }
        }
    }

}
