/*
 * Dialog button handler that binds the card reader whose CSN SwiperUtils reports at the moment of
 * the click.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.widget.Toast;

import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.swiper.SwiperUtils;

class BindSwiperListener implements DialogInterface.OnClickListener {
    final ZZTong tong;
    final ZZTong activity;

    BindSwiperListener(ZZTong tong, ZZTong activity) {
        this.tong = tong;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        String csn = SwiperUtils.getCsn();
        // An empty or null CSN means no reader is known. The handler logs, shows a long toast and
        // clears the stored swiper state instead of binding.
        if (TextUtils.isEmpty(csn)) {
            Logger.error("ZZTong", "checkVpos  showBindSwiperDialog:csn  is null");
            Toast.makeText(activity, tong.getString(StringResourceIds.no_device), Toast.LENGTH_LONG).show();
            SwiperUtils.clear();
        } else {
            tong.bindSwiper(csn);
        }
    }
}
