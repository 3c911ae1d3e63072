/*
 * Dialog button on the signature screen that only dismisses the dialog.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class SignatureDismissListener implements DialogInterface.OnClickListener {
    final SignatureActivity activity;

    SignatureDismissListener(SignatureActivity activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
