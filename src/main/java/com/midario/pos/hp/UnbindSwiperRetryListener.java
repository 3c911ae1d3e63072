/*
 * Retry-dialog handler that clears the stored swiper state. It finishes the activity only when the
 * activity is a ConnectSwiperActivity.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

import com.midario.zztong.hp.swiper.SwiperUtils;

class UnbindSwiperRetryListener implements DialogInterface.OnClickListener {
    final ZZTong tong;

    UnbindSwiperRetryListener(ZZTong tong) {
        this.tong = tong;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        SwiperUtils.clear();
        if (tong instanceof ConnectSwiperActivity) tong.finishActivity();
    }
}
