/*
 * Background upload of ConfirmUploadInfo's photos and information. onPreExecute reads the reader's
 * CSN and shows a spinner that cannot be cancelled. doInBackground then uploads each non-empty
 * photo path in a fixed order, reports every success, and finally sends the information.
 * onPostExecute or onCancelled closes the dialog and shows the outcome, and the activity's
 * isUploading flag stays true until then.
 */
package com.midario.pos.hp;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.widget.Toast;

import com.midario.framework.task.MyAsyncTask;
import com.midario.zztong.hp.entity.PhotoType;

import java.util.zip.CRC32;

/**
 * Uploads the qualification photos of ConfirmUploadInfo one by one, then the base information.
 * Result 0 is success, 1 a failed upload, 2 cancelled.
 */
class SwipeResult extends MyAsyncTask<Void, PhotoType, Integer> {

	final ConfirmUploadInfo activity;
	/**
	 * Set to null on dismiss; onProgressUpdate checks it before updating the message.
	 */
	ProgressDialog progressDialog = null;
	/**
	 * Counts the photos reported so far, for the uploaded_template message.
	 */
	private int uploaded = 0;

	SwipeResult(ConfirmUploadInfo activity) {
		this.activity = activity;
	}

	@Override
	protected void onPreExecute() {
		activity.csn = activity.getSwiperCsn();
		// hasCsn records whether the reader returned any CSN at the moment the upload starts.
		activity.hasCsn = !TextUtils.isEmpty(activity.csn);
		activity.isUploading = true;
		progressDialog = new ProgressDialog(activity);
		progressDialog.setMessage(activity.getString(StringResourceIds.uploading_template, ""));
		progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		// Not cancelable, so the back key cannot hide the dialog while the upload runs.
		progressDialog.setCancelable(false);
		progressDialog.show();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		CRC32 crc = new CRC32();
		String[] paths = { activity.frontPath, activity.backPath, activity.inHandPath,
				activity.shopPicPath, activity.busLicPath };
		PhotoType[] types = { PhotoType.FRONT, PhotoType.BACK, PhotoType.INHAND,
				PhotoType.SHOPPIC, PhotoType.BUS_LIC };
		// paths and types are parallel arrays: index i pairs a path with its PhotoType.
		// Cancellation is checked only between photos, so a photo already being sent finishes
		// first.
		for (int i = 0; i < paths.length; i++) {
			if (isCancelled()) {
				return 2;
			}
			// A missing photo is skipped, not failed; for example, with no business licence at
			// most four uploads run.
			if (TextUtils.isEmpty(paths[i])) {
				continue;
			}
			// The first failed photo ends the task with 1, and the information is not sent.
			if (!activity.uploadPhoto(paths[i], types[i], crc)) {
				return 1;
			}
			publishProgress(types[i]);
		}
		activity.isChecking = true;
		// uploadInfo is passed true exactly when there is no business licence photo.
		return activity.uploadInfo(TextUtils.isEmpty(activity.busLicPath)) ? 0 : 1;
	}

	@Override
	protected void onProgressUpdate(PhotoType... values) {
		// Runs once per published photo; for example, after the second successful upload the
		// message shows 2.
		uploaded++;
		if (progressDialog != null) {
			progressDialog.setMessage(activity.getString(StringResourceIds.uploaded_template, uploaded));
		}
	}

	private void dismiss() {
		activity.isUploading = false;
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	@Override
	protected void onPostExecute(Integer result) {
		dismiss();
		if (result.intValue() == 0) {
			activity.isCompleted = true;
			activity.goToSuccess();
		} else if (result.intValue() == 1) {
			Toast.makeText(activity, StringResourceIds.upload_failed, Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, StringResourceIds.upload_cancel, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	protected void onCancelled() {
		dismiss();
		// Besides closing the dialog, marks the activity as cancelled.
		activity.isCancelled = true;
		Toast.makeText(activity, StringResourceIds.upload_cancel, Toast.LENGTH_SHORT).show();
	}
}
