/*
 * Shows a document photo slot with a thumbnail, a tip icon and an upload button, and tracks its
 * state in mStatu. init sets the description, placeholder images and listener, then picks a state
 * from the given URI and the upGraded flag. setPic sets the Upload state, and clicking the tip in
 * that state returns the view to NoUpload. Photo thumbnails load through ImageLoader into
 * ThumbnailImageCallback, which drops results for a URI that is no longer current. It then scales
 * the bitmap on a MyAsyncTask to mIvPhoto's measured size and sets it on the UI thread.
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

import com.midario.framework.task.ImageLoadCallback;
import com.midario.framework.task.ImageLoader;
import com.midario.framework.task.MyAsyncTask;
import com.midario.framework.ui.QuailficationPhotoView.Statu;
import com.midario.pos.hp.DrawableIds;
import com.midario.pos.hp.LayoutIds;
import com.midario.zztong.hp.log.Logger;
import com.midario.pos.hp.ShowFullScreenImage;
import com.midario.pos.hp.ViewIds2;

import java.lang.ref.WeakReference;

/**
 * 带照片预览和上传状态的视图
 */
public class HPConfirmPhotoView extends RelativeLayout {
	/**
	 * Becomes true once a scaled thumbnail has been set on mIvPhoto.
	 */
	public boolean isLoadSuccess = false;
	ImageView mIvUpload;
	ImageView mIvTip;
	ImageView mIvPhoto;
	UploadClickListener mUpListener;
	/**
	 * Placeholder drawable shown in mIvPhoto whenever there is no loaded thumbnail.
	 */
	int mDefaultPicShown;
	/**
	 * Drawable resource id handed to ShowFullScreenImage when the tip is tapped in the NoUpload
	 * state.
	 */
	int mDefaultLargeShown;
	/**
	 * URI of the current photo; empty means no photo, and thumbnail callbacks compare against it
	 * to discard stale loads.
	 */
	String mOutputFileUri;
	private LayoutInflater mInflater;
	Statu mStatu;;

	public interface UploadClickListener {
		void onUploadClickListener(HPConfirmPhotoView v);
	}

	public HPConfirmPhotoView(Context context, AttributeSet attrs) {
		super(context, attrs);

		mInflater = LayoutInflater.from(context);
		mInflater.inflate(LayoutIds.open_msg_phototemplate, this);

		mIvTip = (ImageView) findViewById(ViewIds2.tip);
		// Only NoUpload and Upload react to a tip click; UploadSuccess and UploadFailed ignore it.
		mIvTip.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (Statu.NoUpload == mStatu) {
					Intent intent = new Intent(getContext(),
							ShowFullScreenImage.class);
					intent.putExtra(ShowFullScreenImage.KEY_RES_ID,
							mDefaultLargeShown);

					getContext().startActivity(intent);
				} else if (Statu.Upload == mStatu) {

					// Clearing the URI also makes the photo click inert and causes any pending
					// thumbnail for the old URI to be dropped.
					mOutputFileUri = null;
					mIvPhoto.setImageResource(mDefaultPicShown);

					mIvUpload.setVisibility(View.VISIBLE);

					mIvTip.setImageResource(DrawableIds.wenhao);
					mStatu = Statu.NoUpload;
				}
			}
		});

		mIvUpload = (ImageView) findViewById(ViewIds2.iv_upload);
		mIvUpload.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no listener set, taps on the upload button do nothing.
				if (null != mUpListener) {
					mUpListener.onUploadClickListener(HPConfirmPhotoView.this);
				}
			}
		});

		mIvPhoto = (ImageView) findViewById(ViewIds2.iv_photo);
		mIvPhoto.setOnClickListener(new OnClickListener() {
			public void onClick(View view) {
				// The full-screen viewer opens only when a photo URI is present.
				if (!TextUtils.isEmpty(mOutputFileUri)) {
					Intent intent = new Intent(getContext(),
							ShowFullScreenImage.class);
					intent.putExtra(ShowFullScreenImage.KEY_PIC_URI,
							mOutputFileUri);

					getContext().startActivity(intent);
				}

			}
		});
	}

	/**
	 * 得到图片的URI地址
	 */
	public String getPicUri() {
		return mOutputFileUri;
	}

	/**
	 * 根据参数重新初始化这个View
	 */
	public void init(String des, int defaultPicShown, int largePic,
			String outputFileUri, boolean upGraded,
			UploadClickListener upListener) {
		((TextView) findViewById(ViewIds2.contentDes)).setText(des);
		mDefaultPicShown = defaultPicShown;
		mDefaultLargeShown = largePic;
		mUpListener = upListener;
		// The upload button is shown in every branch, including the UploadSuccess one.
		mIvUpload.setVisibility(View.VISIBLE);
		if (!TextUtils.isEmpty(outputFileUri)) {
			// The placeholder stays visible until the asynchronous thumbnail replaces it.
			mIvPhoto.setImageResource(defaultPicShown);
			mOutputFileUri = outputFileUri;
			if (upGraded) {
				mIvTip.setImageResource(DrawableIds.success);
				mStatu = Statu.UploadSuccess;
			} else {
				mIvTip.setImageResource(DrawableIds.warn);
				mStatu = Statu.UploadFailed;
			}

			// Measuring here gives mIvPhoto a measured size for the thumbnail scaling even if init
			// runs before the first layout pass.
			measure(View.MeasureSpec.makeMeasureSpec(0,
					View.MeasureSpec.UNSPECIFIED), View.MeasureSpec
					.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

			ThumbnailImageCallback callback = new ThumbnailImageCallback(this);
			ImageLoader.getInstance(getContext()).loadImage(outputFileUri,
					callback);
		} else {
			mIvPhoto.setImageResource(defaultPicShown);
			mIvTip.setImageResource(DrawableIds.wenhao);
			mStatu = Statu.NoUpload;
		}
	}

	public void setOptional(boolean optional) {
		if (optional) {
			findViewById(ViewIds2.tv_wenhao).setVisibility(View.GONE);
		} else {
			findViewById(ViewIds2.tv_wenhao).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 修改图片，同时更新图片和状态
	 */
	public void setPic(String photoUri) {
		// The URI must be stored before loading so that the callback's equality check accepts this
		// result.
		mOutputFileUri = photoUri;
		Logger.info("time", "before loadBitmap:" + SystemClock.elapsedRealtime()
				+ photoUri);
		HPConfirmPhotoView.ThumbnailImageCallback callback = new ThumbnailImageCallback(
				this);
		ImageLoader.getInstance(getContext()).loadImage(photoUri, callback);

		// The clear icon marks the Upload state; tapping it reverts to the placeholder and
		// NoUpload.
		mIvTip.setImageResource(DrawableIds.clear);
		mIvUpload.setVisibility(View.GONE);
		mStatu = Statu.Upload;

	}

	/**
	 * 缩略图加载的回调
	 */
	static class ThumbnailImageCallback implements ImageLoadCallback {
		/**
		 * The weak reference lets a slow image load finish without keeping the view alive; every
		 * use checks for null.
		 */
		WeakReference<HPConfirmPhotoView> mWR;

		public ThumbnailImageCallback(HPConfirmPhotoView instance) {
			mWR = new WeakReference<HPConfirmPhotoView>(instance);
		}

		@Override
		public void imageLoaded(final Bitmap imageDrawable,
				final String imageUrl) {
			Logger.info("time", "after loadBitmap:"
					+ SystemClock.elapsedRealtime() + " " + imageUrl);
			HPConfirmPhotoView instance = mWR.get();

			if (null != instance) {
				// For example, after setPic("a") and then setPic("b"), a late result for "a" no
				// longer equals mOutputFileUri and is discarded.
				if (null == imageUrl
						|| !imageUrl.equals(instance.mOutputFileUri)) {
					return;
				}
				new MyAsyncTask<Object, Object, Bitmap>() {

					@Override
					protected Bitmap doInBackground(Object... params) {

						Bitmap bitmap = null;
						// Fetched again because the view may have been collected between
						// scheduling and running the background work.
						HPConfirmPhotoView instance = mWR.get();
						if (null != instance) {
							Logger.info("time", "before extractThumbnail:"
									+ SystemClock.elapsedRealtime() + " "
									+ imageUrl);
							// extractThumbnail center-crops and scales the loaded bitmap to
							// exactly the photo view's measured width and height.
							bitmap = ThumbnailUtils.extractThumbnail(
									imageDrawable,
									instance.mIvPhoto.getMeasuredWidth(),
									instance.mIvPhoto.getMeasuredHeight());
						}

						return bitmap;

					}

					protected void onPostExecute(Bitmap result) {
						Logger.info("time", "after extractThumbnail:"
								+ SystemClock.elapsedRealtime() + " "
								+ imageUrl);
						HPConfirmPhotoView instance = mWR.get();

						if (null != instance) {
							// A null result means the view was gone during the background step, so
							// nothing is set.
							if (null == result) {
								return;
							}
							instance.mIvPhoto.setImageBitmap(result);
							instance.isLoadSuccess = true;
						}
					};

				}.execute();
			}

		}
	}

}
