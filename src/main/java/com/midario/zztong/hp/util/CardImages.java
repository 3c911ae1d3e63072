/*
 * Handles card images on external storage. scaleBitmap re-encodes a bitmap to JPEG and decodes it
 * back with a sample size that fits given bounds. saveImage writes JPEG bytes as a new
 * timestamp-named file under imageDir, and clearImages empties that directory.
 */
package com.midario.zztong.hp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;

import com.midario.zztong.hp.log.Logger;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

public class CardImages {

	public static final String imageDir = Environment.getExternalStorageDirectory()
			+ "/zzTong/cardImg/";

	/**
	 * Picks the larger of the rounded-up height and width ratios so the result fits inside both
	 * bounds; e.g. 1000 wide by 500 high against 300x300 gives ratios 2 and 4 and samples by 4.
	 * When both ratios are 1, the default sample size applies.
	 */
	public static Bitmap scaleBitmap(Bitmap image, double width, double height) {

		Bitmap bitmap = null;
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		image.compress(Bitmap.CompressFormat.JPEG, 100, bos);

		ByteArrayInputStream bis = new ByteArrayInputStream(bos.toByteArray());
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inJustDecodeBounds = true;
		bitmap = BitmapFactory.decodeStream(bis, null, opt);
		opt.inJustDecodeBounds = false;
		int h = (int) Math.ceil(opt.outHeight / height);
		int w = (int) Math.ceil(opt.outWidth / width);
		if (h > 1 || w > 1) {
			if (h > w) {
				opt.inSampleSize = h;
			} else {
				opt.inSampleSize = w;
			}
		}
		Log.i("", "getBitmap(Bitmap image...)" + opt.inSampleSize);
		// A fresh stream is needed because the bounds-only decode consumed the first one.
		bis = new ByteArrayInputStream(bos.toByteArray());
		bitmap = BitmapFactory.decodeStream(bis, null, opt);
		return bitmap;
	}

	public static String saveImage(byte[] imgData) {
		String imgName = null;
		try {
			String filename = System.currentTimeMillis() + ".jpg";
			imgName = imageDir + filename;
			if (Environment.getExternalStorageState().equals(
					Environment.MEDIA_MOUNTED)) {
				File fileDir = new File(imageDir);
				// An existing directory is emptied before the new file is written, so it then
				// holds only the latest saved image.
				if (!fileDir.exists()) {
					fileDir.mkdirs();
				} else {
					File[] imgs = fileDir.listFiles();
					Logger.error("FDL", "files.len=" + imgs.length);
					for (File f : imgs) {
						Logger.error("FDL", "fileName=" + f.getName());
						boolean isDelete = f.delete();
						Logger.error("FDL", "isDelete=" + isDelete);
					}
				}
				File img = new File(imgName);
				if (!img.exists()) {
					img.createNewFile();
				}
				FileOutputStream fos = new FileOutputStream(img);
				try {
					fos.write(imgData);
				} finally {
					fos.close();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			imgName = null;
		}

		return imgName;
	}

	public static void clearImages() {
		try {
			File imageDirectory = new File(imageDir);
			if (imageDirectory.exists() && imageDirectory.isDirectory()) {
				File[] fs = imageDirectory.listFiles();
				for (File f : fs) {
					f.delete();
				}
			}
		} catch (Exception ex) {
		}
	}
}
