/*
 * Dialog button handler that reruns the forced swiper check and opens the base-info screen only
 * when that check returns true.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class BaseInfoRetryListener implements DialogInterface.OnClickListener {
    final ZZTong tong;

    BaseInfoRetryListener(ZZTong tong) {
        this.tong = tong;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        if (tong.forceCheckSwiper(tong, true)) {
            tong.startActivity(tong.createBaseInfoIntent());
        }
    }
}
