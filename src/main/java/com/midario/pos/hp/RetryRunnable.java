/*
 * Task that calls dismissDialog on the Muiltate screen, passing null for both the dialog and the
 * text.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class RetryRunnable implements Runnable {
    final Muiltate muiltate;

    RetryRunnable(Muiltate muiltate) {
        this.muiltate = muiltate;
    }
    
    @Override
    public void run() {
        muiltate.dismissDialog((DialogInterface) null, (String) null);
        
    }

}
