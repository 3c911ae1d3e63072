/*
 * Click handler for withdrawal amount views. It reads the amount from the clicked view's tag as a
 * Double and passes it to WithdrawActivity's submitWithdraw.
 */
package com.midario.pos.hp;

import android.view.View;

import com.midario.zztong.hp.log.Logger;

class WithdrawClickListener implements View.OnClickListener {

    final WithdrawActivity activity;

    WithdrawClickListener(WithdrawActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // Each amount view's tag must be a Double or null, or the cast throws ClassCastException.
        Double money = (Double) v.getTag();
        Logger.info("WithdrawActivity", "money:-- " + money);
        activity.submitWithdraw (money);
    }
}
