/*
 * Dialog click listener bound to one ZZTong screen, which it closes.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class FinishActivityListener implements DialogInterface.OnClickListener {
    final ZZTong tong;

    FinishActivityListener(ZZTong tong) {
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
