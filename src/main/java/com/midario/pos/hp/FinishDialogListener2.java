package com.midario.pos.hp;

import android.content.DialogInterface;

class FinishDialogListener2 implements DialogInterface.OnClickListener {
    final ZZTong tong;

    FinishDialogListener2(ZZTong tong) {
        this.tong = tong;
    }

    /**
     * Any button finishes the ZZTong activity.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        tong.finish();
    }
}
