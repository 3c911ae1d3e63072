/*
 * Dialog button handler that only dismisses the clicked dialog. The click never reads the held
 * ZZTong reference.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class DismissTipListener implements DialogInterface.OnClickListener {

    final ZZTong tong;

    DismissTipListener(ZZTong tong) {
        this.tong = tong;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

}
