/*
 * Handler that switches the VPOS content area between the card-reading, PIN, amount-confirmation
 * and four-elements screens. It chooses by the "status" integer in each message's data bundle. It
 * holds the activity through a weak reference and drops messages once the activity is gone. Each
 * screen replaces whatever contentLayout held before. The PIN and four-elements screens attach
 * listeners that feed user input back into VPOS and the current swiper.
 */
package com.midario.pos.hp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.TextView;

import com.midario.framework.BaseActivity;
import com.midario.framework.swiper.SwiperFactory;
import com.midario.framework.task.HexUtils;
import com.midario.zztong.hp.klf.FourElementsScreen;
import com.midario.zztong.hp.klf.PWDScreen2;
import com.midario.zztong.hp.klf.SwiperCardLayout;
import com.midario.zztong.hp.log.Logger;
import com.midario.card.ui.SwiperCardView;

import java.lang.ref.WeakReference;
import java.text.DecimalFormat;

class VposMessageHandler extends Handler{

	/**
	 * The reference is weak so that a queued message does not keep a finished activity alive.
	 */
	private final WeakReference<VPOS> vposRef;
	public VposMessageHandler(VPOS vpos){
		vposRef = new WeakReference<VPOS>(vpos);
	}

    /**
     * Shown for the PIN statuses when the message reports no keyboard. It replaces all content
     * with a full-size static layout and attaches no listeners.
     */
    static void showNoKeyboardScreen(VPOS vpos){

        ViewGroup view = (ViewGroup) LayoutInflater.from(vpos).inflate(LayoutIds.nokeyboard, null);
        vpos.contentLayout.removeAllViews();
        vpos.contentLayout.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    static void showPwdScreen(VPOS vpos){

        ViewGroup pwdLayout = (ViewGroup) LayoutInflater.from(vpos).inflate(
                LayoutIds.pwdscreen, null);
        PWDScreen2 screen = (PWDScreen2) pwdLayout
                .findViewById(ViewIds2.pwdView);
        // The shared total is in hundredths and is shown with two decimals, so 12345 shows 123.45.
        // The pattern has no integer digit, so 50 shows ".50".
        VPOS.maxAmountUnused = VPOS.totalAmount / 100d;
        Logger.info("result", "转账金额:"+VPOS.transferAmount);
        String amount = new DecimalFormat(".00")
                .format(VPOS.maxAmountUnused);
        // The amount row is visible only when VPOS.isNotTransferAction is true.
        screen.showAmount(VPOS.isNotTransferAction ? View.VISIBLE : View.GONE,
                amount);
        screen.setPwdClickListener(new PwdInputListener(vpos));
        screen.setCloseListener(new PwdCloseListener(vpos));
        vpos.contentLayout.removeAllViews();
        vpos.contentLayout.addView(pwdLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public BaseActivity getVpos() {
		return vposRef.get();
	}

	@Override
	public void handleMessage(Message msg) {
		// The cast relies on the constructor having stored a VPOS.
		VPOS vpos = (VPOS) getVpos();
		if (vpos == null) {
			return;
		}
		Bundle bundle = msg.getData();
		// A missing status reads as 0, which falls to the default branch and leaves the screen
		// unchanged.
		int status = bundle.getInt("status");

		switch (status) {
			case 1://等待刷卡-------------
			{
                Logger.info ("VPOS", "等待刷卡-------------");
				View view;
				long t = SystemClock.elapsedRealtime();
				// Readers without PIN support get a SwiperCardLayout whose back action goes
				// through this handler. Others get a SwiperCardView, which is also kept in
				// swiperCardView.
				if (!SwiperFactory.getCurrent().isEnabled()) {
					SwiperCardLayout swipercard1 = new SwiperCardLayout(vpos, null);
					Logger.info("VPOS", "new SwiperCardView: not mSupportPwd");
					view = swipercard1;
					swipercard1.setVisibility(1);
					swipercard1.setIsSwiperOn(true);
					swipercard1.setBackListener(new BackListenerAdapter(this));
				} else {
					vpos.swiperCardView = new SwiperCardView(vpos, null);
					Logger.info("VPOS", "new SwiperCardView: mSupportPwd");
					view = vpos.swiperCardView;
				}
				// Clearing first keeps a single child in contentLayout. The elapsed times are
				// logged to measure the swap.
				if (vpos.contentLayout.getChildCount() != 0) {
					vpos.contentLayout.removeAllViews();
				}
				Logger.info("VPOS", "remove : " + (SystemClock.elapsedRealtime() - t));
				vpos.contentLayout.addView(view);
				Logger.info("VPOS", "addView : " + (SystemClock.elapsedRealtime() - t));
				break;
			}
			case 2://等待输入密码-------------
			case 3://等待输入密码-------------
			{
                Logger.info("VPOS", "等待输入密码-------------");
                // Statuses 2 and 3 are handled alike. A missing hasKeyBoard flag counts as false
                // and shows the no-keyboard screen.
                if (msg.getData().getBoolean("hasKeyBoard", false)) {
                    showPwdScreen(vpos);
                }else{
                    showNoKeyboardScreen(vpos);
                }
				break;
			}
			case 4://等待确认金额-------------
			{
                Logger.info ("VPOS", "等待确认金额-------------");
				ViewGroup pwdLayout = (ViewGroup) LayoutInflater.from(vpos).inflate(LayoutIds.securitykeyboard0,null);
				TextView tv = (TextView) pwdLayout.findViewById(ViewIds2.text_warning);
				tv.setText(StringResourceIds.please_confirm_money);
				vpos.contentLayout.removeAllViews();
				vpos.contentLayout.addView(pwdLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
				break;
			}
			case 7://dialog:四要素
			{
				// The title bar is made visible only in this branch.
				vpos.titleBar.setVisibility(View.VISIBLE);
                ViewGroup layout_four_element = (ViewGroup) LayoutInflater.from(vpos).inflate(LayoutIds.layout_four_element, null);

                vpos.contentLayout.removeAllViews();
                vpos.contentLayout.addView(layout_four_element, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

				final FourElementsScreen screen = (FourElementsScreen) layout_four_element.findViewById(ViewIds2.four_element_screen);
				// This uses the same conversion as the PIN screen, so 100 shows 1.00.
				VPOS.maxAmountUnused = VPOS.totalAmount / 100d;

				String amount = new DecimalFormat(".00").format(VPOS.maxAmountUnused);
				screen.amountView.setText(amount);

				// The plain card number from swipeData is shown masked but stored unmasked on the
				// screen for the later check.
				String cardNo = (String) vpos.swipeData.get("PlainAccountKey");
				screen.accountView.setText(HexUtils.maskCardNo(cardNo));
				screen.accountNumber = cardNo;
				// The listener reads the screen's fields at click time, so the submitted values
				// are the ones present when the user clicks.
				screen.setOnClickListener(new FourElementsClickListener(this,vpos, screen));
				break;
			}
			// Statuses 5 and 6, like any other unlisted value, leave the screen unchanged.
			default:
				break;
		}
	}
}
