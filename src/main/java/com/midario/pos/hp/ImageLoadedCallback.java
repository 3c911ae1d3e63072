/*
 * Callback for an asynchronous image load that routes the bitmap by its URL. A URL equal to the
 * bill's remark fills the detail image, and one equal to the bill's time becomes the signature
 * that enables printing. Weak references let the activity and image view be collected while the
 * load is pending, and nothing is touched once either is gone.
 */
package com.midario.pos.hp;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.midario.framework.task.HexUtils;
import com.midario.framework.task.ImageLoadCallback;
import com.midario.zztong.hp.swiper.SwiperUtils;

import java.lang.ref.WeakReference;

class ImageLoadedCallback implements ImageLoadCallback {
	WeakReference<ImageView> imageViewRef;
	WeakReference<TransferSuccessed> activityRef;

	public ImageLoadedCallback(ImageView imageView, TransferSuccessed activity) {
		imageViewRef = new WeakReference<ImageView>(imageView);
		activityRef = new WeakReference<TransferSuccessed>(activity);
	}

	@Override
	public void imageLoaded(Bitmap bitmap, String imageUrl) {
		ImageView imageView = imageViewRef.get();
		TransferSuccessed activity = activityRef.get();
		if (imageView != null && activity != null) {

			if (!TextUtils.isEmpty(imageUrl)
					&& imageUrl.equals(activity.bill.getRemark())) {
				DisplayMetrics displayMetrics = activity.getResources()
						.getDisplayMetrics();
				activityRef.get().getWindowManager().getDefaultDisplay()
						.getMetrics(displayMetrics);
				int baseWidth = displayMetrics.widthPixels;

				if (bitmap != null) {
					// Scales the bitmap to the screen width in pixels that was read just above.
					bitmap = HexUtils.resizeBitmap(bitmap, baseWidth);
				} else {
					// With no bitmap, the detail image is hidden and the text transaction details
					// are shown in its place.
					ImageView iv_detail = (ImageView) activity
							.findViewById(ViewIds2.iv_detail);
					iv_detail.setVisibility(View.GONE);
					activity.findViewById(ViewIds2.transactiondetails)
							.setVisibility(View.VISIBLE);
				}
				imageView.setImageBitmap(bitmap);

			}

			if (!TextUtils.isEmpty(imageUrl)
					&& imageUrl.equals(activity.bill.getTime())) {
				activity.signatureBitmap = bitmap;
				if (activity.signatureBitmap != null) {
					// The print view is made visible only for a Bluetooth swiper, but it is
					// enabled for any swiper.
					if (SwiperUtils.isBluetoothSwiper(activity)) {
						activity.printView.setVisibility(View.VISIBLE);
					}
					activity.printView.setEnabled(true);
				}
			} else {
				// Any other URL, including an empty one, makes the signature container clickable,
				// with the activity as its listener.
				FrameLayout frameLayout = (FrameLayout) activity
						.findViewById(ViewIds2.signature_container);
				frameLayout.setClickable(true);
				frameLayout.setOnClickListener(activity);
			}
		}
		// Re-checked whenever the activity is alive, even if the image view was collected.
		if (activity != null) {
			activity.updateSupplementButton();
		}
	}
}
