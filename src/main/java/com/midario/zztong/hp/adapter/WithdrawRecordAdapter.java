/*
 * Renders withdrawal records from a list held by reference into withdrawrecords rows, reusing each
 * row's WithdrawViewHolder from its tag. Each PayItem's label is parsed as yyyyMMddHHmmss and
 * shown as yyyyMMdd HH:mm:ss. Its remark becomes the status text. Its index is the status code
 * that picks the text color and whether the actual-amount line shows.
 */
package com.midario.zztong.hp.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.midario.framework.task.DateUtils;
import com.midario.framework.task.HexUtils;
import com.midario.pos.hp.LayoutIds;
import com.midario.pos.hp.ViewIds2;
import com.midario.zztong.hp.model.PayItem;

import java.util.Date;
import java.util.List;

public class WithdrawRecordAdapter extends BaseAdapter {
    private List<PayItem> records;
    private LayoutInflater inflater;

    public WithdrawRecordAdapter(Context context, List<PayItem> bills) {
        this.records = bills;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return records.size();
    }

    @Override
    public Object getItem(int position) {
        return records.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        WithdrawViewHolder viewHoldler;
        if (convertView == null) {
            viewHoldler = new WithdrawViewHolder(this);
            // Inflated only when no row is recycled; its views are looked up once and kept in the
            // holder stored as the tag.
            convertView = inflater.inflate(LayoutIds.withdrawrecords, null);
            viewHoldler.timeView = (TextView) convertView
                    .findViewById(ViewIds2.withdrawtimetv);
            viewHoldler.statusView = (TextView) convertView
                    .findViewById(ViewIds2.withdrawstatus);
            viewHoldler.applyAmountContainer = (LinearLayout) convertView
                    .findViewById(ViewIds2.applyWithdrawAmountll);
            viewHoldler.applyAmountView = (TextView) convertView
                    .findViewById(ViewIds2.applyWithdrawAmount);
            viewHoldler.actualAmountContainer = (LinearLayout) convertView
                    .findViewById(ViewIds2.actualWithdrawAmountll);
            viewHoldler.actualAmountView = (TextView) convertView
                    .findViewById(ViewIds2.actualWithdrawAmount);
            convertView.setTag(viewHoldler);
        } else {
            viewHoldler = (WithdrawViewHolder) convertView.getTag();
        }
        PayItem item = records.get(position);
        Date date = DateUtils.parseDate(item.getLabel(), "yyyyMMddHHmmss");
        viewHoldler.timeView.setText(DateUtils.format(date,
                "yyyyMMdd HH:mm:ss"));
        viewHoldler.statusView.setText(item.getRemark());
        int status = item.getIndex();
        // Status codes 1 and 4 show red text, and every other code shows black.
        if (1 == status || 4 == status) {
            viewHoldler.statusView.setTextColor(Color.RED);
        } else {
            viewHoldler.statusView.setTextColor(Color.BLACK);
        }
        // Only status 3 shows the actual amount, though its text is still written below for every
        // status.
        if (3 == status) { //实际到账
            viewHoldler.actualAmountContainer.setVisibility(View.VISIBLE);
        } else {
            viewHoldler.actualAmountContainer.setVisibility(View.GONE);
        }
        // Both amounts are divided by 100 before formatting, so a stored 2500 becomes 25.
        viewHoldler.applyAmountView.setText(HexUtils.formatAmount(item.getAmount() / 100));
        viewHoldler.actualAmountView.setText(HexUtils.formatAmount(item.getTotal() / 100));
        return convertView;
    }
}
