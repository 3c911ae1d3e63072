/*
 * Subclasses call one of these helpers from run(), so callbacks execute on the new thread. Each
 * helper reads the manager's listener once into a local, so it checks and calls the same object
 * even if the field changes meanwhile.
 */
package com.landicorp.bluetooth.comm.impl;

import com.landicorp.bluetooth.DownloadListener2;
import com.landicorp.robert.comm.api.CommCallback;

/**
 * Base of the one-shot threads that BluetoothCommManager starts to report an open, send or
 * download outcome off the caller's thread.
 */
abstract class ManagerNotifier extends Thread {
    final BluetoothCommManager manager;

    ManagerNotifier(BluetoothCommManager manager) {
        this.manager = manager;
    }

    final void reportError(int code, String message) {
        CommCallback callback = manager.callback;
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    final void reportDownloadError(int code, String message) {
        DownloadListener2 listener = manager.downloadListener;
        if (listener != null) {
            listener.onError(code, message);
        }
    }

    /**
     * Both counts are read from the manager when this thread runs, not when it was created, so
     * they may already have moved on.
     */
    final void reportDownloadProgress() {
        DownloadListener2 listener = manager.downloadListener;
        if (listener != null) {
            listener.onProgress(manager.finishedFrame, manager.totalFrameCount);
        }
    }

    final void reportDownloadSuccess() {
        DownloadListener2 listener = manager.downloadListener;
        if (listener != null) {
            listener.onSuccess();
        }
    }
}
