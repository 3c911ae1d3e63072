package com.midario.card.ui;

import android.view.View;

/**
 * The cancel button of the amount dialog closes it.
 */
class MoneyInputCancelClickListener implements View.OnClickListener {
    final MoneyInputDialog dialog;

    MoneyInputCancelClickListener(MoneyInputDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
