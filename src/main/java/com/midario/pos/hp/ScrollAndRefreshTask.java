/*
 * Scrolls the TransferSuccessed scroll view fully down, then starts the signature upload with the
 * activity's bitmap and phone.
 */
package com.midario.pos.hp;

import android.widget.ScrollView;

class ScrollAndRefreshTask implements Runnable {

    final TransferSuccessed activity;

    ScrollAndRefreshTask(TransferSuccessed activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollView.fullScroll(ScrollView.FOCUS_DOWN);
        activity.uploadSignature(activity.signatureBitmap,
                activity.phone);

    }
}
