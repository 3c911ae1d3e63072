/*
 * Caches a recycled gallery row's ImageView so getView skips the view lookup.
 */
package com.midario.card.ui;

import android.widget.ImageView;

 class GalleryHolder {
    ImageView image;
    final AdGallery gallery;
    GalleryHolder(AdGallery gallery) {
    	this.gallery=gallery;
	}
   
}
