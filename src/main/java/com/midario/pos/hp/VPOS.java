/*
 * Runs the card-reader screen for several swipe-based actions, chosen by the connectState value
 * read from the launching intent: balance enquiry, account transfers, fee-based transfers and
 * purchase notifications. The reader callbacks (the onSwiperStatus overloads) move the flow
 * forward. A card-number event refreshes the PIN screen or starts a fee query, and a full
 * swipe-data event either queries business switches or goes straight to submitSwipeData.
 * Encryption results feed a chain of encryptByKey13 and encryptByKey15 calls. Server replies all
 * come back through handleResponse, which branches on the request path and either opens a result
 * activity or sends the next request. Amounts live in the static totalAmount and transferAmount
 * fields, card values are cached on the instance between callbacks, and screen status changes are
 * posted as messages to statusHandler.
 */
package com.midario.pos.hp;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.midario.framework.AmountFormatter;
import com.midario.framework.ClientEngine;
import com.midario.framework.NetworkSender;
import com.midario.framework.ResponseParser;
import com.midario.framework.swiper.SwiperFactory;
import com.midario.framework.swiper.listener.IntCallback;
import com.midario.framework.task.HexUtils;
import com.midario.framework.xml.FieldMapper;
import com.midario.framework.xml.MessageBuilder;
import com.midario.zztong.hp.config.ZZTConfig;
import com.midario.zztong.hp.config.ZZTConstants;
import com.midario.zztong.hp.klf.KlfStatus;
import com.midario.zztong.hp.log.Logger;
import com.midario.zztong.hp.model.MenuItem;
import com.midario.zztong.hp.model.StringTriple;
import com.midario.zztong.hp.model.TransactionInfo;
import com.midario.zztong.hp.model.TransferType;
import com.midario.zztong.hp.swiper.SwiperUtils;
import com.midario.card.ui.ConfirmDialog;
import com.midario.card.ui.SwiperCardView;
import com.midario.zztong.hp.util.SignUtil;
import com.midario.zztong.hp.util.UploadStateManager;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Vector;

public class VPOS extends ZZTong {
    /**
     * Latest swipe map from the reader, stored on result 0 with status 2. submitSwipeData reads
     * the account, pin, track and IC fields from it, and shows the retry dialog instead when it is
     * still null.
     */
    HashMap<String, String> swipeData;

    private String track2;

    private String pan;

    private String accountNumber1;

    private String accountNumber2;

    private String dcData;

    private String icNumber;

    private String encData;

    /**
     * Holds an encrypted amount whose source depends on the action. It comes from the reader's
     * amount field in processAction, from the key-13 result for the total in the fee flow, or from
     * the transAmount value for purchase notifications.
     */
    private String encryAmount;

    private String expireDate;
    /**
     * Static, so every VPOS instance shares it. onCreate resets it to 0 and, outside actions 15 to
     * 19, copies transferAmount into it. For actions 15 and 16 the fee reply later sets it to fee
     * plus transferAmount.
     */
    static double totalAmount;

    /**
     * Read as a long from the launching extras in onCreate and kept static, so it can be read as
     * VPOS.transferAmount. The confirm dialog divides it by 100 for display: 10000 is passed to
     * formatAmount as 100.0.
     */
    static double transferAmount;

    static double maxAmountUnused;

    static long lastTime = 0L;

    private String terminalId;

    private String dynamicKeyData;

    SwiperCardView swiperCardView;

    /**
     * Plain currency code sent with the fee-flow transfer. It is also one plaintext in the key-13
     * chain, and the encryption callback spots that step by comparing plainData with this value.
     */
    private final String currencyCode = "156";

    /**
     * Set in onCreate: true for every action except 10, 17, 18 and 19.
     */
    static boolean isNotTransferAction = false;

    LinearLayout contentLayout = null;

    private String encryCurrencyValue;

    AlertDialog confirmDialog;

    private boolean statusShown = false;

    private int selectedRate;

    private int isPublicCharge;

    private boolean isRateNull;

    private String queryStatus;

    private String idNumber;

    private String userName;

    private String mobileNumber;

    /**
     * These switches start at 1 and are overwritten by the getBusinessControlSwitch.do reply. A
     * switchType 0 item sets isOpenFourElements and isOpenCardAuth, and a switchType 1 item sets
     * isOpenNeedCamera and isOpenTransfer. The photo and four-element flags are cleared again as
     * proceedToNextStep completes each step.
     */
    private int isOpenFourElements = 1;

    int isOpenNeedCamera = 1;

    private int isOpenCardAuth = 1;

    private int isOpenTransfer = 1;

    private ConfirmDialog cameraDialog;

    private String fileUrl = null;

    /**
     * Transfer target, read in onCreate only for actions 15 and 16, so it is null for the other
     * actions. getFirst is the account that is encrypted and sent, getSecond the name shown and
     * sent, and getThird the number shown masked in the confirm dialog.
     */
    private StringTriple transferToAccount;

    private String merchantId;

    private String orderId;

    private String plainCardNo;

    private Handler statusHandler;

    Handler refreshHandler;

    /**
     * Both handlers are built here, before onCreate runs, because onCreate already calls
     * sendStatus, which posts to statusHandler.
     */
    public VPOS() {
        super();
        this.statusHandler = new VposMessageHandler(this);
        this.refreshHandler = new ResponseHandler(this);
    }

    /**
     * 刷卡器返回刷卡数据时执行此方法
     *
     * @param hmData
     */
    @Override
    public void onSwiperStatus(int status, int result, final HashMap<String, String> hmData) {
        // Handles the reader's map-based results. On result 0 with status 2 the full swipe map is
        // stored: action 8 first asks the server for business switches, and any other action
        // submits at once. On result 0 with status 1 only the plain card number is known: actions
        // 15 and 16 start the fee query, and actions 8, 9, 10, 13 and 14 move to PIN entry. Result
        // 3 with status 2 shows the encryption-failure dialog. The superclass is called last in
        // every case.
        Logger.debug("VPOS", "onSwiperStatus hmData. status:" + status + "mAction:" + connectState);
        if (result == 0 && 2 == status) {
            swipeData = hmData;
            if (connectState == 8) {
                // For action 8 the submit happens later. The getBusinessControlSwitch.do reply
                // calls proceedToNextStep, which may ask for a photo or a four-element check
                // before submitSwipeData runs.
                postBusinessSwitchQuery(swipeData.get("PlainAccountKey"),
                        swipeData.get("plainExpireDate"));
            } else {
                submitSwipeData();
            }
        } else if (result == 0 && 1 == status) {

            //设置卡号
            String strSwipeAccountNO = hmData.get("PlainAccountKey");
            Logger.info("VPOS", "plainAccount:" + HexUtils.maskCardNo(strSwipeAccountNO));
            // Kept so that submitSwipeData can fall back to it when the later swipe map has no
            // PlainAccountKey.
            this.plainCardNo = strSwipeAccountNO;

            //如果为快速转账
            if (15 == connectState || 16 == connectState) {
                // 先查手续费，然后显示确认交易对话框
                Double latitude = (Double) ClientEngine.getInstance().getValueOrDefault("latitude", Double.valueOf(0.0));
                Double longtitude = (Double) ClientEngine.getInstance().getValueOrDefault("longtitude", Double.valueOf(0.0));
                String address = (String) ClientEngine.getInstance().getValue("address");
                Hashtable<String, String> hashtable = new Hashtable<String, String>();
                hashtable.put("accountType", "K");
                hashtable.put("amount", AmountFormatter.getInstance().crypt(
                        transferAmount + "", 1, null));
                hashtable.put("inCardNo", AmountFormatter.getInstance().crypt(strSwipeAccountNO, 1, null));
                hashtable.put("outCardNo", AmountFormatter.getInstance().crypt(transferToAccount.getFirst(), 1, null));
                String cardSerial = SwiperUtils.getCsn();
                hashtable.put("csn", AmountFormatter.getInstance().crypt(cardSerial, 1, null));
                hashtable.put("channel", ClientEngine.backupServerUrl);
                hashtable.put("account", AmountFormatter.getInstance().crypt(UploadStateManager.getCardSerial(), 1, null));
                hashtable.put("location", latitude.toString() + "," + longtitude.toString());
                hashtable.put("address", address);
                sendRequest(this, "subatmQueryFee.do", hashtable);
            } else if (8 == connectState
                    || 9 == connectState
                    || 13 == connectState
                    || 14 == connectState
                    || 10 == connectState) {
                // An empty card number shows the no-response dialog, but refreshSwipeScreen still
                // runs below, so PIN entry is requested either way.
                if (TextUtils.isEmpty(strSwipeAccountNO)) {
                    Logger.error("FDL", "Status_Swipe-----------mPlainAccount is null");
                    showConfirmDialog(this, getString(R.string.tip), getString(R.string.card_no_response),
                            false, new ResetAndCloseListener(this),
                            new DismissAndSubmitListener(this));
                }
                refreshSwipeScreen();
            }

        } else if (3 == result && 2 == status) {
            // The reset listener is the only way forward from this dialog; the swipe data is not
            // submitted.
            showDialogWithListener(this, getString(R.string.tip), getString(R.string.warning_ency_failed), false,
                    new ResetTransactionListener(this));
        }
        super.onSwiperStatus(status, result, hmData);
    }

    /**
     * String-based reader callback. Unlike the map overload, the superclass runs first here. On
     * result 0 it reacts to each status according to the action. Result 1 means the user cancelled
     * and the screen closes. Results 2 and 3 show timeout or no-response dialogs, but only while
     * the reader is on and reports a CSN.
     */
    @Override
    public void onSwiperStatus(int status, int result, String strSource, boolean bPlainData) {
        super.onSwiperStatus(status, result, strSource, bPlainData);
        Logger.error("onSwiperStatus", status + " : " + result);

        if (result == 0) {
            // When the reader reports plain data and ZZTConfig.allowDowngrade is false, the
            // downgrade dialog replaces all of the per-action handling below.
            if (bPlainData && !ZZTConfig.allowDowngrade) {
                showConfirmDialog(this, getString(R.string.tip), getString(R.string.downgrade_trading_toast),
                        false, new ReturnListener(this), new DismissAndCancelListener(this));
            } else {
                switch (connectState) {
                    case 1:
                    // Each status maps to one sendStatus code. The break inside each if stops
                    // later checks from also firing; for example, status 5 sends only code 1 and
                    // marks statusShown.
                    case 5:
                        if (status == 5) {
                            sendStatus(1);
                            statusShown = true;
                            break;
                        }
                        if (status == 1) {
                            sendStatus(3);
                            break;
                        }
                        if (status == 3) {
                            sendStatus(6);
                        }
                        break;
                    case 8:
                    case 9:
                    case 13:
                    case 14:
                        // The reader's string is kept as the plain card number for every status in
                        // this group. A status 1 with an empty string therefore triggers the
                        // no-response dialog below.
                        plainCardNo = strSource;
                        if (status == 4) {
                            // On status 4 the screen status is updated only while the reader is
                            // charging; otherwise nothing happens.
                            if (SwiperFactory.getCurrent().isCharging()) {
                                sendStatus(1);
                                statusShown = true;
                            }
                            break;
                        }
                        if (status == 1) {
                            Logger.error("FDL", "mPlainAccount:" + HexUtils.maskCardNo(plainCardNo));
                            if (TextUtils.isEmpty(plainCardNo)) {
                                Logger.error("FDL", "Status_Swipe-----------mPlainAccount is null");
                                showConfirmDialog(this, getString(R.string.tip),
                                        getString(R.string.card_no_response), false,
                                        new ResetCardListener(this), new DismissAndBackListener(this));
                            }
                            refreshSwipeScreen();
                            break;
                        }
                        if (status == 3) {
                            sendStatus(6);
                        }
                        break;
                    case 10:
                        if (status == 1) {
                            refreshSwipeScreen();
                            break;
                        }
                        if (status == 3) {
                            sendStatus(6);
                        }
                        break;
                    case 15:
                    case 16:
                        if (1 == status) {
                            Logger.info("VPOS", "super trans: stauts_swipe");
                            // Builds the same fee query as the map callback, but from strSource
                            // instead of the map's PlainAccountKey. The reply is handled by its
                            // path alone, so both builders need to send the same fields.
                            this.plainCardNo = strSource;
                            // 先查手续费，然后显示确认交易对话框
                            Double latitude = (Double) ClientEngine.getInstance().getValueOrDefault("latitude",
                                    Double.valueOf(0.0));
                            Double longtitude = (Double) ClientEngine.getInstance().getValueOrDefault(
                                    "longtitude", Double.valueOf(0.0));
                            String address = (String) ClientEngine.getInstance().getValue("address");
                            Hashtable<String, String> hashtable = new Hashtable<String, String>();
                            hashtable.put("accountType", "K");
                            hashtable.put("amount", AmountFormatter.getInstance().crypt(
                                    transferAmount + "", 1, null));
                            hashtable.put("inCardNo", AmountFormatter.getInstance().crypt(strSource, 1, null));
                            hashtable.put("outCardNo", AmountFormatter.getInstance().crypt(transferToAccount.getFirst(), 1, null));
                            String cardSerial = SwiperUtils.getCsn();
                            hashtable.put("csn", AmountFormatter.getInstance().crypt(cardSerial, 1, null));
                            hashtable.put("channel", ClientEngine.backupServerUrl);
                            hashtable.put("account", AmountFormatter.getInstance().crypt(UploadStateManager.getCardSerial(), 1, null));
                            hashtable.put("location", latitude.toString() + "," + longtitude.toString());
                            hashtable.put("address", address);
                            sendRequest(this, "subatmQueryFee.do", hashtable);
                            break;
                        }
                        if (4 == status) {
                            refreshSwipeScreen();
                        }
                        break;
                    case 17:
                    case 18:
                    case 19:
                        if (status == 1) {
                            refreshSwipeScreen();
                            break;
                        }
                        // For purchase notifications, status 1 leads to PIN entry and status 2
                        // sends screen status 5.
                        if (status == 2) {
                            sendStatus(5);
                        }
                        break;
                    default:
                        break;
                }
            }
        } else if (1 == result) {
            //用户取消，直接退出
            Toast.makeText(this, R.string.user_cancel, Toast.LENGTH_SHORT).show();
            // finishActivity resets and stops the reader before the screen closes.
            finishActivity();
        } else if (2 == result || 3 == result) {
            switch (connectState) {
                case 8:
                case 9:
                case 10:
                case 13:
                case 14:
                case 15:
                case 16:
                case 17:
                case 18:
                case 19:
                    // Without a powered reader that reports a CSN, these failures are only logged
                    // as an unplugged device and no dialog appears.
                    if (SwiperUtils.isSwiperOn() && SwiperUtils.hasCsn()) {
                        if (status == 1) {
                            showConfirmDialog(this, getString(R.string.tip),
                                    getString(R.string.card_no_response),
                                    false, new DismissAndRefreshListener(this),
                                    new DismissAndCancelListener(this));
                            break;
                        }
                        if (status == 4) {
                            showConfirmDialog(this, getString(R.string.tip),
                                    getString(R.string.affirm_timeout_error),
                                    false, new StopListener(this),
                                    new DismissAndConfirmListener(this));
                            break;
                        }
                        if (status == 2) {
                            showConfirmDialog(this, getString(R.string.tip),
                                    getString(R.string.input_password_timeout_error),
                                    false, new RetryListener(this),
                                    new DismissAndNextListener(this));
                        }
                        break;
                    }
                    Logger.info("VPOS", "unplug device");
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Encrypted-PIN callback: it is only logged here and the superclass does the work.
     */
    @Override
    public void onSwiperStatus(int status, int result, String data) {
        Logger.debug("VPOS", "onSwiperStatus encPwd");
        super.onSwiperStatus(status, result, data);
    }

    /**
     * Encryption-result callback. For actions other than 15 and 16 it only handles the cupEnabled
     * balance enquiry of action 10. For actions 15 and 16 it works out which step of the chain
     * finished by comparing plainData with the value that was sent: terminal id, then currency
     * code, then the 12-wide formatted total, then the target account, then the key-15 block. Each
     * step starts the next one.
     */
    @Override
    public void onSwiperStatus(int status, int result, String keyIndex, String encryptedData, String plainData) {
        Logger.debug("VPOS", "onSwiperStatus result :" + result + " keyIndex:" + keyIndex);
        if (5 == status && result == 0 && !TextUtils.isEmpty(encryptedData)) {
            if (15 != connectState && 16 != connectState) {
                // Handles the key index "15" result for action 10. The encrypted block built in
                // processAction is sent to ZZTConstants.current, with the first 14 characters of
                // the swiper factor as transaction time. handleResponse recognises that same path.
                if (10 == connectState && ZZTConfig.serverConfig.cupEnabled && "15".equals(keyIndex)) {
                    String message = MessageBuilder.buildBalanceEnquiry(getSwiperFactor().substring(0, 14),
                            accountNumber1, pan, track2, getSwiperFactor(), dynamicKeyData, encryptedData);
                    NetworkSender.connectUrlAsync(this, ZZTConstants.current, message, true);
                }
            } else if (plainData.equals(terminalId)) { //终端号密文
                // terminalId held the crypt-mode-0 value from the fee reply. Replacing it with the
                // ciphertext means this branch no longer matches on later steps, so each later
                // callback falls through to the next comparison.
                terminalId = encryptedData;
                encryptByKey13(currencyCode);
            } else if (plainData.equals(currencyCode)) { //币种密文
                encryCurrencyValue = encryptedData;
                // The total is formatted the same way here and in the comparison that follows, so
                // the next callback can match its own plaintext. For example, totalAmount 10200.0
                // is formatted once for encryption and once for the equality check.
                encryptByKey13(HexUtils.formatAmount(Double.valueOf(totalAmount), 12));
            } else if (plainData.equals(HexUtils.formatAmount(Double.valueOf(totalAmount), 12))) { //转账交易金额密文
                encryAmount = encryptedData;
                encryptByKey13(transferToAccount.getFirst());
            } else if (transferToAccount != null && plainData.equals(transferToAccount.getFirst())) { //转入账户加密
                accountNumber2 = encryptedData;
                // Once the target account is encrypted, all values are joined with single spaces
                // in this order: transaction time, terminal id, amount, currency, source account,
                // optional track 2, CSN, target account, optional IC number, optional DC data.
                // Empty optional parts are left out entirely, so the number of fields varies.
                StringBuilder plainDataStr = new StringBuilder(150);
                plainDataStr.append(getShortNumber()).append(" ").append(terminalId).
                        append(" ").append(encryAmount).
                        append(" ").append(encryCurrencyValue).
                        append(" ").append(accountNumber1);
                if (!TextUtils.isEmpty(track2)) plainDataStr.append(" ").append(track2);
                plainDataStr.append(" ").append(SwiperUtils.getCsn()).
                        append(" ").append(accountNumber2);

                if (!TextUtils.isEmpty(icNumber)) {
                    plainDataStr.append(" ").append(icNumber);
                }
                if (!TextUtils.isEmpty(dcData)) {
                    plainDataStr.append(" ").append(dcData);
                }
                encryptByKey15(plainDataStr.toString());
            } else if ("15".equals(keyIndex)) {
                //密码加密
                queryFourElements();
                // A key-15 result that matched none of the plaintexts above is the final block.
                // Its ciphertext is kept here, and submitTransfer sends it as mac once the
                // four-element reply just requested comes back with status 1.
                encData = encryptedData;
            } else {
                // Reached for actions 15 and 16 when no plaintext matched and the key index is not
                // "15"; the screen closes.
                Logger.error("VPOS", "encry data logic error!");
                finishActivity();
            }
        }
        // The superclass receives every encryption result, whichever branch ran above.
        super.onSwiperStatus(status, result, keyIndex, encryptedData, plainData);
    }

    /**
     * 处理返回的消息
     *
     * @param path            消息路径
     * @param httpMessageInfo 消息内容
     * @return
     */
    @Override
    public boolean handleResponse(String path,
                                  Hashtable<String, Object> httpMessageInfo, boolean encry) {
        // The superclass gets the first chance, with a VposReloadListener; if it returns true the
        // reply counts as handled. Otherwise respData is parsed once into dataNode and the path
        // picks the branch. The method returns true for every path, including paths it does not
        // recognise.
        if (super.handleResponse(path, httpMessageInfo, encry, new VposReloadListener(VPOS.this))) {
            return true;
        }
        script.lua.core.vm.DataNode dataNode = ResponseParser.parseLuaTableMode((byte[]) httpMessageInfo.get("respData"), persistent);

        if (path.equals("zztBalanceEnquiry.do") || path.equals("zztBalanceEnquiry20.do")
                || path.equals(ZZTConstants.current)) {
            Intent intent = new Intent(VPOS.this, BalanceEnquiry.class);
            Double balance = 0.0;
            String cardNo;
            String bankName;
            String bankType;

            // The ZZTConstants.current reply is parsed again with FieldMapper, and its field names
            // are lowercased with Locale.US before lookup. Response code "00" reads accountBalance
            // as a double and uses the card number kept from the swipe. Any other code, or a reply
            // that does not parse, shows a toast and returns without opening the balance screen.
            if (path.equals(ZZTConstants.current)) {
                //如果是银联的URL
                Hashtable cupMessageInfo = FieldMapper.getInstance().parseFields((byte[]) httpMessageInfo.get("respData"));
                if (cupMessageInfo != null && "00".equals((String) cupMessageInfo.get(
                        "cupMobile.transaction.responseCode".toLowerCase(Locale.US)))) {
                    balance = Double.parseDouble((String) cupMessageInfo.get(
                            "cupMobile.transaction.accountBalance".toLowerCase(Locale.US)));
                    cardNo = this.plainCardNo;
                    bankName = "";
                    bankType = "";
                } else {
                    ClientEngine.showToast(VPOS.this,
                            "查询手续费失败! reponseCode: " + (cupMessageInfo == null ? null
                                    : (String) cupMessageInfo.get(
                                    "cupMobile.transaction.responseCode".toLowerCase(Locale.US))));
                    bankType = "";
                    bankName = "";
                    cardNo = "";
                    onClick(null);
                    return true;
                }
            } else {
                // The other balance paths read balance, card number, bank name and bank type
                // straight from dataNode; the balance string must parse as a double.
                balance = Double.parseDouble((String) dataNode.getValue("balance"));
                cardNo = (String) dataNode.getValue("cardNo");
                bankName = (String) dataNode.getValue("bankName");
                bankType = (String) dataNode.getValue("bankType");
            }

            intent.putExtra("balance", balance);
            intent.putExtra("cardNo", cardNo);
            intent.putExtra("bankName", bankName);
            intent.putExtra("bankType", bankType);
            startActivity(intent);
            onClick(null);
        } else if (path.equals("subatmQueryFee.do")) {
            // Example: a fee of 200 and a transferAmount of 10000 give a totalAmount of 10200.0.
            // String.valueOf lets the fee arrive as either a string or a number. The terminal id
            // goes through crypt mode 0 and later becomes the first plaintext of the key-13 chain.
            totalAmount = Double.parseDouble(String.valueOf(dataNode.getValue("fee"))) + VPOS.transferAmount;
            terminalId = (String) dataNode.getValue("terminalId");
            if (!TextUtils.isEmpty(terminalId)) {
                terminalId = AmountFormatter.getInstance().crypt(terminalId, 0, null);
            } else {
                Logger.error("VPOS", "terminalId null");
            }
            showTransferConfirm();
        } else if (path.equals("queryHXFourElements.do")) {
            // The status is parsed as a double and compared as an int, so "1" and 1.0 both count
            // as 1. Status 0 hands every cached ciphertext, the amounts and the target account to
            // RealNameAuthentication and closes this screen. Status 1 submits with encData when an
            // address is stored, and asks for location otherwise. Any other status does nothing.
            queryStatus = String.valueOf(dataNode.getValue("status"));
            Double valueDouble = Double.parseDouble(queryStatus);
            idNumber = String.valueOf(dataNode.getValue("idNum"));
            mobileNumber = String.valueOf(dataNode.getValue("mobileNum"));
            userName = String.valueOf(dataNode.getValue("userName"));
            if (valueDouble.intValue() == 0) {
                Logger.error("FDL", "---------转出卡实名认证 是否已保存过四要素--------");
                Intent intent = new Intent(VPOS.this, RealNameAuthentication.class);
                intent.putExtra("terminalId", terminalId);// 终端号密文
                // Amounts go out as BigDecimal strings of the doubles: 10200.0 becomes "10200" and
                // 10000.0 becomes "10000". The extra key tatal is used as it stands.
                intent.putExtra("tatal", new BigDecimal(totalAmount).toString());// 金额
                intent.putExtra("encryAmt", encryAmount);// 加密金额
                intent.putExtra("channelOrderCurrency", currencyCode);// 渠道币种代码
                intent.putExtra("encryCurrency", encryCurrencyValue);// 加密币种代码
                intent.putExtra("accountNumber1", accountNumber1);// 加密卡号
                intent.putExtra("pan", pan);
                intent.putExtra("track2Data", track2);// 二磁数据
                intent.putExtra("dynamicKeyData", dynamicKeyData);
                intent.putExtra("accountNumber2", accountNumber2);// 转入卡号加密
                intent.putExtra("cardNum", plainCardNo);// 明文卡号
                intent.putExtra("amount", new BigDecimal(VPOS.transferAmount)
                        .toString());
                intent.putExtra("encData", encData);
                intent.putExtra("mTransferInAccount", transferToAccount.getFirst());
                intent.putExtra("dcdata", dcData);
                intent.putExtra("icnum", icNumber);
                intent.putExtra("card_in_name", transferToAccount.getSecond());
                intent.putExtra("expireDate", expireDate);
                intent.putExtra("action", connectState);
                startActivity(intent);
                finish();
            } else if (1 == valueDouble.intValue()) {
                String locate = (String) ClientEngine.getInstance().getValue("address");
                if (!TextUtils.isEmpty(locate)) {
                    submitTransfer(encData);
                } else {
                    requestLocation();
                }
            }
        } else if ("zztAccountTransfer.do".equals(path)
                || path.equals("zztAccountTransfer20.do")
                || "subatmTransfer.do".equals(path)) {
            TransactionInfo bill;
            // Paths zztAccountTransfer.do and zztAccountTransfer20.do give TRANS;
            // subatmTransfer.do gives SUPER_TRANS. The bill is built from the reply to match.
            TransferType transferType = "zztAccountTransfer.do".equals(path)
                    || path.equals("zztAccountTransfer20.do") ? TransferType.TRANS
                    : TransferType.SUPER_TRANS;
            bill = HexUtils.toTransactionInfo(dataNode, transferType);
            Intent intent = new Intent();

            boolean error = false;
            if (TransferType.TRANS == transferType) {

                Log.d("FDL", "placeholder");
                Logger.error("FDL", "---------收款-----全渠道--------" + "Bill.STATUS_PROCESSING："
                        + bill.getStatus() + "---getCardNoOutFull-"
                        + bill.getCardNoOutFull());
                //上传银行卡照片
                Log.i("result", "fileUrl=" + fileUrl);
                // For TRANS replies the photo at fileUrl is uploaded with the bill's card number,
                // serial, CSN and expiry before the result screen is chosen, whatever the status.
                // Status 1 opens TransferSuccessed and fills a missing factor from the swiper; any
                // other status opens TransferFailure.
                uploadCameraPic(fileUrl, bill.getCardNoOutFull(), bill.getSerialNo(), bill.getCsn(),
                        bill.getExpireDate(), null, false, false);

                if (1 == bill.getStatus()) {
                    intent.setClass(VPOS.this, TransferSuccessed.class);
                    if (TextUtils.isEmpty(bill.getFactor())) {
                        bill.setFactor(getSwiperFactor());
                    }
                } else { //交易失败
                    Log.i("result", "交易失败了！");
                    intent.setClass(VPOS.this, TransferFailure.class);
                }
            } else {  //快速转账

                // For SUPER_TRANS only status 0 counts as failure. A missing transferToAccount
                // sets error, which shows the retry dialog instead of a result screen.
                if (bill.getStatus() == 0) {
                    intent.setClass(VPOS.this, TradingResultsFailed.class);
                } else {
                    intent.setClass(VPOS.this, TradingResults.class);
                }
                if (transferToAccount != null) {
                    intent.putExtra("card_in_name", transferToAccount.getSecond());
                } else {
                    error = true;
                }
            }
            if (error) {
                showRetryDialog();
            } else {
                // Both result screens receive the action and the bill; onClick(null) follows the
                // start, as in the balance branch.
                intent.putExtra("action", connectState);
                intent.putExtra("bill", bill);
                startActivity(intent);
                onClick(null);
            }
        } else if ("getBusinessControlSwitch.do".equals(path)) {

            // Each item's switchType decides which flags its isOpen value sets, and unknown types
            // are ignored. proceedToNextStep then runs with the flags as they stand, so flags the
            // reply does not mention keep their earlier values.
            script.lua.core.vm.DataNode node = (script.lua.core.vm.DataNode) dataNode.getValue("list");
            Vector<script.lua.core.vm.DataNode> vector = ResponseParser.getSubTables(node);
            if (node != null) {
                for (script.lua.core.vm.DataNode item : vector) {
                    switch (((Double) item
                            .getValue("switchType")).intValue()) {

                        case 0: //四要素认证
                            isOpenFourElements = ((Double) item
                                    .getValue("isOpen")).intValue();
                            isOpenCardAuth = ((Double) item
                                    .getValue("isOpen")).intValue();
                            break;
                        case 1: //拍照实名认证
                            isOpenNeedCamera = ((Double) item
                                    .getValue("isOpen")).intValue();
                            isOpenTransfer = ((Double) item
                                    .getValue("isOpen")).intValue();
                            break;
                        default:
                            break;
                    }
                }
            }

            Logger.info("yl", "Do_GetBusinessControlSwitch IsOpenFourElements"
                    + isOpenFourElements + "IsOpenNeedCamera" + isOpenNeedCamera);
            proceedToNextStep();
        } else if ("checkSwipeCardFourElements.do".equals(path)) {
            Log.i("yl", "------------Do_CheckSwipeCardFourElements---------------");
            // Status "1" means the card already passed the check: the four-element flag is
            // cleared, so proceedToNextStep skips that step and reaches submitSwipeData unless a
            // photo is still needed. Status "0" opens TransferFailure with a TRANS bill built from
            // the reply and the current totalAmount, then closes. Other values do nothing.
            String status = (String) dataNode.getValue("status");
            if (status.equals("1")) { //已成功进行过四要素认证
                //判断是否需要拍照实名认证
                isOpenFourElements = 0;
                proceedToNextStep();

            } else if (status.equals("0")) { //四要素认证失败
                Intent intent = new Intent();
                intent.setClass(VPOS.this, TransferFailure.class);

                TransactionInfo bean = new TransactionInfo();
                bean.setTransferType(TransferType.TRANS);
                bean.setStatus(Integer.valueOf(status));
                bean.setBankName(HexUtils.maskCardNo((String) dataNode.getValue("cardNo")));
                bean.setOrderNo((String) dataNode.getValue("transTime"));
                bean.setPayeeName((String) dataNode.getValue("transSN"));
                bean.setMerchantName((String) dataNode.getValue("message"));
                bean.setAmount(totalAmount);
                intent.putExtra("bill", bean);
                startActivity(intent);
                finishActivity();
            }
        }
        return true;
    }

    /**
     * 刷卡后刷新密码输入界面
     */
    private void refreshSwipeScreen() {
        // Shows the on-screen PIN keyboard only when the current reader is not enabled, then asks
        // for the PIN.
        setPwdKeyboard(!SwiperFactory.getCurrent().isEnabled());
        requestPwd();
    }

    /**
     * Resets the reader and starts reading again, as onCreate does for this action.
     */
    final void resetAndRestart() {
        // Follows the same split as onCreate: actions 10 and 15 to 19 start swiping again at once,
        // and the others redisplay the amount and wait.
        resetSwiper();
        if (connectState == 10 || (connectState >= 15 && connectState <= 19)) {
            startSwipe();
        } else {
            refreshAmountDisplay();
        }
    }

    /**
     * After the PIN entry timed out: shows the PIN entry again.
     */
    final void retryTransaction() {
        refreshSwipeScreen();
    }

    /**
     * Passes totalAmount formatted to width 10 to setSwiperMessage. While the reader is charging,
     * it also sends screen status 4.
     */
    final void refreshAmountDisplay() {
        setSwiperMessage(HexUtils.formatAmount(Double.valueOf(totalAmount), 10));
        if (SwiperFactory.getCurrent().isCharging()) {
            sendStatus(4);
        }
    }

    /**
     * Runs the post-swipe steps in order: photo first, then the status-7 four-element screen, then
     * submitSwipeData. onActivityResult clears the photo flag and a passing
     * checkSwipeCardFourElements.do reply clears the four-element flag, and each then calls this
     * again. For example, with both flags at 1 the first call shows the camera dialog, the call
     * after the photo sends status 7, and the call after a passing check submits.
     */
    final void proceedToNextStep() {
        if (isOpenNeedCamera == 1) { //是否需要照相
            showCameraChooser(true);
        } else { //是否需要四要素认证
            if (isOpenFourElements == 1) {
                sendStatus(7);
            } else {
                submitSwipeData();
            }
        }
    }

    /**
     * Non-cancelable confirm dialog for actions 15 and 16; for 16 the amount and fee labels
     * change. With transferAmount 10000 and totalAmount 10200, the values 100.0, 102.0 and fee 2.0
     * are passed to formatAmount. The card number shown is getThird, masked, while the fee query
     * used getFirst.
     */
    private void showTransferConfirm() {
        View view = LayoutInflater.from(VPOS.this).inflate(
                R.layout.super_transfer_confirm, null);
        final AlertDialog dialog = new AlertDialog.Builder(VPOS.this)
                .create();
        dialog.setView(view, 0, 0, 0, 0);
        dialog.setCancelable(false);
        view.getViewTreeObserver().addOnGlobalLayoutListener(new DialogLayoutListener(VPOS.this, view, dialog));
        TextView lb = (TextView) view.findViewById(R.id.label_amount);
        TextView fb = (TextView) view.findViewById(R.id.label_fee);
        if (connectState == 16) {
            lb.setText(R.string.repayment_amount);
            fb.setText(R.string.repayment_fee);
        }
        ((TextView) view.findViewById(R.id.cardNoInTextView)).setText(HexUtils.maskCardNo(transferToAccount.getThird()));
        ((TextView) view.findViewById(R.id.tvCardInName)).setText(transferToAccount.getSecond());
        ((TextView) view.findViewById(R.id.amountTextView)).setText(HexUtils.formatAmount(transferAmount / 100d));
        ((TextView) view.findViewById(R.id.totalTextView)).setText(HexUtils.formatAmount(totalAmount / 100d));
        ((TextView) view.findViewById(R.id.feeTextView)).setText(
                HexUtils.formatAmount((totalAmount - transferAmount) / 100d));
        ((Button) view.findViewById(R.id.cancelButton))
                .setOnClickListener(new DismissAndRetryListener(VPOS.this,
                        dialog));
        ((Button) view.findViewById(R.id.okButton))
                .setOnClickListener(new DismissAndStopListener(VPOS.this, dialog));
        dialog.setOwnerActivity(VPOS.this);
        dialog.show();
    }

    /**
     * Asks whether four-element data is stored for the plain card number, which goes through crypt
     * mode 1. The reply is handled under queryHXFourElements.do.
     */
    private void queryFourElements() {
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("channel", ClientEngine.backupServerUrl);
        table.put("csn", SwiperUtils.getCsn());
        table.put("cardNum", AmountFormatter.getInstance().crypt(plainCardNo, 1, null));
        sendRequest(this, "queryHXFourElements.do", table);
    }

    private void submitSwipeData() {
        // Without a stored swipe map the retry dialog is shown and nothing is sent.
        if (swipeData == null) {
            Logger.error("zztong", "Vpos:onSwiperStatus hmData isNull");
            showRetryDialog();
            return;
        }

        String accountNO = swipeData.get("account");
        String plainAccount = swipeData.get("PlainAccountKey");

        //明文卡号为空时使用刷卡时记录的卡号
        if (TextUtils.isEmpty(plainAccount) && !TextUtils.isEmpty(plainCardNo)) {
            // For example, a map with an empty PlainAccountKey after a status-1 swipe that
            // reported a card number submits that earlier number.
            plainAccount = plainCardNo;
        }

        String pinKey = swipeData.get("pin");
        String amount = swipeData.get("amount");
        String trackTwo = swipeData.get("track2");
        String trackThreeStr = swipeData.get("track3");
        String dcdataString = swipeData.get("dcdata");
        String icnumString = swipeData.get("icnumber");
        String macString = swipeData.get("mac");
        String dynamicKeyData = swipeData.get("dynamicKeyData");
        String address = (String) ClientEngine.getInstance().getValue(
                "address");
        String expireDate = swipeData.get("plainExpireDate");

        Logger.error("FDL", "mac:IC  返回的结果是exDate：" + expireDate);

        Logger.error("FDL", "mac:IC  返回的结果是mac：" + macString);
        Logger.error("FDL", "mac:IC  返回的结果是dcdata：" + dcdataString);

        // 地址为空时需要重新获取地址
        if (!TextUtils.isEmpty(address)) {
            // Only runs when an address is stored. Without one, requestLocation is called and this
            // swipe data is not submitted here.
            processAction(accountNO, plainAccount,
                    pinKey, trackTwo, trackThreeStr, amount, dynamicKeyData,
                    dcdataString, icnumString, macString, expireDate);
        } else {
            requestLocation();
        }
    }

    /**
     * 将刷卡获得的各项交易参数按当前交易类型进行处理
     */
    private void processAction(String encryAccount, String unEncryAccount,
                               String pinKey, String trackTwo, String trackThreeStr, String amount,
                               String dynamicKeyData, String dcdata, String icnum, String mac, String expDate) {
        // Routes by action. Action 10 sends a balance enquiry, or with cupEnabled starts the
        // key-15 encryption whose callback sends it. Actions 8 and 13 post the account transfer.
        // Actions 15 and 16 cache the card data and start the key-13 chain. Actions 17 to 19 build
        // a purchase-advice XML and send it on a new thread. Other actions, such as 9 and 14, do
        // nothing here.
        String address = null;
        Logger.error("doNext", "action:" + connectState);

        switch (connectState) {
            case 10: { // 余额查询
                if (ZZTConfig.serverConfig.cupEnabled) {
                    // The cupEnabled block joins transaction time, encrypted account, track 2 and
                    // factor with spaces. The pin value is kept in pan for the callback's message.
                    String plainData = getShortNumber() + " " + encryAccount + " " + trackTwo + " " + getSwiperFactor();
                    accountNumber1 = encryAccount;
                    pan = pinKey;
                    this.dynamicKeyData = dynamicKeyData;
                    track2 = trackTwo;
                    encryptByKey15(plainData);
                } else {
                    Hashtable<String, String> table = new Hashtable<String, String>();
                    // An empty account or pin stops the enquiry here; hasEmptyArgs has already
                    // shown the retry dialog.
                    if (hasEmptyArgs(encryAccount, pinKey)) {
                        Logger.error("checkStrIsNull", "Vpos:doNext account:" + encryAccount + ":pin"
                                + (TextUtils.isEmpty(pinKey) ? pinKey : "******"));
                    } else {
                        table.put("cardNo", encryAccount);
                        table.put("pin", pinKey);
                        if (!TextUtils.isEmpty(trackTwo)) {
                            table.put("track2", trackTwo);
                        }
                        if (!TextUtils.isEmpty(dynamicKeyData)) {
                            table.put("dynamicKeyData", dynamicKeyData);
                        }
                        stopSwiper();
                        String csn = SwiperUtils.getCsn();
                        table.put("csn", AmountFormatter.getInstance().crypt(csn, 1, null));
                        table.put("factor", getSwiperFactor());
                        table.put("channel", ClientEngine.backupServerUrl);
                        table.put("clientChannel", ZZTConfig.seed);
                        putLocation(table, true);
                        // With the reader not open the base endpoint is used. With it open, the 20
                        // endpoint is used and DCData, an optional ICNumber and mac are added, but
                        // only when DC data is present.
                        if (!SwiperFactory.getCurrent().isOpen()) {
                            sendRequest(this, "zztBalanceEnquiry.do", table);
                        } else {
                            if (!TextUtils.isEmpty(dcdata)) {
                                table.put("DCData", dcdata);
                                if (!TextUtils.isEmpty(icnum)) {
                                    table.put("ICNumber", icnum);
                                }
                                Logger.info("FDL", "expireDate后台Action_BalanceEnquiry交互" + expDate);
                                table.put("mac", mac);
                            }
                            Logger.info("Bbpos_ME368", "Action_BalanceEnquiry后台交互");
                            sendRequest(this, "zztBalanceEnquiry20.do", table);
                        }
                    }
                }
            }
            break;

            case 8:
            case 13: {
                // Same address rule as submitSwipeData: a transfer without a stored address only
                // requests location.
                address = (String) ClientEngine.getInstance().getValue("address");

                /* 地址为空需要重新获取地址 */
                if (!TextUtils.isEmpty(address)) {
                    postZztTransfer(encryAccount, unEncryAccount, pinKey,
                            trackTwo, trackThreeStr, amount, dynamicKeyData, dcdata, icnum, mac, expDate);
                } else {
                    requestLocation();
                }
            }
            break;

            case 15:
            case 16: {
                // Caches every card value for the key-13 chain, for submitTransfer and for
                // RealNameAuthentication. The reader's amount stored here is overwritten when the
                // amount step of the chain finishes. A please-wait dialog is shown before the
                // chain starts with the terminal id.
                accountNumber1 = encryAccount;
                plainCardNo = unEncryAccount;
                pan = pinKey;
                track2 = trackTwo;
                encryAmount = amount;
                this.dynamicKeyData = dynamicKeyData;
                icNumber = icnum;
                dcData = dcdata;
                expireDate = expDate;
                showMessageDialog(this, getString(R.string.pleasewait));
                encryptByKey13(terminalId);
            }
            break;

            case 17:
            case 18:
            case 19: { // 消费通知
                Logger.error("fyang", "消费通知走起");
                // The transaction time needs a factor of at least 14 characters. Merchant,
                // terminal, order and amount come from ClientEngine and ShowHtml.transParams, not
                // from the swipe map. The request runs on a new thread, so processAction returns
                // before any reply.
                String transTime = getSwiperFactor().substring(0, 14);
                merchantId = (String) ClientEngine.getInstance().getValue("merchantId");
                String merchantName = ShowHtml.transParams.get("merchantName");
                String merchantCountry = ShowHtml.transParams.get("merchantCountry");
                terminalId = (String) ClientEngine.getInstance().getValue("terminalId");
                orderId = (String) ClientEngine.getInstance().getValue("orderId");
                encryAmount = (String) ClientEngine.getInstance().getValue("transAmount");
                pan = pinKey;
                accountNumber1 = encryAccount;
                track2 = trackTwo;
                String csn = (String) ClientEngine.getInstance().getValue("CSN");
                this.dynamicKeyData = dynamicKeyData;
                icNumber = icnum;
                dcData = dcdata;
                String xml = MessageBuilder.buildPurchaseAdvice(transTime, merchantId, merchantName,
                        merchantCountry, terminalId, orderId, encryAmount, encryAccount, pinKey, trackTwo, csn,
                        dynamicKeyData, icnum, dcdata, mac, expDate);
                Logger.error("xml", xml);
                new Thread(new PaymentRunnable(this, xml)).start();
            }
            break;
            default:
                break;
        }
    }

    /**
     * Sends the fee-based transfer. Ciphertexts from the key-13 chain are sent as they are, and
     * plain values go through crypt mode 1. The mac argument is the key-15 ciphertext kept in
     * encData.
     */
    private void submitTransfer(String mac) {
        Logger.error("zztTransfer", "superTransfer");
        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("terminalId", terminalId);
        table.put("transTime", getShortNumber());
        // For example, totalAmount 10200.0 gives "10200" here, and the fee below is 10200.0 minus
        // 10000, truncated by intValue to "200".
        String total = new BigDecimal(totalAmount).toString();
        table.put("channelOrderAmt",
                AmountFormatter.getInstance().crypt(total, 1, null));
        table.put("encryAmt", encryAmount);
        table.put("channelOrderCurrency", currencyCode);
        table.put("encryCurrency", encryCurrencyValue);
        table.put("cardNum", AmountFormatter.getInstance().crypt(plainCardNo, 1, null));
        table.put("accountNumber1", accountNumber1);
        table.put("pan", pan);
        if (!TextUtils.isEmpty(track2))
            table.put("track2Data", track2);
        if (!TextUtils.isEmpty(dcData)) {
            table.put("DCData", dcData);
            if (!TextUtils.isEmpty(icNumber)) {
                table.put("ICNumber", icNumber);
            }
        }
        table.put("acccountNum",
                AmountFormatter.getInstance().crypt(transferToAccount.getFirst(), 1, null));
        table.put("accountNumber2", accountNumber2);
        Double db = totalAmount - VPOS.transferAmount;
        table.put("fee", AmountFormatter.getInstance().crypt(String.valueOf(db.intValue()), 1, null));
        String cardSerial = SwiperUtils.getCsn();
        table.put("cardSerialNumber",
                AmountFormatter.getInstance().crypt(cardSerial, 1, null));
        table.put("dynamicKeyData", dynamicKeyData);
        table.put("accountName", AmountFormatter.getInstance().crypt(transferToAccount.getSecond(), 1, null));
        table.put("channel", ClientEngine.backupServerUrl);
        putLocation(table, true);
        table.put("account", AmountFormatter.getInstance().crypt(UploadStateManager.getCardSerial(), 1, null));
        table.put("mac", mac);
        table.put("clientChannel", ZZTConfig.seed);
        Logger.error("FDL", "VPOS---------superTransfer--------");
        // The expiry date is sent only when it is present and HexUtils accepts it as valid.
        if (!TextUtils.isEmpty(expireDate) && HexUtils.isValidExpireDate(expireDate)) {
            Logger.error("FDL", "VPOS---------superTransfer--------mexpireDate" + expireDate);
            table.put("expireDate", AmountFormatter.getInstance().crypt(expireDate, 1, null));
        }
        sendRequest(this, "subatmTransfer.do", table);
    }


    /**
     * 转账
     */
    private void postZztTransfer(String encryAccount, String unEncryAccount,
                                 String pinKey, String trackTwo, String trackThreeStr, String amount,
                                 String dynamicKeyData, String dcdata, String icnum, String mac, String expDate) {
        // Posts the account transfer for actions 8 and 13 after two empty checks. The first checks
        // the card, pin and amount fields and returns before the reader is touched.
        Logger.error("zztTransfer", "zztTransfer");

        if (hasEmptyArgs(encryAccount, unEncryAccount, pinKey, amount)) {
            Logger.error("checkStrIsNull", encryAccount + ":" + unEncryAccount + ":"
                    + (TextUtils.isEmpty(pinKey) ? pinKey : "******") + ":"
                    + trackTwo + ":" + trackThreeStr + ":"
                    + amount + ":" + dynamicKeyData + ":" + dcdata + ":" + icnum + ":" + mac);
            return;
        }

        Hashtable<String, String> table = new Hashtable<String, String>();
        table.put("cardNo", encryAccount);
        table.put("pin", pinKey);
        if (!TextUtils.isEmpty(trackTwo))
            table.put("track2", trackTwo);
        if (!TextUtils.isEmpty(dynamicKeyData)) {
            table.put("dynamicKeyData", dynamicKeyData);
        }
        table.put("amount", amount);

        stopSwiper();

        String csn = SwiperUtils.getCsn();
        String factor = getSwiperFactor();
        String desAcc = AmountFormatter.getInstance().crypt(
                UploadStateManager.getCardSerial(), 1, null);

        // This second check runs after stopSwiper, so a failure here leaves the reader stopped
        // with the retry dialog showing.
        if (hasEmptyArgs(csn, factor, desAcc)) {
            Logger.error("checkStrIsNull", "csn=" + csn + ",factor =" + factor
                    + ",desAcc=" + desAcc);
            return;
        }
        table.put("csn", AmountFormatter.getInstance().crypt(csn, 1, null));
        table.put("factor", factor);
        table.put("channel", ClientEngine.backupServerUrl);
        table.put("clientChannel", ZZTConfig.seed);
        table.put("clientVersion", "v" + ClientEngine.appVersion);

        // Rate code and public-charge flag are added only when the launching intent did not mark
        // the rate as null.
        if (!isRateNull) {
            Logger.info("FDL", "zztTransfer后台交互" + "--" + "selectedRate=" + selectedRate + "----isPublicCharge=" + isPublicCharge);
            table.put("rateCode", AmountFormatter.getInstance().crypt(selectedRate + "", 1, null));
            table.put("isPublicCharge", isPublicCharge + "");
        }
        putLocation(table, true);

        table.put("account", desAcc);
        Logger.info("FDL", "zztTransfer后台交互" + table.keySet().toString());
        Logger.info("FDL", "expireDate后台交互" + expDate);
        if (!TextUtils.isEmpty(expDate) && HexUtils.isValidExpireDate(expDate)) {
            table.put("expireDate", AmountFormatter.getInstance().crypt(expDate, 1, null));
        }

        table.put("isOpen", isOpenTransfer + "");
        table.put("isOCardAuth", isOpenCardAuth + "");

        // With the reader open and DC data present, an empty IC number is sent as "000". The
        // balance enquiry omits it instead.
        if (!SwiperFactory.getCurrent().isOpen()) {
            sendRequest(this, "zztAccountTransfer.do", table);
        } else {
            if (!TextUtils.isEmpty(dcdata)) {
                table.put("DCData", dcdata);
                if (TextUtils.isEmpty(icnum)) {
                    icnum = "000";
                }
                table.put("ICNumber", icnum);
                table.put("mac", mac);
            }

            Logger.info("FDL", "zztTransfer后台交互" + table.keySet().toString());
            sendRequest(this, "zztAccountTransfer20.do", table);
        }
    }

    /**
     * 是否有空的字符参数
     *
     * @param args 待检查参数
     * @return true:有空值; false:没有空值
     */
    private boolean hasEmptyArgs(String... args) {
        // Stops at the first empty or null argument and shows the retry dialog once. For example,
        // ("a", "", null) shows one dialog and returns true; with no arguments it returns false.
        boolean hasEmpty = false;
        for (String arg : args) {
            if (TextUtils.isEmpty(arg)) {
                showRetryDialog();
                hasEmpty = true;
                break;
            }
        }
        return hasEmpty;
    }


    /**
     * 获取交易开关
     */
    private void postBusinessSwitchQuery(String cardNo, String expireData) {
        // Asks for the business switches before an action-8 submit. The account serial, card
        // number, amount and the CSN taken from SwiperFactory go through crypt mode 1, and the
        // expiry only when present. The reply arrives under getBusinessControlSwitch.do.
        Hashtable<String, String> table = new Hashtable<String, String>();

        String cardSerial = UploadStateManager.getCardSerial();
        table.put("account", AmountFormatter.getInstance().crypt(
                cardSerial, 1, null));
        table.put("channel", ClientEngine.backupServerUrl);
        table.put("clientChannel", ZZTConfig.seed);
        table.put("cardNo", AmountFormatter.getInstance().crypt(cardNo, 1, null));
        if (!TextUtils.isEmpty(expireData)) {
            table.put("expireDate", AmountFormatter.getInstance().crypt(expireData, 1, null));
        }
        table.put("amount", AmountFormatter.getInstance().crypt(
                transferAmount + "", 1, null));
        table.put("csn", AmountFormatter.getInstance().crypt(
                SwiperFactory.getCurrent().getCsn(), 1, null));
        sendRequestWithFlag(this, "getBusinessControlSwitch.do", table, false);
    }

    /**
     * Only a call made while the activity is not yet finishing resets and stops the reader and
     * closes the screen; later calls just log.
     */
    @Override
    public void finishActivity() {
        if (!this.isFinishing()) {
            this.resetSwiper();
            this.stopSwiper();
            super.finishActivity();
        } else {
            Logger.info("VPOS", "ignore stopApdu");
        }
    }

    /**
     * 生成通知商城交易结果的地址
     *
     * @param code 返回码
     * @return 通知地址，出错时为null
     */
    public String buildNotifyUrl(String code) {
        // Each of the six fields, in fixed order, becomes name=signed value followed by &, and the
        // trailing & is kept. pSubTime needs at least 14 characters: the first eight become
        // TransDate and characters 8 to 13 become TransTime. Any exception, such as a short or
        // missing pSubTime, makes the method return null.
        String url = null;
        try {
            StringBuffer error = new StringBuffer();
            String[] fields = {"RespCode", "RespDesc", "TransIndexCode", "TransAmount", "TransDate", "TransTime"};
            HashMap<String, String> map = new HashMap<String, String>();

            map.put("RespCode", code);
            map.put("RespDesc", "");
            map.put("TransIndexCode", ShowHtml.transParams.get("orderId"));
            map.put("TransAmount", HexUtils.convertAmount(ShowHtml.transParams.get("transAmount")));
            map.put("TransDate", ShowHtml.transParams.get("pSubTime").substring(0, 8));
            map.put("TransTime", ShowHtml.transParams.get("pSubTime").substring(8, 14));
            //输出日志
            Logger.error("fyang", "打印明文通知商城数据开始***********");
            for (String key : map.keySet()) {
                Logger.error("key:" + key + "对应的value:", map.get(key));
            }
            Logger.error("fyang", "打印明文通知商城数据结束***********");
            for (String string : fields) {
                // A missing value is signed as the text "null", because of the "" + concatenation.
                error.append(string + "=" + SignUtil.sign("" + map.get(string), "VPOS_SIGN_KEY") + "&");
            }
            url = "http://" + ZZTConfig.serverConfig.host
                    + "/pgw/vposPaymentNotify.do" + "?" + error.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            url = null;
        }
        return url;
    }

    /**
     * Puts the code under "status" in a new Message for statusHandler, which decides what each
     * code means.
     */
    protected void sendStatus(final int status) {
        Logger.error("refreshStatus", "" + status);
        Bundle bundle = new Bundle();
        bundle.putInt("status", status);

        Message msg = new Message();
        msg.setData(bundle);
        statusHandler.sendMessage(msg);
    }

    /**
     * Uses the same bundle shape with status 2 and adds the hasKeyBoard flag.
     */
    protected void setPwdKeyboard(boolean hasKeyBoard) {
        Logger.error("refreshPwdScreen", "" + hasKeyBoard);
        Bundle bundle = new Bundle();
        bundle.putInt("status", 2);
        bundle.putBoolean("hasKeyBoard", hasKeyBoard);

        Message msg = new Message();
        msg.setData(bundle);
        statusHandler.sendMessage(msg);
    }

    /**
     * Without extras the screen closes at once. Otherwise it reads the action, the amount and the
     * rate extras, then either starts swiping or shows the amount, depending on the action.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.vpos);
        super.onCreate(savedInstanceState);

        this.resetSwiper();
        contentLayout = (LinearLayout) findViewById(R.id.llContent);
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        if (bundle == null) {
            this.finishActivity();
            return;
        }
        fileUrl = bundle.getString("fileUrl");
        // Read with getByte, so the extra must be stored as a byte; a missing or differently typed
        // value yields 0.
        connectState = bundle.getByte("action");
        if (connectState != 10
                && connectState != 17
                && connectState != 18
                && connectState != 19) {
            isNotTransferAction = true;
        } else {
            isNotTransferAction = false;
        }
        Logger.info("VPOS", "action:" + connectState);

        // getLong yields 0 when the extra is absent.
        transferAmount = bundle.getLong("Transfer_Amount_Key");
        isRateNull = bundle.getBoolean("isRateNull");
        if (!isRateNull) {
            selectedRate = (int) bundle.getDouble("selectedRate");
            isPublicCharge = bundle.getInt("isPublicCharge");
            Logger.error("VPOS", "selectedRate----------------------------------:" + selectedRate);
        }
        // Reset on every start. Actions 15 and 16 fill it from the fee reply, actions 17 to 19
        // leave it at 0, and the rest copy transferAmount.
        totalAmount = 0.0;
        if (connectState == 15 || connectState == 16) {
            transferToAccount = (StringTriple) intent
                    .getSerializableExtra("Transfer_To_Accounts_Key");
            sendStatus(1);
            statusShown = true;
            startSwipe();
        } else if (connectState == 17
                || connectState == 18
                || connectState == 19) {
            sendStatus(1);
            statusShown = true;
            startSwipe();
        } else {
            // active is taken from the forresult extra only in this branch.
            active = bundle.getBoolean("forresult");
            totalAmount = transferAmount;
            if (connectState == 10) {
                sendStatus(1);
                statusShown = true;
                startSwipe();
            } else {
                // Actions other than 10 in this branch do not start swiping here. They show the
                // amount, and send status 1 only when the reader is not charging, since
                // refreshAmountDisplay already sent status 4 in that case.
                refreshAmountDisplay();
                if (!SwiperFactory.getCurrent().isCharging()) {
                    sendStatus(1);
                    statusShown = true;
                }
            }
        }
    }

    @Override
    protected boolean hasTitleBar() {
        return true;
    }

    @Override
    public MenuItem getTitleBarConfig() {
        return new MenuItem(getResources().getString(R.string.four_element_title), true);
    }

    @Override
    protected boolean allowsBack() {
        return false;
    }

    @Override
    protected void onDestroy() {
        // Stops the card animation and drops the reference before the superclass teardown.
        if (swiperCardView != null) {
            swiperCardView.stopAnimation();
            swiperCardView = null;
        }

        super.onDestroy();
    }

    /**
     * 展示重试对话框
     */
    public void showRetryDialog() {
        // ReloadClickListener handles the only button; every empty-argument check and a missing
        // swipe map end here.
        showDialogWithListener(this, "温馨提示", "刷卡器异常，请重试", false, new ReloadClickListener(VPOS.this));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resets the shared KlfStatus counter each time the screen returns to the foreground.
        KlfStatus.counter = 0;
    }

    @Override
    public void onDevicePluggedOff() {
        // Clears transationType and stops the reader. Actions 10, 15 and 16 return to the function
        // tab and all others to the transfer tab, then the screen closes.
        Logger.info("onSwiperPlugOff", "Go back!");
        ClientEngine.getInstance().putValue("transationType", null);
        this.resetSwiper();
        this.stopSwiper();
        if (15 != connectState && 10 != connectState
                && 16 != connectState) {
            onTransferTab(null);
        } else {
            onFunctionTab(null);
        }
        this.finishActivity();
    }

    /**
     * 没有可用卡片时提示
     */
    @Override
    public void post(Runnable runnable) {
        // Instead of running the runnable directly, shows the no-card dialog and hands the
        // runnable to ActionRunnableListener.
        showDialogWithListener(this,
                getString(R.string.tip_title),
                getString(R.string.no_available_card),
                false,
                new ActionRunnableListener(VPOS.this, runnable));
    }

    public void checkSwipeCardFourElements(String cardN, String userN, String idNum, String mobileNum) {
        // All four values go through crypt mode 1, and the request is sent with flag true, unlike
        // the switch query. The reply arrives under checkSwipeCardFourElements.do.
        Logger.error("yl", "Do_CheckSwipeCardFourElements Post");
        Hashtable<String, String> map = new Hashtable<String, String>();
        map.put("name", AmountFormatter.getInstance().crypt(userN, 1, null));
        map.put("phone", AmountFormatter.getInstance().crypt(mobileNum, 1, null));
        map.put("cardNo", AmountFormatter.getInstance().crypt(cardN, 1, null));
        map.put("certNo", AmountFormatter.getInstance().crypt(idNum, 1, null));
        map.put("clientChannel", ZZTConfig.seed);
        map.put("channel", ClientEngine.backupServerUrl);
        sendRequestWithFlag(this, "checkSwipeCardFourElements.do", map, true);
    }

    @Override
    public void startSearch(ArrayList<String> aidsInfo, IntCallback callback) {
        // runOnUiThread runs at once when already on the UI thread and posts otherwise, so callers
        // on any thread can use this and stop.
        VPOS.this.runOnUiThread(new SelectICAppRunnable(this, aidsInfo, callback));
    }

    @Override
    public void stop() {
        VPOS.this.runOnUiThread(new DismissSelectAppRunnable(this));
    }

    /**
     * 相机对话框
     */
    @Override
    public void showCameraChooser(boolean display) {
        // With display true the chooser dialog is shown. With false the camera activity starts
        // with request code 2048, which onActivityResult checks.
        if (display) {
            cameraDialog = new ConfirmDialog(VPOS.this,
                    R.layout.dialog, R.style.dialog);
            cameraDialog.setListener(new VposActionListener(VPOS.this));
            cameraDialog.show();
        } else {
            VPOS.this.startActivityForResult(new Intent(VPOS.this, CameraCardPhotoActivity.class), 2048);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On RESULT_OK the photo step counts as done even when no FileUrl came back; fileUrl then
        // keeps the value from the launching intent. Other result codes only log, so the flow
        // stays at the photo step.
        if (requestCode == 2048) {// 自定义相机拍照返回
            if (resultCode == RESULT_OK) {// 保存成功
                if (data != null && data.getStringExtra("FileUrl") != null) {
                    fileUrl = data.getStringExtra("FileUrl");
                    if (cameraDialog != null) {
                        cameraDialog.dismiss();
                    }
                }
                isOpenNeedCamera = 0;
                proceedToNextStep();

                Logger.info("yl", "onActivityResult--保存成功 ");

            } else {
                Logger.info("yl", "onActivityResult--保存失败");
            }
        }
    }

    /**
     * Once the reader is ready, the on-screen keyboard is shown for PIN entry.
     */
    @Override
    public void onSwiperReady() {
        setPwdKeyboard(true);
    }
}
