/*
 * Turns swiper requests into Messages that carry the caller's cookie under "listenerId" and queues
 * them on one background HandlerThread. A SwiperHandler built with this object handles them there,
 * one at a time in send order, away from the caller's thread. Queries, printing, mode switches and
 * stop(long) act directly on the current ExtendedSwiper in device, which stays null until
 * setCallback and is dropped by enableMode. Registered SwiperCallbacks, keyed by start time,
 * receive fanned-out calls such as post, startSearch, onBatteryLow and stop. The what codes are 0
 * connect, 1 swipe, 2 bank info or password, 3 PIN, 4 amount, 5 and 6 encryption, and -2 reset.
 */
package com.midario.framework.swiper;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;
import android.text.TextUtils;

import com.midario.framework.swiper.listener.IntCallback;
import com.midario.framework.task.DateUtils;
import com.midario.pos.hp.ZZTApplication;
import com.midario.zztong.hp.log.Logger;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;

class ApiSwiper implements SwiperInterface{

    /**
     * Equal to the what code that reset sends.
     */
    private final int sentinelId = -2;
    /**
     * Worker thread whose looper backs handler, so every queued request is processed on it one
     * message at a time.
     */
    private HandlerThread workThread;
    private Handler handler;
    /**
     * Keyed by each callback's getStartTime, so registering a second callback with the same start
     * time replaces the first, and removal also goes by that time.
     */
    Hashtable<Long, SwiperCallback> listeners;
    /**
     * Volatile so that a clear made by enableMode on one thread is seen by reads on another, such
     * as getCsn or encryptCsn.
     */
    volatile String csn;
    /**
     * Read by getFactor and getFactorPrefix.
     */
    String factor;

    /**
     * Starts as NORMAL_TRANS and changes only through setTransType, when the device accepts the
     * new type.
     */
    TransType transType = TransType.NORMAL_TRANS;

    /**
     * Null until setCallback and again after enableMode releases it; methods that check it first
     * fall back to false, null or doing nothing.
     */
    ExtendedSwiper device;

   ApiSwiper() {
       workThread = new HandlerThread("ApiSwiper");
       // The thread must be started before getLooper, which returns null for a thread that is not
       // yet alive and otherwise waits until the looper is ready.
       workThread.start();
       handler = new SwiperHandler(this, workThread.getLooper());
       listeners = new Hashtable<>();
   }

    /**
     * Queues what=3 with inputPwd true; earlier PIN requests are not removed, so each one queued
     * is handled.
     */
    final void requestPin(long cookie) {
        Message message = Message.obtain();
        message.what = 3;
        Bundle bundle = new Bundle();
        bundle.putLong("listenerId", cookie);
        bundle.putBoolean("inputPwd", true);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Queues what=2 with getBankInfo true; it does not clear pending what=2 messages, but a later
     * requestPwd drops this one if it is still queued.
     */
    final void requestBankInfo(long cookie) {
        Message message = Message.obtain();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putLong("listenerId", cookie);
        bundle.putBoolean("getBankInfo", true);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    /**
     * Builds a 16-character value: the current local time as 14 digits in yyyyMMddHHmmss form
     * followed by "80", which is the part getFactorPrefix cuts at 14.
     */
    final String createFactor() {
        Logger.error("ApiSwiper", "create factor");
        return DateUtils.format(new Date(), "yyyyMMddHHmmss") + "80";
    }

    @Override
    public void connect(long cookie) {
        // Drops any connect still waiting, so several quick calls yield one connect carrying the
        // newest cookie.
        handler.removeMessages(0);
        Message message = Message.obtain();
        message.what = 0;
        Bundle bundle = new Bundle();
        bundle.putLong("listenerId", cookie);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void setStatusListener(SwiperCallback cb) {
        Logger.info("ApiSwiper", "register " + cb.getStartTime());
        listeners.put(Long.valueOf(cb.getStartTime()), cb);
    }

    @Override
    public void setCallback(ExtendedSwiper callback) {
        device = callback;
    }

    @Override
    public void post(Runnable r) {
        // Hands the same Runnable to every registered listener, so it is posted once per listener;
        // with none registered it is not posted at all.
        for (SwiperCallback listener2 : listeners.values()) {
            listener2.post(r);
        }
    }

    @Override
    public void confirmAmount(String amount, long cookie) {
        // Only the newest what=4 request stays queued. encryptByKey15 and encryptByKey13 do not
        // drop earlier messages, so theirs are all handled in order.
        handler.removeMessages(4);
        Message message = Message.obtain();
        message.what = 4;
        Bundle bundle = new Bundle();
        bundle.putLong("listenerId", cookie);
        message.setData(bundle);
        message.obj = amount;
        handler.sendMessage(message);
    }

    @Override
    public void startSearch(ArrayList<String> filter, IntCallback callback) {
        Logger.info("ApiSwiper", "callback size:" + listeners.size());
        for (SwiperCallback cb : listeners.values()) {
            cb.startSearch(filter, callback);
        }
    }

    @Override
    public boolean printBitmap(int pos, Bitmap data) {
        return device.printBitmap(pos, data);
    }

    @Override
    public boolean enableMode(ConnectSource mode) {
        // Example: with the device on channel A, enableMode(A) or enableMode(null) clears csn,
        // closes and nulls the device and returns true, while enableMode(B) changes nothing and
        // returns false. With no device, only null returns true.
        if (mode == null || (device != null && mode == device.getType().channel)) {
            // Cleared so that encryptCsn finds an empty csn and sends nothing once the device is
            // gone.
            csn = null;
            if (device != null) {
                device.closeDevice();
            }
            device = null;
            return true;
        }
        return false;
    }

    @Override
    public boolean setTransType(TransType type) {
        if (device != null) {
            // The device decides whether it supports the type; transType keeps its old value on
            // false, and with no device the call returns false without asking.
            boolean result = device.checkTransType(type);
            Logger.info("ApiSwiper", "set " + type + " result: " + result);
            if (result) {
                transType = type;
            }
            return result;
        }
        return false;
    }

    @Override
    public boolean printString(String name) {
        // Requires a device. printString, printStringAndBitmap, printBitmap, isReady, isEnabled and
        // isCharging all throw NullPointerException when none is set.
        return device.printString(name);
    }

    @Override
    public boolean printStringAndBitmap(String ksn, Bitmap image) {
        return device.printStringAndBitmap(ksn, image);
    }

    @Override
    public void onBatteryLow() {
        // The event is reported to the application tracker before listeners are told, and it is
        // reported even when none are registered.
        HashMap<String, String> event = new HashMap<>(4);
        event.put("desc", "低电量");
        ZZTApplication.getInstance().trackEvent("TipsLowBattery", event);
        for (SwiperCallback listener2 : listeners.values()) {
            listener2.onBatteryLow();
        }
    }

    @Override
    public void startSwipe(long cookie) {
        // Only the newest pending swipe request stays queued.
        handler.removeMessages(1);
        Message message = Message.obtain();
        message.what = 1;
        Bundle bundle = new Bundle();
        bundle.putLong("listenerId", cookie);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void removeStatusListener(SwiperCallback listener) {
        Logger.info("ApiSwiper", "unregister " + listener.getStartTime());
        // Clears every pending message and callback on the worker, including requests queued with
        // other listeners' cookies, before this listener is removed.
        handler.removeCallbacksAndMessages(null);
        listeners.remove(Long.valueOf(listener.getStartTime()));
    }

    @Override
    public void encryptByKey15(String plainData, long cookie) {
        // plainData travels in obj with no factor in the bundle, unlike encryptCsn, which also
        // uses what=6.
        Message message = Message.obtain();
        message.what = 6;
        Bundle bundle = new Bundle();
        bundle.putLong("listenerId", cookie);
        message.setData(bundle);
        message.obj = plainData;
        handler.sendMessage(message);
    }

    @Override
    public String getCsn() {
        return csn;
    }

    @Override
    public void requestPwd(long cookie) {
        // what=2 is shared with requestBankInfo and sendPwd, so this also discards their
        // pending requests.
        handler.removeMessages(2);
        Message message = Message.obtain();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putLong("listenerId", cookie);
        bundle.putBoolean("getBankInfo", false);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void encryptByKey13(String plainData, long cookie) {
        // Same shape as encryptByKey15, but with what=5.
        Message message = Message.obtain();
        message.what = 5;
        Bundle bundle = new Bundle();
        bundle.putLong("listenerId", cookie);
        message.setData(bundle);
        message.obj = plainData;
        handler.sendMessage(message);
    }

    @Override
    public String getFactor() {
        return factor;
    }

    @Override
    public void encryptCsn(long cookie) {
       Message message = Message.obtain();
       message.what = 6;
       Bundle bundle = new Bundle();
       bundle.putLong("listenerId", cookie);
       // A fresh factor is made on every call, even when csn is empty and nothing is sent.
       bundle.putString("factor", createFactor());
       message.setData(bundle);
       // TextUtils.isEmpty treats null and "" alike, so a csn cleared by enableMode is skipped
       // here.
       if (TextUtils.isEmpty(csn)) {
           Logger.info("ApiSwiper", "csn already clear. ignore");
       } else {
           // Sent as what=6, the same code encryptByKey15 uses, with csn in obj where that method
           // puts its key.
           message.obj = csn;
           handler.sendMessage(message);
       }
    }

    @Override
    public void sendPwd(String pwd, long cookie) {
        // Pending what=2 messages are not removed, so a queued requestPwd or requestBankInfo still
        // runs ahead of this one.
        Message message = Message.obtain();
        message.what = 2;
        Bundle bundle = new Bundle();
        bundle.putLong("listenerId", cookie);
        if (pwd == null) {
            // A null pwd is sent as "0" under the "pwd" key.
            pwd = "0";
        }
        bundle.putString("pwd", pwd);
        message.setData(bundle);
        handler.sendMessage(message);
    }

    @Override
    public void reset() {
        Logger.info("ApiSwiper", "send clear factor");
        Message message = Message.obtain();
        // Carries no bundle and so no listenerId; it waits behind any requests already queued.
        message.what = -2;
        handler.sendMessage(message);
    }

    public String getFactorPrefix() {
        // Example: a value shaped like createFactor's output, 14 timestamp digits plus "80",
        // yields those 14 digits; a non-null factor shorter than 14 characters makes substring
        // throw StringIndexOutOfBoundsException.
        return factor != null ? factor.substring(0, 14) : null;
    }

    @Override
    public boolean isReady() {
        return device.getType().available;
    }

    @Override
    public boolean isBusy() {
        // True only when a device is set, connected, and its type's debug flag is set.
        return device != null && device.isConnected() && device.getType().debug;
    }

    @Override
    public boolean isOpen() {
        // With no device this reports true; otherwise it follows the device's connection state.
        return device != null ? device.isConnected() : true;
    }

    @Override
    public ConnectSource getDeviceMode() {
        // Returns null when no device is set, as getSwiperType also does.
        return device != null ? device.getType().channel : null;
    }

    @Override
    public SwiperType getSwiperType() {
        return device != null ? device.getType() : null;
    }

    @Override
    public boolean isEnabled() {
        // Returns the device type's voice flag, while isCharging returns its encrypted flag.
        return device.getType().voice;
    }

    @Override
    public boolean isCharging() {
        return device.getType().encrypted;
    }

    @Override
    public void stop(long cookie) {
        // Runs on the caller's thread: the worker may be blocked inside the operation being
        // cancelled.
        Logger.info("ApiSwiper", cookie + " stop");
        if (device != null) {
            device.stopOperation();
        }
    }

    @Override
    public void stop() {
        // Forwards to each listener's stop; unlike stop(long), it does not touch the device.
        for (SwiperCallback listener : listeners.values()) {
            listener.stop();
        }
    }
}
