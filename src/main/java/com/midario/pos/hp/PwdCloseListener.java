/*
 * On closing the PIN screen it submits a null PIN with the VPOS start time, then calls VPOS
 * onClick with a null view.
 */
package com.midario.pos.hp;

import com.midario.framework.swiper.SwiperFactory;
import com.midario.zztong.hp.klf.PwdCloseCallback;

final class PwdCloseListener implements PwdCloseCallback {

    final VPOS vpos;

    PwdCloseListener(VPOS vpos) {
        this.vpos = vpos;
    }

    @Override
    public void onClose() {
        SwiperFactory.getCurrent().sendPwd(null, vpos.getStartTime());
        vpos.onClick(null);
    }

}
