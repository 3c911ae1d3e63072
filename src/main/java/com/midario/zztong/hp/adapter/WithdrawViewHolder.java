/*
 * Holds the views of one withdrawal row, filled once by WithdrawRecordAdapter.getView and stored
 * in the row's tag. The null assignments in the constructor only repeat Java's defaults for these
 * fields.
 */
package com.midario.zztong.hp.adapter;

import android.widget.LinearLayout;
import android.widget.TextView;

public final class WithdrawViewHolder {
    final WithdrawRecordAdapter adapter;

    TextView timeView;
    TextView statusView;
    LinearLayout applyAmountContainer;
    TextView applyAmountView;
    LinearLayout actualAmountContainer;
    TextView actualAmountView;

    public WithdrawViewHolder(WithdrawRecordAdapter adapter) {
        this.adapter = adapter;
        this.timeView = null;
        this.statusView = null;
        applyAmountView = null;
        actualAmountView = null;
    }
}
