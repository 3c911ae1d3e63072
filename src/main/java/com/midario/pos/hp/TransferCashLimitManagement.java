/*
 * Shows the merchant's transfer limits and the amounts already credited for the current day and
 * month. The eight values arrive as string extras on the launching Intent. onCreate inflates the
 * layout, binds the eight TextViews and then calls showLimits, which copies the extras into fields
 * and onto those views.
 */
package com.midario.pos.hp;

import android.os.Bundle;
import android.widget.TextView;

import com.midario.zztong.hp.model.MenuItem;

public class TransferCashLimitManagement extends ZZTong {


    private TextView dayLimitView;// 商户当日转账限额
    private TextView monthLimitView;// 商户当月转账限额
    private TextView debitCardLimitView;// 借记卡单笔限额
    private TextView creditCardLimitView;// 信用卡单笔限额
    private TextView dayTotalLimitView;//当日累计已入账金额
    private TextView monthTotalLimitView;//当月累计已入账金额
    private TextView icDebitCardLimitView;//IC卡借记卡单笔限额
    private TextView icCreditCardLimitView;//IC信用卡单笔限额

    /**
     * These fields hold the raw Intent extras; they are read only inside showLimits.
     */
    String dayLimit = null;
    String monthLimit = null;
    String debitCardLimit = null;
    String creditCardLimit = null;
    String dayTotalLimit = null;//当日累计已入账金额
    String monthTotalLimit = null;//当月累计已入账金额
    String icDebitCardLimit = null;
    String icCreditCardLimit = null;

    /**
     * 从intent中获取后台返回的限额数据
     */
    private void showLimits() {
        // Each value is fetched by its exact extra key, so a renamed key arrives as null.
        dayLimit = getIntent().getStringExtra("dayLimit");
        monthLimit = getIntent().getStringExtra("monthLimit");
        debitCardLimit = getIntent().getStringExtra("debitCardLimit");
        creditCardLimit = getIntent().getStringExtra("creditCardLimit");
        dayTotalLimit = getIntent().getStringExtra("dayTotalLimit");
        monthTotalLimit = getIntent().getStringExtra("monthTotalLimit");
        icDebitCardLimit = getIntent().getStringExtra("icDebitCardLimit");
        icCreditCardLimit = getIntent().getStringExtra("icCreditCardLimit");

        // Only the first four values are checked for being present and non-blank. If any of those
        // four is missing, none of the eight views is updated and the layout's own text stays. If
        // all four are present, the remaining four are written even when they are null.
        if (dayLimit != null && dayLimit.trim().length() > 0 && monthLimit != null && monthLimit.trim().length() > 0
                && debitCardLimit != null && debitCardLimit.trim().length() > 0 && creditCardLimit != null && creditCardLimit.trim().length() > 0) {
            //如果后台返回数据不为null，则赋值

            dayLimitView.setText(dayLimit);
            monthLimitView.setText(monthLimit);
            debitCardLimitView.setText(debitCardLimit);
            creditCardLimitView.setText(creditCardLimit);
            dayTotalLimitView.setText(dayTotalLimit);
            monthTotalLimitView.setText(monthTotalLimit);
            icDebitCardLimitView.setText(icDebitCardLimit);
            icCreditCardLimitView.setText(icCreditCardLimit);
        }

    }

    @Override
    public MenuItem getTitleBarConfig() {
        String title = getString(StringResourceIds.Cash_limit);
        return new MenuItem(title, true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, so it is already in place for anything the base
        // class does during its own onCreate.
        setContentView(LayoutIds.transfer_cash_limit_management);
        super.onCreate(savedInstanceState);

        dayLimitView = (TextView) findViewById(ViewIds2.day_transfer_limit);
        monthLimitView = (TextView) findViewById(ViewIds2.month_transfer_limit);
        debitCardLimitView = (TextView) findViewById(ViewIds2.single_debit_card_limit);
        creditCardLimitView = (TextView) findViewById(ViewIds2.single_credit_limit);
        dayTotalLimitView = (TextView) findViewById(ViewIds2.dayTotal_transfer_limit);
        monthTotalLimitView = (TextView) findViewById(ViewIds2.monthTotal_transfer_limit);
        icDebitCardLimitView = (TextView) findViewById(ViewIds2.singleIC_debit_card_limit);
        icCreditCardLimitView = (TextView) findViewById(ViewIds2.singleIC_credit_limit);
        // Must run after all the findViewById calls, because showLimits writes straight into the
        // bound views.
        showLimits();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

}
