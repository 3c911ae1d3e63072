/*
 * Row tag that caches the photo view so a recycled row skips findViewById.
 */
package com.midario.pos.hp;

import com.midario.framework.ui.QuailficationPhotoView;

class PhotoViewHolder {
    QuailficationPhotoView photoView;
}
