/*
 * Plain holder whose package-level fields the adapter fills and reads; the adapter reference is
 * fixed at construction, and every view field stays null until assigned.
 */
package com.midario.zztong.hp.adapter;

import android.view.View;
import android.widget.TableRow;
import android.widget.TextView;

/**
 * Caches a bill row's child views, stored as the row's tag.
 */
final class BillViewHolder {
    final TransactionRecordAdapter adapter;

    TextView transTime;
    TextView transStatus;
    TextView transSn;
    TextView cardNoIn;
    TextView cardNoOut;
    TextView amount;
    TextView fee;
    TextView total;
    TextView failureCauses;
    View trTransSn;
    TableRow failureCausesLine;

    BillViewHolder(TransactionRecordAdapter adapter) {
        this.adapter = adapter;
    }
}
