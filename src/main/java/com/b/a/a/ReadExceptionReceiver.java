/*
 * Registered by connectDevice for the read-exception broadcast; when it arrives, it ends any
 * pending wait and marks the connector disconnected without closing the connection.
 */
package com.b.a.a;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

class ReadExceptionReceiver extends BroadcastReceiver {
    final BluetoothConnector owner;

    ReadExceptionReceiver(BluetoothConnector connector) {
        owner = connector;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String mAction = intent.getAction();
        if ("com.itron.android.aishua.BT_READ_EXCEPTION".equals(mAction)) {
            owner.log.info("sparrow蓝牙读取数据异常");
            owner.waitingForResponse = false;
            owner.connected = false;
        }
    }
}
