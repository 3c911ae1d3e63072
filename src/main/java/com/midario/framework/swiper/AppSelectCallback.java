/*
 * Turns the index the user picked from the filtered list of card applications into a position in
 * the device's full application list. The picked name is looked up in matchedApps, saved in
 * owner.session.track2 and sent with a(pos). A -1 or out-of-range pick, a name that cannot be
 * found, or a closed device leads instead to b(), which the log calls cancelling the selection.
 */
package com.midario.framework.swiper;

import com.midario.framework.swiper.listener.IntCallback;
import com.midario.zztong.hp.log.Logger;

import java.util.ArrayList;

class AppSelectCallback implements IntCallback {
    final BbposVoiceSwiper owner;
    /**
     * Filtered names the user chose from; the callback's index points into this list.
     */
    final ArrayList apps;
    /**
     * Full list from the device, whose positions are what a(pos) expects.
     */
    final ArrayList matchedApps;
    AppSelectCallback(BbposVoiceSwiper owner, ArrayList apps, ArrayList matchedApps) {
        this.owner = owner;
        this.apps = apps;
        this.matchedApps = matchedApps;
    }
    @Override
    public void onResult(int appInexInOriginalAppList) {
        Logger.info(BbposVoiceSwiper.TAG, "list size:" + apps.size()
                + " and user select " + appInexInOriginalAppList);
        if (owner.bbposDevice != null && -1 != appInexInOriginalAppList && appInexInOriginalAppList < apps.size()) {
            // 重新打开了， 且appIndex在正常范围内
            int pos = BbposVoiceSwiper.indexOfItem(matchedApps, (String) apps.get(appInexInOriginalAppList));

            // indexOfItem gives matchedApps.size(), not -1, when the name is absent, so the size
            // bound is the check that catches a miss.
            if (-1 != pos && pos < matchedApps.size()) {
                // Saved so a later application request in the same session selects this name again
                // without asking the user.
                owner.session.track2 = (String) apps.get(appInexInOriginalAppList);

                owner.bbposDevice.a(pos);
            } else {
                // how come , appIndex not in sub list
                Logger.error(BbposVoiceSwiper.TAG, "cannot find this select: " + pos + ", so cancel it!");
                owner.bbposDevice.b();
            }
        } else {
            Logger.error(BbposVoiceSwiper.TAG, "cancel select Application");
            if (owner.bbposDevice != null) {
                owner.bbposDevice.b();
            }
        }
    }
}
