/*
 * Runnable handed to printWithSwiper that runs the activity's back action through two parent hops.
 */
package com.midario.pos.hp;

class PrintFlowTask implements Runnable {
    final PrintConfirmListener parent;

    PrintFlowTask(PrintConfirmListener parent) {
        super();
        this.parent = parent;
    }

    @Override
    public void run() {
        parent.parent.activity.onBackAction();

    }
}
