/*
 * Shows a transfer bill taken from the "bill" extra. Status views are set for orderType 1
 * (success), 0 (failure) or 2 (processing). onCreate finds every view, showBill fills them, and a
 * connectState of 16 then relabels the title and amount label for repayment. Amounts are divided
 * by 100.0 before formatting, so an amount of 10000 with a fee of 50 shows a total of 100.5,
 * formatted.
 */
package com.midario.pos.hp;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TableRow;
import android.widget.TextView;

import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.TransactionInfo;

public class TradingResults extends ZZTong {

    /**
     * Null when the intent has no "bill" extra, in which case showBill leaves every view as the
     * layout defines it.
     */
    private TransactionInfo bill = null;

    /**
     * 交易金额
     */
    private TextView amountText;

    /**
     * 卡出卡号
     */
    private TextView cardOutText;

    /**
     * 交易状态
     */
    private TextView statusText;

    /**
     * 交易时间
     */
    private TextView timeText;

    /**
     * 流水号
     */
    private TextView serialNoText;

    /**
     * 交易类型
     */
    private TextView typeText;

    /**
     * 卡入卡号
     */
    private TextView cardInText;

    /**
     * 卡入卡名
     */
    private TextView cardInNameText;

    /**
     * 转账金额
     */
    private TextView transferAmountText;

    /**
     * 手续费
     */
    private TextView transferFeeText;

    /**
     * 转账金额所在的行
     */
    private TableRow transferAmountRow;

    /**
     * 手续费所在的行
     */
    private TableRow transferFeeRow;

    /**
     * 失败原因
     */
    private TextView failedText;

    /**
     * 失败原因所在的行
     */
    private TableRow failedRow;

    /**
     * 下一步
     */
    private Button nextButton;

    /**
     * 交易印章
     */
    private ImageView statusStamp;

    /**
     * The shared fields are filled first. Several views show different bill getters than their
     * names suggest: timeText gets getOrderNo, serialNoText gets getPayeeName and cardOutText gets
     * getBankName. The receiver name comes from the "card_in_name" intent extra, not from the
     * bill.
     */
    private void showBill() {

        if (null != bill) {
            // 卡入姓名
            cardInNameText.setText(getIntent().getStringExtra("card_in_name"));

            // 交易金额
            amountText
                    .setText(HexUtils.formatAmount((bill.getAmount() + bill.getFee()) / 100.0));

            // 卡出卡号
            cardOutText.setText(bill.getBankName());
            // 订单号
            timeText.setText(bill.getOrderNo());

            // 流水号
            serialNoText.setText(bill.getPayeeName());

            // 交易类型
            typeText.setText(StringResourceIds.super_transfer);

            // 卡入卡号
            cardInText.setText(bill.getPayeeAccount());

            // Only orderType 0, 1 and 2 change the status views. Any other value keeps the
            // layout's status views after the shared fields are set.
            if (bill.getOrderType() == 1) // 成功
            {
                findViewById(ViewIds2.iv_transfer_status).setBackgroundResource(DrawableIds.transfer_success);
                ((TextView) findViewById(ViewIds2.BusinessInformationText11)).setText(StringResourceIds.trans_success);

                // 交易状态
                statusText.setText(bill.getMerchantName());

                // 交易状态印章
                statusStamp.setBackgroundResource(DrawableIds.successstamp);

                // 转账金额
                transferAmountText.setText(HexUtils.formatAmount(bill.getAmount() / 100.0));

                // 手续费
                transferFeeText.setText(HexUtils.formatAmount(bill.getFee() / 100.0));

                // On success the separate amount and fee rows are shown, so the headline total
                // above breaks down into amount plus fee. For example, 100.00 plus 0.50 gives
                // 100.50.
                transferAmountRow.setVisibility(View.VISIBLE);
                transferFeeRow.setVisibility(View.VISIBLE);

                // On success the status text shows getMerchantName, and the failure row is hidden.
                failedRow.setVisibility(View.GONE);
            } else if (bill.getOrderType() == 0) // 失败
            {
                findViewById(ViewIds2.iv_transfer_status).setBackgroundResource(DrawableIds.transfer_fail);
                ((TextView) findViewById(ViewIds2.BusinessInformationText11)).setText(StringResourceIds.trans_fail);

                // 交易状态
                statusText.setText(StringResourceIds.trans_fail);

                // 交易状态印章
                statusStamp.setBackgroundResource(DrawableIds.failstamp);

                // 失败原因
                failedText.setText(bill.getMerchantName());

                transferAmountRow.setVisibility(View.GONE);
                transferFeeRow.setVisibility(View.GONE);

                failedRow.setVisibility(View.VISIBLE);
            } else if (bill.getOrderType() == 2) // 处理中
            {
                // While processing, the status icon, stamp and failure label are hidden. failedRow
                // stays visible and shows getMerchantName as its message.
                findViewById(ViewIds2.iv_transfer_status).setVisibility(View.GONE);
                findViewById(ViewIds2.tv_label_failed).setVisibility(View.GONE);
                ((TextView) findViewById(ViewIds2.BusinessInformationText11)).setText(StringResourceIds.trans_processing);

                // 交易状态
                statusText.setText(StringResourceIds.trans_processing);

                // 交易状态印章
                statusStamp.setVisibility(View.GONE);

                // 失败原因
                failedText.setText(bill.getMerchantName());

                transferAmountRow.setVisibility(View.GONE);
                transferFeeRow.setVisibility(View.GONE);

                failedRow.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public MenuItem getTitleBarConfig() {
        return new MenuItem(this.getString(StringResourceIds.super_transfer), true);
    }

    @Override
    public void onClick(View v) {

        super.onClick(v);
        // super.onClick runs first, and the next button then closes only this screen.
        if (v.getId() == ViewIds2.nextButton) {
            finish();

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Android requires requestWindowFeature to be called before setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(LayoutIds.trans_super_successed_bill);
        super.onCreate(savedInstanceState);
        // Defaults to 7 when the intent carries no "action" byte, and only 16 changes the labels
        // below.
        connectState = getIntent().getByteExtra("action", (byte) 7);
        bill = (TransactionInfo) getIntent().getSerializableExtra("bill");
        amountText = (TextView) findViewById(ViewIds2.tv_trans_Amount);
        cardOutText = (TextView) findViewById(ViewIds2.tv_cardNoOut);
        statusText = (TextView) findViewById(ViewIds2.tv_transaction_status);
        timeText = (TextView) findViewById(ViewIds2.transTime);
        serialNoText = (TextView) findViewById(ViewIds2.transSn);
        typeText = (TextView) findViewById(ViewIds2.tv_trans_type);
        cardInText = (TextView) findViewById(ViewIds2.tv_cardNoIn);
        cardInNameText = (TextView) findViewById(ViewIds2.tv_cardNoIn_name);
        transferAmountText = (TextView) findViewById(ViewIds2.tv_Transfer_accounts_Amount);
        transferFeeText = (TextView) findViewById(ViewIds2.tv_Transfer_Fee);
        transferAmountRow = (TableRow) findViewById(ViewIds2.tr_Transfer_accounts_Amount);
        transferFeeRow = (TableRow) findViewById(ViewIds2.tr_Transfer_Feen);
        failedRow = (TableRow) findViewById(ViewIds2.tr_failed);
        failedText = (TextView) findViewById(ViewIds2.tv_failed);

        nextButton = (Button) findViewById(ViewIds2.nextButton);

        statusStamp = (ImageView) findViewById(ViewIds2.success_stmap);

        nextButton.setOnClickListener(this);

        showBill();

        TextView label_amount = (TextView) this.findViewById(ViewIds2.label_amount);

        // 信用卡还款时使用不同的标题
        if (connectState == 16) {
            // Runs after showBill, so the repayment title and amount label replace what the layout
            // set.
            titleBar.setTitleText(StringResourceIds.repayment_Creditcard);
            label_amount.setText(StringResourceIds.repayment_amount);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onHomeKey() {

        onFunctionTab(null);
    }

}
