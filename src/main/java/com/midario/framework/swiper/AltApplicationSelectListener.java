/*
 * Handles the position the user picks from a list of application labels on the M368 swiper. A
 * valid pick is looked up by string in the aid list, and the chosen label is stored in the owner's
 * EMV state. The reader is then told to select that aid position. Any other outcome cancels
 * application selection on the owner's pad controller.
 */
package com.midario.framework.swiper;

import com.midario.framework.swiper.listener.IntCallback;
import com.midario.zztong.hp.log.Logger;

import java.util.ArrayList;

class AltApplicationSelectListener implements IntCallback {
    final BbposM368Swiper owner;
    final ArrayList labels;
    final ArrayList aids;

    AltApplicationSelectListener(BbposM368Swiper owner, ArrayList labels, ArrayList aids) {
        this.owner = owner;
        this.labels = labels;
        this.aids = aids;
    }

    @Override
    public void onResult(int position) {
        Logger.info(BbposM368Swiper.TAG, "list size:" + this.labels.size() + " and user select " + position);
        // A position of -1, a position past the end of labels, or a missing controller all take
        // the cancel branch below.
        if(this.owner.padController != null && -1 != position && position < this.labels.size()) {
            // The controller receives the label's position within aids, not the clicked position
            // in labels.
            int index = BbposM368Swiper.indexOfString(this.aids, (String)this.labels.get(position));
            if(-1 != index && index < this.aids.size()) {
                this.owner.emvState.track2 = (String)this.labels.get(position);
                this.owner.padController.selectApplication(index);
            } else {
                Logger.error(BbposM368Swiper.TAG, "cannot find this select: " + index + ", so cancel it!");
                this.owner.padController.cancelSelectApplication();
            }
        } else {
            Logger.error(BbposM368Swiper.TAG, "cancel select Application");
            if(this.owner.padController != null) {
                this.owner.padController.cancelSelectApplication();
            }
        }

    }
}
