/*
 * Shrinks an image file into JPEG bytes: a bounds-only decode picks a sample size, then the
 * reduced bitmap is re-encoded at falling quality until it fits a kilobyte limit.
 */
package com.midario.zztong.hp.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.URI;

public class BitmapCompressor {

	/**
	 * Takes the smaller rounded ratio so neither side drops far below the request; e.g. 4000x3000
	 * against 800x800 gives 4 and 5, returning 4.
	 */
	public static int calculateSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;
		if (height > reqHeight || width > reqWidth) {
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
		Log.i("result", "压缩比率：" + inSampleSize);
		return inSampleSize;
	}

	public static byte[] compressImage(String filepath, int width,
			int height, int sizeConstraint) {
		BitmapFactory.Options op = new BitmapFactory.Options();
		op.inJustDecodeBounds = true;
		if(filepath.startsWith("file:///") || filepath.startsWith("content:")) {
			filepath = new File(URI.create(filepath)).getAbsolutePath();
		}
		BitmapFactory.decodeFile(filepath, op);
		
		op.inSampleSize = calculateSampleSize(op, width, height);
		op.inJustDecodeBounds = false;
		Bitmap bitmap = BitmapFactory.decodeFile(filepath, op);
		int quality = 100;
		ByteArrayOutputStream outputStream = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
		try {
			// Because of integer division, a limit of 100 lets up to 103423 bytes pass.
			while (outputStream.toByteArray().length / 1024 > sizeConstraint) {
				outputStream.reset();
				// Once quality falls below 0, compress throws, and the catch writes a quality-5
				// image into the just-reset stream.
				quality = quality - 5;
				bitmap.compress(Bitmap.CompressFormat.JPEG, quality,
						outputStream);
			}
		} catch (Exception e) {
			bitmap.compress(Bitmap.CompressFormat.JPEG, 5, outputStream);
		}
		return outputStream.toByteArray();
	}
}
