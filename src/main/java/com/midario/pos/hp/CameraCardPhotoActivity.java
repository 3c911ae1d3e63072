/*
 * Checks that the back camera can be opened, releasing it at once, then hands capture to the
 * system camera app with a file URI as the output. An OK result for requestCode shows that URI in
 * photoView, and the finish button returns it as the "FileUrl" extra with RESULT_OK. Any other
 * result, and the back key, finish with -10.
 */
package com.midario.pos.hp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.hardware.Camera;
import android.hardware.Camera.CameraInfo;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import com.midario.framework.task.HexUtils;
import com.midario.framework.task.ImageLoader;
import com.midario.zztong.hp.config.ZZTConfig;

@SuppressLint("NewApi")
public class CameraCardPhotoActivity extends ZZTong implements View.OnClickListener {
	private ImageView photoView;
	private Button takePhotoButton, finishButton;
	Uri photoUri;
	String filePath;
	public static int requestCode=1;
	private Camera camera;

	@Override
	public com.midario.zztong.hp.model.MenuItem getTitleBarConfig() {
		return new com.midario.zztong.hp.model.MenuItem(
				getString(StringResourceIds.take_picture_bank_card_number), true,
				new PhotoTipCallback(this));
	}


	@Override
	protected void onActivityResult(int reqCode, int resultCode, Intent data) {
		super.onActivityResult(reqCode, resultCode, data);
		if (RESULT_OK !=resultCode ||  reqCode!=requestCode) {
			setResult(-10);	
			finish();

			return;
		}
		if(null!=photoUri){
			// filePath holds the URI string, not a filesystem path, and stays null until a capture
			// returns OK.
			filePath=photoUri.toString();
			
			if(null!=filePath&&filePath.length()>0){
				ImageLoader.getInstance(this).displayImage(filePath, photoView);
			}
				
		}
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == ViewIds2.finshed_btn) {
			Intent camera = new Intent();
			// If no capture has returned OK yet, this extra is null.
			camera.putExtra("FileUrl",filePath);
			setResult(RESULT_OK,camera);
			finish();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(LayoutIds.activity_card_photo);
		super.onCreate(savedInstanceState);
		try {
			// The camera is opened only as a permission probe; Camera.open throws RuntimeException
			// when the camera cannot be connected.
			camera = Camera.open(CameraInfo.CAMERA_FACING_BACK);
		} catch (RuntimeException e) {
			Toast.makeText(this, "请打开摄像头权限", Toast.LENGTH_SHORT).show();
			setResult(-10);
			finish();
			return;
		}
		if(camera!=null){
			camera.release();
		}
		photoView = (ImageView) findViewById(ViewIds2.photo_card_iv);
		finishButton = (Button) findViewById(ViewIds2.finshed_btn);
		takePhotoButton = (Button) findViewById(ViewIds2.take_photo_btn);
		finishButton.setOnClickListener(this);
		takePhotoButton.setOnClickListener(HexUtils.throttle(3000,new TakePhotoClickListener(this)));
		Intent camera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// The capture app writes the picture to this URI, so photoUri is what onActivityResult
		// later displays.
		photoUri = HexUtils.getUriForPath(HexUtils.createPhotoPath());
		camera.putExtra(MediaStore.EXTRA_OUTPUT,photoUri);
		startActivityForResult(camera, requestCode);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			setResult(-10);
			finish();
		}
		return false;
	}
	@Override
	protected void onResume() {
		ZZTConfig.running=false;
		super.onResume();
	}
}
