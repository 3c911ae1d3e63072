/*
 * Collects five merchant photos: the front and back of an ID card, a person holding the ID, the
 * shop, and an optional business licence. onCreate binds one HPConfirmPhotoView per photo. It
 * initialises each view with its title, drawables, any earlier picture with its status flag, and a
 * shared upload listener. When the merchant status is FAIL, the earlier pictures and flags come
 * from the launching Intent and a warning shows the batch number. onActivityResult maps the
 * request code of a finished capture to its view, loads photoUri into it, then clears photoUri and
 * ZZTConfig.running.
 */
package com.midario.pos.hp;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.midario.framework.task.HexUtils;
import com.midario.framework.ui.HPConfirmPhotoView;
import com.midario.framework.ui.HPConfirmPhotoView.UploadClickListener;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.util.MerchantStatus;
import com.midario.zztong.hp.util.UploadStateManager;

public class PrepareImage extends ZZTong{
	
	HPConfirmPhotoView idFrontView;
	HPConfirmPhotoView idBackView;
	HPConfirmPhotoView personWithIdView;
	HPConfirmPhotoView shopPicView;
	HPConfirmPhotoView businessLicenceView;
	
	int requestCodeBase = 1;
	/**
	 * Field initialisers run in order, so requestCodeBase is already 1 here and the five codes are
	 * 2 through 6, one per photo view, matched in onActivityResult.
	 */
	int frontRequestCode = requestCodeBase + 1;
	int backRequestCode = requestCodeBase + 2;
	int personRequestCode = requestCodeBase +3;
	int shopRequestCode = requestCodeBase +4;
	int licenceRequestCode = requestCodeBase +5;
	/**
	 * Read by onActivityResult and set back to null after every result, so each value serves a
	 * single result.
	 */
	Uri photoUri;
	/**
	 * This one instance is handed to all five views in onCreate.
	 */
	private UploadClickListener uploadClickListener = new PhotoUploadClickListener(this);
	/**
	 * Only the exact string "1" gives true; null, "0" or anything else gives false, so a missing
	 * status extra leaves the flag off.
	 */
	private static boolean isOne(String valueFromServer) {
		return "1".equals(valueFromServer);
	}
	
	@Override
	protected void initViews() {
		super.initViews();
	}
	
	@Override
	public MenuItem getTitleBarConfig() {
		return new MenuItem(getString(StringResourceIds.prepare_image_title),
				true);
	}
	
    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled or failed capture skips the view update but still reaches the reset below.
		if (Activity.RESULT_OK == resultCode){
			HPConfirmPhotoView confirmView = null;
			if( frontRequestCode == requestCode )
				confirmView = idFrontView;
			else if ( backRequestCode == requestCode )
				confirmView = idBackView;
			else if ( personRequestCode == requestCode )
				confirmView = personWithIdView;
			else if ( shopRequestCode == requestCode )
				confirmView = shopPicView;
			else if ( licenceRequestCode == requestCode)
				confirmView = businessLicenceView;
			Logger.info("kai", "mPicUri " + photoUri);
			// A null photoUri leaves the view unchanged even for an OK result.
			if (photoUri != null) {
				confirmView.setPic(photoUri.toString());
			}
		}
		/**
		 * 设置正在拍照为false
		 * */
		ZZTConfig.running = false;
		Logger.error("kai","ZZTConfig.isActive: " + ZZTConfig.running);
		photoUri = null;
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	Logger.info("time", "onCreate" + SystemClock.elapsedRealtime());
    	setContentView(LayoutIds.confirm_photo_msg);
    	// The layout is set before super.onCreate, so it is in place while the base onCreate runs
    	// and the findViewById calls below can find the photo views.
    	super.onCreate(savedInstanceState);
    	
    	idFrontView = (HPConfirmPhotoView) findViewById(ViewIds2.c_id_front_photo);
    	idBackView = (HPConfirmPhotoView) findViewById(ViewIds2.c_id_back_photo);
    	personWithIdView = (HPConfirmPhotoView) findViewById(ViewIds2.c_person_with_id);
    	shopPicView = (HPConfirmPhotoView) findViewById(ViewIds2.c_shop_pic);
    	businessLicenceView = (HPConfirmPhotoView) findViewById(ViewIds2.c_business_licence);
    	businessLicenceView.setOptional(true);
    	// Unless the FAIL branch below fills them, these stay null and false, so every view starts
    	// with no earlier picture.
    	String frontCCPic = null;
    	String backCCPic = null;
    	String holdPic = null;
    	String companyPic = null;
    	String blicensePic = null;
    	
    	boolean frontCCPicFlag = false;
    	boolean backCCPicFlag = false;
    	boolean holdPicFlag = false;
    	boolean companyPicFlag = false;
    	boolean blicensePicFlag = false;
    	
    	// 需要重新上传
    	if(MerchantStatus.FAIL == UploadStateManager.getStatus()){
    		findViewById(ViewIds2.reupload_warning).setVisibility(View.VISIBLE);
    		((TextView)findViewById(ViewIds2.reupload_warning_content)).setText(UploadStateManager.getBatchNo());
    		
    		// Extra keys are case sensitive: the licence uses "BLicensePic" and
    		// "BLicensePicStatus", unlike the lower-case local names.
    		Intent intent = getIntent();
    		frontCCPic = intent.getStringExtra("frontCCPic");
    		frontCCPicFlag = isOne(intent.getStringExtra("frontCCPicStatus"));
    		backCCPic = intent.getStringExtra("backCCPic");
    		backCCPicFlag = isOne(intent.getStringExtra("backCCPicStatus"));
    		holdPic = intent.getStringExtra("holdPic");
    		holdPicFlag = isOne(intent.getStringExtra("holdPicStatus"));
    		companyPic = intent.getStringExtra("companyPic");
    		companyPicFlag = isOne(intent.getStringExtra("companyPicStatus"));
    		blicensePic = intent.getStringExtra("BLicensePic");
    		blicensePicFlag = isOne(intent.getStringExtra("BLicensePicStatus"));		
    	} else {
    		findViewById(ViewIds2.reupload_warning).setVisibility(View.GONE);
    	}
    	Logger.info("", "start time:" + SystemClock.elapsedRealtime());
    	// Each init takes the title, a small and a large drawable, the earlier picture (null when
    	// not re-uploading), its flag and the shared listener; the shop and licence views share
    	// DrawableIds.placephoto as the small drawable.
    	idFrontView.init(getString(StringResourceIds.ID_card_photo), DrawableIds.idcardphoto, DrawableIds.idcardphoto_large,frontCCPic, frontCCPicFlag, uploadClickListener);
    	idBackView.init(getString(StringResourceIds.ID_card_back_photo), DrawableIds.idcardbackphoto, DrawableIds.idcardbackphoto_large,backCCPic, backCCPicFlag, uploadClickListener);
    	personWithIdView.init(getString(StringResourceIds.ID_person_with_card), DrawableIds.withidcardphoto, DrawableIds.withidcardphoto_large,holdPic, holdPicFlag, uploadClickListener);
    	shopPicView.init(getString(StringResourceIds.shop_pic), DrawableIds.placephoto, DrawableIds.shoppic_large,companyPic, companyPicFlag, uploadClickListener);
    	businessLicenceView.init(getString(StringResourceIds.business_license), DrawableIds.placephoto,DrawableIds.business_license_large, blicensePic, blicensePicFlag, uploadClickListener);
    	Logger.info("", "end time:" + SystemClock.elapsedRealtime());
       //设置提交内容图片的按钮
    	findViewById(ViewIds2.nextButton).setOnClickListener(HexUtils.throttle(1000,
   			 new PhotoSubmitListener(this)
   	 	));
}
    
}
