/*
 * Click handler that ends CameraCardActivity with result code -10, which callers can tell apart
 * from RESULT_OK and RESULT_CANCELED.
 */
package com.midario.pos.hp;

import android.view.View;

class CameraCancelListener implements View.OnClickListener {
    final CameraCardActivity activity;

    CameraCancelListener(CameraCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.setResult(-10);
        activity.finish();
    }

}
