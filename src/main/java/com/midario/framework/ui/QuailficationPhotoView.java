/*
 * Shows one qualification photo slot that either invites an upload or displays a picture loaded
 * from a URI. A host calls init first, which binds the description text, the placeholder drawable
 * and the UploadClickListener. When init gets a URI, it loads the image through ImageLoader and
 * scales it to the photo view's measured size. Taps depend on state: with no URI the photo tap
 * asks the listener to upload, with a URI it opens ShowFullScreenImage, and the tip icon always
 * reports a delete request. setPic and deleteView move the slot between the loaded and empty
 * states, and every path reads mOutputFileUri.
 */
package com.midario.framework.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.midario.framework.task.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;
import com.midario.pos.hp.DrawableIds;
import com.midario.pos.hp.LayoutIds;
import com.midario.zztong.hp.log.Logger;
import com.midario.pos.hp.ShowFullScreenImage;
import com.midario.pos.hp.StringResourceIds;
import com.midario.pos.hp.ViewIds2;

public class QuailficationPhotoView extends RelativeLayout {

	/**
	 * Set to true by the success callbacks in init and setPic; nothing in this class sets it back
	 * to false.
	 */
	public boolean isLoadSuccess = false;

	private int mDefaultLargeShown;
	ImageView mIvTip;
	ImageView mIvPhoto;

	private int mDefaultPicShown;

	/**
	 * Written by init, setPic and deleteView: NoUpload when empty, Upload after setPic, and
	 * UploadSuccess or UploadFailed from init's flag.
	 */
	private Statu mStatu;
	private int position;
	private Context mContext;
	/**
	 * Null or empty means the slot is empty; the photo click handler and visiabletip both branch
	 * on it.
	 */
	String mOutputFileUri;
	UploadClickListener mUpListener;
	private LayoutInflater mInflater;

	TextView tvContentDes;

	{
		// The instance initializer runs before the constructor body, so the placeholder and an
		// unset position of -1 hold even if init is never called.
		mDefaultPicShown = DrawableIds.placephoto;
		position = -1;
	}

	public interface UploadClickListener {
		void onUploadClickListener(QuailficationPhotoView v);

		void onDelectClickListener(QuailficationPhotoView v);
	}

	public enum Statu {
		NoUpload, Upload, UploadSuccess, UploadFailed
	}

	public QuailficationPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mInflater.inflate(LayoutIds.quailification_pic, this);
		mIvTip = (ImageView) findViewById(ViewIds2.tip);
		mIvTip.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mUpListener != null) {
					mUpListener.onDelectClickListener(QuailficationPhotoView.this);
				}
			}
		});

		mIvPhoto = (ImageView) findViewById(ViewIds2.iv_photo);
		mIvPhoto.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// With no picture yet, the host is asked to start an upload; otherwise the current
				// picture is shown full screen.
				if (TextUtils.isEmpty(mOutputFileUri)) {
					if (mUpListener != null) {
						mUpListener.onUploadClickListener(QuailficationPhotoView.this);
					}
				} else {
					Intent intent = new Intent(getContext(), ShowFullScreenImage.class);
					intent.putExtra(ShowFullScreenImage.KEY_PIC_URI, mOutputFileUri);
					getContext().startActivity(intent);
				}
			}
		});

	}

	/**
	 * Returns the slot to its empty state. tvContentDes is only looked up in init, so init must
	 * have run before this is called.
	 */
	public void deleteView() {
		mOutputFileUri = null;
		mIvPhoto.setVisibility(View.VISIBLE);
		tvContentDes.setVisibility(View.VISIBLE);
		mIvPhoto.setImageResource(mDefaultPicShown);
		mIvTip.setVisibility(View.GONE);
		mStatu = Statu.NoUpload;
	}

	public String getmOutputFileUri() {
		return mOutputFileUri;
	}

	/**
	 * Binds the texts, drawables and listener, then picks the loaded or empty state from
	 * outputFileUri. postiveId is the placeholder shown before the image arrives and after
	 * deleteView; negId is only stored.
	 */
	public void init(String importantDes, int postiveId, int negId, String outputFileUri, boolean uploadSuccess, UploadClickListener listener) {
		this.tvContentDes = (TextView) findViewById(ViewIds2.contentDes);
		this.tvContentDes.setText(importantDes);
		mDefaultPicShown = postiveId;
		mDefaultLargeShown = negId;
		mUpListener = listener;

		if (!TextUtils.isEmpty(outputFileUri)) {
			tvContentDes.setVisibility(View.GONE);
			// The placeholder stays visible until the load completes or fails.
			mIvPhoto.setImageResource(postiveId);
			mOutputFileUri = outputFileUri;
			if (uploadSuccess) {
				mStatu = Statu.UploadSuccess;
			} else {
				mStatu = Statu.UploadFailed;
			}
			// Measures with size 0 and mode 0 (UNSPECIFIED) so that mIvPhoto has a measured width
			// and height before layout; the completion callback crops the bitmap to those
			// dimensions.
			measure(MeasureSpec.makeMeasureSpec(0, 0), MeasureSpec.makeMeasureSpec(0, 0));

			SimpleImageLoadingListener imageListener = new SimpleImageLoadingListener(){
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					// extractThumbnail scales and center-crops to exactly the measured size. For
					// example, a 1200x900 bitmap in a 300x200 view is scaled by max(0.25, 0.222) =
					// 0.25 to 300x225, then cropped to 300x200.
					loadedImage = ThumbnailUtils.extractThumbnail(loadedImage, mIvPhoto.getMeasuredWidth(), mIvPhoto.getMeasuredHeight());
					isLoadSuccess = true;
					mIvPhoto.clearFocus();
					mIvPhoto.setImageBitmap(loadedImage);
					visiabletip();
				};

				public void onLoadingFailed(String imageUri, View view,
						FailReason failReason) {
					super.onLoadingFailed(imageUri, view, failReason);
					// INVISIBLE rather than GONE keeps the slot's space in the layout.
					mIvPhoto.setVisibility(View.INVISIBLE);
					visiabletip();
				}
				
				// 网络图片隐藏删除按钮，本地图片显示
				public void visiabletip(){
					// A URI starting with "http:" or "https:" counts as remote and hides the delete
					// icon. Any other URI shows it.
					if(mOutputFileUri.startsWith("http:") || mOutputFileUri.startsWith("https:")){
						mIvTip.setVisibility(View.INVISIBLE);
					}else{
						mIvTip.setVisibility(View.VISIBLE);
					}
				}
			};
			// The status and URI are set before this call, so visiabletip reads the new URI
			// whenever a callback fires.
			ImageLoader.getInstance(getContext()).loadImage(outputFileUri, imageListener);
		} else {
			// With an empty URI, the description and placeholder are shown, the delete icon is
			// hidden and no image is requested.
			tvContentDes.setVisibility(View.VISIBLE);
			mIvPhoto.setImageResource(postiveId);
			mIvTip.setVisibility(View.INVISIBLE);
			mOutputFileUri = null;
			mStatu = Statu.NoUpload;
		}
	}

	public void init(String outputFileUri, boolean uploadSuccess, UploadClickListener listener) {
		// This form uses the default description text and placephoto for both drawables.
		init(mContext.getString(StringResourceIds.text_picview), DrawableIds.placephoto, DrawableIds.placephoto, outputFileUri, uploadSuccess, listener);
	}

	public void setViewVisable(int visable) {
		mIvPhoto.setVisibility(visable);
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public void setPic(String url) {
		// Unlike init, this does not measure first, so the thumbnail size comes from mIvPhoto's
		// last measurement.
		mOutputFileUri = url;
		Logger.info("time", "before loadBitmap:" + SystemClock.elapsedRealtime() + mOutputFileUri);
		
		SimpleImageLoadingListener imageListener = new SimpleImageLoadingListener(){
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				loadedImage = ThumbnailUtils.extractThumbnail(loadedImage, mIvPhoto.getMeasuredWidth(), mIvPhoto.getMeasuredHeight());
				isLoadSuccess = true;
				mIvPhoto.setImageBitmap(loadedImage);
			};
		};
		ImageLoader.getInstance(getContext()).loadImage(mOutputFileUri, imageListener);
		
		// The delete icon is shown with the clear drawable right away, whether or not the load
		// succeeds, and the status becomes Upload.
		mIvTip.setVisibility(View.VISIBLE);
		mIvTip.setImageResource(DrawableIds.clear);
		mStatu = Statu.Upload;
	}

	public void setmOutputFileUri(String mOutputFileUri) {
		this.mOutputFileUri = mOutputFileUri;
	}

	/**
	 * Returns the same value as getmOutputFileUri.
	 */
	public String getPicUri() {
		return mOutputFileUri;
	}

	/**
	 * Returns -1 until setPosition is called.
	 */
	public int getPosition() {
		return this.position;
	}

	public void setOptional(boolean option) {
	}

}
