/*
 * Builds a banner popup from a layout and wires its dot indicator and gallery together. On screens
 * with either side at or below 540 by 960 the dots are made smaller. With one banner the indicator
 * is hidden and gallery scrolling is locked. Page changes reach the indicator through a
 * PopupPageListener built over the same items. Callers take the built view from getRoot and the
 * gallery from getGallery.
 */
package com.midario.card.ui;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.midario.pos.hp.LayoutIds;
import com.midario.pos.hp.ViewIds2;
import com.midario.zztong.hp.model.Banner;

public class AdPopup {
	private Context context;
	private LayoutInflater inflater;
	private RelativeLayout root;
	private AdGallery gallery;
	newCirclePageIndicator indicator;
	private int width = 0;
	private int height = 0;

	public AdPopup(Context context, Banner[] items, long autoPlayInterval,
			boolean autoScroll, int width, int height) {

		this.context = context;
		
		this.width = width;
		this.height = height;
		
		Log.i("result", "width=" + width + ",height=" + height);

		this.inflater = LayoutInflater.from(context);
		root = (RelativeLayout) inflater.inflate(LayoutIds.adgallery_hellper,
				null);
		indicator = (newCirclePageIndicator) root.findViewById(ViewIds2.home_pop_gallery_mark);
		
		//小图片
		if((width) <= 540 || (height) <= 960 )
		{
			
			// Either side being small is enough: a 720 by 960 screen passes on height alone and
			// gets dot radii 6 and 3.
			indicator.setDefaultCircleSize(6);
			indicator.setSelectCicleSize(3);
			
		}

		gallery = (AdGallery) root.findViewById(ViewIds2.gallerypop);
        //设置小图标
		if (items != null) {

				// With a null items array this block is skipped, so the gallery is never
				// initialised and the indicator keeps zero pages.
				indicator.setTotalPage(items.length);
				if (items.length <= 1) {
					indicator.setVisibility(View.GONE);
				}
				if(items.length > 1)
				{
					gallery.setScrollLocked(false);
				}else
				{
					gallery.setScrollLocked(true);
				}
				gallery.autoScroll = autoScroll;
			
			gallery.init(items, autoPlayInterval, new PopupPageListener(this, items), gallery.autoScroll,height);



		}

	}

	public RelativeLayout getRoot() {
		return root;
	}

	public AdGallery getGallery() {
		return gallery;
	}
}
