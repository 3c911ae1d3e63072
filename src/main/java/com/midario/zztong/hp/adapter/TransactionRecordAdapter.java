/*
 * Renders transaction records into bill_item rows from a list held by reference. getView reuses
 * the row's BillViewHolder from its tag, then colors the row and status text by order type 1, 0 or
 * 2. It shows the transSn row only for a non-empty payee name and reformats the order number from
 * yyyyMMddHHmmss to yyyy-MM-dd HH:mm:ss. For TransferType.TRANS records the cardNoIn, amount, fee
 * and failure-cause rows are hidden; other records get the first three shown again.
 */
package com.midario.zztong.hp.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.midario.framework.task.DateUtils;
import com.midario.framework.task.HexUtils;
import com.midario.pos.hp.ColorResources;
import com.midario.pos.hp.DrawableIds;
import com.midario.pos.hp.LayoutIds;
import com.midario.pos.hp.StringResourceIds;
import com.midario.pos.hp.ViewIds2;
import com.midario.pos.hp.ZZTong;
import com.midario.zztong.hp.model.TransactionInfo;
import com.midario.zztong.hp.model.TransferType;
import com.midario.zztong.hp.log.Logger;

import java.util.List;

public class TransactionRecordAdapter extends BaseAdapter {
    /**
     * Held by reference and not copied, so changes to the caller's list appear after
     * notifyDataSetChanged.
     */
    private List<TransactionInfo> items;
    private LayoutInflater inflater;
    private Activity activity;

    public TransactionRecordAdapter(ZZTong activity, List<TransactionInfo> items) {
        this.items = items;
        this.activity = activity;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A fresh holder is built on every call, but it is replaced by the tagged one when a row
        // is reused.
        BillViewHolder vh = new BillViewHolder(this);
        TransactionInfo bill = items.get(position);
        // A recycled view without a holder tag is treated like no view, and a new row is inflated.
        if (convertView == null || convertView.getTag() == null) {
            LinearLayout v = (LinearLayout) TransactionRecordAdapter.this.inflater.inflate(
                    LayoutIds.bill_item, null);
            vh.transTime = (TextView) v.findViewById(ViewIds2.transTime);
            vh.transStatus = (TextView) v.findViewById(ViewIds2.transStatus);
            vh.transSn = (TextView) v.findViewById(ViewIds2.transSn);
            vh.cardNoIn = (TextView) v.findViewById(ViewIds2.cardNoIn);
            vh.cardNoOut = (TextView) v.findViewById(ViewIds2.cardNoOut);
            vh.amount = (TextView) v.findViewById(ViewIds2.amount);
            vh.fee = (TextView) v.findViewById(ViewIds2.fee);
            vh.total = (TextView) v.findViewById(ViewIds2.total);
            vh.trTransSn = v.findViewById(ViewIds2.trTransSn);
            vh.failureCausesLine = (TableRow) v.findViewById(ViewIds2.failureCausesLine);
            vh.failureCauses = (TextView) v.findViewById(ViewIds2.failureCauses);
            v.setTag(vh);
            convertView = v;
        } else {
            vh = (BillViewHolder) convertView.getTag();
        }
        Logger.error("FDL", "-------全渠道--------Bill.STATUS_PROCESSING：" + bill.getOrderType());
        // Type 1 gets the green background and hides the failure row. Type 0 gets red and type 2
        // the plain edit background, both showing the failure row. Any other value leaves a
        // recycled row's background and failure row as they were.
        if (1 == bill.getOrderType()) {
            convertView.setBackgroundResource(DrawableIds.edit_green_bg);
            vh.failureCausesLine.setVisibility(View.GONE);
        } else if (bill.getOrderType() == 0) {
            convertView.setBackgroundResource(DrawableIds.edit_red_bg);
            vh.failureCausesLine.setVisibility(View.VISIBLE);
        } else if (2 == bill.getOrderType()) {
            convertView.setBackgroundResource(DrawableIds.edit_text_bg);
            vh.failureCausesLine.setVisibility(View.VISIBLE);
        }
        //交易单号
        if (bill.getPayeeName() != null && bill.getPayeeName().length() > 0) {
            vh.transSn.setText(bill.getPayeeName());
            vh.trTransSn.setVisibility(View.VISIBLE);
        } else {
            vh.trTransSn.setVisibility(View.GONE);
        }

        // 交易时间
        vh.transTime.setText(DateUtils.format(
                DateUtils.parseDate(bill.getOrderNo(), "yyyyMMddHHmmss"), "yyyy-MM-dd HH:mm:ss"));

        // Status text follows the same order types: 0 is shown as failed in red, 2 as processing
        // in light blue and 1 as success in amount_color.
        if (bill.getOrderType() == 0) {// 交易状态
            vh.transStatus.setText(StringResourceIds.deal_fail);
            vh.transStatus.setTextColor(activity.getResources().getColor(
                    ColorResources.red_color));
        } else if (2 == bill.getOrderType()) {
            vh.transStatus.setText(StringResourceIds.trans_processing);
            vh.transStatus.setTextColor(activity.getResources().getColor(
                    ColorResources.light_blue));
        } else if (1 == bill.getOrderType()) {
            vh.transStatus.setText(StringResourceIds.deal_success);
            vh.transStatus.setTextColor(activity.getResources().getColor(
                    ColorResources.amount_color));
        }
        vh.cardNoIn.setText(bill.getPayeeAccount());// 转入卡号
        vh.cardNoOut.setText(bill.getBankName());//转出账号
        // Each amount is divided by 100 before formatting, so a stored 2500 is formatted as 25.
        vh.amount.setText(HexUtils.formatAmount(bill.getAmount() / 100));// 金额
        vh.fee.setText(HexUtils.formatAmount(bill.getFee() / 100));// 手续费
        vh.total.setText(HexUtils.formatAmount(bill.getBalance() / 100));
        vh.failureCauses.setText(bill.getMerchantName());// 失败原因

        // Transfers hide the failure row even when order type 0 or 2 showed it above. The else
        // branch does not touch that row, so the order-type choice stands.
        if (bill.getTransferType() == TransferType.TRANS) {// 转账,隐藏部分文字
            vh.total.setText(HexUtils.formatAmount(bill.getBalance() / 100));
            convertView.findViewById(ViewIds2.cardNoInContainer).setVisibility(View.GONE);
            convertView.findViewById(ViewIds2.amountContainer).setVisibility(View.GONE);
            convertView.findViewById(ViewIds2.feeContainer).setVisibility(View.GONE);
            convertView.findViewById(ViewIds2.failureCausesLine).setVisibility(View.GONE);
        } else {
            convertView.findViewById(ViewIds2.cardNoInContainer).setVisibility(View.VISIBLE);
            convertView.findViewById(ViewIds2.amountContainer).setVisibility(View.VISIBLE);
            convertView.findViewById(ViewIds2.feeContainer).setVisibility(View.VISIBLE);
        }
        return convertView;
    }
}
