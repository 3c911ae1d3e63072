package com.landicorp.bluetooth;

import com.landicorp.robert.comm.api.CommCallback;

/**
 * Base of the one-shot threads that CtrlThreadHandler starts to report a link event, so the
 * callback never runs on the link handler's own thread.
 */
abstract class CtrlNotifier extends Thread {
    final CtrlThreadHandler owner;

    CtrlNotifier(CtrlThreadHandler owner) {
        this.owner = owner;
    }

    final void reportError(int code, String message) {
        CommCallback callback = owner.holder.manager.callback;
        if (callback != null) {
            callback.onError(code, message);
        }
    }

    final void reportClose() {
        CommCallback callback = owner.holder.manager.callback;
        if (callback != null) {
            callback.onClose();
        }
    }

    final void reportDownloadError(int code, String message) {
        DownloadListener2 listener = owner.holder.manager.downloadListener;
        if (listener != null) {
            listener.onError(code, message);
        }
    }
}
