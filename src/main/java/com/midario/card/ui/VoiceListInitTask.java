/*
 * Deferred task that builds the audio model list on its SwiperSelectView.
 */
package com.midario.card.ui;

class VoiceListInitTask implements Runnable {
    final SwiperSelectView owner;

    VoiceListInitTask(SwiperSelectView owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        owner.initVoiceList();
    }
}
