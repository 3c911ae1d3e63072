/*
 * Keeps the signature screen in step with the signature view: an empty pad shows the hint and
 * disables save; strokes hide the hint and enable it.
 */
package com.midario.pos.hp;

import android.view.View;

import com.midario.framework.ui.HPSignatureView;

class SignatureEmptyListener implements
        HPSignatureView.OnEmptyListener {

    final SignatureActivity activity;

    SignatureEmptyListener(SignatureActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onEmpty(boolean empty) {
        if (empty) {
            activity.hintsText.setVisibility(View.VISIBLE);
            activity.saveButton.setEnabled(false);
        } else {
            activity.hintsText.setVisibility(View.GONE);
            activity.saveButton.setEnabled(true);
        }
        // Forces a redraw so the hint and button changes show at once.
        activity.sigAllView.invalidate();
    }
}
