/*
 * Dialog button handler that closes the ModifyCashCard screen when pressed.
 */
package com.midario.pos.hp;

import android.content.DialogInterface;

class FinishDialogListener implements DialogInterface.OnClickListener {
    final ModifyCashCard card;

    FinishDialogListener(ModifyCashCard card) {
        this.card = card;
    }
    
    @Override
    public void onClick(DialogInterface dialog, int which) {
        card.finish();
    }

}
