/*
 * Closes the full-screen image through ShowFullScreenImage.closeImage on every click, whatever
 * view was clicked.
 */
package com.midario.pos.hp;

import android.view.View;

class ShowFullScreenImageClickListener implements View.OnClickListener {

    final ShowFullScreenImage image;

    ShowFullScreenImageClickListener(ShowFullScreenImage image) {
        this.image = image;
    }

    @Override
    public void onClick(View v) {
        image.closeImage();
    }

}
