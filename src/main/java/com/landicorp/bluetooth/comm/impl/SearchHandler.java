package com.landicorp.bluetooth.comm.impl;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * On the main looper: message 1 tells the search listener that the search ended.
 */
class SearchHandler extends Handler {
    final BluetoothCommManager manager;

    SearchHandler(BluetoothCommManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        if (msg.what == 1 && manager.searchListener != null) {
            manager.searchListener.onSearchFinished();
        }
    }
}
