/*
 * Dismisses the SwipeCard's pending dialog, if any, and clears the reference so a second run does
 * nothing.
 */
package com.midario.pos.hp;

import com.midario.zztong.hp.log.Logger;

class DismissSelectAppTask implements Runnable {

    final SwipeCard card;

    DismissSelectAppTask(SwipeCard card) {
        super();
        this.card = card;
    }

    @Override
    public void run() {
        try {
            if (card.dialog != null) {
                Logger.info("", "actually dismiss mSelectICApp dialog");
                card.dialog.dismiss();
                card.dialog = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Clears the dialog even when dismiss fails, so later runs skip the stale instance.
            card.dialog = null;
        }
    }
}
