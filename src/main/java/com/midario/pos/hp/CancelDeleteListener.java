/*
 * Negative button of the photo delete dialog, which only dismisses it and leaves the photo slot
 * and its file as they are.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class CancelDeleteListener implements DialogInterface.OnClickListener {

    final QualificationPhotoAdapter adapter;

    CancelDeleteListener(QualificationPhotoAdapter adapter) {
        super();
        this.adapter = adapter;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();

    }
}
