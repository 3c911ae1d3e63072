/*
 * Feeds AdGallery an effectively endless strip of banner images. It reports a very large count and
 * maps each position back onto the banner array with modulo. Rows are recycled with a
 * GalleryHolder stored in the view tag. Each row fills the width and is a quarter of
 * gallery.height tall, and its image is loaded by cover URL through ImageLoader.
 */
package com.midario.card.ui;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.midario.framework.task.ImageLoader;
import com.midario.pos.hp.LayoutIds;
import com.midario.pos.hp.ViewIds2;

 class GalleryAdapter extends BaseAdapter {
	 final AdGallery gallery;
	  GalleryAdapter(AdGallery gallery) {
		super();
		this.gallery = gallery;
	}
	@Override
	public int getCount() {
		// Gives the largest multiple of the banner count that fits in an int. For 3 banners that
		// is 3 * 715827882 = 2147483646, so there is no overflow. items must be non-empty, since
		// the count divides by its length.
		return gallery.items.length * (Integer.MAX_VALUE / gallery.items.length);
	}
	@Override
	public Object getItem(int position) {
		return null;
	}
	@Override
	public long getItemId(int position) {
		return position;
	}
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		GalleryHolder holder = null;
		if (convertView == null) {
			convertView = LayoutInflater.from(gallery.context).inflate(
					LayoutIds.adgallery_image, null);
			convertView.setLayoutParams(new Gallery.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, gallery.height/4));
			holder = new GalleryHolder(gallery);
			holder.image = (ImageView) convertView
					.findViewById(ViewIds2.gallery_image);
			holder.image.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, gallery.height/4));
			// The holder is stored on the view, so a recycled convertView reuses the same
			// ImageView without another lookup.
			convertView.setTag(holder);
		} else {
			holder = (GalleryHolder) convertView.getTag();
		}
        
		// Modulo folds the huge position range back onto the banners: with 3 banners, position 7
		// shows items[1].
		ImageLoader.getInstance(gallery.context).displayImage( gallery.items[position
				% gallery.items.length].getCoverUrl(), holder.image);
		return convertView;
	}
}
