/*
 * Asynchronous task that sets the current swiper's transaction type while a loading dialog is
 * shown. onPreExecute shows the dialog and doInBackground runs setTransType. onPostExecute closes
 * the dialog, then either runs the success callback on the UI thread or shows the
 * warning_ency_failed tip.
 */
package com.midario.pos.hp;

import com.midario.framework.swiper.SwiperFactory;
import com.midario.framework.swiper.TransType;
import com.midario.framework.task.MyAsyncTask;

class SwiperTask extends MyAsyncTask {

    final ZZTong tong;
    final TransType swiperCallback;
    final Runnable onSuccess;

    SwiperTask(ZZTong tong, TransType swiperCallback, Runnable onSuccess) {
        this.tong = tong;
        this.swiperCallback = swiperCallback;
        this.onSuccess = onSuccess;
    }

    protected Boolean runSwiperTask(Void... params) {
        return SwiperFactory.getCurrent().setTransType(swiperCallback);
    }

    protected void onResult(Boolean isSuccess) {
        tong.dismissProgressDialog();
        if (isSuccess) {
            // The success callback is posted with runOnUiThread, so it runs on the UI thread.
            tong.runOnUiThread(onSuccess);
        } else {
            tong.showDialogForResources(tong, StringResourceIds.tip, StringResourceIds.warning_ency_failed);
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        return runSwiperTask();
    }

    @Override
    protected void onPostExecute(Object result) {
        onResult((Boolean) result);
    }

    @Override
    protected void onPreExecute() {
        // This dialog is the one onResult dismisses before acting on the result.
        tong.showMessageDialog(tong, tong.getString(StringResourceIds.loading));
    }
}
