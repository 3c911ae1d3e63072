/*
 * Downloads a file over HTTP on a background thread and reports to a Handler with what codes: 1
 * for progress with the percent in arg1, 2 for success with the saved path in obj, and 3 for
 * failure. run checks that external storage is mounted, prepares the target file under zzTong/apk
 * on it, then calls downloadFile, which streams the body to disk and posts throttled progress
 * updates. The message field is shared by both methods, and whichever message run assigned last is
 * sent from its finally block, so the early return and the normal paths each post a closing
 * message.
 */
package com.midario.pos.hp;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class ApkDownloadThread extends Thread {

	private String url;
	private String fileName;
	private Context context;
	private Handler handler;
	private Message message;

	final DownloadApkActivity activity;

	public ApkDownloadThread(DownloadApkActivity activity,
                             Context context, Handler handler, String url,
                             String destFileName) {
		super();

		this.activity = activity;

		this.context = context;
		this.handler = handler;
		this.url = url;
		this.fileName = destFileName;
	}

	private final String folderName = "zzTong";
	private final String subFolderName = "apk";

	public boolean downloadFile(String url, File file) {
		boolean isDownloadSuccess = false;
		try {
			URL file_url = new URL(url);
			HttpURLConnection httpURLConnection = (HttpURLConnection) file_url
					.openConnection();
			if (httpURLConnection == null) {
				return false;
			}
			// Only a ten-second read timeout between reads is set here; no connect timeout is set.
			httpURLConnection.setReadTimeout(10 * 1000);
			httpURLConnection.setRequestMethod("GET");
			httpURLConnection.setDoInput(true);
			httpURLConnection.connect();
			// Any status other than 200 skips the copy and falls through to return false.
			isDownloadSuccess = httpURLConnection.getResponseCode() == 200 ? true
					: false;
			if (isDownloadSuccess) {

				// Used as the percent denominator; e.g. after 512 of 2048 bytes, progress is 512 *
				// 100.0 / 2048 = 25.
				int lenghtOfFile = httpURLConnection.getContentLength();
				InputStream is = httpURLConnection.getInputStream();
				FileOutputStream os = new FileOutputStream(file);
				byte buffer[] = new byte[1024];
				int readsize = 0;
				int curSize = 0;
				int oldProgress = -1;
				int progress = 0;

				long startTime = System.currentTimeMillis();
				while ((readsize = is.read(buffer)) != -1) {
					curSize += readsize;
					progress = (int) (curSize * 100.0 / lenghtOfFile);

					os.write(buffer, 0, readsize);

					// 进度有变化且距开始超过1秒时才通知界面
					synchronized (this) {
						// No update is posted when the percent is unchanged or the last byte has
						// arrived. Otherwise one is posted only once more than a second has passed
						// since the copy began; startTime is not moved, so after that first second
						// every percent change is posted.
						if (curSize == lenghtOfFile || oldProgress == progress) {
							oldProgress = progress;
							continue;
						} else if ((System.currentTimeMillis() - startTime) > 1000) {

							// Progress updates reuse the shared message field; run assigns a fresh
							// message after downloadFile returns, so the closing status is a
							// separate message.
							message = handler.obtainMessage();
							message.what = 1;
							message.arg1 = progress;
							handler.sendMessage(message);
						}
					}
					oldProgress = progress;
				}
				os.flush();
				os.close();
				is.close();
				// Returns true only after the whole body was copied under status 200; any
				// exception returns false.
				return true;
			}
		} catch (Exception e) {
			return false;
		}
		return false;
	}

	@Override
	public void run() {

		try {
			// When storage is not mounted, the state string is shown and the what 3 message goes
			// out from the finally block.
			if (!Environment.getExternalStorageState().equals(
					android.os.Environment.MEDIA_MOUNTED)) {
				message = handler.obtainMessage();
				Toast.makeText(context,
						android.os.Environment.getExternalStorageState(),
						Toast.LENGTH_SHORT).show();
				message.what = 3;
				return;
			}

			// arg1 is left at 0, so the progress display starts from 0%.
			message = handler.obtainMessage();
			message.what = 1;
			handler.sendMessage(message);

			File sdDir = Environment.getExternalStorageDirectory(); // 获取SD卡根目录

			// The target is <external root>/zzTong/apk/<fileName>, and any missing parent folders
			// are created first.
			File filePath = new File(sdDir + File.separator + this.folderName
					+ File.separator + this.subFolderName, this.fileName);
			if (!filePath.getParentFile().exists()) {
				filePath.getParentFile().mkdirs();
			}
			// An existing file is replaced by a new empty one before the download writes into it.
			if (filePath.exists()) {
				filePath.delete();
				filePath.createNewFile();

			}

			if (downloadFile(url, filePath)) {
				message = handler.obtainMessage();
				message.what = 2;
				message.obj = filePath.getPath();

			} else {
				message = handler.obtainMessage();
				message.what = 3;
			}
		} catch (Exception e) {
			// Turns whichever message was last obtained into a failure before the finally block
			// sends it.
			message.what = 3;
		} finally {

			handler.sendMessage(message);
		}
	}
}
