/*
 * Main-thread message handler for the SwipeCard screen. Only status 1, waiting for a swipe, is
 * handled; it builds the swipe view and puts it in the card's content layout. A SwiperCardLayout
 * with a back callback is built when the current swiper reports disabled; otherwise a
 * SwiperCardView is built and kept on the card as cardSwipeHelper. The activity is held weakly, so
 * messages that arrive after it is gone are dropped.
 */
package com.midario.pos.hp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.View;

import com.midario.framework.BaseActivity;
import com.midario.framework.swiper.SwiperFactory;
import com.midario.zztong.hp.klf.SwiperCardLayout;
import com.midario.zztong.hp.log.Logger;
import com.midario.card.ui.SwiperCardView;

import java.lang.ref.WeakReference;

@SuppressWarnings("rawtypes")
class SwipeCardHandler extends Handler {

    /**
     * A weak reference keeps pending messages from holding the activity in memory.
     */
    private final WeakReference<SwipeCard> cardRef;

    @SuppressWarnings("unchecked")
    public SwipeCardHandler(SwipeCard activity) {
        cardRef = new WeakReference(activity);
    }

    public BaseActivity getCard() {
        return (BaseActivity) this.cardRef.get();
    }

    @Override
    public void handleMessage(Message msg) {
        SwipeCard card = (SwipeCard) getCard();
        // The activity is gone, so there is no view to update.
        if (card == null) {
            return;
        }

        final Bundle b = msg.getData();

        // The status travels in the message's data bundle, so messages without it read 0 and fall
        // to default.
        switch (b.getInt("status")) {
        case 1: {// 等待刷卡
            Logger.info("VPOS", "等待刷卡-------------");
            View swipeCardView;
            long time = SystemClock.elapsedRealtime();
            Logger.error("FDL",
                    "---ApiSwiperFactory.getInstance().getSwiperModel()--"
                            + SwiperFactory.getCurrent().getFactor());
            // Disabled swipers get a layout whose back callback finishes the card.
            if (!SwiperFactory.getCurrent().isEnabled()) {
                final SwiperCardLayout layout = new SwiperCardLayout(card, null);
                swipeCardView = layout;
                layout.setVisibility(1);
                
                layout.setIsSwiperOn(true);  

                layout.setBackListener(new SwipeCardBackHandler(this,card));

            } else {
                // Stored on the card so the activity can reach the live swipe view later.
                card.cardSwipeHelper = new SwiperCardView(card, null);
                
                Logger.info("VPOS", "new SwiperCardView: " + (SystemClock.elapsedRealtime() - time));
                swipeCardView = card.cardSwipeHelper;
            }
            
            Logger.info("VPOS", "new SwiperCardView: " + (SystemClock.elapsedRealtime() - time));
            // Clears any earlier content so only one swipe view is shown.
            if (card.contentLayout.getChildCount() != 0) {
                card.contentLayout.removeAllViews();
            }
            Logger.info("VPOS", "remove : " + (SystemClock.elapsedRealtime() - time));
            card.contentLayout.addView(swipeCardView);
            Logger.info("VPOS", "addView : " + (SystemClock.elapsedRealtime() - time));
            break;
        }
        default:
            break;
        }
    }

}
