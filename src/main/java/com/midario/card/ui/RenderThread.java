/*
 * Background loop for the card animation: it loads the bitmaps once, then draws frames until
 * running is cleared.
 */
package com.midario.card.ui;

class RenderThread extends Thread {

    final SwiperCardView owner;
    public volatile boolean running = true;

	public RenderThread(SwiperCardView owner) {
		super("SwiperCardView");
        this.owner = owner;
	}

	@Override
	public void run() {
        owner.loadBitmaps();
        while (running) {
            owner.drawOnce();
        }
    }
}
