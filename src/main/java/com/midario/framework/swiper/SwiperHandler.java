/*
 * Runs the swiper transaction steps one at a time on a Looper thread. Each Message's what selects
 * a step (0 connect, 1 swipe, 2 PIN or bank info, 3 PIN entry or encryption, 4 amount
 * confirmation, 5 and 6 encryption). Its Bundle carries the listener id, and results go back
 * through the SwiperCallback that ApiSwiper registered under that id. Several steps continue the
 * flow by calling ApiSwiper's startSwipe, requestPin or requestBankInfo with the same id. The
 * handler keeps three pieces of state across messages: the listener id, the current step in
 * status, and a cache of card fields. A message with what -2 only clears the encryption factor.
 */
package com.midario.framework.swiper;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.midario.framework.ClientEngine;
import com.midario.framework.xml.MessageBuilder;
import com.midario.zztong.hp.log.Logger;
import com.midario.pos.hp.ZZTApplication;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Set;

class SwiperHandler extends Handler {
    final ApiSwiper swiper;
    /**
     * Step code copied from the last msg.what handled on a connected device, and -1 before that.
     * The encryption, PIN-result and bank-info handlers branch on it or report under it.
     */
    private byte status;
    /**
     * Id of the callback the current message targets; reset to -1 when that listener is no longer
     * registered.
     */
    private long listenerId;
    /**
     * Card fields gathered between steps: the plain account from a swipe, then the getCardInfo
     * entries plus an optional mac. A clone is handed to the callback, and then the cache is
     * cleared.
     */
    private HashMap<String, String> cache;

    public SwiperHandler(ApiSwiper swiper, Looper looper) {
        super(looper);
        this.listenerId = -1L;
        this.cache = new HashMap();
        this.status = -1;
        this.swiper = swiper;
    }

    /**
     * Maps device results to callback codes: OK gives 0, CANCEL 1, TIMEOUT 2, and anything else 3.
     * Other handlers pass these same numbers literally, such as 3 for errors.
     */
    private int toResultCode(SwipeResultCode result) {
        int code;
        switch(result) {
            case OK:
                code = 0;
                break;
            case TIMEOUT:
                code = 2;
                break;
            case CANCEL:
                code = 1;
                break;
            default:
                code = 3;
        }
        return code;
    }

    /**
     * Keeps reading the CSN until it has at least five characters. A good read is stored in
     * swiper.csn and reported as step 0 success. A vanished listener ends the loop silently, and a
     * dropped device ends it with code 3.
     */
    private void dealConnectMessage() {
        int i = 0;

        // polls the CSN up to six times before reporting a failed connection
        while(true) {
            SwiperCallback callback = this.swiper.listeners.get(this.listenerId);
            if(callback == null) {
                return;
            }

            // Checked again on every pass, so a device that drops during polling reports code 3 at
            // once.
            if(this.swiper.device == null || !this.swiper.device.isConnected()) {
                callback.onSwiperStatus(0, 3, (String)null, false);
                return;
            }

            String connectedCSN = this.swiper.device.getCsn();
            // Counted before the length test, so the sixth read can still succeed; only when it is
            // also short does i exceed 5.
            ++i;
            if(!TextUtils.isEmpty(connectedCSN) && connectedCSN.length() >= 5) {
                Logger.error("onSwiperStatus", "连接成功！！！");
                this.swiper.csn = connectedCSN;
                callback.onSwiperStatus(0, 0, (String)null, false);
                return;
            }

            if(i > 5) {
                Logger.error("onSwiperStatus", "dealConnectMessage()连接刷卡器失败SWIPE_ERROR");
                HashMap param = new HashMap(4);
                param.put("desc", "连接刷卡器失败");
                ZZTApplication.getInstance().trackEvent("TipsConnectFailed", param);
                callback.onSwiperStatus(0, 3, (String)null, false);
                return;
            }
        }
    }

    /**
     * Asks the device to confirm the amount. On OK, the swipe is started for either trans type
     * before the step-4 result is reported. The result is reported with its mapped code whether or
     * not confirmation succeeded.
     */
    private void dealConfirmAmountMessage(String inputPwdTip) {
        SwipeResultCode code = this.swiper.device.affirmAmount(inputPwdTip, 30);
        SwiperCallback callback = this.swiper.listeners.get(this.listenerId);
        if(callback != null) {
            if(SwipeResultCode.OK == code) {
                if(TransType.NORMAL_TRANS == this.swiper.transType) {
                    this.swiper.startSwipe(this.listenerId);
                } else if(TransType.SUPER_TRANS == this.swiper.transType) {
                    this.swiper.startSwipe(this.listenerId);
                }
            }

            callback.onSwiperStatus(4, this.toResultCode(code), (String)null, false);
        }

    }

    /**
     * Encrypts the tip with the current factor and reports under step 5 with the mode, the data
     * and the tip. Empty output reports code 3 whatever the step. On success, step 3 also goes on
     * to requestPin, steps 5 and 6 only report, and any other step is logged and dropped. With no
     * listener, the card cache is discarded.
     */
    private void dealEncryptDataMessage(String tip, String mode) {
        String data = this.swiper.device.encryptData(tip, mode, this.swiper.factor);
        SwiperCallback callback = this.swiper.listeners.get(this.listenerId);
        if(callback == null) {
            this.cache.clear();
        } else if(TextUtils.isEmpty(data)) {
            HashMap param = new HashMap(4);
            param.put("desc", "加密数据失败");
            ZZTApplication.getInstance().trackEvent("TipsEncryptErr", param);
            callback.onSwiperStatus(5, 3, mode, data, tip);
        } else if(this.status == 3) {
            callback.onSwiperStatus(5, 0, mode, data, tip);
            this.swiper.requestPin(this.listenerId);
        } else if(this.status != 6 && this.status != 5) {
            Logger.error("ApiSwiper", "dealEncryptDataMessage invalid status:" + this.status);
        } else {
            callback.onSwiperStatus(5, 0, mode, data, tip);
        }

    }

    /**
     * Reads a card and reports under step 1. A null result produces no callback at all.
     */
    private void dealSwipeMessage() {
        SwipeResult2 result = this.swiper.device.swipeCard(this.swiper.factor, 30);
        if(result != null) {
            SwipeResult code = result.status;
            SwiperCallback cb = this.swiper.listeners.get(this.listenerId);
            if(cb != null) {
                switch(code) {
                    case SWIPE_OK:
                        // A successful swipe starts a fresh cache, keeping the plain account under
                        // PlainAccountKey when there is one.
                        this.cache.clear();
                        if(!TextUtils.isEmpty(result.accountData)) {
                            this.cache.put("PlainAccountKey", result.accountData);
                        } else if(TextUtils.isEmpty(result.accountData) && TransType.SUPER_TRANS == this.swiper.transType) {
                            Logger.error("ApiSwiper", "superMode but no plain account!");
                        }

                        boolean icCard;
                        // An extraData of "2" or "6" marks an IC card; for example "2" gives true,
                        // while "1" or an empty value gives false.
                        if(!TextUtils.isEmpty(result.extraData) && ("2".equals(result.extraData) || "6".equals(result.extraData))) {
                            icCard = true;
                        } else {
                            icCard = false;
                        }

                        // Both trans types report the same way; for any other transType value, a
                        // successful swipe produces no callback.
                        switch(this.swiper.transType) {
                            case NORMAL_TRANS:
                                cb.onSwiperStatus(1, 0, result.accountData, icCard);
                                break;
                            case SUPER_TRANS:
                                cb.onSwiperStatus(1, 0, result.accountData, icCard);
                        }
                        break;
                    case SWIPE_CANCEL:
                        HashMap timeoutParams = new HashMap(4);
                        timeoutParams.put("desc", "取消刷卡");
                        ZZTApplication.getInstance().trackEvent("TipsCancel", timeoutParams);
                        cb.onSwiperStatus(1, 1, (String)null, false);
                        break;
                    case SWIPE_ERROR:
                        Logger.error("onSwiperStatus", "dealSwipeMessage()统计刷卡异常SWIPE_ERROR");
                        HashMap param = new HashMap(4);
                        param.put("desc", "刷卡异常");
                        ZZTApplication.getInstance().trackEvent("TipsSwiperErr", param);
                        cb.onSwiperStatus(1, 3, (String)null, false);
                        break;
                    case SWIPE_TIMEOUT:
                        Logger.error("onSwiperStatus", "dealSwipeMessage()统计刷卡超时SWIPE_TIMEOUT");
                        HashMap timeoutParams2 = new HashMap(4);
                        timeoutParams2.put("desc", "刷卡超时");
                        ZZTApplication.getInstance().trackEvent("TipsSwiperErr", timeoutParams2);
                        cb.onSwiperStatus(1, 2, (String)null, false);
                }
            }

        }
    }

    /**
     * On OK, goes on to requestBankInfo. A failure is reported, under the current step with its
     * mapped code, only while status is 2; otherwise a failure produces no callback.
     */
    private void dealInputPwdResult(SwipeResultCode code) {
        SwiperCallback callback = this.swiper.listeners.get(this.listenerId);
        if(callback != null) {
            if(SwipeResultCode.OK == code) {
                this.swiper.requestBankInfo(this.listenerId);
            } else if(this.status == 2) {
                HashMap param = new HashMap(4);
                param.put("desc", "没有获取到密码");
                ZZTApplication.getInstance().trackEvent("TipsInputPwdErr", param);
                Logger.error("onSwiperStatus", "dealInputPwdResult()连接刷卡器状态" + this.toResultCode(code));
                callback.onSwiperStatus(this.status, this.toResultCode(code), (String)null, false);
            }
        }

    }

    /**
     * Collects a PIN on the device and reports under step 3. On OK, result.accountData is passed
     * as the PIN; CANCEL gives code 1, and every other status gives 2.
     */
    private void dealInputPwdMessage() {
        SwipeResult2 result = this.swiper.device.registerPwd(this.swiper.factor, 30);
        SwiperCallback callback = this.swiper.listeners.get(this.listenerId);
        if(callback != null) {
            String pwd;
            switch(result.status) {
                case SWIPE_OK:
                    pwd = result.accountData;
                    callback.onSwiperStatus(3, 0, pwd);
                    break;
                case SWIPE_CANCEL:
                    callback.onSwiperStatus(3, 1, (String)null, false);
                    break;
                default:
                    callback.onSwiperStatus(3, 2, (String)null, false);
            }
        }

    }

    /**
     * Merges getCardInfo into the cache. When a MAC is needed, it builds a numbered field block,
     * encrypts it with mode "15" and stores the result as mac. There are two block layouts: one
     * for a PurchaseAdvice transaction (read from ClientEngine's transationType), one for any
     * other card whose info includes dcdata. In each case the callback gets a clone of the cache
     * under the current step, and then the cache is cleared.
     */
    private void dealGetBankInfoMessage() {
        Hashtable hashMap = this.swiper.device.getCardInfo();
        SwiperCallback callback = this.swiper.listeners.get(this.listenerId);
        if(callback == null) {
            Logger.error("ApiSwiper", "ApiSwiperImplement.Class dealGetBankInfoMessage() ISwiperListener is null");
        } else if(hashMap == null) {
            Logger.error("ApiSwiper", "ApiSwiperImplement.Class dealGetBankInfoMessage() hashMap is null");
            // A missing card-info table is reported as a cancel, code 1.
            callback.onSwiperStatus(this.status, this.toResultCode(SwipeResultCode.CANCEL), (String)null, false);
        } else {
            Set keySet = hashMap.keySet();
            Iterator iterator = keySet.iterator();

            while(iterator.hasNext()) {
                String key = (String)iterator.next();
                Logger.info("ApiSwiper", "key:" + key);
                ((HashMap) this.cache).put(key, hashMap.get(key));
            }

            if(ClientEngine.getInstance().getValue("transationType") != null && ClientEngine.getInstance().getValue("transationType").equals("PurchaseAdvice")) {
                // A LinkedHashMap keeps insertion order, so the fields reach buildMacBlock in
                // ascending key order; with every field present that is 4, 5, 8, 9, 11, 16, 25,
                // 28, 39, 251.
                LinkedHashMap macRequestData = new LinkedHashMap();
                macRequestData.put(4, this.swiper.getFactorPrefix());
                if(!TextUtils.isEmpty((CharSequence)this.cache.get("merchantId"))) {
                    macRequestData.put(5, this.cache.get("merchantId"));
                }

                if(!TextUtils.isEmpty((CharSequence)this.cache.get("terminalId"))) {
                    macRequestData.put(8, this.cache.get("terminalId"));
                }

                if(!TextUtils.isEmpty((CharSequence)this.cache.get("orderId"))) {
                    macRequestData.put(9, this.cache.get("orderId"));
                }

                if(!TextUtils.isEmpty((CharSequence)this.cache.get("transAmount"))) {
                    macRequestData.put(11, this.cache.get("transAmount"));
                }

                // The account (16) and CSN (28) are put in unconditionally; the other optional
                // fields go in only when non-empty.
                macRequestData.put(16, this.cache.get("account"));
                if(!TextUtils.isEmpty((CharSequence)this.cache.get("track2"))) {
                    macRequestData.put(25, this.cache.get("track2"));
                }

                macRequestData.put(28, this.swiper.csn);
                // dcdata goes under 251 only together with icnumber in this layout.
                if(!TextUtils.isEmpty((CharSequence)this.cache.get("icnumber"))) {
                    macRequestData.put(39, this.cache.get("icnumber"));
                    macRequestData.put(251, this.cache.get("dcdata"));
                }

                String mac = MessageBuilder.buildMacBlock(macRequestData);
                Logger.info("ApiSwiper", "mac factor:" + this.swiper.factor);
                String calcMac = this.swiper.device.encryptData(mac, "15", this.swiper.factor);
                Logger.error("jdoe", "mac 出现了" + calcMac);
                // An empty MAC reports code 3 with the fields gathered so far, clears the cache
                // and returns before the success report.
                if(TextUtils.isEmpty(calcMac)) {
                    HashMap param = new HashMap(4);
                    param.put("desc", "IC卡计算mac失败");
                    ZZTApplication.getInstance().trackEvent("TipsEncryptErr", param);
                    callback.onSwiperStatus(this.status, 3, (HashMap)this.cache.clone());
                    this.cache.clear();
                    return;
                }

                this.cache.put("mac", calcMac);
            } else if(!TextUtils.isEmpty((CharSequence)this.cache.get("dcdata"))) {
                LinkedHashMap macRequestData1 = new LinkedHashMap(10);
                macRequestData1.put(4, this.swiper.getFactorPrefix());
                if(!TextUtils.isEmpty((CharSequence)this.cache.get("amount"))) {
                    macRequestData1.put(11, this.cache.get("amount"));
                }

                macRequestData1.put(16, this.cache.get("account"));
                // Unlike the PurchaseAdvice layout, this one adds the PIN under 17 and
                // dynamicKeyData under 36, and puts dcdata under 251 unconditionally because this
                // branch requires it.
                macRequestData1.put(17, this.cache.get("pin"));
                if(!TextUtils.isEmpty((CharSequence)this.cache.get("track2"))) {
                    macRequestData1.put(25, this.cache.get("track2"));
                }

                macRequestData1.put(28, this.swiper.csn);
                if(!TextUtils.isEmpty((CharSequence)this.cache.get("dynamicKeyData"))) {
                    macRequestData1.put(36, this.cache.get("dynamicKeyData"));
                }

                if(!TextUtils.isEmpty((CharSequence)this.cache.get("icnumber"))) {
                    macRequestData1.put(39, this.cache.get("icnumber"));
                }

                Logger.error("JQP", "-----计算MAC----");
                macRequestData1.put(251, this.cache.get("dcdata"));
                String mac1 = MessageBuilder.buildMacBlock(macRequestData1);
                Logger.info("ApiSwiper", "mac factor:" + this.swiper.factor);
                Logger.error("JQP", "mac factor:" + this.swiper.factor);
                Logger.info("ApiSwiper", "mac:正在计算Mac。。。。。。");
                String calcMac1 = this.swiper.device.encryptData(mac1, "15", this.swiper.factor);
                Logger.error("JQP", "mac:" + calcMac1 + " factor:" + this.swiper.factor);
                if(TextUtils.isEmpty(calcMac1)) {
                    Logger.error("ApiSwiper", "IC卡，做mac 统计计算mac失败");
                    HashMap param = new HashMap(4);
                    param.put("desc", "IC卡计算mac失败");
                    ZZTApplication.getInstance().trackEvent("TipsEncryptErr", param);
                    callback.onSwiperStatus(this.status, 3, (HashMap)this.cache.clone());
                    this.cache.clear();
                    return;
                }

                this.cache.put("mac", calcMac1);
            }

            // Reached on success for both MAC layouts and for cards that need no MAC.
            callback.onSwiperStatus(this.status, 0, (HashMap)this.cache.clone());
            this.cache.clear();
        }
    }

    /**
     * A device whose type has voice takes the PIN itself, and the result goes straight to
     * dealInputPwdResult. Otherwise only onSwiperReady is signalled, and the PIN later arrives as
     * a step-2 message carrying pwd.
     */
    private void dealRequestPwdMessage() {
        if(this.swiper.device.getType().voice) {
            SwipeResultCode code = this.swiper.device.inputPwd(this.swiper.factor, 30);
            this.dealInputPwdResult(code);
        } else {
            SwiperCallback ISwiperListener = this.swiper.listeners.get(this.listenerId);
            if(ISwiperListener != null) {
                ISwiperListener.onSwiperReady();
            }
        }

    }

    @Override
    public void handleMessage(Message msg) {
        // -2 needs no listener. It only drops the factor, so the next swipe, amount or step-3
        // encryption creates a fresh one.
        if(-2 == msg.what) {
            Logger.info("ApiSwiper", "factor clear!");
            this.swiper.factor = null;
        } else {
            this.listenerId = msg.getData().getLong("listenerId", -1L);
            Logger.info("ApiSwiper", this.listenerId + " send message " + msg.what);
            // Messages for an unregistered listener are dropped, and the stored id is reset.
            if(this.swiper.listeners.get(this.listenerId) == null) {
                Logger.error("ApiSwiper", this.listenerId + " already unregister!");
                this.listenerId = -1L;
            } else {
                try {
                    // Every step sleeps 300 ms on this looper thread before touching the device,
                    // which also delays any queued messages.
                    Thread.sleep(300L);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                if(this.swiper.device != null && this.swiper.device.isConnected()) {
                    // status changes only while the device is connected; when it is down, the
                    // previous step stays recorded.
                    this.status = (byte)msg.what;
                    switch(this.status) {
                        default:
                            break;
                        case 0:
                            this.dealConnectMessage();
                            break;
                        case 1:
                            // Steps 1, 3 (encryption) and 4 create a factor only if none exists.
                            // One factor is therefore shared by the whole flow until a -2 message
                            // clears it or step 6 replaces it.
                            if(this.swiper.factor == null) {
                                this.swiper.factor = this.swiper.createFactor();
                            }

                            this.dealSwipeMessage();
                            break;
                        case 2:
                            // Step 2 has three forms. getBankInfo true fetches card info.
                            // Otherwise an empty pwd requests a PIN, "0" counts as a cancel, and a
                            // six-digit pwd is set as the plain PIN and submitted. Any other pwd,
                            // such as "12345" or "12a456", is ignored without a callback.
                            boolean getBankInfo = msg.getData().getBoolean("getBankInfo");
                            if(getBankInfo) {
                                this.dealGetBankInfoMessage();
                                break;
                            }

                            String input2 = msg.getData().getString("pwd");
                            if(TextUtils.isEmpty(input2)) {
                                this.dealRequestPwdMessage();
                            } else if("0".equals(input2)) {
                                this.dealInputPwdResult(SwipeResultCode.CANCEL);
                            } else if(6 == input2.length() && TextUtils.isDigitsOnly(input2)) {
                                this.swiper.device.setPlainPwd(input2);
                                this.dealInputPwdResult(this.swiper.device.inputPwd(this.swiper.factor, 30));
                            }
                            break;
                        case 3:
                            // Step 3 either collects a PIN (inputPwd true) or encrypts msg.obj in
                            // mode "13"; on success, the encryption path then goes on to
                            // requestPin because status is 3.
                            boolean inputPwd = msg.getData().getBoolean("inputPwd");
                            if(inputPwd) {
                                this.dealInputPwdMessage();
                            } else {
                                if(this.swiper.factor == null) {
                                    this.swiper.factor = this.swiper.createFactor();
                                }

                                this.dealEncryptDataMessage(msg.obj.toString(), "13");
                            }
                            break;
                        case 4:
                            if(this.swiper.factor == null) {
                                this.swiper.factor = this.swiper.createFactor();
                            }

                            this.dealConfirmAmountMessage(msg.obj.toString());
                            break;
                        case 5:
                            // Step 5 encrypts with whatever factor is already set, without
                            // creating one.
                            this.dealEncryptDataMessage(msg.obj.toString(), "13");
                            break;
                        case 6:
                            Logger.error("Test", "等待计算mac=====");
                            if(msg.getData() != null) {
                                // A non-empty factor in the Bundle replaces the current one, and
                                // the tip gets getFactorPrefix and a space in front; for example
                                // "abc" becomes the prefix followed by " abc".
                                String factor = msg.getData().getString("factor");
                                String inputTips = msg.obj.toString();
                                if(!TextUtils.isEmpty(factor)) {
                                    this.swiper.factor = factor;
                                    inputTips = this.swiper.getFactorPrefix() + " " + inputTips;
                                }

                                this.dealEncryptDataMessage(inputTips, "15");
                            }
                    }

                } else {
                    Logger.info("ApiSwiper", "swiper error! ignore msg");
                }
            }
        }
    }
}
