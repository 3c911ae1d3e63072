/*
 * Drives the card-reader connection screen as a sequence of integer statuses. sendStatus posts
 * each status to uiHandler, and showView swaps the single view in the content area; the Integer
 * tag on the shown view tells goBack which step is on screen. connectSwiper opens a voice reader
 * directly or posts status 4 for other types, and getBluetoothFilter supplies a name string for
 * the chosen model. openSwiperAt reports whether opening worked, and a successful connection ends
 * the activity with RESULT_OK.
 */
package com.midario.pos.hp;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.midario.framework.ClientEngine;
import com.midario.framework.swiper.ConnectSource;
import com.midario.framework.swiper.SwiperFactory;
import com.midario.framework.swiper.SwiperType;
import com.midario.framework.swiper.bluetooth.DeviceLookup;
import com.midario.framework.swiper.bluetooth.IntPair;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.swiper.SwiperUtils;

public class ConnectSwiperActivity extends ZZTong {

    /**
     * Static, so the value is shared by every instance and outlives the activity. onCreate sets it
     * to 1 when backupServerUrl equals "HXZZT", and goBack resets it to 2.
     */
    static int connectState2 = 2;
    private RelativeLayout contentLayout = null;
    SwiperType swiperType;
    String modelName = "";

    /**
     * Keeps at most one child: any existing view is removed before the new one is added to fill
     * the layout.
     */
    void showView(View view) {
        if (contentLayout.getChildCount() != 0) {
            contentLayout.removeAllViews();
        }
        contentLayout.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    final int[] getIntArray2(int resId) {
        return getResources().getIntArray(resId);
    }

    /**
     * Tag 4 steps back to status 2 unless isReturning is set, in which case it finishes. Tag 2
     * finishes, and any other Integer tag leaves the back key without effect. An untagged view or
     * an empty layout finishes.
     */
    final void goBack() {
        if (contentLayout.getChildCount() != 0) {
            final View view = contentLayout.getChildAt(0);
            Object value = view.getTag();
            if (value instanceof Integer) {
                int type = (Integer) value;
                switch (type) {

                    case 4:
                        if (!isReturning) {
                            connectState2 = 2;
                            sendStatus(2);
                        } else {
                            finish();
                        }
                        break;
                    case 2:
                        finish();
                        break;
                }
            } else {
                finish();
            }
        } else {
            finish();
        }
    }


    /**
     * A voice reader must be plugged in: when SwiperUtils reports no plugin, only a toast is
     * shown. Otherwise status 8 is posted and the reader is opened with a null address, while
     * every other type posts status 4.
     */
    final void connectSwiper() {
        SwiperUtils.clear();
        if (isVoiceSwiper(swiperType)) {
            if (!SwiperUtils.isVoicePlugin()) {
                Toast.makeText(this, StringResourceIds.device_unplugged, Toast.LENGTH_SHORT)
                        .show();
            } else {
                sendStatus(8);
                openSwiperAt(null);
            }
        } else {
            sendStatus(4);
        }

    }

    /**
     * The local modelName hides the field of the same name. Types not listed give null, and
     * swiperType must already be set, since a switch on a null enum throws NullPointerException.
     */
    final String getBluetoothFilter() {
        String modelName = null;
        switch (swiperType) {
            case KOAL_BLUETOOTH:
                modelName = "ZZT";
                break;
            case NEWLAND_BLUETOOTH :
                modelName = "ME30";
                break;
            case ME15_BLUETOOTH :
                modelName = "ME15";
                break;
            case M35_BLUETOOTH :
                modelName = "M35";
                break;
            case M36_BLUETOOTH :
                modelName = "M36";
                break;
                case ME31_BLUETOOTH :
                    modelName = "ME31";
                    break;
            case ME368_BLUETOOTH :
                modelName = "M368";
                break;
            case M188_BLUETOOTH :
                modelName = "M188";
                break;
            case M1218_BLUETOOTH :
                modelName = "M1218";
                break;
            case I21B_BLUETOOTH :
                modelName = "AC";
                break;
            case P27_BLUETOOTH :
                modelName = "P27";
                break;
            default:
                break;
        }

        return modelName;
    }

    /**
     * The message is delivered later through the handler's queue, so the caller continues before
     * the status is handled.
     */
    protected void sendStatus(int s) {
        Bundle data = new Bundle();
        data.putInt("status", s);
        Message msg = new Message();
        msg.setData(data);
        uiHandler.sendMessage(msg);
    }

    /**
     * On success the address is stored as the Bluetooth MAC (null on the voice path) and
     * onSwiperStatus receives 0 and 4. On failure the reader's connect source and the lookup
     * pairing are cleared before the error toast and finishActivity.
     */
    public void openSwiperAt(String address) {
        if (SwiperFactory.openSwiper(this, swiperType, address)) {
            SwiperUtils.setBluetoothMac(address);
            onSwiperStatus(0, 4, null, false);
        } else {
            SwiperFactory.getCurrent().enableMode((ConnectSource) null);
            DeviceLookup.getInstance(this).setIntPair((IntPair) null);
            Toast.makeText(this, StringResourceIds.error_connect_bluetooth, Toast.LENGTH_SHORT)
                    .show();
            finishActivity();
        }
    }
    @Override
    public MenuItem getTitleBarConfig() {
        return new MenuItem(getString(StringResourceIds.swipe_select_title), true, new ConnectSwiperClickListener(this));
    }

    /**
     * Created with the instance, so it already exists when onCreate calls sendStatus.
     */
    private Handler uiHandler = new ConnectSwiperHandler(this);
    private boolean isReturning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(LayoutIds.swipert_activity);
        super.onCreate(savedInstanceState);
        contentLayout = (RelativeLayout) findViewById(ViewIds2.swiperContent);
        if ("HXZZT".equalsIgnoreCase(ClientEngine.backupServerUrl)) {
            connectState2 = 1;
        }
        // Only 32 is passed through from the Intent; a missing extra (-1) or any other value
        // starts at status 2.
        int state = getIntent().getIntExtra("SWIPER_STATE", -1);
        if (state == 32) {
            sendStatus(state);
        } else {
            sendStatus(2);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is always consumed and routed through goBack, so the step on screen decides whether
        // to close.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onConnectSuccess() {
        Logger.info("ConnectSwiperActivity", "---onConnectSuccess--");
        // The result is set before finishing so the caller receives RESULT_OK.
        setResult(RESULT_OK);
        finishActivity();
    }
}
