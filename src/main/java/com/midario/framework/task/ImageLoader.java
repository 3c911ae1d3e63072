package com.midario.framework.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Loads local and remote images through Universal Image Loader.
 */
public class ImageLoader {
	private static ImageLoader instance;

	private final Context context;
	private final com.nostra13.universalimageloader.core.ImageLoader loader;

	private ImageLoader(Context context) {
		this.context = context;
		loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		if (!loader.isInited()) {
			loader.init(ImageLoaderConfiguration.createDefault(context));
		}
	}

	public static synchronized ImageLoader getInstance(Context context) {
		if (instance == null) {
			instance = new ImageLoader(context.getApplicationContext());
		}
		return instance;
	}

	public static boolean isHttpUrl(String uri) {
		return uri != null && (uri.startsWith("http://") || uri.startsWith("https://"));
	}

	private static DisplayImageOptions options(boolean cacheOnDisk) {
		return new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(cacheOnDisk).build();
	}

	public void displayImage(String uri, ImageView imageView) {
		loader.displayImage(uri, imageView, options(true));
	}

	public void loadImage(String uri, ImageLoadingListener listener) {
		loader.loadImage(uri, options(true), listener);
	}

	public void loadImage(String uri, ImageLoadCallback callback) {
		load(uri, uri, callback, true);
	}

	public void load(String uri, String key, ImageLoadCallback callback) {
		load(uri, key, callback, true);
	}

	/** Hands the image, or null when it cannot be loaded, to the callback together with key. */
	public void load(String uri, final String key, final ImageLoadCallback callback, boolean cacheOnDisk) {
		loader.loadImage(uri, options(cacheOnDisk), new SimpleImageLoadingListener() {
			@Override
			public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
				callback.imageLoaded(loadedImage, key);
			}

			@Override
			public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
				callback.imageLoaded(null, key);
			}

			@Override
			public void onLoadingCancelled(String imageUri, View view) {
				callback.imageLoaded(null, key);
			}
		});
	}

	/** Loads on the calling thread; not for the UI thread. */
	public Bitmap loadBitmap(String uri, String key) {
		return loader.loadImageSync(uri, options(true));
	}

	/** Reads the raw bytes behind uri on the calling thread, or null when they cannot be read. */
	public byte[] loadBytes(String uri) {
		try {
			InputStream in = new BaseImageDownloader(context).getStream(uri, null);
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
				return out.toByteArray();
			} finally {
				in.close();
			}
		} catch (IOException e) {
			return null;
		}
	}
}
