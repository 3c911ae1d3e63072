/*
 * Smoothly scrolls the TransferSuccessed scroll view toward the bottom, using the view's own
 * height as the target y.
 */
package com.midario.pos.hp;

class ScrollToBottomTask implements Runnable {

    final TransferSuccessed activity;

    ScrollToBottomTask(TransferSuccessed activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void run() {
        activity.scrollView.smoothScrollTo(0,
                activity.scrollView.getHeight());
    }
}
