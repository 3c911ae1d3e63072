/*
 * Handles the print button on TransferSuccessed. A Bluetooth swiper gets a dialog offering to
 * print, with PrintConfirmListener and PrintCancelListener as the two buttons. Any other swiper
 * goes straight to the back action.
 */
package com.midario.pos.hp;

import android.view.View;

import com.midario.zztong.hp.swiper.SwiperUtils;

class PrintClickListener implements View.OnClickListener {

    final TransferSuccessed activity;

    PrintClickListener(TransferSuccessed activity) {
        super();
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // The two trailing nulls leave the dialog's third button unset.
        if (SwiperUtils.isBluetoothSwiper(activity)) {
            activity.showDialogWithAllButtons(activity,
                    activity.getString(StringResourceIds.tip),
                    activity.getString(StringResourceIds.isprint_tip),
                    true,
                    activity.getString(StringResourceIds.dialog_print),
                    new PrintConfirmListener(this),
                    activity.getString(StringResourceIds.cancel),
                    new PrintCancelListener(this),
                    null, null);
        } else {
            // With no Bluetooth swiper there is nothing to print through, so the flow ends at
            // once.
            activity.onBackAction();
        }
    }
}
