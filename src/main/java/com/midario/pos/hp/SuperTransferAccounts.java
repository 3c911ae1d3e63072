/*
 * Collects a receiver card number, name and amount, checks them in a fixed order, and when all
 * pass starts a card swipe that hands off to SuperTransferSubmitTask. The field pendingAction
 * remembers which of three swipes was started last: 16 is the transfer, 32 reads the receiver's
 * card and 64 is the fast transfer. resetSwipeTimer uses it to restart the same swipe. The
 * launching intent's "action" byte is stored in connectState, and the value 16 relabels the screen
 * for credit card repayment. A result with request code 1 copies its "account" extra into the card
 * number field.
 */
package com.midario.pos.hp;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.midario.framework.swiper.TransType;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.MenuItem;

public class SuperTransferAccounts extends ZZTong {

    /**
     * 卡号输入框
     */
    EditText cardNoInput;

    /**
     * 收款人姓名
     */
    EditText receiverNameInput;

    /**
     * 转账金额
     */
    EditText amountInput;

    /**
     * 同意按钮选择框
     */
    private CheckBox agreeCheckBox;

    /**
     * 待办任务
     */
    private int pendingAction = 16;

    /**
     * The transfer swipe starts only when checkGpsEnabled(true) returns true, and pendingAction is
     * set to 16 only in that case. It passes false to setAndStartSwipe, where startCardSwipe
     * passes true.
     */
    private void startTransferSwipe() {
        if (checkGpsEnabled(true)) {
            pendingAction = 16;
            setAndStartSwipe(TransType.SUPER_TRANS, false, new SuperTransferSubmitTask(this));
        }
    }

    protected int getLayoutId() {
        return LayoutIds.super_transfer_account;
    }

    protected void bindViews() {

        // Precondition: the launching intent must carry extras holding an "action" byte. The value
        // goes into the inherited connectState, and only 16 changes the screen below.
        connectState = getIntent().getExtras().getByte("action");

        // setPadding takes pixels, so only the right edge of the menu icon gets a 10 px gap from
        // the title bar edge.
        int padding = 10;
        ImageView menu = new ImageView(this);
        menu.setImageResource(DrawableIds.more);
        menu.setPadding(0, 0, padding, 0);
        menu.setOnClickListener(new SuperTransferClickListener(this));
        titleBar.addRightView(menu);

        cardNoInput = (EditText) findViewById(ViewIds2.receiverCardNo);
        receiverNameInput = (EditText) findViewById(ViewIds2.receiverName);
        amountInput = (EditText) findViewById(ViewIds2.transferAmount);
        agreeCheckBox = (CheckBox) findViewById(ViewIds2.cbAgree);
        findViewById(ViewIds2.btnAgreement).setOnClickListener(this);
        findViewById(ViewIds2.nextButton).setOnClickListener(this);
        findViewById(ViewIds2.swipeCard).setOnClickListener(this);

        Logger.error("kwalsh", "CreditCardRepay:" + connectState);

        // 信用卡还款
        if (connectState == 16) {
            Logger.error("kwalsh", "CreditCardRepay----:" + connectState);
            // With connectState 16 the transfer form is reused for credit card repayment, so the
            // title, explanation link, amount label and button text are swapped. The agreement row
            // is made INVISIBLE rather than GONE, so it still takes up its layout space.
            titleBar.setTitleText(StringResourceIds.repayment_Creditcard);
            findViewById(ViewIds2.agreeSuperLL).setVisibility(View.INVISIBLE);
            ((TextView) findViewById(ViewIds2.btnAgreement)).setText(getResources().getString(
                    StringResourceIds.repayment_explain));
            ((TextView) findViewById(ViewIds2.label_amount)).setText(StringResourceIds.repayment_amount);
            ((Button) findViewById(ViewIds2.nextButton)).setText(getResources().getString(
                    StringResourceIds.Immediately_repayment));
        }
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // Only request code 1 is handled here. A cancelled result or one without data leaves the
        // card field unchanged, and every other request code goes to the superclass.
        if (1 == requestCode) {
            if (Activity.RESULT_OK == resultCode && null != data) {
                cardNoInput.setText(data.getStringExtra("account"));
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == ViewIds2.nextButton) {
            transfer(v);

        } else if (id == ViewIds2.btnAgreement) {
            Intent intent = new Intent(this, ShowHtml.class);
            intent.putExtra("ShowHtml_Title_Key", this.getString(StringResourceIds.super_transfer_agreement));
            intent.putExtra("ShowHtml_Html_Path_Key", ZZTConfig.terminalId);
            startActivity(intent);
        } else if (ViewIds2.swipeCard == id) {
            // This records 32 and starts the swipe that reads the receiver's
            // card.
            startCardSwipe();
        }
        // super.onClick runs for every click, after the local handling of the three buttons above.
        super.onClick(v);

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate. bindViews runs last because it uses the
        // inherited titleBar and looks up views in that layout.
        this.setContentView(getLayoutId());
        super.onCreate(savedInstanceState);
        bindViews();

    }

    @Override
    public void onHomeKey() {

        onFunctionTab(null);
    }

    @Override
    public void onConnectSuccess() {

        super.onConnectSuccess();
        Log.i("result", "onConnectSuccess");
    }

    /**
     * The checks run in order and only the first failure is reported: empty card number, invalid
     * card number, blank name, invalid name, empty or lone "." amount, then unticked agreement.
     * Spaces are removed from the card number first, so "6222 0200" is checked as "62220200". The
     * amount is not parsed here, so "1." passes. The flag validate is true when a check failed,
     * and only then is the dialog shown.
     */
    public void transfer(final View view) {

        boolean validate = true;
        int errorMessageResourceId = 0;
        String account = cardNoInput.getText().toString().replace(" ", "");
        String name = receiverNameInput.getText().toString();

        String amountStr = amountInput.getText().toString();
        if (TextUtils.isEmpty(account)) {
            errorMessageResourceId = StringResourceIds.super_transfer_error_1;
            // 卡号为空
        } else if (!HexUtils.isValidCardNumber(account)) {
            errorMessageResourceId = StringResourceIds.super_transfer_error_2;

            // 收款人姓名为空
        } else if (TextUtils.isEmpty(name.trim())) {
            errorMessageResourceId = StringResourceIds.super_transfer_error_3;
            // 用户名不合法
        } else if (!HexUtils.isValidName(name)) {
            errorMessageResourceId = StringResourceIds.input_right_user_name_tip;
            // 金额为空
        } else if (TextUtils.isEmpty(amountStr) || ".".equals(amountStr)) {
            errorMessageResourceId = StringResourceIds.super_transfer_error_4;
            // 请认真阅读...
        } else if (!agreeCheckBox.isChecked()) {
            errorMessageResourceId = StringResourceIds.super_transfer_error_5;
        } else {
            // Every check has passed at this point. Clearing the flag makes the code below start
            // the swipe instead of showing a message.
            validate = false;
        }

        if (validate) {
            showMessage(errorMessageResourceId);
        } else {
            startTransferSwipe();
        }

    }

    /**
     * The dialog cannot be cancelled, so only OK closes it. The null listener means OK just
     * dismisses it.
     */
    private void showMessage(int resId) {
        (new AlertDialog.Builder(this)).setTitle(StringResourceIds.tip)
                .setIcon(android.R.drawable.ic_dialog_info).setCancelable(false)
                .setPositiveButton(android.R.string.ok, null).setMessage(resId).show();
    }

    @Override
    public void resetSwipeTimer() {

        super.resetSwipeTimer();
        // Restarts whichever swipe pendingAction names. Because the field starts at 16, the
        // transfer swipe is the default, and any value other than 16, 32 or 64 restarts nothing.
        switch (pendingAction) {
        case 16:
            startTransferSwipe();
            break;
        case 32:
            startCardSwipe();
            break;
        case 64:
            startFastTransfer();
            break;
        default:
            break;
        }
    }

    private void startCardSwipe() {

        pendingAction = 32;
        setAndStartSwipe(TransType.SUPER_TRANS, true, new StartSwipeCardTask(this));
    }

    @Override
    public MenuItem getTitleBarConfig() {
        return new MenuItem(this.getString(StringResourceIds.super_transfer), true);
    }

    /**
     * Unlike startTransferSwipe, this sets pendingAction to 64 before the GPS check. A failed
     * check therefore still makes resetSwipeTimer retry the fast transfer.
     */
    final void startFastTransfer() {
        pendingAction = 64;
        if (checkGpsEnabled(true)) {
            setAndStartSwipe(TransType.SUPER_TRANS, false, new StartFastTransferTask(this));
        }
    }
}
