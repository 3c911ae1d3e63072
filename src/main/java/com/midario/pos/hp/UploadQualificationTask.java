/*
 * Uploads the qualification photos of T0QualificationActivity with a progress dialog. Each
 * overridden task hook delegates to a named helper. onPreExecute shows a spinner that back cannot
 * cancel; the upload step sends each non-empty slot in order and reports the count so far; the
 * result step dismisses the spinner and shows success or a toast. Result codes: 0 all sent, 1 an
 * upload failed, 2 cancelled.
 */
package com.midario.pos.hp;

import android.app.ProgressDialog;
import android.widget.Toast;

import com.midario.framework.task.HexUtils;
import com.midario.framework.task.MyAsyncTask;
import android.text.TextUtils;
import com.midario.zztong.hp.model.PicInfo;

import java.util.zip.CRC32;

class UploadQualificationTask extends
        MyAsyncTask<PicInfo, Integer, Integer> {

    /**
     * Created in onPreExecute and set to null once dismissed, so each later null check avoids a
     * second dismiss.
     */
    ProgressDialog progressDialog = null;
    final T0QualificationActivity activity;

    UploadQualificationTask(T0QualificationActivity activity) {
        super();
        this.activity = activity;
    }

    protected Integer uploadImages(PicInfo... params) {
        // One CRC32 instance is passed to every upload in this run.
        CRC32 crc = new CRC32();
        int counter = 0;
        // Null and empty slots are skipped and not counted; for example, with slots [a, null, b]
        // the progress values are 1 and 2.
        for (int i = 0; i < activity.photoItems.length; i++) {
            if ((activity.photoItems[i] != null)
                    && !TextUtils
                            .isEmpty(activity.photoItems[i].picUrl)) {
                if (activity.uploadPhoto(
                        activity.photoItems[i].picUrl, crc)) {
                    ++counter;
                    // 发布进度
                    publishProgress(counter);
                } else {
                    // Stops at the first failure; photos already sent stay sent.
                    return 1;
                }
            }
        }
        // The cancel flag is checked only after the loop, so a cancel never stops the remaining
        // uploads.
        return isCancelled() ? Integer.valueOf(2) : Integer.valueOf(0);
    }

    protected void showUploadResult(Integer result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        // On success, submitted photos are requested from the server before the local photos are
        // cleared.
        if (result.intValue() == 0) {
            activity.requestSubmittedPhotos();
            HexUtils.clearPhotos();
            activity.showDialogForResources(activity,
                    StringResourceIds.tip,
                    StringResourceIds.img_upload_su);
        } else if (1 == result.intValue()) {
            // Duration 0 is Toast.LENGTH_SHORT; the cancel toast below uses 1, Toast.LENGTH_LONG.
            Toast.makeText(activity, StringResourceIds.upload_failed,
                    0).show();
        } else if (2 == result.intValue()) {
            Toast.makeText(activity, StringResourceIds.upload_cancel,
                    1).show();
        }
        super.onPostExecute(result);
    }

    protected void updateUploadProgress(Integer... values) {
        if (progressDialog != null) {
            progressDialog
                    .setMessage(activity.getString(
                            StringResourceIds.uploaded_template,
                            values[0]));
        }
        super.onProgressUpdate(values);
    }

    /**
     * The spinner is dismissed and the cancel toast uses the short duration.
     */
    protected void handleCancel(Integer result) {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
        Toast.makeText(activity, StringResourceIds.upload_cancel,
                Toast.LENGTH_SHORT).show();
        super.onCancelled();
    }

    @Override
    protected Integer doInBackground(PicInfo... params) {
        return uploadImages(params);
    }

    @Override
    protected void onCancelled(Integer result) {
        handleCancel(result);
    }

    @Override
    protected void onPostExecute(Integer result) {
        showUploadResult(result);
    }

    @Override
    protected void onPreExecute() {
        progressDialog = new ProgressDialog(activity);
        progressDialog
                .setMessage(activity.getString(
                        StringResourceIds.uploading_template,
                        ""));
        // 设置进度条风格为旋转样式
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        // 设置ProgressDialog 是否可以按退回按键取消
        progressDialog.setCancelable(false);
        progressDialog.show();
        super.onPreExecute();
    }

    @Override
    protected void onProgressUpdate(Integer... values) {
        updateUploadProgress(values);
    }

}
