/*
 * When the amount field loses focus, this rewrites non-empty text to two decimals with the pattern
 * #0.00, e.g. 5 becomes 5.00 and .5 becomes 0.50.
 */
package com.midario.card.ui;

import android.view.View;

import java.text.DecimalFormat;

class MoneyFocusListener implements View.OnFocusChangeListener {
    final MoneyEdit owner;
    MoneyFocusListener(MoneyEdit editViewImpl) {
        owner = editViewImpl;
    }

    public void onFocusChange(View paramView, boolean hasFocus) {
        String currentString;
        if (hasFocus) {
            return;
        }
        currentString = owner.getText().toString();
        if (currentString.length() > 0) {
            DecimalFormat localDecimalFormat = new DecimalFormat();
            localDecimalFormat.applyPattern("#0.00");
            // A lone point cannot be parsed as a number, so it is replaced by 0.00 directly.
            if (currentString.equals(".")) {
                owner.setText("0.00");
            }
            else {
                owner.setText(localDecimalFormat.format(Double.parseDouble(currentString)));
            }
        }
    }
}
