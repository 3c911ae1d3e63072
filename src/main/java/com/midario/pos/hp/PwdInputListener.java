/*
 * Handles PIN-pad results. Status 0 submits a null PIN and triggers VPOS onClick. Any other status
 * shows a wait dialog and submits the entered PIN.
 */
package com.midario.pos.hp;

import com.midario.framework.swiper.SwiperFactory;
import com.midario.zztong.hp.klf.PwdInputCallback;
import com.midario.zztong.hp.log.Logger;

final class PwdInputListener implements PwdInputCallback {

    final VPOS vpos;

    PwdInputListener(VPOS vpos) {
        this.vpos = vpos;
    }

    @Override
    public void onPwdInput(int status, String pwd) {
        // status 0: input closed, submit an empty pin
        if (status == 0) {
            SwiperFactory.getCurrent().sendPwd(null, vpos.getStartTime());
            vpos.onClick(null);
        } else {
            // Submissions within 4000 ms of the last one are dropped, measured against the static
            // VPOS.lastTime shared by every instance. For example, a second entry 2500 ms later
            // returns without sending.
            if (android.os.SystemClock.elapsedRealtime() - VPOS.lastTime < 4000) {
                Logger.error("Test", "不能连续操作-------------");
                return;
            }
             VPOS.lastTime = android.os.SystemClock.elapsedRealtime();
            vpos.showMessageDialog(vpos, vpos.getString(StringResourceIds.pleasewait));
            SwiperFactory.getCurrent().sendPwd(pwd, vpos.getStartTime());
            Logger.info("PWDScreenActivity", "pwd submitted");
        }
    }

}
