/*
 * Runs a bank-card capture screen on the back camera. onCreate opens the camera and registers
 * surface and capture-button callbacks, each built with this activity. startPreview later picks
 * the preview and picture sizes before starting the preview. The chosen preview size is kept so
 * focusOnRect can set it again for tap-to-focus. Static helpers crop and rotate bitmaps, and
 * compressToJpeg lowers the quality until the JPEG is small enough.
 */
package com.midario.pos.hp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Camera.Area;
import android.hardware.Camera.AutoFocusCallback;
import android.hardware.Camera.CameraInfo;
import android.hardware.Camera.Parameters;
import android.hardware.Camera.PictureCallback;
import android.hardware.Camera.Size;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.widget.Button;
import android.widget.Toast;

import com.midario.framework.task.HexUtils;
import com.midario.framework.ui.CameraCardSurfaceView;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class CameraCardActivity extends ZZTong {
	public static String pathKey = "PATH";
	public static final String externalStoragePath = Environment.getExternalStorageDirectory().getPath();
	private CameraCardSurfaceView surfaceView;
	boolean isFocusing = false;
	Camera camera;
	private int previewWidth;
	private int previewHeight;
	private Button takeButton;
	PictureCallback pictureCallback = new CameraPictureCallback(this);
	private int retryCount = 0;
	AutoFocusCallback autoFocusCallback = new CameraAutoFocusCallback(this);

	/**
	 * Uses the shorter side as the crop height, starting from the top, and that side divided by
	 * 1.33 as a centred width. For 1920x1080 the size is 1080, the width is (int)(1080 / 1.33) =
	 * 812 and the margin is (1920 - 812) / 2 = 554, which gives 812x1080 starting at x 554.
	 */
	public static Bitmap cropCenter(Bitmap bitmap) {
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		int size;
		if (width < height) {
			size = width;
		} else {
			size = height;
		}

		int left = (int) (size / 1.33f);
		int bottom = size;
		int marginL = (width - left) / 2;
		Bitmap cropBmp = Bitmap.createBitmap(bitmap, marginL, 0, left, bottom,
				null, false);
		return cropBmp;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, float arc) {
		Matrix matrix = new Matrix();
		matrix.postRotate(arc);
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();
		Bitmap rotateBmp = Bitmap.createBitmap(bitmap, 0, 0, width, height,
				matrix, false);
		return rotateBmp;
	}

	/**
	 * Walks the list back to front, counting sizes whose ratio is within 0.1 of aim, inclusive;
	 * defIndex is 1-based. With aim 1.77, 1920x1080 (about 1.778) counts and 1600x1200 (1.333)
	 * does not. Returns null when nothing matches.
	 */
	private Size findPictureSizeByRatio(List<Size> sizes, double aim,
			int defIndex) {
		Size result = null;
		// 从列表末尾开始，返回第defIndex个符合比例的尺寸；不足时返回最后找到的符合项
		int matchCount = 1;
		int size = sizes.size();
		for (int i = 1; i <= size; i++) {
			Size pic = sizes.get(size - i);
			double curRatio = (double) pic.width / pic.height;
			Log.i("jdoe", "picSize width:" + pic.width + "height:" + pic.height
					+ "ratio:" + curRatio);
			double v = Math.abs(curRatio - aim);
			if (!(v > 0.1d)) {
				if (matchCount == defIndex) {
					return pic;
				}
				matchCount++;
				result = pic;
			}
		}
		return result;
	}

	/**
	 * Among sizes within 0.1 of the ratio, takes the one whose height is closest to wantHeight,
	 * keeping the earliest on ties; an aim of -1 means wantWidth / wantHeight. With no ratio
	 * match, the second pass uses height alone, so null comes only from a null or empty list. A
	 * surface 1080 wide and 1920 high gives aim 0.5625, which no landscape size matches.
	 */
	private Size findBestPreviewSize(List<Size> sizes, int wantWidth,
			int wantHeight, double aim) {
		Size result = null;
		// 以宽高比为主
		if (aim == -1) {
			aim = (double) wantWidth / wantHeight;
		}
		if (sizes == null) {
			return result;
		}
		double minHeightDiff = Double.MAX_VALUE;
		for (Size s : sizes) {
			double scale = (double) s.width / s.height;
			double ratioDiff = Math.abs(scale - aim);
			if (!(ratioDiff > 0.1d)) {
				if (Math.abs(s.height - wantHeight) < minHeightDiff) {
					result = s;
					minHeightDiff = Math.abs(s.height - wantHeight);
				}
			}
		}
		if (result == null) {
			minHeightDiff = Double.MAX_VALUE;
			for (Size s : sizes) {
				if (Math.abs(s.height - wantHeight) < minHeightDiff) {
					result = s;

					minHeightDiff = Math.abs(s.height - wantHeight);
				}
			}
		}
		return result;
	}

	@Override
	public com.midario.zztong.hp.model.MenuItem getTitleBarConfig() {
		return new com.midario.zztong.hp.model.MenuItem(
				getString(StringResourceIds.take_picture_bank_card_number), true,
				new CameraCancelListener(this));
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		switch (resultCode) {
		case RESULT_OK: {
			finish();
			break;
		}
		default: {

		}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.activity_camera);
		super.onCreate(savedInstanceState);
		try {
			// Camera.open throws RuntimeException when the camera cannot be connected; -10 is the
			// failure code also used for the back key.
			camera = Camera.open(CameraInfo.CAMERA_FACING_BACK);
		} catch (RuntimeException e) {
			Toast.makeText(this, "请打开摄像头权限", Toast.LENGTH_SHORT).show();
			setResult(-10);
			finish();
			return;
		}
		surfaceView = (CameraCardSurfaceView) findViewById(ViewIds2.surfaceView);

		surfaceView.getHolder().setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		surfaceView.getHolder().addCallback(new CameraSurfaceCallback(this));
		takeButton = (Button) findViewById(ViewIds2.takebtn);
		takeButton.setOnClickListener(HexUtils.throttle(3000,
				new CameraCaptureListener(this)));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(-10);
			finish();
		}
		return false;
	}

	/**
	 * Needs the opened camera and a sized surface. Only the picture-size step is guarded, so the
	 * camera must report at least one preview size. If no picture size is near 1.77, the exception
	 * is caught and the default picture size stays.
	 */
	final void startPreview() {
		Camera.Parameters parameters = camera.getParameters();
		List<Size> sizeList = camera.getParameters().getSupportedPreviewSizes();
		Size optimalSize = findBestPreviewSize(sizeList, surfaceView
				.getHolder().getSurfaceFrame().width(), surfaceView.getHolder()
				.getSurfaceFrame().height(), -1);
		parameters
				.setPreviewSize(optimalSize.width, optimalSize.height);
		previewWidth = optimalSize.width;
		previewHeight = optimalSize.height;
		parameters.set("jpeg-quality", 85);

		try {
			Size s = findPictureSizeByRatio(camera.getParameters()
					.getSupportedPictureSizes(), 1.77, 2);
			parameters.setPictureSize(s.width, s.height);
		} catch (Exception e) {
			e.printStackTrace();
		}
		parameters.setPictureFormat(ImageFormat.JPEG);
		parameters.setFocusMode("continuous-picture");
		camera.setParameters(parameters);
		camera.startPreview();
		camera.cancelAutoFocus();

	}

	/**
	 * The rect uses the camera's -1000 to 1000 area coordinates, and 600 is the weight within the
	 * allowed 1 to 1000. Any running autofocus is cancelled before the change, the result goes to
	 * autoFocusCallback, and failures are printed and ignored.
	 */
	public void focusOnRect(Rect rect) {
		try {
			List<Area> focusAreas = new ArrayList<Area>();
			focusAreas.add(new Area(rect, 600));
			Parameters params = camera.getParameters();
			params.setFocusAreas(focusAreas);
			params.setMeteringAreas(focusAreas);
			params.setPreviewSize(previewWidth, previewHeight);
			camera.cancelAutoFocus();
			camera.setParameters(params);
			camera.autoFocus(autoFocusCallback);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Retries while the output is over 200 KB. options drops only after each try, so the qualities
	 * run 100, 100, 90, 80 and so on, and the integer division lets up to 204,799 bytes pass.
	 */
	public byte[] compressToJpeg(Bitmap bitmap) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		int options = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
		while (baos.toByteArray().length / 1024 > 200) { // 循环判断如果压缩后图片是否大于200kb,大于继续压缩
			baos.reset();// 重置baos即清空
			bitmap.compress(Bitmap.CompressFormat.JPEG, options, baos);
			options -= 10;
		}
		return baos.toByteArray();
	}
}
