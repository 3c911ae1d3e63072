/*
 * Runs a card swipe and returns the card number it reads to the caller as an "account" extra with
 * RESULT_OK. onSwiperStatus branches on the code: 0 is success, 1 is a user cancel, and 2 or 3
 * together with status 1 shows a no-response dialog. startSearch chooses among candidate card
 * entries. An empty list goes through post to a dialog, one entry is picked automatically, and
 * several get a list dialog kept in the field dialog. finishActivity resets and stops the swiper
 * before finishing.
 */
package com.midario.pos.hp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.midario.framework.swiper.SwiperFactory;
import com.midario.framework.swiper.SwiperType;
import com.midario.framework.swiper.bluetooth.BluetoothSwiper;
import com.midario.framework.swiper.listener.IntCallback;
import com.midario.zztong.hp.log.Logger;
import com.midario.card.ui.SwiperCardView;

import java.util.ArrayList;

public class SwipeCard extends ZZTong {

    SwiperCardView cardSwipeHelper;

    LinearLayout contentLayout = null;

    /**
     * 提示刷卡用户选择借贷卡的dialog
     */
    AlertDialog dialog;

    private Handler statusHandler = new SwipeCardHandler(this);

    /**
     * The status is wrapped in a Bundle under "status" and sent to SwipeCardHandler through
     * statusHandler. onCreate sends 1 before the swipe starts.
     */
    protected void sendStatus(int status) {

        Logger.error("refreshStatus", "" + status);
        Message msg = new Message();
        Bundle b = new Bundle();
        b.putInt("status", status);
        msg.setData(b);
        statusHandler.sendMessage(msg);
    }

    @Override
    public void onSwiperStatus(int status, int code, String pan, boolean book) {

        super.onSwiperStatus(status, code, pan, book);
        Logger.error("onSwiperStatus", status + " : " + code);
        // Code 0 means a card number was read. For a P27 Bluetooth swiper with book set, a confirm
        // dialog with back and restart listeners is shown instead of returning the number.
        if (0 == code) {
            if (SwiperFactory.getCurrent().getSwiperType() == SwiperType.P27_BLUETOOTH && book) {
                showConfirmDialog(this, getString(StringResourceIds.tip), getString(StringResourceIds.text_ddt), false,
                        new SwipeCardBackListener(this), new SwipeCardRestartListener(this));
            } else {
                Log.i("result", "pan read");
                // SuperTransferAccounts.onActivityResult reads this same "account" key.
                setResult(RESULT_OK, new Intent().putExtra("account", pan));
                Logger.info("dmoss", "SwipeCard Close");
                finishActivity();
            }
        } else if (1 == code) {
            Toast.makeText(SwipeCard.this, StringResourceIds.user_cancel, Toast.LENGTH_SHORT).show();
            finishActivity();
        } else if ((2 == code || 3 == code) && status == 1) {
            showConfirmDialog(this, getString(StringResourceIds.tip), getString(StringResourceIds.card_no_response),
                    false, new SwipeCardCloseListener(this), new SwipeCardRestartListener(this));
        }

    }

    @Override
    public void post(Runnable task) {
        showDialogWithListener(this, getString(StringResourceIds.tip_title),
                getString(StringResourceIds.no_available_card), false, new RunnableClickListener(this, task));
    }

    @Override
    public void startSearch(ArrayList<String> list, IntCallback intcallback) {
        // With exactly one entry, the callback gets index 0 without asking the user.
        if (0 == list.size()) {
            post(new SwiperCancelTask(this, intcallback));
        } else if (1 == list.size()) {
            intcallback.onResult(0);
        } else {

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setCancelable(false);
            ArrayAdapter<String> listAdapter = new ArrayAdapter<String>(this, LayoutIds.simple_list_item, list);
            builder.setAdapter(listAdapter, new SwiperChoiceListener(this, intcallback));
            builder.setTitle(StringResourceIds.please_select_card_type);
            // The list dialog is kept in a field and cannot be cancelled, so the user has to pick
            // an entry through SwiperChoiceListener.
            dialog = builder.create();
            dialog.show();

        }
    }

    @Override
    public void finishActivity() {
        // If the activity is already finishing, the swiper reset, stop and finish are skipped and
        // only a log line is written.
        if (!isFinishing()) {
            this.resetSwiper();
            this.stopSwiper();
            super.finishActivity();
        } else {
            Logger.info("VPOS", "ignore stopApdu");
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    public void stop() {
        runOnUiThread(new DismissSelectAppTask(this));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        this.setContentView(LayoutIds.vpos);
        super.onCreate(savedInstanceState);
        // The swiper is reset before the status message and swipe start below.
        this.resetSwiper();
        titleBar.setVisibility(View.GONE);
        contentLayout = (LinearLayout) this.findViewById(ViewIds2.llContent);
        sendStatus(1);

        // 设置蓝牙刷的pin输入模式
        if (SwiperFactory.getCurrent().getSwiperType() == SwiperType.M35_BLUETOOTH) {
            // pinMode is a static flag set here only for the M35 Bluetooth swiper. onDestroy
            // clears it for every swiper type, so the setting does not outlive this screen.
            BluetoothSwiper.pinMode = true;
        }

        startSwipe();

    }

    @Override
    protected void onDestroy() {

        // The animation is stopped only if cardSwipeHelper was set, and the reference is then
        // dropped.
        if (cardSwipeHelper != null) {
            cardSwipeHelper.stopAnimation();
            cardSwipeHelper = null;
        }
        BluetoothSwiper.pinMode = false;
        super.onDestroy();
    }

    @Override
    public void onHomeKey() {

        Logger.info("onSwiperPlugOff", "Go back!");
        // The Home key both switches tabs and finishes this screen, so the swiper is also reset
        // and stopped.
        onFunctionTab(null);
        this.finishActivity();
    }

}
