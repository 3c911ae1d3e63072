/*
 * Dialog button handler that finishes the ZZTong activity through its finishActivity method.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class ReconnectListener implements DialogInterface.OnClickListener {

    final ZZTong tong;

    ReconnectListener(ZZTong tong) {
        this.tong = tong;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        tong.finishActivity();
    }

}
