/*
 * Forwards a click on the upload button to MyFragment.openSecondaryPage, which records the pending
 * action before delegating.
 */
package com.midario.framework.fragment;

import android.view.View;

class UploadClickListener implements View.OnClickListener {
    final MyFragment fragment;

    UploadClickListener(MyFragment myFragment) {
        this.fragment = myFragment;
    }

    @Override
    public void onClick(View v) {
        this.fragment.openSecondaryPage();
    }
}
