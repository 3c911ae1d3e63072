/*
 * Confirm handler that opens the card-photo camera screen for a result, using request code 2048.
 * Cancel does nothing.
 */
package com.midario.pos.hp;

import android.content.Intent;

import com.midario.card.ui.ConfirmListener;

class CameraCardListener implements ConfirmListener {
    final ZZTong tong;
    CameraCardListener(ZZTong tong) {
        this.tong = tong;
    }

    @Override
    public void onConfirm() {
        Intent i = new Intent(tong, CameraCardPhotoActivity.class);
        tong.startActivityForResult(i, 2048);
    }

    @Override
    public void onCancel() {
    }
}
